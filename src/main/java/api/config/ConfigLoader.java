/*
 * Fetches one placement's mediation config from the server named by R.string.config_url on the SDK
 * executor c.f, then reports the outcome through the g.d listener. setListener must be called
 * before requestConfig, because the task calls the listener with no null check. The requesting
 * flag is true from the moment requestConfig is called until the answer has been parsed, so
 * callers can use it to skip a second request while one is open.
 */
package api.config;

import android.content.Context;

import cn.herofight.magichospital.mi.R;

import com.xiaomi.ad.common.network.g;
import com.xiaomi.ad.common.util.MLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Requests the mediation config of a placement from the config server that R.string.config_url
 * names, and hands the answer to the listener.
 */
public class ConfigLoader {
    private g.d<AppIdConfig> listener;
    /**
     * Volatile because the caller's thread sets it and the executor thread clears it.
     */
    private volatile boolean requesting = false;

    public void setListener(g.d<AppIdConfig> listener) {
        this.listener = listener;
    }

    public boolean isRequesting() {
        return requesting;
    }

    /**
     * Runs on the SDK executor. Code 0 hands the config on; anything else, or no answer (-1),
     * hands on the error code.
     */
    public void requestConfig(final Context context, final String placementId) {
        requesting = true;
        com.xiaomi.ad.common.util.c.f.submit(new Runnable() {
            @Override
            public void run() {
                AppIdConfig config = null;
                try {
                    // The id is URL-encoded so that a space or '&' in it stays inside the one
                    // query value; a malformed config_url also ends in the IOException branch.
                    URL url = new URL(context.getString(R.string.config_url) + "?placementId=" + URLEncoder.encode(placementId, "UTF-8"));
                    try (InputStream in = url.openStream()) {
                        // parseIfOk gives null for text that is not JSON, and a config with its
                        // own code when the server refuses, so both outcomes reach the check
                        // below.
                        config = AppIdConfig.parseIfOk(new String(in.readAllBytes(), "UTF-8"));
                    }
                } catch (IOException e) {
                    MLog.e("ConfigLoader", "Failed to request config", e);
                }
                // Cleared before the listener runs, so a listener that asks again is not seen as
                // busy.
                requesting = false;
                if (config != null && config.code == 0) {
                    listener.a(config);
                } else {
                    // Example: a server answer with code 3 reports 3, while a refused connection,
                    // a read error or a non-JSON body reports -1.
                    listener.a(config == null ? -1 : config.code);
                }
            }
        });
    }
}
