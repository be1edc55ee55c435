package com.tencent.ysdk.module.pay;

/**
 * 道具购买参数。tokenType 1：服务端下单（goodsTokenUrl）；3：端上签名的 prodcutId。
 */
public class PayBuyGoodsPara {
    public String zoneId = "";
    public int tokenType = 1;
    /** 端上签名的道具参数（字段名沿用计费服务的拼写） */
    public String prodcutId = "";
    public String goodsTokenUrl = "";
    public boolean isCanChange = false;
    public byte[] resData = null;
    public int gameLogo = 0;
    public int mallType = 0;
    public String unit = "";
    public boolean isShowNum = true;
    public String payChannel = "";
    public String reserv = "";
    /** The game's own extra string, handed back in PayRet.ysdkExtInfo. */
    public String ysdkExt = "";
}
