/*
 * Three notifications reach the game here: a login result, a wakeup by a platform, and a profile
 * query result.
 */
package com.tencent.ysdk.module.user;

/**
 * 游戏的登录回调, 结果在 UI 线程回调。
 */
public interface UserListener {
    void OnLoginNotify(UserLoginRet ret);

    void OnWakeupNotify(WakeupRet ret);

    void OnRelationNotify(UserRelationRet ret);
}
