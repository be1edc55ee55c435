package com.tencent.ysdk.module.bugly;

/**
 * 游戏提供的崩溃附加信息回调：发生崩溃时由 SDK 调用，结果随崩溃报告一起上报。
 */
public interface BuglyListener {
    /**
     * @return 附加文本信息
     */
    String OnCrashExtMessageNotify();

    /**
     * @return 附加二进制数据
     */
    byte[] OnCrashExtDataNotify();
}
