package com.tencent.ysdk.shell.module.user;

import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

/**
 * 未设置 Java 回调时, 登录结果交给游戏的 native 层 (C++ 游戏注册)。没有 native 实现时调用抛出
 * UnsatisfiedLinkError, 由调用方捕获。
 */
public class UserNativeListener {
    public static native void OnLoginNotify(UserLoginRet ret);

    public static native void OnWakeupNotify(WakeupRet ret);

    public static native void OnRelationNotify(UserRelationRet ret);
}
