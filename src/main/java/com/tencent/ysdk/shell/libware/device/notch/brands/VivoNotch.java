/*
 * Detects the notch through a feature query called by reflection. When a notch is present, it
 * builds a fixed rectangle sized in dp and centred by generateCommonRect.
 */
package com.tencent.ysdk.shell.libware.device.notch.brands;

import android.content.Context;
import android.graphics.Rect;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * VIVO刘海屏适配
 */
public class VivoNotch extends AbstractCommonNotch
{
    /**
     * Argument passed to isFeatureSupport in hasNotch.
     */
    private static final int VIVO_NOTCH_SUPPORT = 0x00000020;

    private float getDensity(Context ctx)
    {
        return ctx.getResources().getDisplayMetrics().density;
    }

    private int getNotchHeight(Context ctx)
    {
        // Converts dp to pixels by density and truncates: density 3.0 gives a height of 81 px and
        // a width of 300 px.
        return (int)(27 * getDensity(ctx));
    }

    private int getNotchWidth(Context ctx)
    {
        // 刘海宽度按 100dp 估算
        return (int)(100 * getDensity(ctx));
    }

    @Override
    protected Rect getNotchRect(Context ctx)
    {
        return generateCommonRect(ctx, getNotchWidth(ctx), getNotchHeight(ctx));
    }

    @Override
    protected boolean hasNotch(Context ctx)
        throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException
    {
        Class notchFiture = ctx.getClassLoader().loadClass("VIVO_NOTCH");
        Method method = notchFiture.getMethod("isFeatureSupport", int.class);

        // Invoked with the Class as receiver, so isFeatureSupport is called as a static method;
        // unboxing a null result throws, and the base class then reports no notch.
        return (Boolean)method.invoke(notchFiture, VIVO_NOTCH_SUPPORT);
    }
}
