/*
 * Stand-in for the game engine's activity: the engine itself (renderer, script VM) is not
 * rebuilt here. It is a plain Activity with an empty game view and one engine thread on which
 * runOnGLThread runs its tasks in order.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.FrameLayout;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Cocos2dxActivity extends Activity {
    private static final ExecutorService GL_THREAD = Executors.newSingleThreadExecutor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout gameView = new FrameLayout(this);
        gameView.setBackgroundColor(Color.rgb(0x20, 0x24, 0x2c));
        setContentView(gameView);
    }

    public void runOnGLThread(Runnable runnable) {
        GL_THREAD.execute(runnable);
    }
}
