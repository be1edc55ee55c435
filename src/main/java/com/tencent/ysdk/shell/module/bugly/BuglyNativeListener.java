/*
 * Two static native hooks with no Java body: one returns extra crash text and the other extra
 * crash bytes.
 */
package com.tencent.ysdk.shell.module.bugly;

/**
 * 游戏原生层（C/C++）提供的崩溃附加信息回调，游戏未设置 BuglyListener 时使用。
 * 由游戏的原生库注册实现；未注册时调用抛出 UnsatisfiedLinkError，调用方捕获后按空值处理。
 */
public class BuglyNativeListener {
    public static native String OnCrashExtMessageNotify();

    public static native byte[] OnCrashExtDataNotify();
}
