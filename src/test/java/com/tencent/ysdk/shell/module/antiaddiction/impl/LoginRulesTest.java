/*
 * Checks which callbacks checkAntiAddictionLoginRules triggers, and whether it reports taking over
 * the login, for given judge-login and visitor-login JSON.
 */
package com.tencent.ysdk.shell.module.antiaddiction.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.shell.module.antiaddiction.listener.LoginAntiAddictCallBack;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** One login-rule answer that the module takes over ends in exactly one callback method. */
@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {
    /**
     * Each callback appends one string, so both the order and the number of calls can be compared.
     */
    private final List<String> calls = new ArrayList<String>();
    private final LoginAntiAddictCallBack callBack = new LoginAntiAddictCallBack() {
        public void onRequestLogin(int visitorSwitch) { calls.add("requestLogin " + visitorSwitch); }
        public void onVisitorLogin() { calls.add("visitor"); }
        public void onRealNameCheckFailed() { calls.add("checkFailed"); }
        public void onRegisterRealName() { calls.add("registerRealName"); }
        public void onExecuteInstruction(AntiAddictRet ret) { calls.add("execute " + ret.type); }
    };

    /**
     * Runs a check on a new module and asserts its return value equals takenOver. The JSON
     * arguments are parsed only when not null.
     */
    private List<String> check(String judge, String visitor, boolean recheck, boolean takenOver) throws Exception {
        calls.clear();
        AntiAddictModule module = new AntiAddictModule();
        // The game listener does nothing, so only the calls made on callBack are recorded.
        module.setAntiAddictionListener(new com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener() {
            public void onLoginInstruction(AntiAddictRet ret) { }
            public void onPlayTimeInstruction(AntiAddictRet ret) { }
        });
        assertEquals(takenOver, module.checkAntiAddictionLoginRules(judge == null ? null : new JSONObject(judge),
                visitor == null ? null : new JSONObject(visitor), callBack, recheck));
        // Running the main looper's pending tasks lets callbacks posted to the main thread be
        // recorded before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The list is copied because the next check clears calls.
        return new ArrayList<String>(calls);
    }

    private static List<String> list(String... items) {
        List<String> list = new ArrayList<String>();
        for (String item : items) {
            list.add(item);
        }
        return list;
    }

    @Test
    public void judgeLoginDataRunsItsFirstInstruction() throws Exception {
        String tipThenLogout = "{\"traceId\":\"t\",\"instructions\":[{\"type\":1,\"msg\":\"m\"},{\"type\":2}]}";
        // Of the two instructions, only the first (type 1) reaches onExecuteInstruction.
        assertEquals(list("execute 1"), check(tipThenLogout, null, false, true));
        // A type 2 instruction with modal 1 ends in onRealNameCheckFailed rather than in
        // onExecuteInstruction.
        assertEquals(list("checkFailed"), check("{\"instructions\":[{\"type\":2,\"modal\":1}]}", null, false, true));
        // An empty instruction list is not taken over and calls nothing; the same holds for null
        // data on a recheck.
        assertEquals(list(), check("{\"instructions\":[]}", null, false, false));
        assertEquals(list(), check(null, null, true, false));
    }

    @Test
    public void visitorLoginDataDecidesVisitorOrRealName() throws Exception {
        // visitor 1 leads to onVisitorLogin.
        assertEquals(list("visitor"), check(null, "{\"visitor\":1}", false, true));
        // With recheck set, a page url ends in onRealNameCheckFailed, while the same data without
        // recheck ends in onRegisterRealName.
        assertEquals(list("checkFailed"), check(null, "{\"url\":\"http://127.0.0.1/page\"}", true, true));
        // No page can open here (the app is not started): the login ends as still needing a real name.
        assertEquals(list("registerRealName"), check(null, "{\"url\":\"http://127.0.0.1/page\"}", false, true));
    }
}
