/*
 * Runs the app under Robolectric as a device would. It starts the local config server on the port
 * taken from R.string.config_url, creates AppActivity, and then calls the XiaoMi.instance ad
 * methods in the order the game uses. After each call, step lets the main looper and the SDK
 * executor settle, then prints the new log lines and JS results, the text of every view on screen
 * and any new toast. The fields seen and toasts carry across steps, so each item is printed only
 * once.
 */
package ads;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.herofight.magichospital.mi.R;

import com.sun.net.httpserver.HttpServer;
import com.xiaomi.ad.common.util.c;

import configserver.ConfigServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start, not a test (the default test run skips it): Robolectric starts the app as Android
 * does, then this acts as the game's JS with the ads config file that -DadsConfig names, and
 * prints what each call did.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private AppActivity activity;
    private int seen = 0;
    private int toasts = 0;

    @Test
    public void run() throws Exception {
        // The server must listen on the same port that ConfigLoader requests, so the port is read
        // from the same resource.
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.config_url)).getPort();
        HttpServer server = ConfigServer.start(port, ConfigServer.DATA);
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // An empty action still prints what app start logged.
        step("app start", () -> { });
        // Without -DadsConfig, the file is read from ads-config.json relative to the working
        // directory.
        String path = System.getProperty("adsConfig", "ads-config.json");
        JSONObject config = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        step("initAds(" + config + ")", () -> XiaoMi.instance.initAds(config));
        step("isRewardVideoLoaded()", () -> XiaoMi.instance.isRewardVideoLoaded());
        step("showBanner()", () -> XiaoMi.instance.showBanner());
        step("showInterstitial()", () -> XiaoMi.instance.showInterstitial());
        step("showRewardVideo()", () -> XiaoMi.instance.showRewardVideo());
        step("hideBanner()", () -> XiaoMi.instance.hideBanner());
        // Stops the server so the port is free for the next run in the same JVM.
        server.stop(0);
    }

    /** Makes the call, lets the main looper and the SDK executor run, then prints what happened. */
    private void step(String call, Runnable action) throws Exception {
        System.out.println("== " + call);
        action.run();
        // Four rounds, because work on the main looper can queue a task on the executor and that
        // task can post back. c.f has one thread, so get() on an empty task returns only after
        // every task queued before it has run.
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            c.f.submit(() -> { }).get();
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        // seen is not reset, so only the lines logged since the previous step are printed.
        for (; seen < logs.size(); seen++) {
            ShadowLog.LogItem item = logs.get(seen);
            // Lines under the Cocos2dxJS tag are the strings sendResult handed to the JS bridge.
            System.out.println(item.tag.equals("Cocos2dxJS") ? "   to game: " + item.msg : "   log " + item.tag + ": " + item.msg);
        }
        List<String> banners = new ArrayList<>();
        // Walks every view under the content root; a loaded banner shows as a TextView reading
        // "Ad".
        collectText(activity.findViewById(android.R.id.content), banners);
        System.out.println("   banner views shown: " + banners);
        // Prints a toast only when the count has grown since the last step.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void collectText(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
