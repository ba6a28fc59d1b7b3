// Stand-in for the Xiaomi ad SDK's start: runs the mediation config model (api.config) for the app id,
// then answers, later on the main thread, success for a non-empty app id.
package com.xiaomi.ad.mediation.mimonew;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import api.config.ApiConfigModel;

import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;

public class MiMoNewSdk {
    public static final int ERROR_NO_APP_ID = -1;

    public static void init(Context context, final String appId, String appName, MIMOAdSdkConfig config,
                            final IMediationConfigInitListener listener) {
        ApiConfigModel.init(context);
        ApiConfigModel.getInstance().setAppParams(appId, config);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(appId)) {
                    listener.onFailed(ERROR_NO_APP_ID);
                } else {
                    listener.onSuccess();
                }
            }
        });
    }
}
