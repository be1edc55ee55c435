/*
 * Starts the app with one cloud setting put on the local backend and checks start-up: every listed
 * module is loaded, the cloud value replaces the default, the init and launch reports are sent,
 * the duration timer task exists, and the web engine's init has begun. It ends with the fallback
 * order for settings the cloud does not send.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.framework.timertask.TaskManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {
    @Test
    public void theSdkStartsWithTheAppAndTakesTheCloudSettings() throws Exception {
        // The cloud value differs from the default YSDK_2 used in the wait below, so that wait
        // passes only once the cloud answer is stored.
        AppHost.server().putCloudConfig("all", "YSDK_ICON_VERSION", "YSDK_CLOUD");
        AppHost.start();

        for (String module : Arrays.asList("stat", "msgBox", "user_qq", "user_wx", "user_guest", "user",
                "pay", "immersiveIcon", "h5game", "icon")) {
            // Each module must appear in a ModuleManager log line as "loadModuleByName <name>";
            // the name is the assertion message, so a failure names the missing module.
            assertTrue(module, AppHost.logs("ModuleManager").contains("loadModuleByName " + module));
        }
        AppHost.waitFor("the cloud settings", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "YSDK_CLOUD".equals(Config.readConfig("YSDK_ICON_VERSION", "YSDK_2"));
            }
        });
        AppHost.waitFor("the init and cold-launch reports", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !AppHost.events("YSDK_System_Init").isEmpty() && !AppHost.events("YSDK_Provider_Init").isEmpty();
            }
        });
        // Only the first recorded event of each kind is checked for its field.
        assertTrue(AppHost.events("YSDK_System_Init").get(0).contains("init_time_7="));
        assertTrue(AppHost.events("YSDK_System_Launch").get(0).contains("launchType=cold"));
        assertNotNull(TaskManager.getInstance().getTaskByName("YSDKDuration"));
        AppHost.waitFor("the web engine's init callback", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppHost.logs("YSDKWebBrowserManager").contains("initPreLoadSW start");
            }
        });
        // A setting the cloud doesn't send comes from ysdkconf.ini, then from the default.
        assertEquals("wx0000000000000001", Config.readConfig("WX_APP_ID", ""));
        assertEquals("none", Config.readConfig("YSDK_NOT_SET", "none"));
    }
}
