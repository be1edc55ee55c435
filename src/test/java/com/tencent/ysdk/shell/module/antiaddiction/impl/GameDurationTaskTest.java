/*
 * Checks that the duration slice reported by GameDurationTask is capped at 300 seconds.
 */
package com.tencent.ysdk.shell.module.antiaddiction.impl;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.lang.reflect.Field;

public class GameDurationTaskTest {
    private static int sliceAfter(int seconds) throws Exception {
        GameDurationTask task = new GameDurationTask(null, false);
        Field start = GameDurationTask.class.getDeclaredField("mStartTime");
        start.setAccessible(true);
        // Sets the private start time back by the given number of seconds (epoch seconds), as if
        // the task had started then.
        start.setLong(task, System.currentTimeMillis() / 1000 - seconds);
        return task.getDuration();
    }

    @Test
    public void aSliceIsAtMostFiveMinutes() throws Exception {
        assertEquals(42, sliceAfter(42));
        assertEquals(300, sliceAfter(300));
        // 4000 seconds since the start is cut to the 300-second cap.
        assertEquals(300, sliceAfter(4000));
    }
}
