/*
 * Checks that a recharge is refused inside a cloud game whose free login has not yet given a pf.
 * The host is started, free-login info is set with auto login on, recharge is called with a
 * recording listener, and the test waits for a toast. The refusal must be exactly that toast text,
 * and after two more simulated seconds the listener must still have received nothing.
 */
package com.tencent.ysdk.shell.module.pay.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;

import org.cocos2dx.javascript.AppHost;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CloudPayGuardTest {
    @Test
    public void cloudGamePayWithoutPfIsRefused() throws Exception {
        AppHost.start();
        // Free-login info from the cloud host with auto login on; its login has given no pf yet.
        YSDKApi.getFreeLoginUserApiInstance().setLoginInfo(new JSONObject().put("cloudUserID", "u1")
                .put("cloudToken", "t1").put("isAutoLogin", "1").put("loginPlatform", "1").toString());
        final List<PayRet> rets = new ArrayList<PayRet>();
        YSDKApi.recharge("1", "60", false, null, "ext", new PayListener() {
            public void OnPayNotify(PayRet ret) { rets.add(ret); }
        });
        AppHost.waitFor("refusal", new Callable<Boolean>() {
            public Boolean call() { return ShadowToast.getTextOfLatestToast() != null; }
        });
        // The whole text, including the code in parentheses at its end, must match.
        assertEquals("暂不支持云游戏内充值，请下载游戏完整包体后充值(1)", ShadowToast.getTextOfLatestToast());
        // Gives any delayed main-looper callback time to run before asserting that the listener
        // stayed silent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(rets.isEmpty());
    }
}
