package com.tencent.ysdk.shell.module.stat;

import java.util.HashMap;
import java.util.Map;

/**
 * 一条统计事件：名字、结果、说明、登录信息和参数。
 */
public class StatEvent {
    public String name;
    public int ret;
    public String msg;
    public int platform;
    public String openId;
    public long time;
    public boolean realTime;
    public final Map<String, String> params = new HashMap<String, String>();

    public StatEvent(String name, int ret, String msg, int platform, String openId,
                     Map<String, String> params, long time, boolean realTime) {
        this.name = name;
        this.ret = ret;
        this.msg = msg;
        this.platform = platform;
        this.openId = openId;
        this.time = time;
        this.realTime = realTime;
        if (params != null) {
            this.params.putAll(params);
        }
    }

    /**
     * 支付事件的公共信息：当前购买类型（"recharge" 充值或 "buygoods" 道具直购）。
     */
    public static class PayEvent {
        private static volatile String sBuyType = "";

        public static void setBuyType(String buyType) {
            sBuyType = buyType == null ? "" : buyType;
        }

        public static String getBuyType() {
            return sBuyType;
        }
    }
}
