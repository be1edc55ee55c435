package com.tencent.ysdk.shell.module.user;

import com.tencent.ysdk.module.user.UserLoginRet;

/**
 * SDK 内部模块(支付、悬浮球、消息盒子等)的登录结果回调, 通过 UserApi.setUserInnerLoginListener
 * 注册, 在通知游戏之前于调用线程同步回调。
 */
public interface UserInnerLoginListener {
    void OnLoginNotify(UserLoginRet ret);
}
