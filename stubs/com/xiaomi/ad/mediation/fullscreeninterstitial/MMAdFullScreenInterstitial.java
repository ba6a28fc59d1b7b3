// Stand-in for the Xiaomi ad SDK's interstitial loader: an empty tag id fails, any other loads an ad.
package com.xiaomi.ad.mediation.fullscreeninterstitial;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;

public class MMAdFullScreenInterstitial {
    private final String tagId;

    public interface FullScreenInterstitialAdListener {
        void onFullScreenInterstitialAdLoadError(MMAdError error);

        void onFullScreenInterstitialAdLoaded(MMFullScreenInterstitialAd ad);
    }

    public MMAdFullScreenInterstitial(Context context, String tagId) {
        this.tagId = tagId;
    }

    public void onCreate() {
    }

    public void load(MMAdConfig config, FullScreenInterstitialAdListener listener) {
        if (TextUtils.isEmpty(tagId)) {
            listener.onFullScreenInterstitialAdLoadError(new MMAdError(MMAdError.LOAD_NO_TAG_ID, "no tag id"));
        } else {
            listener.onFullScreenInterstitialAdLoaded(new MMFullScreenInterstitialAd(tagId));
        }
    }
}
