// Stand-in for the Xiaomi ad SDK's reward video: showing it plays it to the end, rewards and closes it,
// or, when the user skips (userSkips), skips it and closes it; with playFails it fails after it is shown.
package com.xiaomi.ad.mediation.rewardvideoad;

import android.app.Activity;
import android.util.Log;

public class MMRewardVideoAd {
    /** What the user does with the next videos: true skips them. */
    public static boolean userSkips = false;
    /** True makes the next videos fail while playing. */
    public static boolean playFails = false;

    private final String tagId;
    private RewardVideoAdInteractionListener listener;

    public interface RewardVideoAdInteractionListener {
        void onAdReward(MMRewardVideoAd ad, MMAdReward reward);

        void onAdVideoComplete(MMRewardVideoAd ad);

        void onAdVideoSkipped(MMRewardVideoAd ad);

        void onAdClicked(MMRewardVideoAd ad);

        void onAdClosed(MMRewardVideoAd ad);

        void onAdShown(MMRewardVideoAd ad);

        void onAdError(MMRewardVideoAd ad, com.xiaomi.ad.mediation.MMAdError error);
    }

    MMRewardVideoAd(String tagId) {
        this.tagId = tagId;
    }

    public void setInteractionListener(RewardVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showAd(Activity activity) {
        Log.i("MMAdSdk", "reward video " + tagId + " shown");
        listener.onAdShown(this);
        if (playFails) {
            listener.onAdError(this, new com.xiaomi.ad.mediation.MMAdError(-1, "play failed"));
            return;
        }
        if (userSkips) {
            listener.onAdVideoSkipped(this);
        } else {
            listener.onAdVideoComplete(this);
            listener.onAdReward(this, new MMAdReward());
        }
        listener.onAdClosed(this);
    }
}
