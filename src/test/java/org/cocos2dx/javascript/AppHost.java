package org.cocos2dx.javascript;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.tencent.ysdk.framework.YSDKInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.BindException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;

/**
 * The host's part of starting the app, for the start command and the tests: Robolectric stands in
 * for Android, which would create the manifest's provider at process start (Robolectric does not),
 * and the SDK's backend is the stand-in server on this machine.
 */
public class AppHost {
    /** Starts the SDK's backend stand-in, as the start command does (once per process). */
    public static BackendServer server() throws Exception {
        // Another test run on this machine may hold the port for a while: wait for it.
        for (int tries = 0; ; tries++) {
            try {
                return BackendServer.start(RuntimeEnvironment.getApplication());
            } catch (BindException e) {
                if (tries == 600) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
    }

    public static ActivityController<AppActivity> start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Android gives every app a native library folder; Robolectric leaves it unset.
        app.getApplicationInfo().nativeLibraryDir = new File(app.getApplicationInfo().dataDir, "lib").getPath();
        server();
        Robolectric.setupContentProvider(YSDKInitProvider.class, "org.cocos2dx.javascript.YSDKInitProvider");
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** The app's log lines under a tag, oldest first. */
    public static List<String> logs(String tag) {
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }

    /** The SDK's stat reports of one event, each as the stat module logged it. */
    public static List<String> events(String name) {
        List<String> lines = new ArrayList<String>();
        for (String line : logs("YSDK_STAT")) {
            if (line.startsWith("event=" + name + " ")) {
                lines.add(line);
            }
        }
        return lines;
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
