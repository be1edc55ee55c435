/*
 * Plain result holder filled from the billing reply and handed to PayListener; toString prints
 * every field for logs.
 */
package com.tencent.ysdk.module.pay;

/**
 * 支付结果：ret 0 为成功，1 为失败；flag 为细分错误码（4001 取消，4002 参数错误，3100 登录态无效）。
 * 其余字段照抄计费服务的回包。
 */
public class PayRet {
    /**
     * Starts at -1, outside both 0 for success and 1 for failure, so a result never filled in
     * reads as neither.
     */
    public int ret = -1;
    public int flag = -1;
    public String msg = "";
    public int platform = 0;

    /**
     * Values from the billing reply start at -1 or as empty strings until they are copied in.
     */
    public int payChannel = -1;
    public int realSaveNum = -1;
    public int payState = -1;
    public int provideState = -1;
    public String extendInfo = "";
    public String payReserve1 = "";
    public String payReserve2 = "";
    public String payReserve3 = "";

    /** The game's own extra string, handed back unchanged. */
    public String ysdkExtInfo = "";

    @Override
    public String toString() {
        return "PayRet{ret=" + ret + ", flag=" + flag + ", msg=" + msg + ", platform=" + platform
                + ", payChannel=" + payChannel + ", realSaveNum=" + realSaveNum
                + ", payState=" + payState + ", provideState=" + provideState
                + ", extendInfo=" + extendInfo + ", payReserve1=" + payReserve1
                + ", payReserve2=" + payReserve2 + ", payReserve3=" + payReserve3
                + ", ysdkExtInfo=" + ysdkExtInfo + "}";
    }
}
