/*
 * Gets the notch through a vendor utility class loaded by reflection from the context's class
 * loader. hasNotch calls its hasNotchInScreen, and getNotchRect calls getNotchSize, whose array
 * supplies index 0 as width and index 1 as height for generateCommonRect. A missing class or
 * method surfaces as an exception that the base class turns into an empty result.
 */
package com.tencent.ysdk.shell.libware.device.notch.brands;

import android.content.Context;
import android.graphics.Rect;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 华为刘海屏适配
 */
public class HuaweiNotch extends AbstractCommonNotch
{
    private int[] getNotchSize(Context ctx)
        throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException
    {
        Class notchSizeUtil = ctx.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
        Method getNotchSize = notchSizeUtil.getMethod("getNotchSize");
        // Invoked with the Class object as receiver, which reflection ignores when the method is
        // static.
        return (int[])getNotchSize.invoke(notchSizeUtil);
    }

    @Override
    protected Rect getNotchRect(Context ctx)
        throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException
    {
        int[] nSize = getNotchSize(ctx);
        // A null array yields a zero-area rect instead of an exception; in portrait it sits at the
        // screen's horizontal centre.
        if(nSize == null)
        {
            return generateCommonRect(ctx, 0, 0);
        }

        return generateCommonRect(ctx, nSize[0], nSize[1]);
    }

    @Override
    protected boolean hasNotch(Context ctx)
        throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException
    {
        Class notchSizeUtil = ctx.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
        Method getNotchSize = notchSizeUtil.getMethod("hasNotchInScreen");
        // Unboxing the result throws if the method returns null, and the base class treats that as
        // no notch.
        return (Boolean)getNotchSize.invoke(notchSizeUtil);
    }
}
