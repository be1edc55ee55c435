/*
 * Stand-in for the game engine's Java-to-script bridge: there is no script VM here, so a script sent
 * to the game is written to the log.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    private static final String TAG = "Cocos2dxJavascriptJavaBridge";

    public static void evalString(String script) {
        Log.i(TAG, "evalString: " + script + " on " + Thread.currentThread().getName());
    }
}
