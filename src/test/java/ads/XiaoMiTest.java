/*
 * Robolectric tests of the XiaoMi adapter, driven the way the game's JS drives it. Each test
 * builds a fresh AppActivity, which builds XiaoMi.instance, then calls the adapter and idles the
 * main looper so that the session and the ad SDK can answer. Checks read log lines by tag, the
 * overlay under android.R.id.content and the onAdsResult strings the JS bridge logged. Static
 * switches on the SDK stubs choose the failure paths; they outlive a test, so @Before resets them.
 */
package ads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.res.Resources;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.herofight.magichospital.mi.R;

import com.xiaomi.ad.mediation.fullscreeninterstitial.MMFullScreenInterstitialAd;
import com.xiaomi.ad.mediation.rewardvideoad.MMRewardVideoAd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class XiaoMiTest {
    private AppActivity activity;

    @Before
    public void startActivity() {
        // These flags are static, so a test that set one would otherwise change every test that
        // runs after it.
        MMRewardVideoAd.userSkips = false;
        MMRewardVideoAd.playFails = false;
        MMFullScreenInterstitialAd.renderFails = false;
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** Calls initAds as the game does, then lets the session and the ad SDK answer. */
    private void initAds(String interstitialId, String rewardId) throws Exception {
        XiaoMi.instance.initAds(new JSONObject().put("bannerId", "banner-1")
                .put("interstitialId", interstitialId).put("rewardId", rewardId));
        // initAds alone only stores the config; the overlay and the ad loads appear after the
        // looper delivers the session callback.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The overlay that initAds adds to the activity, or null. */
    private ViewGroup overlay() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The overlay is the first child of the content root, and there is none until initAds has
        // been answered.
        return content.getChildCount() == 0 ? null : (ViewGroup) content.getChildAt(0);
    }

    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    private static long count(String tag, String prefix) {
        return logs(tag).stream().filter(msg -> msg.startsWith(prefix)).count();
    }

    private static List<String> toGame() {
        return logs("Cocos2dxJS");
    }

    /**
     * Must match the format in sendResult exactly, because the logged strings are compared as
     * whole strings.
     */
    private static String result(String key, int code) {
        return "onAdsResult(\"" + key + "\", " + code + ");";
    }

    @Test
    public void androidStartsTheAppAndTheActivityCreatesTheAdapter() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertTrue(logs("ads").contains("XiaoMi sdk init completed."));
        XiaoMi first = XiaoMi.instance;
        AppActivity second = Robolectric.buildActivity(AppActivity.class).setup().get();
        assertSame(second, AppActivity.me);
        // Each created activity builds its own adapter, so the instance from the first activity is
        // replaced.
        assertNotSame(first, XiaoMi.instance);

        // Terminating the application ends the HyDJ session exactly once.
        RuntimeEnvironment.getApplication().onTerminate();
        assertEquals(1, count("HyDJ", "session ended"));
    }

    @Test
    public void initAdsWaitsForTheSessionThenReplaysTheConfig() throws Exception {
        XiaoMi.instance.initAds(new JSONObject().put("bannerId", "b").put("interstitialId", "i").put("rewardId", "r"));
        // Before the looper runs, the config is only held, and nothing has been added to the
        // screen.
        assertNull(overlay());

        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logs("ads").contains("XiaoMi ads init Success"));
        assertEquals(0, overlay().getChildCount());
        // Once the session is ready, the adapter preloads one interstitial and one reward video,
        // so isLoaded answers 0 with no further idle.
        assertEquals(1, count("ads", "FullVideoAds is Loaded !"));
        XiaoMi.instance.isRewardVideoLoaded();
        assertEquals(Arrays.asList(result("isLoaded", 0)), toGame());
    }

    @Test
    public void requestPermissionsAsksStorageLocationAndPhoneState() {
        XiaoMi.instance.requestPermissions();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Code 1 is the request code that requestPermissions passes.
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE},
                request.requestedPermissions);
    }

    @Test
    public void bannerShowsAtTheBottomAndHideDestroysIt() throws Exception {
        initAds("i", "r");
        XiaoMi.instance.showBanner();
        // The nesting is overlay, then a banner frame, then the stub's "Ad" TextView.
        ViewGroup frame = (ViewGroup) overlay().getChildAt(0);
        TextView ad = (TextView) frame.getChildAt(0);
        assertEquals("Ad", ad.getText().toString());
        // A second show while a banner is up adds nothing and keeps the same view.
        XiaoMi.instance.showBanner();
        assertEquals(1, overlay().getChildCount());
        assertSame(ad, frame.getChildAt(0));

        // Hiding destroys the banner, which empties its frame; the next show puts a new frame in
        // place of the old one, so the overlay still has exactly one child.
        XiaoMi.instance.hideBanner();
        assertEquals(0, frame.getChildCount());
        XiaoMi.instance.showBanner();
        assertEquals(1, overlay().getChildCount());
        assertNotSame(frame, overlay().getChildAt(0));
        assertEquals(1, ((ViewGroup) overlay().getChildAt(0)).getChildCount());
    }

    @Test
    public void interstitialShowsAndTheNextLoadsOnCloseOrRenderFailure() throws Exception {
        initAds("i", "r");
        XiaoMi.instance.showInterstitial();
        assertEquals(1, count("MMAdSdk", "interstitial i shown"));
        // Two loads: the preload from initAds plus the reload after the shown ad closed.
        assertEquals(2, count("ads", "FullVideoAds is Loaded !"));

        // A render failure also triggers a reload, which brings the count to 3.
        MMFullScreenInterstitialAd.renderFails = true;
        XiaoMi.instance.showInterstitial();
        assertEquals(3, count("ads", "FullVideoAds is Loaded !"));
    }

    @Test
    public void rewardVideoShowsAndReportsCloseSkipOrFailure() throws Exception {
        initAds("i", "r");
        XiaoMi.instance.showRewardVideo();
        XiaoMi.instance.isRewardVideoLoaded();
        MMRewardVideoAd.userSkips = true;
        XiaoMi.instance.showRewardVideo();
        MMRewardVideoAd.playFails = true;
        XiaoMi.instance.showRewardVideo();
        XiaoMi.instance.isRewardVideoLoaded();
        // A normal close gives 0, a skip gives -1 and a play failure gives -2; each isLoaded call
        // after a show answers 0 because a new video was loaded.
        assertEquals(Arrays.asList(result("isReward", 0), result("isLoaded", 0),
                result("isReward", -1), result("isReward", -2), result("isLoaded", 0)), toGame());
        assertEquals(3, count("MMAdSdk", "reward video r shown"));
    }

    @Test
    public void callsBeforeTheSdkIsReadyAreIgnoredOrAnsweredNotReady() {
        // Before initAds, banner and interstitial calls do nothing, while reward and isLoaded
        // answer -1.
        XiaoMi.instance.showBanner();
        XiaoMi.instance.showInterstitial();
        XiaoMi.instance.showRewardVideo();
        XiaoMi.instance.isRewardVideoLoaded();
        assertNull(overlay());
        assertEquals(0, count("MMAdSdk", ""));
        assertEquals(Arrays.asList(result("isReward", -1), result("isLoaded", -1)), toGame());
    }

    @Test
    public void emptyAdIdsFailToLoadAndTheNextCallRetries() throws Exception {
        // With empty ids the stub loaders fail with LOAD_NO_TAG_ID, and showRewardVideo answers -2
        // and shows a toast.
        initAds("", "");
        XiaoMi.instance.showRewardVideo();
        assertEquals(Arrays.asList(result("isReward", -2)), toGame());
        assertEquals("广告加载失败，请稍后再试", ShadowToast.getTextOfLatestToast());
        // Two errors: the preload in initAds failed once, and the show retried the load and failed
        // again.
        assertEquals(2, count("ads", "XiaoMi- Reward Error"));

        XiaoMi.instance.showInterstitial();
        assertEquals(2, count("ads", "XiaoMi- Insterstitail Error"));
        // No ad was ever shown, because no load succeeded.
        assertEquals(0, count("MMAdSdk", ""));
    }

    @Test
    public void adSdkInitFailureKeepsAdsOff() throws Exception {
        // The adapter of this activity replaces the one from @Before, and initAds then sees the ad
        // SDK refuse with -1.
        activity = Robolectric.buildActivity(NoAppIdActivity.class).setup().get();
        initAds("i", "r");
        assertTrue(logs("ads").contains("XiaoMi ads init errorCode is -1"));
        XiaoMi.instance.showBanner();
        XiaoMi.instance.showRewardVideo();
        assertNull(overlay());
        assertEquals(Arrays.asList(result("isReward", -1)), toGame());
    }

    /** The app built with no Xiaomi app id, which the ad SDK refuses. */
    public static class NoAppIdActivity extends AppActivity {
        /**
         * Cached so that every call returns the same wrapper.
         */
        private Resources resources;

        @Override
        public Resources getResources() {
            if (resources == null) {
                Resources base = super.getResources();
                // Shares the base assets, display metrics and configuration, so every other
                // resource reads as it does in the real app.
                resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        // Only xm_appId is blanked; every other id falls through to the base
                        // lookup.
                        return id == R.string.xm_appId ? "" : super.getString(id);
                    }
                };
            }
            return resources;
        }
    }
}
