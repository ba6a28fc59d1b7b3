/*
 * Robolectric tests of ApiConfigModel against the local ConfigServer. Before each test the
 * singleton is cleared and the SDK executor is drained; the test then starts the model for one
 * placement and checks the fetched config, the cache file dspapi_config.json, the ByteDance init
 * log and the MediationTracker log. init, setAppParams and refreshConfig queue their work on the
 * single SDK executor, so drain must run before any assertion.
 */
package api.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import cn.herofight.magichospital.mi.R;

import com.sun.net.httpserver.HttpServer;
import com.xiaomi.ad.common.util.c;

import configserver.ConfigServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import ads.XiaoMi;
import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ApiConfigModelTest {
    private Context app;
    private File cache;
    private HttpServer server;

    @Before
    public void reset() throws Exception {
        // Drains first so that a task left over from the previous test cannot write the cache or
        // change the model during this one.
        drain();
        // Without clearing it, init would keep the model from an earlier test.
        ApiConfigModel.instance = null;
        app = RuntimeEnvironment.getApplication();
        // This is where the model writes its cache, as the tests below confirm by reading it back.
        cache = new File(app.getFilesDir(), "mi_mediation_sdk_files/dspapi_config.json");
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void serve() throws Exception {
        server = ConfigServer.start(Uri.parse(app.getString(R.string.config_url)).getPort(), ConfigServer.DATA);
    }

    /** Waits until the SDK executor has run every task, including those that tasks queue. */
    private static void drain() throws Exception {
        // c.f has one thread, so an empty task completes only after everything queued before it.
        // Four rounds cover tasks that queue further tasks.
        for (int i = 0; i < 4; i++) {
            c.f.submit(() -> { }).get();
        }
    }

    private static ApiConfigModel start(String placementId) throws Exception {
        ApiConfigModel.init(RuntimeEnvironment.getApplication());
        ApiConfigModel.getInstance().setAppParams(placementId, null);
        drain();
        return ApiConfigModel.getInstance();
    }

    private static long count(String tag, String prefix) {
        return ShadowLog.getLogsForTag(tag).stream().filter(item -> item.msg.startsWith(prefix)).count();
    }

    private AppIdConfig cached() throws Exception {
        return AppIdConfig.parse(new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void appStartAppliesTheServersConfigAndCachesIt() throws Exception {
        serve();
        Robolectric.buildActivity(AppActivity.class).setup();
        // An empty ad config is enough, because the model starts from the session that initAds
        // waits for, not from the ids.
        XiaoMi.instance.initAds(new JSONObject());
        shadowOf(Looper.getMainLooper()).idle();
        drain();

        ApiConfigModel model = ApiConfigModel.getInstance();
        // The placement id comes from the app, not from this test.
        assertEquals("demo-app-id", model.placementId);
        assertEquals("5000001", model.config.getBytedanceAppId());
        assertTrue(model.initialized);
        assertEquals(1, count("TTAdSdk", "init appId=5000001 appName=Magic Hospital"));
        assertEquals(1, count("MediationTracker", "INIT dsp=bytedance dcid=5000001 placementid=demo-app-id"));
        // 32 characters, the length of a hex MD5 digest; the cache stores the same value.
        assertEquals(32, model.config.configMd5.length());
        assertEquals(model.config.configMd5, cached().configMd5);
        assertEquals(2, cached().items.size());
    }

    @Test
    public void secondStartReadsTheCacheBeforeTheServerAnswers() throws Exception {
        // A cached config whose app id, 5000009, differs from the server's 5000001, so the test
        // can tell which source was used.
        AppIdConfig earlier = AppIdConfig.parseIfOk("{\"code\":0,\"comd5\":\"m\",\"data\":[{\"name\":\"bytedance\",\"appid\":\"5000009\"}]}");
        cache.getParentFile().mkdirs();
        Files.write(cache.toPath(), earlier.toJsonString().getBytes(StandardCharsets.UTF_8));
        serve();

        ApiConfigModel model = start("demo-app-id");
        assertEquals(1, count("ApiConfigModel", "Read cached config"));
        // ByteDance is started once, from the cache. The server's answer then replaces the config
        // and the cache without starting it again, so no init line with 5000001 is logged.
        assertEquals(1, count("TTAdSdk", "init appId=5000009"));
        assertEquals(0, count("TTAdSdk", "init appId=5000001"));
        assertEquals("5000001", model.config.getBytedanceAppId());
        assertEquals("5000001", cached().getBytedanceAppId());
    }

    @Test
    public void refreshConfigRequestsAgainAndStartsByteDanceAgain() throws Exception {
        serve();
        ApiConfigModel model = start("demo-app-id");
        model.resetLoader();
        model.refreshConfig();
        drain();
        assertTrue(model.initialized);
        // The refreshed answer starts ByteDance a second time, which makes two init lines.
        assertEquals(2, count("TTAdSdk", "init appId=5000001"));
    }

    @Test
    public void refreshConfigWhileRequestingDoesNothing() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        // Holds the single executor thread until the latch opens, so the request below stays
        // queued and requesting stays true.
        c.f.submit(() -> {
            release.await();
            return null;
        });
        ApiConfigModel.init(app);
        ApiConfigModel model = ApiConfigModel.getInstance();
        try {
            // Set by hand so the test can see that a refresh refused while a request is open
            // leaves this flag as it was.
            model.initialized = true;
            model.loader.requestConfig(app, "demo-app-id");
            model.refreshConfig();
            assertTrue(model.initialized);
            assertEquals(1, count("ApiConfigModel", "Config has been refreshing already"));
        } finally {
            // Released in finally so that a failed assertion does not leave the executor blocked
            // for later tests.
            release.countDown();
        }
        drain();
        // After the held request has run, requesting is cleared even though no server answered.
        assertFalse(model.loader.isRequesting());
    }

    @Test
    public void failedAnswersAreLoggedAndChangeNothing() throws Exception {
        serve();
        // The server refuses an unknown placement with a nonzero code; the second model gets no
        // answer at all because the server is stopped. Both paths log the failure and change
        // nothing.
        ApiConfigModel unknown = start("unknown-placement");
        server.stop(0);
        server = null;
        // Cleared so that the second start builds a fresh model instead of reusing the first one.
        ApiConfigModel.instance = null;
        ApiConfigModel noServer = start("demo-app-id");

        for (ApiConfigModel model : new ApiConfigModel[]{unknown, noServer}) {
            assertNull(model.config);
            assertFalse(model.initialized);
        }
        assertEquals(2, count("ApiConfigModel", "request apiConfig failed"));
        assertEquals(0, count("TTAdSdk", ""));
        assertFalse(cache.exists());
    }

    @Test
    public void configWithoutByteDanceIsTrackedWithNoAppId() throws Exception {
        serve();
        ApiConfigModel model = start("no-bytedance");
        assertEquals(1, model.config.items.size());
        assertFalse(model.initialized);
        assertEquals(1, count("ApiConfigModel", "appid is null, ToutiaoSDK init failed"));
        // With no ByteDance item, init is skipped, yet the tracker still logs an INIT with
        // dcid=null.
        assertEquals(1, count("MediationTracker", "INIT dsp=bytedance dcid=null placementid=no-bytedance"));
        assertEquals(0, count("TTAdSdk", ""));
    }

    @Test
    public void appIdConfigParsing() {
        // parse(null) and parseIfOk of null or non-JSON give null, while parse of non-JSON gives
        // code -1 with no items.
        assertNull(AppIdConfig.parse(null));
        assertNull(AppIdConfig.parseIfOk(null));
        assertNull(AppIdConfig.parseIfOk("not json"));
        AppIdConfig malformed = AppIdConfig.parse("not json");
        assertEquals(-1, malformed.code);
        assertTrue(malformed.items.isEmpty());

        // A nonzero code keeps the code but drops the md5 and the items.
        AppIdConfig refused = AppIdConfig.parseIfOk("{\"code\":3,\"comd5\":\"m\",\"data\":[{\"name\":\"bytedance\",\"appid\":\"1\"}]}");
        assertEquals(3, refused.code);
        assertNull(refused.configMd5);
        assertTrue(refused.items.isEmpty());

        // A missing code reads as 0 and the non-object entry 5 is skipped, which leaves 3 items. A
        // missing name or appid reads as "". The first bytedance item wins, even when its appid is
        // empty.
        AppIdConfig partial = AppIdConfig.parseIfOk("{\"data\":[{\"name\":\"bytedance\"},{\"appid\":\"7\"},5,{\"name\":\"bytedance\",\"appid\":\"8\"}]}");
        assertEquals(0, partial.code);
        assertEquals(3, partial.items.size());
        assertEquals("", partial.getBytedanceAppId());
        assertEquals("", partial.items.get(1).name);

        // toJsonString keeps the items' order and fields, so parse restores them.
        AppIdConfig copy = AppIdConfig.parse(partial.toJsonString());
        assertEquals(3, copy.items.size());
        assertEquals("7", copy.items.get(1).appId);
        // With no bytedance item, getBytedanceAppId gives null rather than "".
        assertNull(AppIdConfig.parseIfOk("{\"data\":[]}").getBytedanceAppId());
    }
}
