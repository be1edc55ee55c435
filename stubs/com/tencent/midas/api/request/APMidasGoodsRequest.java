/*
 * Stand-in for the billing service's goods purchase request.
 */
package com.tencent.midas.api.request;

public class APMidasGoodsRequest extends APMidasBaseRequest {
    /** 1: server order through goodsTokenUrl; 3: product id signed on the device. */
    public int tokenType = 1;
    public String prodcutId = "";
    public String goodsTokenUrl = "";
    public int mallType = 0;
    public int gameLogo = 0;
    public String reserv = "";

    private String unit = "";
    private boolean showNum = true;
    private String payChannel = "";

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getUnit() {
        return unit;
    }

    public void setShowNum(boolean showNum) {
        this.showNum = showNum;
    }

    public boolean isShowNum() {
        return showNum;
    }

    public void setPayChannel(String payChannel) {
        this.payChannel = payChannel;
    }

    public String getPayChannel() {
        return payChannel;
    }
}
