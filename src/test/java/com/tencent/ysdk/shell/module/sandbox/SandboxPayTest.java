/*
 * Checks a pay made in sandbox mode, where the SDK talks to the app store's process over a pipe.
 * The test plays both sides. A stub bound for the store's pipe intent records each event in
 * received, and the game's own PipeService is driven directly, first to enter sandbox mode and
 * later to deliver the store's pay answer. lastEvent waits for the newest recorded event with a
 * given code and returns its arguments. Logins and a recharge are checked against the events they
 * send, and the answer against the listener's result.
 */
package com.tencent.ysdk.shell.module.sandbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.util.Base64;

import com.tencent.pipe.IPipeInterface;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.shell.module.sandbox.pipe.PipeService;

import org.cocos2dx.javascript.AppHost;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SandboxPayTest {
    /** Events the app store's side received over the pipe: [event, args]. */
    private final List<Object[]> received = new ArrayList<Object[]>();

    private Map lastEvent(final int event) throws Exception {
        AppHost.waitFor("pipe event " + event, new Callable<Boolean>() {
            public Boolean call() {
                // Looks only at the newest event, so a later event with another code hides an
                // earlier match.
                return !received.isEmpty() && (Integer) received.get(received.size() - 1)[0] == event;
            }
        });
        return (Map) received.get(received.size() - 1)[1];
    }

    @Test
    public void sandboxPayGoesThroughTheAppStore() throws Exception {
        AppHost.start();
        // The app store's side, an outside program: its pipe service records what the SDK sends.
        Intent bind = new Intent("com.tencent.ysdk.framework.communicate.PipeService")
                .setPackage("com.tencent.android.qqdownloader");
        // Robolectric routes bindService calls for this intent to the stub, which acts as the
        // store's side.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.tencent.android.qqdownloader", "PipeService"), new IPipeInterface.Stub() {
                    @Override
                    public Map sendEvent(int event, Map args) {
                        received.add(new Object[] {event, args});
                        // Every event gets an empty answer map.
                        return new HashMap();
                    }
                });
        // It binds the game's pipe service and puts the SDK in sandbox mode.
        IPipeInterface game = IPipeInterface.Stub.asInterface(
                Robolectric.setupService(PipeService.class).onBind(new Intent()));
        Map<String, String> enter = new HashMap<String, String>();
        enter.put("packageName", "com.example.sandboxed");
        enter.put("isLogin", "1");
        // Event 101 with a package name and isLogin "1" returns ret 0 and switches the SDK to
        // sandbox mode.
        assertEquals(0, game.sendEvent(101, enter).get("ret"));
        assertTrue(SandboxConfig.isSandboxEnv());

        YSDKApi.login(ePlatform.WX);
        // In sandbox mode a WX login sends event 303 carrying the sandboxed package name, and a QQ
        // login sends 401 with empty arguments.
        assertEquals("com.example.sandboxed", lastEvent(303).get("packageName"));
        YSDKApi.login(ePlatform.QQ);
        assertTrue(lastEvent(401).isEmpty());

        YSDKApi.login(ePlatform.Guest);
        AppHost.waitFor("guest login", new Callable<Boolean>() {
            public Boolean call() { return YSDKApi.getLoginRecord().ret == 0 && YSDKApi.getLoginRecord().platform == 7; }
        });
        final List<PayRet> rets = new ArrayList<PayRet>();
        YSDKApi.recharge("1", "60", false, null, "ext", new PayListener() {
            public void OnPayNotify(PayRet ret) { rets.add(ret); }
        });
        // The recharge sends event 501 with the pay details.
        Map pay = lastEvent(501);
        // The sandbox offer id and the billing key (decrypted with the pin and the server's token).
        assertEquals(SandboxConfig.getOfferId(), pay.get("offerId"));
        assertNotEquals("1000000001", pay.get("offerId"));
        // The billing key is 32 lowercase hex characters.
        assertTrue(SandboxConfig.getMidasKey().matches("[0-9a-f]{32}"));
        assertEquals("com.example.sandboxed", pay.get("packageName"));
        // payInfo is a JSON string whose own payInfo field holds Base64-encoded UTF-8 JSON of the
        // request.
        JSONObject signed = new JSONObject((String) pay.get("payInfo"));
        JSONObject request = new JSONObject(new String(Base64.decode(signed.getString("payInfo"), Base64.DEFAULT), "UTF-8"));
        assertEquals("60", request.getString("saveValue"));
        // openId is the logged-in guest's open id.
        assertEquals(YSDKApi.getLoginRecord().open_id, request.getString("openId"));

        // The app store's answer reaches the game's listener.
        Map<String, String> answer = new HashMap<String, String>();
        // The seq from the pay event ties this answer to that pay.
        answer.put("seq", (String) pay.get("seq"));
        answer.put("resultCode", "0");
        answer.put("realSaveNum", "60");
        // Event 502 sent to the game's pipe delivers the answer, and the test then waits for the
        // listener before checking it.
        assertEquals(0, game.sendEvent(502, answer).get("ret"));
        AppHost.waitFor("pay answer", new Callable<Boolean>() {
            public Boolean call() { return !rets.isEmpty(); }
        });
        assertEquals(0, rets.get(0).flag);
        assertEquals(60, rets.get(0).realSaveNum);
    }
}
