/*
 * Callback the game implements to learn when the real-name registration window has closed.
 */
package com.tencent.ysdk.module.antiaddiction.listener;

/**
 * 实名注册窗口关闭时通知游戏
 */
public interface AntiRegisterWindowCloseListener {
    void onWindowClose();
}
