/*
 * Reads the notch flag through reflection on the hidden android.os.SystemProperties.getInt. It
 * sizes the notch from the framework's own dimen resources and hands width and height to the
 * parent's generateCommonRect.
 */
package com.tencent.ysdk.shell.libware.device.notch.brands;

import android.content.Context;
import android.graphics.Rect;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 小米刘海屏适配: 系统属性 ro.miui.notch 为 1 表示刘海屏, 尺寸取系统 dimen notch_width/notch_height
 */
public class XiaomiNotch extends AbstractCommonNotch {
    @Override
    protected boolean hasNotch(Context ctx)
            throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Class<?> clazz = Class.forName("android.os.SystemProperties");
        Method getInt = clazz.getMethod("getInt", String.class, int.class);
        // An unset property returns the default 0, so only exactly 1 counts as a notch. Reflection
        // failures propagate to the caller as checked exceptions.
        return (Integer) getInt.invoke(null, "ro.miui.notch", 0) == 1;
    }

    @Override
    protected Rect getNotchRect(Context ctx) {
        return generateCommonRect(ctx, getDimen(ctx, "notch_width"), getDimen(ctx, "notch_height"));
    }

    private int getDimen(Context ctx, String name) {
        int resourceId = ctx.getResources().getIdentifier(name, "dimen", "android");
        // getIdentifier returns 0 for a missing resource; the size is then 0 instead of a thrown
        // Resources.NotFoundException.
        return resourceId > 0 ? ctx.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
