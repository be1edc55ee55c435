/*
 * Checks that starting the app and each config pull wake the app store's service while the daily
 * count allows it. With the store package installed, each wake logs a YSDK_Wake_Up event and
 * stores the running count under KEY_LAST_WAKE_COUNT. The third wake reaches the limit, so a
 * fourth pull is answered without waking. Moving the stored timestamp back a day resets the count.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.shell.libware.util.AppSharePreferenceMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class WakeUpTest {
    private static final String STORE = "com.tencent.android.qqdownloader";

    /** Waits for the app store's service to have been started and bound so often, and checks the day's count. */
    private static void waitForWakes(final int wakes, int count) throws Exception {
        AppHost.waitFor(wakes + " wakes", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppHost.events("YSDK_Wake_Up").size() == wakes;
            }
        });
        assertTrue(AppHost.events("YSDK_Wake_Up").get(wakes - 1).contains("wake_up_type=0"));
        assertEquals(count, AppSharePreferenceMgr.get("KEY_LAST_WAKE_COUNT", 0));
    }

    @Test
    public void theAppStoreIsWokenAtMostWakeTimesADay() throws Exception {
        PackageInfo store = new PackageInfo();
        store.packageName = STORE;
        store.setLongVersionCode(9000000);
        // The store package is installed before AppHost.start(), because the first wake happens
        // during start.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);

        AppHost.start();
        waitForWakes(1, 1);
        // The service the wake started belongs to the store package, which confirms that the
        // intent points at the store.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(STORE, started.getComponent().getPackageName());
        YSDKApi.sendConfigRequest();
        waitForWakes(2, 2);
        YSDKApi.sendConfigRequest();
        waitForWakes(3, 3);
        YSDKApi.sendConfigRequest();
        // The start plus three explicit pulls make four switch requests, and waiting for the
        // fourth answer shows that the refused pull has been handled.
        AppHost.waitFor("the refused pull's answer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppHost.events("YSDK_Switch_Request").size() == 4;
            }
        });
        assertEquals(3, AppHost.events("YSDK_Wake_Up").size());

        // The next day the count starts again.
        AppSharePreferenceMgr.put("KEY_LAST_WAKE_TIME_STAMP", System.currentTimeMillis() - 24 * 3600 * 1000L);
        YSDKApi.sendConfigRequest();
        waitForWakes(4, 1);
        YSDKApi.sendConfigRequest();
        waitForWakes(5, 2);
    }
}
