/*
 * Starts the HyDJ SDK for the application process with the app id and key read from string
 * resources, logging whether initialization succeeded or failed, and passes application
 * termination on to HyDJ.
 */
package ads;

import android.app.Application;
import android.util.Log;

import cn.herofight.magichospital.mi.R;

import com.xiaomi.hy.dj.HyDJ;
import com.xiaomi.hy.dj.InitCallback;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        Log.i("ads", "XiaoMi Application onCreate.");

        //初始化HyDJ SDK
        HyDJ.init(this, getString(R.string.xm_appId), getString(R.string.xm_appKey), new InitCallback() {
            @Override
            public void onInitCompleted() {
                Log.i("ads", "XiaoMi sdk init completed.");
            }

            @Override
            public void onInitFail(String errorMsg) {
                Log.i("ads", "XiaoMi sdk init fail. " + errorMsg);
            }
        });
    }
    @Override
    public void onTerminate() {
        super.onTerminate();
        // Runs after the base class has finished its own onTerminate, then hands the same
        // application object to the HyDJ instance.
        HyDJ.getInstance().onTerminate(this);
    }
}
