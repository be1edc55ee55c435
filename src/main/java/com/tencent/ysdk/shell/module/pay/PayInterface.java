/*
 * Declares the payment calls: environment and logging switches, a server pay switch, recharge, and
 * three buyGoods overloads that differ in how the goods parameters arrive.
 */
package com.tencent.ysdk.shell.module.pay;

import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.module.pay.PayBuyGoodsPara;
import com.tencent.ysdk.module.pay.PayItem;
import com.tencent.ysdk.module.pay.PayListener;

/**
 * 支付模块接口，由 PayModule 实现，PayApi 转发调用。
 */
public interface PayInterface {

    /** 服务端支付开关；关闭时后续支付不再拉起，并展示 msg。 */
    void setPayEnable(boolean isEnable, MsgItem msg);

    void setEnv(String env);

    void setLogEnable(boolean enable);

    void recharge(String zoneId, String saveValue, boolean isCanChange, byte[] resData,
                  String ysdkExt, PayListener listener);

    /** 端上拼装并签名道具参数（tokenType 3）。 */
    void buyGoods(String zoneId, PayItem item, String sessionKey, byte[] resData,
                  boolean isCanChange, String appMetadata, String ysdkExt, PayListener listener);

    /** 服务端下单（tokenType 1）。 */
    void buyGoods(String zoneId, String goodsTokenUrl, boolean isCanChange, byte[] resData,
                  String ysdkExt, PayListener listener);

    /**
     * Takes every purchase input in one PayBuyGoodsPara object instead of separate arguments.
     */
    void buyGoods(PayBuyGoodsPara para, PayListener listener);

    /**
     * Takes the same isCanChange, item, session key and metadata inputs as the client-signed
     * buyGoods overload, but no zone, resData or listener.
     */
    String getProductId(boolean isCanChange, PayItem item, String sessionKey, String appMetadata);
}
