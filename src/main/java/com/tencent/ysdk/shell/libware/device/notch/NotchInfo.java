/*
 * The rectangle field is final and never null, so callers can read getRect without a null check,
 * while the notch flag can still be changed later through setHasNotch.
 */
package com.tencent.ysdk.shell.libware.device.notch;

import android.graphics.Rect;

/**
 * 刘海信息: 是否有刘海以及刘海在屏幕中的矩形; 无参构造表示没有刘海, 带矩形构造表示检测到刘海
 */
public class NotchInfo {
    private boolean mHasNotch;
    private final Rect mRect;

    public NotchInfo() {
        mHasNotch = false;
        mRect = new Rect();
    }

    public NotchInfo(Rect rect) {
        // The given Rect is copied, so later changes to the caller's Rect don't move this notch. A
        // null Rect yields an empty one with hasNotch false.
        mRect = rect == null ? new Rect() : new Rect(rect);
        mHasNotch = rect != null;
    }

    public boolean hasNotch() {
        return mHasNotch;
    }

    public void setHasNotch(boolean hasNotch) {
        mHasNotch = hasNotch;
    }

    public Rect getRect() {
        return mRect;
    }

    @Override
    public String toString() {
        return "NotchInfo{hasNotch=" + mHasNotch + ", rect=" + mRect + "}";
    }
}
