// Stand-in for the Xiaomi ad SDK's banner loader: an empty tag id fails, any other loads one banner.
package com.xiaomi.ad.mediation.bannermimo;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;

import java.util.Collections;
import java.util.List;

public class MMAdBanner {
    private final String tagId;

    public interface BannerAdListener {
        void onBannerAdLoadError(MMAdError error);

        void onBannerAdLoaded(List<MMBannerAd> ads);
    }

    public MMAdBanner(Context context, String tagId) {
        this.tagId = tagId;
    }

    public void onCreate() {
    }

    public void load(MMAdConfig config, BannerAdListener listener) {
        if (TextUtils.isEmpty(tagId)) {
            listener.onBannerAdLoadError(new MMAdError(MMAdError.LOAD_NO_TAG_ID, "no tag id"));
        } else {
            listener.onBannerAdLoaded(Collections.singletonList(new MMBannerAd(config.bannerContainer)));
        }
    }
}
