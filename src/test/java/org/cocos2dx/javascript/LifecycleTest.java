/*
 * Drives the game activity into the background and back under Robolectric, and checks what the
 * lifecycle does each time: the YSDKDuration timer task is dropped on stop and registered again on
 * resume, and the icon log records onPause and onResume. The YSDK_System_Launch events and the
 * session id show whether a return counted as a warm launch. The task manager, the session id and
 * AppHost's recorded events are static state, so the asserts rely on this order of calls. Each
 * absence is timed by idling the main looper between stop and restart.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.ysdk.shell.framework.YSDKLifeCycle;
import com.tencent.ysdk.shell.framework.timertask.TaskManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

// The lifecycle measures time away with System.currentTimeMillis: instrumented, it follows
// Robolectric's clock, which the test moves on.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.tencent.ysdk.shell.framework")
public class LifecycleTest {
    @Test
    public void backgroundStopsTheDurationTaskAndALongAbsenceIsAWarmLaunch() throws Exception {
        ActivityController<AppActivity> game = AppHost.start();
        // Counted after start, so the launch reported at startup is the baseline and later asserts
        // compare against it rather than an absolute number.
        int warm = AppHost.events("YSDK_System_Launch").size();
        assertTrue(AppHost.logs("YSDK ICON").contains("onResume"));

        game.pause().stop();
        assertTrue(AppHost.logs("YSDK ICON").contains("onPause"));
        assertNull(TaskManager.getInstance().getTaskByName("YSDKDuration"));

        // Back within a minute: the same session, no launch report.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // Read before the 30 s return, so the session can be shown to be unchanged after it.
        String session = YSDKLifeCycle.getSessionId();
        game.restart().resume();
        assertNotNull(TaskManager.getInstance().getTaskByName("YSDKDuration"));
        assertEquals(warm, AppHost.events("YSDK_System_Launch").size());
        assertEquals(session, YSDKLifeCycle.getSessionId());

        // Back after a minute or more: a warm launch and a new session.
        game.pause().stop();
        // Exactly 60 s, the boundary that the test expects to count as a new launch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        game.restart().resume();
        assertEquals(warm + 1, AppHost.events("YSDK_System_Launch").size());
        // The list already held warm entries, so the first new event is at index warm; with 1
        // startup event, the new one is at index 1.
        assertTrue(AppHost.events("YSDK_System_Launch").get(warm).contains("launchType=warm"));
        assertNotEquals(session, YSDKLifeCycle.getSessionId());
        assertEquals(32, YSDKLifeCycle.getSessionId().length());
    }
}
