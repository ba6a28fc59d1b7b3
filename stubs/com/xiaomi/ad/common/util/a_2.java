// Stand-in for the Xiaomi ad SDK's internals: a file in a folder under the app's files dir.
package com.xiaomi.ad.common.util;

import android.content.Context;

import java.io.File;

public class a_2 {
    public static File a(Context context, String dirName, String fileName) {
        File dir = new File(context.getFilesDir(), dirName);
        dir.mkdirs();
        return new File(dir, fileName);
    }
}
