/*
 * Reads the notch size from two dimension resources in the android package and notch presence from
 * a static boolean field of a ROM feature class found by reflection. generateCommonRect then
 * places that size on screen.
 */
package com.tencent.ysdk.shell.libware.device.notch.brands;

import android.content.Context;
import android.graphics.Rect;

import java.lang.reflect.Field;

/**
 * 魅族刘海屏适配
 */
public class MeizuNotch extends AbstractCommonNotch
{
    private int getNotchHeight(Context ctx)
    {
        int notchHeight = 0;

        // getIdentifier returns 0 when the resource is absent, so a ROM without it gives 0 instead
        // of a lookup exception; the width lookup below works the same way.
        int resourceId = ctx.getResources().getIdentifier("fringe_height", "dimen", "android");
        if(resourceId > 0)
        {
            notchHeight = ctx.getResources().getDimensionPixelSize(resourceId);
        }

        return notchHeight;
    }

    private int getNotchWidth(Context ctx)
    {
        int notchWidth = 0;

        int resourceId = ctx.getResources().getIdentifier("fringe_width", "dimen", "android");
        if(resourceId > 0)
        {
            notchWidth = ctx.getResources().getDimensionPixelSize(resourceId);
        }

        return notchWidth;
    }

    @Override
    protected Rect getNotchRect(Context ctx)
    {
        return generateCommonRect(ctx, getNotchWidth(ctx), getNotchHeight(ctx));
    }

    @Override
    protected boolean hasNotch(Context ctx)
        throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException
    {
        Class clazz = Class.forName("flyme.config.FlymeFeature");
        Field field = clazz.getDeclaredField("IS_FRINGE_DEVICE");
        // Passing null works because the field is read as static; a missing class or field throws,
        // and the base class then reports no notch.
        return (Boolean)field.get(null);
    }
}
