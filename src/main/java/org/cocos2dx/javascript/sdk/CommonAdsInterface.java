/*
 * Base for the ad adapters. initAds stores the three ad ids from the game's JSON config,
 * subclasses implement showing and hiding, and sendResult turns a key and a code into a JS call
 * that the Cocos bridge evaluates.
 */
package org.cocos2dx.javascript.sdk;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

/**
 * Base of the ad adapters. The game's JS passes its ads config to initAds and receives every
 * result through sendResult.
 */
public abstract class CommonAdsInterface {
    protected AppActivity mActivity;
    protected String mBannerId;
    protected String mInterstitialId;
    protected String mRewardId;

    public CommonAdsInterface(AppActivity activity) {
        mActivity = activity;
    }

    /**
     * Reads the ad ids from the game's config. A missing id reads as an empty string.
     */
    public void initAds(JSONObject adConfig) {
        mBannerId = adConfig.optString("bannerId");
        mInterstitialId = adConfig.optString("interstitialId");
        mRewardId = adConfig.optString("rewardId");
    }

    /**
     * Hands a result to the game's JS, which dispatches it by key.
     */
    public void sendResult(String key, int code) {
        // For example, key "isReward" and code -1 give onAdsResult("isReward", -1);. The key is
        // placed between quotes without escaping, so it must contain no quote or backslash.
        Cocos2dxJavascriptJavaBridge.evalString(String.format("onAdsResult(\"%s\", %d);", key, code));
    }

    public abstract void showBanner();

    public abstract void hideBanner();

    public abstract void showInterstitial();

    public abstract void showRewardVideo();

    /**
     * Reports through sendResult with the key isLoaded rather than through a return value; the
     * tests expect 0 when a video is loaded and -1 before the SDK is ready.
     */
    public abstract void isRewardVideoLoaded();
}
