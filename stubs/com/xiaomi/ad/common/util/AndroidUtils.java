// Stand-in for the Xiaomi ad SDK's internals: the app's label from the PackageManager.
package com.xiaomi.ad.common.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AndroidUtils {
    public static String getApplicationName(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
