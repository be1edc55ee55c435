/*
 * Checks that a crash record built by the crash reporter carries the SDK version and the extra
 * message from the game's BuglyListener. After a guest login through GameUser, the reporter's user
 * id must become the login's open id.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;

import com.tencent.bugly.opengame.crashreport.CrashReport;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.user.UserLoginRet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
    @Test
    public void aCrashCarriesTheSdkVersionAndTheGamesDataAndTheUserId() throws Exception {
        GameUser user = GameUser.launch();
        // The listener's message is read when the crash record is built, which is why it is set
        // before handleCrash.
        YSDKApi.setBuglyListener(new BuglyListener() {
            @Override
            public String OnCrashExtMessageNotify() {
                return "level 3";
            }

            @Override
            public byte[] OnCrashExtDataNotify() {
                return new byte[] {1, 2};
            }
        });
        assertEquals("1000000001", CrashReport.getAppId());
        // handleCrash returns the record as a map, so its fields can be read directly.
        Map<String, String> record = CrashReport.handleCrash(new IllegalStateException("boom"));
        assertEquals("1.8.6", record.get("ysdkver"));
        assertEquals("level 3", record.get("extmsg"));

        user.nextLogin(0);
        UserLoginRet ret = user.login(new GameUser.Action() {
            @Override
            public void run() {
                YSDKApi.login(ePlatform.Guest);
            }
        });
        assertEquals(0, ret.ret);
        // The SDK's own modules hear of the login on the login's thread.
        final String openId = ret.open_id;
        // The user id is set on the login's own thread, so the test polls with the main looper
        // pumped instead of checking once.
        AppHost.waitFor("the crash reporter's user id", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return openId.equals(CrashReport.getUserId());
            }
        });
    }
}
