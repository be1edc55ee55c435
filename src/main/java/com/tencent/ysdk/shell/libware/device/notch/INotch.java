/*
 * Single-method contract that reports a screen's notch as a NotchInfo for a given Context.
 */
package com.tencent.ysdk.shell.libware.device.notch;

import android.content.Context;

/**
 * 刘海屏信息查询
 */
public interface INotch {
    NotchInfo getNotchInfo(Context ctx);
}
