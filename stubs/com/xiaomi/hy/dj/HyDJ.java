// Stand-in for the Xiaomi game SDK (HyDJ): checks the app id and key, and opens and ends a session.
package com.xiaomi.hy.dj;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

public class HyDJ {
    private static final HyDJ instance = new HyDJ();
    private boolean sessionReady = false;

    public static HyDJ getInstance() {
        return instance;
    }

    public static void init(Context context, String appId, String appKey, InitCallback callback) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            callback.onInitFail("app id or app key is empty");
        } else {
            callback.onInitCompleted();
        }
    }

    /** The session answers later, on the main thread, as the real SDK does. */
    public void onUserAgreed(Activity activity, final SessionReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                sessionReady = true;
                callback.onSessionReady();
            }
        });
    }

    public void onTerminate(Application application) {
        Log.i("HyDJ", "session ended, was ready: " + sessionReady);
        sessionReady = false;
    }
}
