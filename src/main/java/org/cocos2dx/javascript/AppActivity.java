/*
 * The launcher activity stores itself in the static field me and builds a new XiaoMi adapter on
 * every create, so a second activity replaces both me and XiaoMi.instance.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.os.Bundle;

import ads.XiaoMi;

/**
 * The game's launcher activity. The ad adapter is created here and reached by the game's JS
 * through XiaoMi.instance.
 */
public class AppActivity extends Activity {
    public static AppActivity me;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        me = this;
        new XiaoMi(this);
    }
}
