/*
 * Maps each screen orientation to a fixed int code, returned by val(), with unknown as 0.
 */
package com.tencent.ysdk.shell.framework.common;

/**
 * 游戏屏幕方向; val() 传给 H5 页面与服务端
 */
public enum EnumScreenDir {
    SCREEN_DIR_UNKNOWN(0),
    SCREEN_DIR_PORTRAIT(1),
    SCREEN_DIR_LANDSCAPE(2),
    SCREEN_DIR_SENSOR(3);

    private final int mValue;

    EnumScreenDir(int value) {
        mValue = value;
    }

    public int val() {
        return mValue;
    }
}
