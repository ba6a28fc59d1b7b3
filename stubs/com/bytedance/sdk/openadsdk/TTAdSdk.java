// Stand-in for the ByteDance ad SDK: keeps the config it is started with and logs its app id.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.util.Log;

public class TTAdSdk {
    private static TTAdConfig config;

    public static void init(Context context, TTAdConfig adConfig) {
        config = adConfig;
        Log.i("TTAdSdk", "init appId=" + config.appId + " appName=" + config.appName);
    }
}
