// Stand-in for the Xiaomi ad SDK's interstitial ad: showing it plays it through and closes it, or,
// with renderFails, fails to render.
package com.xiaomi.ad.mediation.fullscreeninterstitial;

import android.app.Activity;
import android.util.Log;

public class MMFullScreenInterstitialAd {
    /** True makes the next interstitials fail to render. */
    public static boolean renderFails = false;

    private final String tagId;
    private FullScreenInterstitialAdInteractionListener listener;

    public interface FullScreenInterstitialAdInteractionListener {
        void onAdShown(MMFullScreenInterstitialAd ad);

        void onAdVideoComplete(MMFullScreenInterstitialAd ad);

        void onAdVideoSkipped(MMFullScreenInterstitialAd ad);

        void onAdClicked(MMFullScreenInterstitialAd ad);

        void onAdClosed(MMFullScreenInterstitialAd ad);

        void onAdRenderFail(MMFullScreenInterstitialAd ad, int code, String message);
    }

    MMFullScreenInterstitialAd(String tagId) {
        this.tagId = tagId;
    }

    public void setInteractionListener(FullScreenInterstitialAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showAd(Activity activity) {
        if (renderFails) {
            listener.onAdRenderFail(this, -1, "render failed");
            return;
        }
        Log.i("MMAdSdk", "interstitial " + tagId + " shown");
        listener.onAdShown(this);
        listener.onAdClosed(this);
    }
}
