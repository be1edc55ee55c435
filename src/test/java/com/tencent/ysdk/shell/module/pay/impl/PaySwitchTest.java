/*
 * Checks that a pay-off switch from the server stops recharge. The backend is told that pay is off
 * and given a message, a welcome toast is set for the login scene, and a guest login starts the
 * message box request. Once the welcome shows, a recharge must show the server's message as a
 * toast and leave the listener without an answer, even after two more simulated seconds.
 */
package com.tencent.ysdk.shell.module.pay.impl;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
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

import backend.IconRoutes;

@RunWith(RobolectricTestRunner.class)
public class PaySwitchTest {
    @Test
    public void serverSwitchTurnsPayOff() throws Exception {
        AppHost.start();
        IconRoutes.setPayOff("Pay is closed for now");
        IconRoutes.putMessage("login", new JSONObject().put("message_id", "w1")
                .put("message_type", 3).put("show_frequency", 1).put("text", "Welcome"));
        YSDKApi.login(ePlatform.Guest);
        // The message box asks 3 s after the login; its answer (shown: "Welcome") carries the switch.
        AppHost.waitFor("login messages", new Callable<Boolean>() {
            public Boolean call() {
                // Simulated time moves only when the looper is idled, so each poll adds 200 ms
                // until the request due 3 s after login goes out.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                return "Welcome".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        final List<PayRet> rets = new ArrayList<PayRet>();
        YSDKApi.recharge("1", "60", false, null, "ext", new PayListener() {
            public void OnPayNotify(PayRet ret) { rets.add(ret); }
        });
        AppHost.waitFor("the server's message", new Callable<Boolean>() {
            // The refusal shows the text that was given to setPayOff.
            public Boolean call() { return "Pay is closed for now".equals(ShadowToast.getTextOfLatestToast()); }
        });
        // Lets delayed callbacks run before checking that no answer reached the listener.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(rets.isEmpty());
    }
}
