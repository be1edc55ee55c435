package com.tencent.ysdk.module.antiaddiction.listener;

import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;

/**
 * 游戏接收防沉迷指令的回调。设置后由游戏执行指令（提示、下线、打开网页）并上报执行结果，
 * 未设置时由 SDK 自行执行。
 */
public interface AntiAddictListener {

    /**
     * 登录时下发的指令
     */
    void onLoginInstruction(AntiAddictRet ret);

    /**
     * 游戏时长上报后下发的指令
     */
    void onPlayTimeInstruction(AntiAddictRet ret);
}
