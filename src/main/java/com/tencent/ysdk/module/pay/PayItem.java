/*
 * Plain holder of one item for signing on the device; num defaults to 1, price to 0 and the
 * strings to empty strings.
 */
package com.tencent.ysdk.module.pay;

/**
 * 道具信息，用于在端上拼装并签名道具购买参数（payitem=id*price*num, goodsmeta=name*desc）。
 */
public class PayItem {
    public String id = "";
    public String name = "";
    public String desc = "";
    /** 单价 */
    public int price = 0;
    /** 购买数量 */
    public int num = 1;
    /** 单位，可为空 */
    public String unit = "";
}
