package org.cocos2dx.javascript;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.tencent.ysdk.framework.YSDKInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.net.BindException;
import java.util.concurrent.Callable;

import backend.BackendServer;

/**
 * The host's part of starting the app, for the start command and the tests: Robolectric stands in
 * for Android, which would create the manifest's provider at process start (Robolectric does not),
 * and the SDK's backend is the stand-in server on this machine.
 */
public class AppHost {
    public static ActivityController<AppActivity> start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Android gives every app a native library folder; Robolectric leaves it unset.
        app.getApplicationInfo().nativeLibraryDir = new File(app.getApplicationInfo().dataDir, "lib").getPath();
        // Another test run on this machine may hold the port for a while: wait for it.
        for (int tries = 0; ; tries++) {
            try {
                BackendServer.start(app);
                break;
            } catch (BindException e) {
                if (tries == 600) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
        Robolectric.setupContentProvider(YSDKInitProvider.class, "org.cocos2dx.javascript.YSDKInitProvider");
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Runs the main looper until the condition holds, while the SDK's threads and the server work. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }
}
