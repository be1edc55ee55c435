/*
 * Exposes the payment calls as a process-wide singleton that forwards each call to the module
 * registered under the name "pay" in ModuleManager. Every public method first calls
 * getOrLoadPayInnerInterface, which caches the module once it is found. When no suitable module is
 * available, a call logs an error built by CommonUtils.getCommonNotifyMsg and returns without
 * touching the callback; getPayProductId returns an empty string in that case.
 */
package com.tencent.ysdk.shell.module.pay;

import com.tencent.ysdk.framework.verification.YSDKSupportVersion;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.module.pay.PayBuyGoodsPara;
import com.tencent.ysdk.module.pay.PayItem;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.shell.libware.util.CommonUtils;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.ModuleManager;

@YSDKSupportVersion("1.1.1")
public class PayApi {
    private static final String TAG = "YSDK.PayApi";

    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile PayApi instance = null;
    private PayInterface payInterfaceImp = null;


    private PayApi() {
    }

    public static PayApi getInstance() {
        // The first check skips the lock once the instance exists; the second, inside the lock,
        // keeps two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (PayApi.class) {
                if (instance == null) {
                    instance = new PayApi();
                }
            }
        }
        return instance;
    }

    /**
     * A null result is not cached, so later calls retry the lookup. A module that exists but does
     * not implement PayInterface also leaves the result null. Once a module is found it is kept
     * for the life of the singleton.
     */
    private PayInterface getOrLoadPayInnerInterface() {
        if (null != payInterfaceImp) {
            return payInterfaceImp;
        }

        ModuleManager moduleManager = ModuleManager.getInstance();
        if (moduleManager != null) {
            Module module = moduleManager.getModuleByName("pay");
            if (module instanceof PayInterface) {
                payInterfaceImp = (PayInterface) module;
            }
        }
        return payInterfaceImp;
    }

    /**
     * Passes the same arguments as recharge, but to the module's buyGoods.
     */
    public void bugGoods(final String zoneId, final String offerId, final boolean isCanChange, final byte[] goodsList, final String roleId, final PayListener callback) {
        PayInterface payInner = getOrLoadPayInnerInterface();
        if (payInner != null) {
            payInner.buyGoods(zoneId, offerId, isCanChange, goodsList, roleId, callback);
        } else {
            // The callback is never invoked on this path, so a caller waiting on it gets no result
            // when the module is absent; the other forwarding methods behave the same way.
            Logger.e(TAG, CommonUtils.getCommonNotifyMsg("bugGoods"));
        }
    }

    public void buyGoods(final PayBuyGoodsPara para, final PayListener callback) {
        PayInterface payInner = getOrLoadPayInnerInterface();
        if (payInner != null) {
            payInner.buyGoods(para, callback);
        } else {
            Logger.e(TAG, CommonUtils.getCommonNotifyMsg("buyGoods"));
        }
    }

    public void buyGoods(final String zoneId, final PayItem item, final String offerId,
                         final byte[] payOpenKey, final boolean isCanChange, final String goodName, final String goodsUrl, final PayListener callback) {
        PayInterface payInner = getOrLoadPayInnerInterface();
        if (payInner != null) {
            payInner.buyGoods(zoneId, item, offerId, payOpenKey, isCanChange, goodName, goodsUrl, callback);
        } else {
            Logger.e(TAG, CommonUtils.getCommonNotifyMsg("buyGoods"));
        }
    }

    /**
     * Loads the module on first use, like the other calls; null only when no pay module exists.
     */
    public PayInterface getPayInterfaceImp() {
        return getOrLoadPayInnerInterface();
    }

    /**
     * 获取支付接口中 需要传递的Id
     */
    public String getPayProductId(final boolean isCanChange, final PayItem item, final String offerId, final String zoneId) {
        // The empty string, not null, is what callers get when the module is missing.
        String result = "";
        PayInterface payInner = getOrLoadPayInnerInterface();
        if (payInner != null) {
            result = payInner.getProductId(isCanChange, item, offerId, zoneId);
        } else {
            Logger.e(TAG, CommonUtils.getCommonNotifyMsg("getPayProductId"));
        }
        return result;

    }

    public void recharge(final String zoneId, final String offerId, final boolean isCanChange, final byte[] goodsList, final String roleId, final PayListener callback) {
        PayInterface payInner = getOrLoadPayInnerInterface();
        if (payInner != null) {
            payInner.recharge(zoneId, offerId, isCanChange, goodsList, roleId, callback);
        } else {
            Logger.e(TAG, CommonUtils.getCommonNotifyMsg("recharge"));
        }
    }

    /**
     * 设置接入环境
     */
    public void setEnv(String env) {
        PayInterface payInner = getOrLoadPayInnerInterface();
        if (payInner != null) {
            payInner.setEnv(env);
        } else {
            Logger.e(TAG, CommonUtils.getCommonNotifyMsg("setEnv"));
        }
    }

    /**
     * 设置日志开关
     */
    public void setLogEnable(boolean flag) {
        PayInterface payInner = getOrLoadPayInnerInterface();
        if (payInner != null) {
            payInner.setLogEnable(flag);
        } else {
            Logger.e(TAG, CommonUtils.getCommonNotifyMsg("setLogEnable"));
        }
    }

}
