/*
 * Holds the process-wide mediation config that maps ad networks to app ids, and uses it to start
 * TTAdSdk. setAppParams stores the placement and SDK options, then loadCachedConfig applies the
 * cached JSON file and asks the ConfigLoader for a fresh copy. The loader reports back through the
 * two a callbacks: a received config replaces the current one, starts the SDK if it is not yet
 * started, and is written to the cache file. refreshConfig clears the started state and requests
 * again.
 */
package api.config;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.xiaomi.ad.common.network.g;
import com.xiaomi.ad.common.util.AndroidUtils;
import com.xiaomi.ad.common.util.MLog;
import com.xiaomi.ad.mediation.internal.loader.TaskCreateInterceptor;
import com.xiaomi.ad.mediation.internal.track.InitAction;
import com.xiaomi.ad.mediation.internal.track.MediationTracker;
import com.xiaomi.ad.mediation.mimonew.MIMOAdSdkConfig;

import java.io.File;

import sdk.mediation.core.internal.dsp.state.SdkInitState;

/**
 * Config请求的管理者
 */
public class ApiConfigModel implements g.d<AppIdConfig> {
    /**
     * Created by init and returned by getInstance; it is null until init has run.
     */
    public volatile static ApiConfigModel instance;
    /**
     * True once TTAdSdk.init has been called with a bytedance app id. refreshConfig sets it back
     * to false so that the next received config starts the SDK again.
     */
    public boolean initialized = false;
    public ConfigLoader loader = new ConfigLoader();
    public MediationTracker tracker; //媒介平台统计
    public AppIdConfig config; //appId配置
    public Context appContext;
    public String placementId;
    public MIMOAdSdkConfig sdkConfig;

    /**
     * Creates the instance only when none exists; later calls, even with another context, change
     * nothing.
     */
    public static void init(Context context) {
        if (instance == null) {
            synchronized (ApiConfigModel.class) {
                instance = new ApiConfigModel(context);
            }
        }
    }

    public static ApiConfigModel getInstance() {
        return instance;
    }

    /**
     * Keeps the application context of the given context and registers this model as the loader's
     * listener, so request results come back through the two a callbacks.
     */
    public ApiConfigModel(Context context) {
        loader.setListener(this);
        appContext = context.getApplicationContext();
        tracker = new MediationTracker(context);
    }

    public AppIdConfig getConfig() {
        return config;
    }

    /**
     * Failure callback from the loader. It only logs, leaving the current config and the started
     * state unchanged.
     */
    @Override
    public void a(int errorCode) {
        MLog.w("ApiConfigModel", "request apiConfig failed");
    }

    /**
     * Success callback. The received config replaces the current one even if the cache supplied it
     * first, starts the SDK only when it is not yet started, and is then written to the cache
     * file.
     */
    @Override
    public void a(AppIdConfig config) {
        this.config = config;
        if (!initialized) {
            initTtSdk();
        }
        saveConfigToCache(config);
    }

    /**
     * 上报头条SDK的初始化事件
     *
     * @param context 应用全局context
     * @param dcid    头条的appid
     */
    public final void trackInitAction(Context context, String dcid) {
        // The dcid is null when the config had no bytedance item, so failed starts are tracked as
        // well.
        InitAction.Builder builder = new InitAction.Builder(context);
        builder.dcid(dcid)
                .dsp("bytedance")
                .placementid(placementId)
                .action("INIT");
        InitAction initAction = builder.build();
        tracker.trackAction(initAction);
    }

    /**
     * 设置广告位及sdk参数，并读入缓存的config
     *
     * @param placementId 广告位id
     * @param sdkConfig   广告sdk参数
     */
    public void setAppParams(String placementId, MIMOAdSdkConfig sdkConfig) {
        this.placementId = placementId;
        this.sdkConfig = sdkConfig;
        // placementId must be stored first, because loading ends with a config request for that
        // placement.
        loadCachedConfig();
    }


    /**
     * Requires config to be non-null. It starts TTAdSdk only when the config names a bytedance app
     * id, marking the model as initialized and setting the interceptor's bytedance state. An INIT
     * action is tracked either way. Debug mode follows sdkConfig and is off when no sdkConfig was
     * set.
     */
    public final void initTtSdk() {
        String appId = config.getBytedanceAppId();
        if (appId != null) {
            initialized = true;
            TTAdSdk.init(appContext, new TTAdConfig.Builder()
                    .appId(config.getBytedanceAppId())
                    .useTextureView(true)
                    .appName(AndroidUtils.getApplicationName(appContext, appContext.getPackageName()))
                    .titleBarTheme(1)
                    .allowShowNotify(true)
                    .allowShowPageWhenScreenLock(true)
                    .debug(sdkConfig != null && sdkConfig.isDebug())
                    .directDownloadNetworkType(4, 3)
                    .supportMultiProcess(false)//是否支持多进程，true支持
                    .build());
            SdkInitState.setAppId(config.getBytedanceAppId());
            TaskCreateInterceptor.setBytedanceInitState(true);
            MLog.i("ApiConfigModel", "ToutiaoSDK init success");
        } else {
            MLog.w("ApiConfigModel", "appid is null, ToutiaoSDK init failed");
        }
        //上报统计
        trackInitAction(appContext, appId);
    }

    /**
     * 写入config到缓存文件
     */
    public final void saveConfigToCache(final AppIdConfig config) {
        com.xiaomi.ad.common.util.c.f.submit(new Runnable() {
            @Override
            public void run() {
                // Uses the same directory and file name that loadCachedConfig reads, and writes
                // the format that AppIdConfig.parse reads back.
                File configFile = com.xiaomi.ad.common.util.a_2.a(appContext, "mi_mediation_sdk_files", "dspapi_config.json");
                String json = config.toJsonString();
                MLog.d("ApiConfigModel", "Save config to cache");
                com.xiaomi.ad.common.io.a_2.a(json, configFile);
            }
        });
    }

    /**
     * 读入缓存文件，并刷新
     */
    public final void loadCachedConfig() {
        // Order matters: apply the cached config, start the SDK from whatever config exists unless
        // it is already initialized, then request a fresh one over the network.
        com.xiaomi.ad.common.util.c.f.submit(new Runnable() {
            @Override
            public void run() {
                File configFile = com.xiaomi.ad.common.util.a_2.a(appContext, "mi_mediation_sdk_files", "dspapi_config.json");
                if (configFile.exists()) {
                    String content = com.xiaomi.ad.common.io.a_2.a(configFile);
                    if (!TextUtils.isEmpty(content)) {
                        AppIdConfig cachedConfig = AppIdConfig.parse(content);
                        MLog.d("ApiConfigModel", "Read cached config " + content);
                        // A config already received from the network is kept. The cached one is
                        // used only when no config exists yet.
                        if (config == null) {
                            config = cachedConfig;
                        }
                    }
                }
                if (config != null && !initialized) {
                    initTtSdk();
                }
                loader.requestConfig(appContext, placementId);
            }
        });
    }

    /**
     * Does nothing while a request is in flight. Otherwise it clears initialized and the
     * interceptor's bytedance state before requesting, so the next successful callback starts the
     * SDK again with the new config.
     */
    public void refreshConfig() {
        MLog.d("ApiConfigModel", "Start to refresh config");
        if (loader.isRequesting()) {
            MLog.w("ApiConfigModel", "Config has been refreshing already");
            return;
        }
        initialized = false;
        TaskCreateInterceptor.setBytedanceInitState(false);
        // Registering again matters after resetLoader, because this class gives the new loader no
        // listener anywhere else.
        loader.setListener(this);
        loader.requestConfig(appContext, placementId);
    }

    public void resetLoader() {
        loader = new ConfigLoader();
    }
}
