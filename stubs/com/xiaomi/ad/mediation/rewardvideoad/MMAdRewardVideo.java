// Stand-in for the Xiaomi ad SDK's reward video loader: an empty tag id fails, any other loads a video.
package com.xiaomi.ad.mediation.rewardvideoad;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;

public class MMAdRewardVideo {
    private final String tagId;

    public interface RewardVideoAdListener {
        void onRewardVideoAdLoadError(MMAdError error);

        void onRewardVideoAdLoaded(MMRewardVideoAd ad);
    }

    public MMAdRewardVideo(Context context, String tagId) {
        this.tagId = tagId;
    }

    public void onCreate() {
    }

    public void load(MMAdConfig config, RewardVideoAdListener listener) {
        if (TextUtils.isEmpty(tagId)) {
            listener.onRewardVideoAdLoadError(new MMAdError(MMAdError.LOAD_NO_TAG_ID, "no tag id"));
        } else {
            listener.onRewardVideoAdLoaded(new MMRewardVideoAd(tagId));
        }
    }
}
