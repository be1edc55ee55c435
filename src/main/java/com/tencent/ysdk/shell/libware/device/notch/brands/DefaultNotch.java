/*
 * Fallback notch check that fills both AbstractCommonNotch hooks with "no notch": false and an
 * empty rectangle.
 */
package com.tencent.ysdk.shell.libware.device.notch.brands;

import android.content.Context;
import android.graphics.Rect;

/**
 * 未识别厂商: 不提供厂商接口, 视为没有刘海 (Android P 以上请用 AndroidPNotch)
 */
public class DefaultNotch extends AbstractCommonNotch {
    @Override
    protected boolean hasNotch(Context ctx) {
        return false;
    }

    @Override
    protected Rect getNotchRect(Context ctx) {
        return new Rect();
    }
}
