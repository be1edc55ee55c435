package com.tencent.ysdk.module.pay;

/**
 * 支付结果回调，由游戏实现；结果在支付模块的 looper 上回调。
 */
public interface PayListener {
    void OnPayNotify(PayRet ret);
}
