/*
 * Runs the pay jobs end to end against the started app host and its backend: the signed product
 * id, recharge without and with a guest login, the billing result codes as the listener sees them,
 * the after-pay message requests and the three buy-goods forms. Results come back through one
 * shared listener that appends to rets. recharge clears rets, and next waits until a newer answer
 * arrives and returns the last one. Before each call whose outcome matters, the fake billing API
 * is primed with setNextPayResult, and IconRoutes sets the messages the backend will hand out.
 */
package com.tencent.ysdk.shell.module.pay.impl;

import static org.junit.Assert.assertEquals;

import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.pay.PayBuyGoodsPara;
import com.tencent.ysdk.module.pay.PayItem;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.shell.module.ModuleManager;

import org.cocos2dx.javascript.AppHost;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.BackendServer;
import backend.IconRoutes;

@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {
    private final List<PayRet> rets = new ArrayList<PayRet>();
    private final PayListener listener = new PayListener() {
        @Override
        public void OnPayNotify(PayRet ret) {
            rets.add(ret);
        }
    };

    /** Waits for the listener's next answer. */
    private PayRet next() throws Exception {
        // The size is taken before waiting, so only answers that arrive after this call count.
        final int before = rets.size();
        AppHost.waitFor("pay answer", new Callable<Boolean>() {
            public Boolean call() { return rets.size() > before; }
        });
        return rets.get(rets.size() - 1);
    }

    private PayRet recharge() throws Exception {
        rets.clear();
        YSDKApi.recharge("1", "60", false, null, "ext", listener);
        return next();
    }

    /**
     * Polls the backend's recorded request paths for a message-push request that carries both
     * values. The trailing & pins the whole value, so a request made with scene=afterpayFailed&
     * does not match scene=afterpay&.
     */
    private void assertMsgPush(final String scene, final String code) throws Exception {
        AppHost.waitFor("after-pay messages " + scene, new Callable<Boolean>() {
            public Boolean call() {
                for (String c : BackendServer.get().getCalls()) {
                    if (c.startsWith("/msg/msg_push?") && c.contains("scene=" + scene + "&")
                            && c.contains("pay_errcode=" + code + "&")) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void payJobs() throws Exception {
        AppHost.start();
        // The product id, signed with SHA-1 over its sorted parts and the session key.
        PayItem item = new PayItem();
        item.id = "g1";
        item.price = 10;
        item.num = 2;
        item.name = "Gem";
        item.desc = "Blue";
        Map<String, String> pid = new HashMap<String, String>();
        // Splits each name=value pair at its first '=', so a value may itself contain '='.
        for (String pair : YSDKApi.getPayProductId(false, item, "key", "meta").split("&")) {
            pid.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        assertEquals("g1*10*2", pid.get("payitem"));
        assertEquals("1", pid.get("appmode"));
        assertEquals("Gem*Blue", pid.get("goodsmeta"));
        assertEquals("meta", pid.get("app_metadata"));
        // These are the four values plus the session key. Sorting orders them by char code as "1",
        // "Gem*Blue", "g1*10*2", "key", "meta", because uppercase G comes before lowercase g.
        String[] parts = {"g1*10*2", "1", "Gem*Blue", "meta", "key"};
        Arrays.sort(parts);
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest((parts[0] + parts[1] + parts[2] + parts[3] + parts[4]).getBytes("UTF-8"))) {
            // Lowercase hex with two digits per byte; b & 0xff keeps negative bytes from
            // sign-extending.
            hex.append(String.format("%02x", b & 0xff));
        }
        assertEquals(hex.toString(), pid.get("sig"));
        // No parameter other than these may appear.
        assertEquals(5, pid.size());

        // Without a login: flag 3100, billing not launched.
        PayRet ret = recharge();
        assertEquals(1, ret.ret);
        assertEquals(3100, ret.flag);

        YSDKApi.login(ePlatform.Guest);
        AppHost.waitFor("guest login", new Callable<Boolean>() {
            public Boolean call() { return YSDKApi.getLoginRecord().ret == 0 && YSDKApi.getLoginRecord().platform == 7; }
        });
        // Unpaid by default (4001), then a paid answer; each sends the after-pay
        // broadcast, whose scene goes to the message box and whose messages are shown.
        IconRoutes.putMessage("afterpayFailed", new JSONObject().put("message_id", "m1")
                .put("message_type", 3).put("text", "Pay later?"));
        ret = recharge();
        assertEquals(1, ret.ret);
        assertEquals(4001, ret.flag);
        // The ext passed to recharge comes back unchanged.
        assertEquals("ext", ret.ysdkExtInfo);
        // The unpaid answer is reported to the message box under the failed scene with error code
        // 2.
        assertMsgPush("afterpayFailed", "2");
        AppHost.waitFor("after-pay message shown", new Callable<Boolean>() {
            public Boolean call() { return "Pay later?".equals(ShadowToast.getTextOfLatestToast()); }
        });
        // Primes the fake billing API's next result as code 0, paid.
        APMidasPayAPI.setNextPayResult(0, "paid");
        ret = recharge();
        assertEquals(0, ret.ret);
        assertEquals(0, ret.flag);
        // The saved amount is the "60" passed to recharge.
        assertEquals(60, ret.realSaveNum);
        assertMsgPush("afterpay", "0");

        // Result-code mapping: 3 -> 4002, another code as it is, need-login -> 3100, none -> -1.
        APMidasPayAPI.setNextPayResult(3, "bad params");
        assertEquals(4002, recharge().flag);
        APMidasPayAPI.setNextPayResult(1234, "failed");
        ret = recharge();
        assertEquals(1, ret.ret);
        assertEquals(1234, ret.flag);
        APMidasPayAPI.setNextPayNeedLogin();
        assertEquals(3100, recharge().flag);
        rets.clear();
        PayModule module = (PayModule) ModuleManager.getInstance().getModuleByName("pay");
        // Built directly on the module's inner callback class with the shared listener, then given
        // a null result.
        module.new PayCallBack("", listener).MidasPayCallBack(null);
        // A missing result gives flag -1.
        assertEquals(-1, next().flag);

        // The three buy-goods forms reach the billing service with a goods request.
        PayBuyGoodsPara para = new PayBuyGoodsPara();
        para.zoneId = "1";
        para.goodsTokenUrl = "token-url";
        para.ysdkExt = "p";
        APMidasPayAPI.setNextPayResult(0, "paid");
        rets.clear();
        YSDKApi.buyGoods(para, listener);
        ret = next();
        // Each buy-goods form comes back with extendInfo "goods" and, where checked, its own ext
        // as ysdkExtInfo.
        assertEquals("goods", ret.extendInfo);
        assertEquals("p", ret.ysdkExtInfo);
        APMidasPayAPI.setNextPayResult(0, "paid");
        rets.clear();
        // The item form uses the same item, key and metadata as the product id above.
        YSDKApi.buyGoods("1", item, "key", null, false, "meta", "i", listener);
        ret = next();
        assertEquals(0, ret.flag);
        assertEquals("goods", ret.extendInfo);
        APMidasPayAPI.setNextPayResult(0, "paid");
        rets.clear();
        // The token-url form; its ext "u" comes back as ysdkExtInfo.
        YSDKApi.buyGoods("1", "token-url", false, null, "u", listener);
        ret = next();
        assertEquals("goods", ret.extendInfo);
        assertEquals("u", ret.ysdkExtInfo);
    }
}
