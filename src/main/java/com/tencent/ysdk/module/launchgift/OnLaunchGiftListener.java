package com.tencent.ysdk.module.launchgift;

/**
 * 启动礼包发放结果回调，由游戏实现
 */
public interface OnLaunchGiftListener {

    /**
     * @param conf 礼包配置
     * @param ts   时间戳
     * @param sig  对 conf 与 ts 的签名，游戏服务端据此校验
     */
    void notifyLaunchGift(String conf, String ts, String sig);
}
