/*
 * Stand-in for the billing service. No real money can move here, so every pay answers unpaid
 * (resultCode 2, cancelled) on the main looper, unless a test's own call asked for another answer
 * to the next pay with setNextPayResult (paid 0, or a failure code) or setNextPayNeedLogin.
 */
package com.tencent.midas.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.midas.api.request.APMidasBaseRequest;
import com.tencent.midas.api.request.APMidasGameRequest;
import com.tencent.midas.api.request.APMidasGoodsRequest;

public class APMidasPayAPI {
    private static final String TAG = "BillingStandIn";
    private static final String VERSION = "standin-1.0";
    private static final int NEED_LOGIN = Integer.MIN_VALUE;

    private static boolean sLogEnable = false;
    private static String sEnv = "release";
    private static IAPMidasLogCallback sLogCallback;
    private static String sOfferId = "";

    /** Answer of the next pay, set only by a test; null means the default unpaid answer. */
    private static Integer sNextResult;
    private static String sNextMsg;

    public static void setLogEnable(boolean enable) {
        sLogEnable = enable;
    }

    public static void setEnv(String env) {
        sEnv = env;
        log("env=" + env);
    }

    /** The class must implement IAPMidasLogCallback and have a public no-arg constructor. */
    public static void setLogCallback(Class<?> callbackClass) {
        try {
            Object cb = callbackClass == null ? null : callbackClass.newInstance();
            sLogCallback = cb instanceof IAPMidasLogCallback ? (IAPMidasLogCallback) cb : null;
        } catch (Exception e) {
            sLogCallback = null;
            Log.w(TAG, "log callback not usable: " + e);
        }
    }

    /** The activity may be null; only the account of the request is kept. */
    public static void init(Activity activity, APMidasBaseRequest request) {
        sOfferId = request == null ? "" : request.offerId;
        log("init offerId=" + sOfferId + " openId=" + (request == null ? "" : request.openId));
    }

    public static String getMidasPluginVersion() {
        return VERSION;
    }

    /** Test hook: the next pay answers with this code (0 paid, other codes fail). */
    public static void setNextPayResult(int resultCode, String resultMsg) {
        sNextResult = resultCode;
        sNextMsg = resultMsg;
    }

    /** Test hook: the next pay answers MidasPayNeedLogin. */
    public static void setNextPayNeedLogin() {
        sNextResult = NEED_LOGIN;
        sNextMsg = null;
    }

    public static void launchPay(Activity activity, final APMidasBaseRequest request,
                                 final IAPMidasPayCallBack callback) {
        final Integer result = sNextResult;
        final String msg = sNextMsg;
        sNextResult = null;
        sNextMsg = null;
        log("launchPay " + (request == null ? "null" : request.getClass().getSimpleName())
                + " env=" + sEnv + " zoneId=" + (request == null ? "" : request.zoneId));
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (result != null && result == NEED_LOGIN) {
                    log("answer: need login");
                    callback.MidasPayNeedLogin();
                    return;
                }
                callback.MidasPayCallBack(answer(request, result, msg));
            }
        });
    }

    private static APMidasResponse answer(APMidasBaseRequest request, Integer result, String msg) {
        APMidasResponse resp = new APMidasResponse();
        if (request == null || request.offerId == null || request.offerId.length() == 0) {
            resp.resultCode = APMidasResponse.PAYRESULT_PARAMERROR;
            resp.resultMsg = "offerId missing";
        } else if (result == null) {
            resp.resultCode = APMidasResponse.PAYRESULT_CANCEL;
            resp.resultMsg = "user cancelled";
        } else {
            resp.resultCode = result;
            resp.resultMsg = msg != null ? msg : (result == 0 ? "paid" : "pay failed");
        }
        if (resp.resultCode == APMidasResponse.PAYRESULT_SUCC) {
            resp.payChannel = 0;
            resp.payState = 0;
            resp.provideState = 0;
            resp.realSaveNum = savedAmount(request);
            resp.extendInfo = request instanceof APMidasGoodsRequest ? "goods" : "recharge";
        }
        log("answer: resultCode=" + resp.resultCode + " " + resp.resultMsg);
        return resp;
    }

    /** The recharged amount, or 1 for goods and for a recharge whose amount the buyer chose. */
    private static int savedAmount(APMidasBaseRequest request) {
        if (request instanceof APMidasGameRequest) {
            try {
                return Integer.parseInt(((APMidasGameRequest) request).saveValue.trim());
            } catch (Exception e) {
                return 1;
            }
        }
        return 1;
    }

    private static void log(String msg) {
        if (!sLogEnable) {
            return;
        }
        if (sLogCallback != null) {
            sLogCallback.onLog(Log.DEBUG, TAG, msg);
        } else {
            Log.d(TAG, msg);
        }
    }
}
