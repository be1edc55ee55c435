package com.tencent.ysdk.shell.module.sandbox;

import android.text.TextUtils;
import android.util.Base64;

import com.tencent.midas.api.APMidasResponse;
import com.tencent.midas.api.IAPMidasPayCallBack;
import com.tencent.midas.api.request.APMidasBaseRequest;
import com.tencent.midas.api.request.APMidasGameRequest;
import com.tencent.midas.api.request.APMidasGoodsRequest;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.framework.request.YSDKServer;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.sandbox.business.PayInfoEncodeRequest;
import com.tencent.ysdk.shell.module.sandbox.business.PayInfoEncodeResponse;
import com.tencent.ysdk.shell.module.sandbox.pipe.PipeSender;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 沙盒支付：支付参数经 PayInfoEncodeRequest 编码后，通过管道交给宿主应用商店拉起支付；
 * 宿主的结果经 PipeEventHandler 回到 onRemotePayResult，再交给等待中的回调。
 */
public class SandboxPayModule {
    private static final String TAG = "sandbox_pay";

    /** 发往宿主应用商店：拉起支付，参数 seq, payInfo, offerId, packageName */
    public static final int EVENT_LAUNCH_PAY = 501;

    public static final String KEY_SEQ = "seq";
    public static final String KEY_PAY_INFO = "payInfo";
    public static final String KEY_OFFER_ID = "offerId";
    public static final String KEY_PACKAGE_NAME = "packageName";

    private static volatile SandboxPayModule sInstance;

    /** Pays handed to the app store and not yet answered, oldest first, keyed by seq. */
    private final LinkedHashMap<String, IAPMidasPayCallBack> mWaiting =
            new LinkedHashMap<String, IAPMidasPayCallBack>();
    private int mSeq = 0;

    private SandboxPayModule() {
    }

    public static SandboxPayModule getInstance() {
        if (sInstance == null) {
            synchronized (SandboxPayModule.class) {
                if (sInstance == null) {
                    sInstance = new SandboxPayModule();
                }
            }
        }
        return sInstance;
    }

    public void launchRemotePay(final APMidasBaseRequest request, final IAPMidasPayCallBack callback) {
        // The sandbox's own offer id and session replace the game's, when the host has set them.
        if (!TextUtils.isEmpty(SandboxConfig.getOfferId())) {
            request.offerId = SandboxConfig.getOfferId();
        }
        if (!TextUtils.isEmpty(SandboxConfig.getSessionType())) {
            request.sessionType = SandboxConfig.getSessionType();
        }
        if (!TextUtils.isEmpty(SandboxConfig.getSessionId())) {
            request.sessionId = SandboxConfig.getSessionId();
        }
        String payInfo = toPayInfo(request);
        Logger.d(TAG, "launchRemotePay offerId=" + request.offerId);

        YSDKServer.getInstance().doRequest(new PayInfoEncodeRequest(payInfo,
                new HttpResponseHandler<PayInfoEncodeResponse>() {
                    @Override
                    public void onResponse(PayInfoEncodeResponse response) {
                        if (response == null || TextUtils.isEmpty(response.mData)) {
                            Logger.e(TAG, "pay info encode failed");
                            APMidasResponse resp = new APMidasResponse();
                            resp.resultCode = APMidasResponse.PAYRESULT_ERROR;
                            resp.resultMsg = "sandbox pay info encode failed"
                                    + (response == null ? "" : ";" + response.msg);
                            callback.MidasPayCallBack(resp);
                            return;
                        }
                        Map<String, String> args = new HashMap<String, String>();
                        args.put(KEY_SEQ, waitFor(callback));
                        args.put(KEY_PAY_INFO, response.mData);
                        args.put(KEY_OFFER_ID, request.offerId);
                        args.put(KEY_PACKAGE_NAME, SandboxConfig.getPackageName());
                        PipeSender.getInstance().sendIPCEvent(EVENT_LAUNCH_PAY, args);
                    }
                }));
    }

    private synchronized String waitFor(IAPMidasPayCallBack callback) {
        String seq = String.valueOf(++mSeq);
        mWaiting.put(seq, callback);
        return seq;
    }

    /**
     * The app store's answer: the waiting pay with the answer's seq, or the oldest waiting pay
     * when no seq is given. Returns false when no pay waits for it.
     */
    public boolean onRemotePayResult(Map args, boolean needLogin) {
        IAPMidasPayCallBack callback;
        synchronized (this) {
            Object seq = args == null ? null : args.get(KEY_SEQ);
            if (seq != null) {
                callback = mWaiting.remove(String.valueOf(seq));
            } else {
                Iterator<IAPMidasPayCallBack> it = mWaiting.values().iterator();
                callback = it.hasNext() ? it.next() : null;
                if (callback != null) {
                    it.remove();
                }
            }
        }
        if (callback == null) {
            Logger.w(TAG, "pay result without a waiting pay");
            return false;
        }
        if (needLogin) {
            callback.MidasPayNeedLogin();
            return true;
        }
        APMidasResponse resp = new APMidasResponse();
        resp.resultCode = intArg(args, "resultCode", APMidasResponse.PAYRESULT_ERROR);
        resp.resultMsg = strArg(args, "resultMsg");
        resp.payChannel = intArg(args, "payChannel", -1);
        resp.payState = intArg(args, "payState", -1);
        resp.provideState = intArg(args, "provideState", -1);
        resp.realSaveNum = intArg(args, "realSaveNum", 0);
        resp.extendInfo = strArg(args, "extendInfo");
        resp.payReserve1 = strArg(args, "payReserve1");
        resp.payReserve2 = strArg(args, "payReserve2");
        resp.payReserve3 = strArg(args, "payReserve3");
        callback.MidasPayCallBack(resp);
        return true;
    }

    /** The request as JSON text, the payload that PayInfoEncodeRequest signs and encodes. */
    private static String toPayInfo(APMidasBaseRequest r) {
        JSONObject json = new JSONObject();
        try {
            json.put("offerId", r.offerId);
            json.put("openId", r.openId);
            json.put("openKey", r.openKey);
            json.put("sessionId", r.sessionId);
            json.put("sessionType", r.sessionType);
            json.put("pf", r.pf);
            json.put("pfKey", r.pfKey);
            json.put("acctType", r.acctType);
            json.put("zoneId", r.zoneId);
            json.put("isCanChange", r.isCanChange);
            if (r.resData != null) {
                json.put("resData", Base64.encodeToString(r.resData, Base64.NO_WRAP));
            }
            if (r instanceof APMidasGameRequest) {
                json.put("type", "recharge");
                json.put("saveValue", ((APMidasGameRequest) r).saveValue);
            } else if (r instanceof APMidasGoodsRequest) {
                APMidasGoodsRequest g = (APMidasGoodsRequest) r;
                json.put("type", "goods");
                json.put("tokenType", g.tokenType);
                json.put("prodcutId", g.prodcutId);
                json.put("goodsTokenUrl", g.goodsTokenUrl);
                json.put("mallType", g.mallType);
                json.put("gameLogo", g.gameLogo);
                json.put("reserv", g.reserv);
                json.put("unit", g.getUnit());
                json.put("showNum", g.isShowNum());
                json.put("payChannel", g.getPayChannel());
            }
        } catch (JSONException e) {
            Logger.e(TAG, e);
        }
        return json.toString();
    }

    static String strArg(Map args, String key) {
        Object v = args == null ? null : args.get(key);
        return v == null ? "" : String.valueOf(v);
    }

    static int intArg(Map args, String key, int def) {
        try {
            return Integer.parseInt(strArg(args, key).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
