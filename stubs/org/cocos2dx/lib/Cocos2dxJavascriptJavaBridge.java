// Stand-in for the Cocos2d-x engine's JS bridge: logs the script that the game's JS would run.
package org.cocos2dx.lib;

import android.util.Log;

/**
 * Only logs the script and returns 0, unlike Cocos2d-x, whose native evalString runs the script in
 * the game's JS engine.
 */
public class Cocos2dxJavascriptJavaBridge {
    public static int evalString(String script) {
        Log.i("Cocos2dxJS", script);
        return 0;
    }
}
