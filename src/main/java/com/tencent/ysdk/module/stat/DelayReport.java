/*
 * Wraps one report action so it can be held and run later; report() runs it on the calling thread
 * and does nothing for a null action.
 */
package com.tencent.ysdk.module.stat;

/**
 * 一条延迟上报：SDK 初始化完成前加入的上报，等初始化完成后再执行。
 */
public class DelayReport {
    private final Runnable mRunnable;

    public DelayReport(Runnable runnable) {
        mRunnable = runnable;
    }

    public void report() {
        if (mRunnable != null) {
            mRunnable.run();
        }
    }
}
