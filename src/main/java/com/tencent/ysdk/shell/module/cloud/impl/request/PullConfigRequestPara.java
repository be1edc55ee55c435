/*
 * Plain holder with public fields and no logic; ints left unset stay 0 and strings stay null.
 */
package com.tencent.ysdk.shell.module.cloud.impl.request;

/**
 * 拉取云端配置的请求参数。空串字段与非正数的 platform、appVersionCode 不上送。
 */
public class PullConfigRequestPara {
    public String appid;
    /** 0 启动，1 登录 */
    public int scene;
    public String soMd5;
    public String productModel;
    public String qimei;
    public String qimei36;
    public String os;
    public String osVersion;
    public String sdkVersion;
    public String appVersionName;
    public int appVersionCode;
    public String apn;
    public String openid;
    public int platform;
    public String channel;
    public String regChannel;
}
