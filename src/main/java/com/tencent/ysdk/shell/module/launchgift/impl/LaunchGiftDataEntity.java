/*
 * Carries a launch gift's config, timestamp and signature as strings; each starts as empty rather
 * than null until assigned.
 */
package com.tencent.ysdk.shell.module.launchgift.impl;

/**
 * 启动礼包数据，原样交给游戏的 OnLaunchGiftListener
 */
public class LaunchGiftDataEntity {
    /**
     * 礼包配置
     */
    public String conf = "";
    /**
     * 时间戳
     */
    public String ts = "";
    /**
     * 签名
     */
    public String sig = "";

    @Override
    public String toString() {
        return "LaunchGiftDataEntity{conf=" + conf + ", ts=" + ts + ", sig=" + sig + "}";
    }
}
