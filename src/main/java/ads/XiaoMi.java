/*
 * Connects the game's CommonAdsInterface calls to the Xiaomi mediation SDK for banner, full-screen
 * interstitial and rewarded video ads. The first initAds call only asks HyDJ for a user session
 * and stores the config. When the session is ready, initMiSdk starts MiMoNewSdk, and on success it
 * calls initAds again on the UI thread, which builds the banner container and preloads both
 * full-screen formats. Each full-screen format keeps a ready/failed flag pair and a LiveData
 * holding the loaded ad, which the show call uses and reloads. Results go back to the caller
 * through sendResult.
 */
package ads;

import android.Manifest;
import android.arch.lifecycle.MutableLiveData;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.herofight.magichospital.mi.R;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.bannermimo.MMAdBanner;
import com.xiaomi.ad.mediation.bannermimo.MMBannerAd;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMAdFullScreenInterstitial;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMFullScreenInterstitialAd;
import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;
import com.xiaomi.ad.mediation.mimonew.MIMOAdSdkConfig;
import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdReward;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdRewardVideo;
import com.xiaomi.ad.mediation.rewardvideoad.MMRewardVideoAd;
import com.xiaomi.hy.dj.HyDJ;
import com.xiaomi.hy.dj.SessionReadyCallback;

import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.sdk.CommonAdsInterface;
import org.json.JSONObject;

public class XiaoMi extends CommonAdsInterface {

    /**
     * Set by the constructor to the object built last. The session callback and the init success
     * runnable reach the ad object only through this reference.
     */
    public static XiaoMi instance;


    /**Banner类实例引用*/
    private MMAdBanner banner;
    /**广告载体布局，规范显示的view的载体*/
    private RelativeLayout bannerContainer;
    /**
     * 广告布局参数
     */
    private RelativeLayout.LayoutParams bannerLayoutParams;
    /**
     * 广告实例对象
     */
    private MMBannerAd bannerAd;

    /**全屏插屏广告*/
    private boolean fullScreenReady = false;
    /**
     * Set when the last interstitial load reported an error or a null ad. showInterstitial starts
     * a new load only in this case, so a load still in flight is not restarted.
     */
    private boolean fullScreenFailed = false;
    /**
     * Replaced on every load, so each load and show works with a new loader object.
     */
    private MMAdFullScreenInterstitial fullScreenAd;
    /**
     * Holds the last loaded interstitial until its onAdShown sets it back to null. It is created
     * in initAds, so it stays null until the SDK is ready.
     */
    private MutableLiveData<MMFullScreenInterstitialAd> fullScreenAdLiveData;

    /**
     * True only between a successful reward load and the next loadRewardVideo call.
     * isRewardVideoLoaded reports it as 0 when true and -1 when false.
     */
    private boolean rewardReady = false;
    /**
     * Set when a reward load errors or returns null. Only in this case does showRewardVideo start
     * a new load when no ad is ready.
     */
    private boolean rewardFailed = false;
    private MMAdRewardVideo rewardVideoAd;
    /**
     * Holds the loaded reward ad that showRewardVideo sets its listener on. onAdShown clears it.
     */
    private MutableLiveData<MMRewardVideoAd> rewardVideoLiveData;

    /**
     * Set only by the MiMoNewSdk success callback. Until then initAds defers its work, and
     * showBanner, showInterstitial and showRewardVideo return early.
     */
    private boolean sdkReady = false;

    /**
     * Config from the last initAds call made before the SDK was ready. The success callback in
     * initMiSdk replays it, and it is null if no such call happened.
     */
    private JSONObject pendingAdsConfig = null;



    /**
     * Passed to HyDJ.onUserAgreed. When the session is ready, it starts the ad SDK through the
     * static instance.
     */
    public SessionReadyCallback sessionReadyCallback = new SessionReadyCallback() {
        @Override
        public void onSessionReady() {
            Log.e("ads", "XiaoMi onSessionReady: session 准备好了，可执行其它逻辑");
            XiaoMi.instance.initMiSdk();
        }
    };

    /**
     * Registers this object as the static instance so that the callbacks in this class can reach
     * it.
     */
    public XiaoMi(AppActivity activity){
        super(activity);
        instance = this;
        Log.i("TestFlavor", "xxxxxxxxxxxxxxxxxxxxxxxxxxxx XiaoMi");

    }
    /**
     * Clears the banner container, adds a new FrameLayout to it with the bottom-aligned params,
     * and loads a banner into that frame. The first ad returned is stored and shown. A non-null
     * bannerAd stops showBanner from loading again until hideBanner clears it.
     */
    private void loadBanner(){


        final Display display = mActivity.getWindowManager().getDefaultDisplay();
        final DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;

        MMAdConfig config = new MMAdConfig();
        config.supportDeeplink = true;
        config.imageWidth = (int) widthPixels;
        // Keeps the image at a 600:90 ratio of the screen width. For example, a width of 1080 px
        // gives 1080 * 90 / 600 = 162 px of height.
        config.imageHeight = (int) (widthPixels * 90 / 600.0f);
        config.viewWidth = 360;
        config.viewHeight = 54;

        // Removing old views first means each load leaves exactly one ad frame in the banner
        // layout.
        bannerContainer.removeAllViews();

        FrameLayout adContainer = new FrameLayout(mActivity);
        bannerContainer.addView(adContainer, bannerLayoutParams);
        config.setBannerContainer(adContainer);//设置广告的容器
        config.setBannerActivity(mActivity);  //设置广告的Activity

        banner.load(config, new MMAdBanner.BannerAdListener() {
            @Override
            public void onBannerAdLoadError(final MMAdError error) {
                Log.d("ads", "XiaoMi- Banner Error " + error.toString());
            }

            @Override
            public void onBannerAdLoaded(final List<MMBannerAd> ads) {

                // A null or empty list leaves bannerAd null, so the next showBanner call tries
                // again.
                if (ads != null && ads.size() > 0) {
                    bannerAd = ads.get(0);
                    bannerAd.show(new MMBannerAd.AdBannerActionListener() {
                        @Override
                        public void onAdShow() {
                        }

                        @Override
                        public void onAdClicked() {
                        }

                        @Override
                        public void onAdDismissed() {

                        }

                        @Override
                        public void onAdRenderFail(final int code, final String message) {

                        }
                    });
                }
            }
        });
    }
    /**
     * Clears both flags before loading, so while a load is pending neither flag is set and
     * showInterstitial neither shows nor reloads. The shared listener later sets one of the two
     * flags.
     */
    private void loadFullScreen(){
        fullScreenFailed = false;
        fullScreenReady = false;
        fullScreenAd = new MMAdFullScreenInterstitial(mActivity, mInterstitialId);
        fullScreenAd.onCreate();

        MMAdConfig config = new MMAdConfig();
        config.supportDeeplink = true;
        config.imageHeight = 1920;
        config.imageWidth = 1080;
        config.viewWidth = 1080;
        config.viewHeight = 1920;
        config.setInsertActivity(mActivity);  //设置插屏广告的Activity
        fullScreenAd.load(config, fullScreenListener);
    }
     /**
      * Works like loadFullScreen for the reward format. Clearing both flags first makes
      * isRewardVideoLoaded report -1 while the new load is pending.
      */
     private void loadRewardVideo(){
         rewardFailed = false;
         rewardReady = false;
        rewardVideoAd = new MMAdRewardVideo(mActivity, mRewardId);
        rewardVideoAd.onCreate();

        MMAdConfig config = new MMAdConfig();// 创建对象
        config.supportDeeplink = true;
        config.imageHeight = 1920;
        config.imageWidth = 1080;
        config.viewWidth = 1080;
        config.viewHeight = 1920;
        config.rewardCount = 3;//奖励次数
        config.rewardName = "金币";//奖励的名称
        config.userId = "test1234";//媒体的用户id
        config.setRewardVideoActivity(mActivity);
        rewardVideoAd.load(config, rewardListener);
    }

    /**
     * One listener serves every interstitial load. It turns each outcome into the ready/failed
     * pair and stores the ad in the LiveData that showInterstitial reads.
     */
    private MMAdFullScreenInterstitial.FullScreenInterstitialAdListener fullScreenListener = new MMAdFullScreenInterstitial.FullScreenInterstitialAdListener() {
        @Override
        public void onFullScreenInterstitialAdLoadError(MMAdError mmAdError) {
            Log.d("ads", "XiaoMi- Insterstitail Error " + mmAdError.toString());
            fullScreenReady = false;
            fullScreenFailed = true;

        }

        @Override
        public void onFullScreenInterstitialAdLoaded(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
            // A null ad counts as a failure, so the next showInterstitial starts a reload instead
            // of trying to show.
            if(mmFullScreenInterstitialAd == null){
                fullScreenReady = false;
                fullScreenFailed = true;
            } else {
                fullScreenReady = true;
                fullScreenFailed = false;
                fullScreenAdLiveData.setValue(mmFullScreenInterstitialAd);
                Log.d("ads", "FullVideoAds is Loaded !");
            }
        }
    };


    /**
     * One listener serves every reward load, mirroring the interstitial listener. A loaded ad goes
     * into rewardVideoLiveData before rewardReady becomes true.
     */
    private MMAdRewardVideo.RewardVideoAdListener rewardListener = new MMAdRewardVideo.RewardVideoAdListener() {
        @Override
        public void onRewardVideoAdLoadError(MMAdError mmAdError) {
            Log.d("ads", "XiaoMi- Reward Error " + mmAdError.toString());
            rewardFailed = true;
            rewardReady = false;
        }

        @Override
        public void onRewardVideoAdLoaded(MMRewardVideoAd mmRewardVideoAd) {
            // As with interstitials, a null ad is treated like a load error.
            if(mmRewardVideoAd != null) {
                rewardVideoLiveData.setValue(mmRewardVideoAd);
                rewardFailed = false;
                rewardReady = true;
            } else {
                rewardFailed = true;
                rewardReady = false;
            }
        }
    };

    /**
     * Called from the HyDJ session callback. On success it marks the SDK ready and replays the
     * deferred initAds, which now passes the sdkReady check and runs the full setup. On failure it
     * only logs the code, so sdkReady stays false and later show calls keep returning early.
     */
    public void initMiSdk()
    {
        MiMoNewSdk.init(mActivity, mActivity.getString(R.string.xm_appId),
                mActivity.getString(com.xiaomi.R.string.app_name),new MIMOAdSdkConfig.Builder().build(), new IMediationConfigInitListener() {
                    @Override
                    public void onSuccess() {
                        Log.d("ads", "XiaoMi ads init Success");

                        sdkReady = true;
                        // initAds adds views to the activity, so the replay is posted to the UI
                        // thread instead of running in the SDK callback.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                XiaoMi.instance.initAds(pendingAdsConfig);
                            }
                        });
                    }

                    @Override
                    public void onFailed(int code) {
                        Log.d("ads", String.format("XiaoMi ads init errorCode is %d", code));
                    }
                });
    }

    //请求权限
    public  void requestPermissions()
    {
        // Used below API level 23 (M), where external storage is not requested.
        String[] permissionsBeforeM = new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE};

        // Used from API level 23 (M) on, and adds WRITE_EXTERNAL_STORAGE to the same two
        // permissions.
        String[] permissionsWithStorage = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE};

        // Both branches use request code 1. Any exception is printed and swallowed, so initAds
        // goes on with its setup.
        try{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityCompat.requestPermissions(mActivity, permissionsWithStorage, 1);
            } else {
                ActivityCompat.requestPermissions(mActivity, permissionsBeforeM, 1);
            }
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Destroys the banner being shown and drops the reference, which lets the next showBanner load
     * a new one. Does nothing when no banner is held.
     */
    @Override
    public void hideBanner(){
        if (bannerAd != null) {
            bannerAd.destroy();
            bannerAd = null;
        }
    }

    /**
     * Before the SDK is ready, this asks HyDJ for the user-agreed session, stores the config and
     * returns without any setup; initMiSdk makes the second call. After that it sets up base info
     * and permissions, adds a full-screen RelativeLayout over the content, and creates the
     * LiveData holders and the banner loader. Finally it starts the first interstitial and reward
     * loads.
     */
    @Override
    public void initAds(JSONObject adConfig){
        // Each call made before the SDK is ready replaces the pending config, so only the latest
        // one is replayed.
        if(!sdkReady){
            Log.i("ads", "XiaoMi xxxxxxxxxxxxxxx onUserAgreed");
            HyDJ.getInstance().onUserAgreed(AppActivity.me,sessionReadyCallback);
            pendingAdsConfig = adConfig;
            return;
        }

        Log.i("ads", "XiaoMi initAds");
        /**
         * 初始化基础信息*/
        super.initAds(adConfig);


        requestPermissions();


        // The container covers the whole content area, so bannerLayoutParams can pin the banner
        // frame to its bottom edge.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        bannerContainer = new RelativeLayout(mActivity);
        mActivity.addContentView(bannerContainer, params);

        bannerLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bannerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);//对齐该布局父窗口的底部

        // These holders must exist before loadFullScreen and loadRewardVideo run, because their
        // listeners write the loaded ads into them.
        fullScreenAdLiveData = new MutableLiveData<>();
        rewardVideoLiveData = new MutableLiveData<>();



        banner = new MMAdBanner(mActivity,mBannerId);
        banner.onCreate();



        loadFullScreen();
        loadRewardVideo();
    }
    /**
     * Sends 0 when a reward video is loaded and not yet taken by a show, and -1 otherwise,
     * including while a load is pending.
     */
    @Override
    public void isRewardVideoLoaded(){
        sendResult("isLoaded",rewardReady?0:-1);
    }
    //显示banner
    @Override
    public void showBanner(){
        Log.d("Ads", "XiaoMi AdsMgr showBanner - " + sdkReady);
        if(!sdkReady) return;
        // Loads only when no banner is held, so repeated calls leave a banner that is already
        // showing as it is.
        if(bannerAd == null){
            loadBanner();
        }
    }
    //显示插屏广告
    @Override
    public void showInterstitial(){
        Log.d("ads", "XiaoMi showInterstitial");

        if(!sdkReady) return;

        // The listener is attached to the held ad just before showAd. onAdShown clears the holder,
        // and either closing the ad or a render failure starts the next load.
        if(fullScreenReady){
            fullScreenAdLiveData.getValue().setInteractionListener(new MMFullScreenInterstitialAd.FullScreenInterstitialAdInteractionListener() {
                @Override
                public void onAdShown(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
                    fullScreenAdLiveData.setValue(null);
                }

                @Override
                public void onAdVideoComplete(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {

                }

                @Override
                public void onAdVideoSkipped(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {

                }

                @Override
                public void onAdClicked(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
                }

                @Override
                public void onAdClosed(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
                    //再次加载全屏
                    loadFullScreen();
                }

                @Override
                public void onAdRenderFail(MMFullScreenInterstitialAd mmFullScreenInterstitialAd, int code, String message) {
                    loadFullScreen();
                }
            });
            fullScreenAdLiveData.getValue().showAd(mActivity);
        } else if(fullScreenFailed){
            loadFullScreen();
        }
    }

    @Override
    public void showRewardVideo(){
        Log.d("ads", "XiaoMi showRewardVideo");

        if(!sdkReady){
            // isReward codes: 0 when the video is closed unskipped, -1 when skipped or the SDK is not
            // ready, -2 when no ad is loaded or it fails to play. One code is sent per show.
            sendResult("isReward",-1);
            return;
        }

        // A new listener is created for each show, so resultSent covers only this one showing.
        if(rewardReady) {
            rewardVideoLiveData.getValue().setInteractionListener(new MMRewardVideoAd.RewardVideoAdInteractionListener() {
                // Set when a skip or an error result has been sent, so that onAdClosed does not
                // send a second result.
                private boolean resultSent = false;

                @Override
                public void onAdReward(MMRewardVideoAd mmRewardVideoAd, MMAdReward mmAdReward) {
                    Log.d("ads", "XiaoMi- onAdReward");
                }

                @Override
                public void onAdVideoComplete(MMRewardVideoAd mmRewardVideoAd) {
                    Log.d("ads", "XiaoMi- onAdComplete");
                }

                @Override
                public void onAdVideoSkipped(MMRewardVideoAd mmRewardVideoAd) {
                    Log.d("ads", "XiaoMi- onAdSkipped");
                    resultSent = true;
                    sendResult("isReward",-1);
                }

                @Override
                public void onAdClicked(MMRewardVideoAd mmRewardVideoAd) {
                }

                @Override
                public void onAdClosed(MMRewardVideoAd mmRewardVideoAd) {
                    Log.d("ads", "XiaoMi- onAdClosed");
                    // Reloading first clears rewardReady, so the next show waits for the new ad.
                    loadRewardVideo();
                    if(!resultSent) {
                        sendResult("isReward",0);
                    }
                }

                @Override
                public void onAdShown(MMRewardVideoAd mmRewardVideoAd) {
                    Log.d("ads", "XiaoMi- onAdShown");
                    // Clearing the holder right after the ad appears keeps the same ad from being
                    // shown twice.
                    rewardVideoLiveData.setValue(null);
                }

                @Override
                public void onAdError(MMRewardVideoAd mmRewardVideoAd, MMAdError mmAdError) {
                    Log.d("ads", "XiaoMi- onAdError");
                    resultSent = true;
                    loadRewardVideo();
                    sendResult("isReward",-2);
                }
            });
            rewardVideoLiveData.getValue().showAd(mActivity);
        } else {
            // Reloads only after a failed load. While a load is still pending it only reports -2
            // and shows the toast.
            if(rewardFailed) {
                loadRewardVideo();
            }
            sendResult("isReward",-2);

            Toast.makeText(mActivity, "广告加载失败，请稍后再试", Toast.LENGTH_SHORT).show();
        }
    }
}
