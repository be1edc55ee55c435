/*
 * Checks how UserTask bounds its run intervals from configuration. setting writes a value straight
 * into ConfigManager's private cache map by reflection, and the same task picks up the new value
 * on each call. The login interval is kept within 10 to 90 seconds, and the early re-run time is
 * derived from the next-login setting.
 */
package com.tencent.ysdk.shell.module.user.impl;

import static org.junit.Assert.assertEquals;

import com.tencent.ysdk.shell.framework.config.ConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UserTaskTest {
    /** Puts settings where Config reads first (its cache), as if ysdkconf.ini held them. */
    @SuppressWarnings("unchecked")
    private static void setting(String key, String value) throws Exception {
        Field cache = ConfigManager.class.getDeclaredField("mConfigInfoInCache");
        // The field is private, so access has to be opened before it can be read.
        cache.setAccessible(true);
        ((Map<String, String>) cache.get(ConfigManager.getInstance())).put(key, value);
    }

    @Test
    public void intervalsAreClamped() throws Exception {
        UserTask task = new UserTask();
        setting("YSDK_LOGIN_INTERVAL", "200");
        assertEquals(90, task.getMyInterval());
        setting("YSDK_LOGIN_INTERVAL", "5");
        assertEquals(10, task.getMyInterval());
        setting("YSDK_LOGIN_INTERVAL", "30");
        assertEquals(30, task.getMyInterval());
        // The early re-run: at most half the interval, else clamped to 1..10 seconds.
        setting("YSDK_NEXT_LOGIN_INTERVAL", "40");
        assertEquals(15, task.getNextEarlyRunTime());
        setting("YSDK_NEXT_LOGIN_INTERVAL", "20");
        assertEquals(10, task.getNextEarlyRunTime());
        setting("YSDK_NEXT_LOGIN_INTERVAL", "-3");
        assertEquals(1, task.getNextEarlyRunTime());
    }
}
