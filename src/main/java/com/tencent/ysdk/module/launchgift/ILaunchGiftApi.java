package com.tencent.ysdk.module.launchgift;

/**
 * 启动礼包对外接口：游戏从应用宝拉起时可领取启动礼包
 */
public interface ILaunchGiftApi {

    /**
     * @return 本次启动是否由应用宝拉起（可展示启动礼包）
     */
    boolean checkLaunchGift();

    /**
     * 注册启动礼包发放结果的回调
     */
    void regOnLaunchGiftListener(OnLaunchGiftListener listener);

    /**
     * 设置游戏内的用户 id，礼包页面通过 cookie game_uid 读取
     */
    void setGameUID(String uid);

    /**
     * 打开启动礼包页面，并清除“由应用宝拉起”标记
     */
    void showLaunchGiftView();
}
