/*
 * One method through which a BuglyListener is passed to the crash-report module.
 */
package com.tencent.ysdk.shell.module.bugly;

import com.tencent.ysdk.module.bugly.BuglyListener;

/**
 * 崩溃上报模块接口，由 "bugly" 模块（BuglyModule）实现。
 */
public interface BuglyInterface {
    void setBuglyListener(BuglyListener listener);
}
