/*
 * Follows play-time reporting for anti-addiction. A guest logs in, the test backend marks the
 * player as a minor, and setAntiAddictGameStart starts the YSDKGameDuration timer task that posts
 * slices to /hope/judgeTiming. Slices are counted from the backend's call log, so each step waits
 * for a running total. The timer sends the first slice, the move to the background the second, a
 * repeated start the third and the game end the fourth. The instruction answering the first slice
 * reaches the listener and is then reported back, which shows up as a YSDK_STAT log line.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.shell.framework.timertask.TaskManager;
import com.tencent.ysdk.shell.module.antiaddiction.AntiAddictionApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.AntiAddictRoutes;
import backend.BackendServer;

/** Play time is reported in slices and its instructions reach the game. */
@RunWith(RobolectricTestRunner.class)
public class PlayTimeTest {
    /**
     * Filled by the listener callback; only play-time instructions are kept, and login
     * instructions are ignored.
     */
    final List<AntiAddictRet> instructions = new ArrayList<AntiAddictRet>();

    /**
     * Rebuilt from the whole call log on each call, so counts are totals since the backend
     * started, not per step.
     */
    private static List<String> slices() {
        List<String> slices = new ArrayList<String>();
        for (String call : BackendServer.get().getCalls()) {
            if (call.startsWith("/hope/judgeTiming?")) {
                slices.add(call);
            }
        }
        return slices;
    }

    /**
     * Waits for at least count slices, so an exact size check is needed to rule out extra ones.
     */
    private static void waitForSlices(final int count) throws Exception {
        AppHost.waitFor(count + " slices", new Callable<Boolean>() {
            public Boolean call() { return slices().size() >= count; }
        });
    }

    @Test
    public void playTimeIsReportedInSlices() throws Exception {
        ActivityController<AppActivity> app = AppHost.start();
        LoginRecorder logins = LoginRecorder.listen();
        YSDKApi.setAntiAddictListener(new AntiAddictListener() {
            public void onLoginInstruction(AntiAddictRet ret) { }
            public void onPlayTimeInstruction(AntiAddictRet ret) { instructions.add(ret); }
        });
        logins.guestLogin();
        String openId = logins.answer().open_id;
        // Marked right after login, so this player's slices are judged as a minor's.
        AntiAddictRoutes.markMinor(openId, 0);

        assertTrue(YSDKApi.setAntiAddictGameStart());
        assertNotNull(TaskManager.getInstance().getTaskByName("YSDKGameDuration"));
        // Five seconds on the main looper let the timer task fire its first slice.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitForSlices(1);
        assertTrue(slices().get(0), slices().get(0).contains("factType=12&duration="));
        AppHost.waitFor("the instruction", new Callable<Boolean>() {
            public Boolean call() { return !instructions.isEmpty(); }
        });
        assertEquals(AntiAddictRet.TYPE_LOGOUT, instructions.get(0).type);
        // The SDK's game duration equals what the backend recorded for this openId, which shows
        // the slice's duration reached the backend.
        assertEquals(AntiAddictRoutes.played(openId), AntiAddictionApi.getInstance().getGameDuration());

        // In the background the time is not counted: the slice so far goes out and the task stops.
        app.pause().stop();
        assertNull(TaskManager.getInstance().getTaskByName("YSDKGameDuration"));
        waitForSlices(2);
        assertTrue("the slice brings back the context", slices().get(1).contains("context=C"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Ten seconds in the background add no slice, and the total stays at 2.
        assertEquals(2, slices().size());
        app.restart().resume();
        assertNotNull(TaskManager.getInstance().getTaskByName("YSDKGameDuration"));
        // Started again while playing, at a new level: the slice so far goes out first.
        assertTrue(YSDKApi.setAntiAddictGameStart());
        // The third slice comes from the repeated start, before any timer tick.
        waitForSlices(3);

        // The game ends: the last slice goes out and the task stops.
        assertTrue(YSDKApi.setAntiAddictGameEnd());
        assertNull(TaskManager.getInstance().getTaskByName("YSDKGameDuration"));
        waitForSlices(4);

        // Reporting the executed instruction writes a stat line. The loop below uses |= so one
        // matching line with type=2 is enough.
        YSDKApi.reportAntiAddictExecute(instructions.get(0), System.currentTimeMillis());
        boolean reported = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("YSDK_STAT")) {
            reported |= item.msg.startsWith("event=YSDK_AntiAddiction_Execute") && item.msg.contains("type=2");
        }
        assertTrue(reported);
    }
}
