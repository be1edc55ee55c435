/*
 * Calls each of the game's report methods once and checks that AppHost recorded an event under the
 * expected name with the expected fields. It also checks that a delayed report added after init
 * runs straight away. AppHost.start() must come first, because both the event log and the
 * immediate run depend on it.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.stat.DelayReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class StatsTest {
    @Test
    public void theGamesReportsReachTheStatModule() throws Exception {
        AppHost.start();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("level", "3");
        YSDKApi.reportEvent("GameLevelUp", params, true);
        assertTrue(AppHost.events("GameLevelUp").get(0).contains("level=3"));

        // The result code and message appear as "ret=1 msg=closed", and the device info adds the
        // Robolectric model name.
        YSDKApi.reportApiEventWithDeviceInfo("GameShop", 1, "closed", params);
        String shop = AppHost.events("GameShop").get(0);
        assertTrue(shop, shop.contains("ret=1 msg=closed") && shop.contains("model=robolectric"));

        // An error report is logged under YSDK_Stat_Error and carries the exception's class name.
        YSDKApi.reportStatError(params, new IllegalStateException("broken"));
        assertTrue(AppHost.events("YSDK_Stat_Error").get(0).contains("IllegalStateException"));

        YSDKApi.reportGameRoleInfo("1", "zone", "r1", "hero", 7, 0, 0, params);
        assertTrue(AppHost.events("YSDK_User_Role_Info").get(0).contains("roleName=hero"));

        // After init a delayed report runs at once.
        final int[] ran = new int[1];
        YSDKApi.getDelayReportApiInstance().addDelayReport(new DelayReport(new Runnable() {
            @Override
            public void run() {
                ran[0]++;
            }
        }));
        // A count of exactly 1 shows the report ran once and ran synchronously inside
        // addDelayReport.
        assertEquals(1, ran[0]);
    }
}
