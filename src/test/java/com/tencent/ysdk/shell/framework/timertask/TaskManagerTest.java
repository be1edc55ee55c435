package com.tencent.ysdk.shell.framework.timertask;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TaskManagerTest {
    /** Runs every second; on its first run it asks to run early, or is added again. */
    private static class CountingTask extends BaseTask {
        final boolean addAgain;
        int runs;

        CountingTask(String name, boolean addAgain) {
            super(name);
            this.addAgain = addAgain;
        }

        @Override
        public int getMyInterval() {
            return 1;
        }

        @Override
        protected int getNextEarlyRunTime() {
            return 0;
        }

        @Override
        public void run() {
            if (++runs == 1) {
                if (addAgain) {
                    TaskManager.getInstance().addTask(this);
                } else {
                    letTaskRunEarly();
                }
            }
        }
    }

    @Test
    public void aTaskRunEarlyOrAddedAgainFromItsOwnRunKeepsOneRunPerInterval() {
        CountingTask early = new CountingTask("early", false);
        CountingTask again = new CountingTask("again", true);
        TaskManager.getInstance().addTask(early);
        TaskManager.getInstance().addTask(again);
        shadowOf(YSDKThreadManager.getInstance().getLooper(1)).idleFor(Duration.ofMillis(10500));
        // At 1 s, once more at once, then each second up to 10 s.
        assertEquals(11, early.runs);
        // At 1 s, then each second after being added again.
        assertEquals(10, again.runs);
    }
}
