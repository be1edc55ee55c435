/*
 * Presence comes from a package manager system feature flag. The notch rect comes from a system
 * property holding two corner points, read by reflection on android.os.SystemProperties and mapped
 * to a Rect according to orientation.
 */
package com.tencent.ysdk.shell.libware.device.notch.brands;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.text.TextUtils;

import com.tencent.ysdk.shell.libware.device.DeviceUtils;
import com.tencent.ysdk.shell.libware.util.CommonUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * OPPO刘海屏适配
 */
public class OppoNotch extends AbstractCommonNotch
{
    private static String getScreenValue()
        throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException,
        InvocationTargetException
    {
        Class<?> clazz = Class.forName("android.os.SystemProperties");
        // An instance is created only to serve as the receiver for the reflected get call.
        Object systemProperties = clazz.newInstance();
        Method get = clazz.getMethod("get", String.class);
        String value = (String)get.invoke(systemProperties, "ro.oppo.screen.heteromorphism");

        return value;
    }

    @Override
    protected Rect getNotchRect(Context ctx)
        throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException,
        InvocationTargetException

    {
        // 属性值为冒号分隔的两组坐标，每组以逗号分隔
        String screenValue = getScreenValue();
        // A null or empty property value makes this return null rather than a rect.
        if(!TextUtils.isEmpty(screenValue))
        {
            // Assumes the form x1,y1:x2,y2; a value missing ':' or ',' throws
            // ArrayIndexOutOfBoundsException, which the base class catches.
            String[] screenValues = screenValue.split(":");

            String[] leftTop = screenValues[0].split(",");
            String[] rightBottom = screenValues[1].split(",");

            Rect rect = new Rect();

            final int orientation = DeviceUtils.getOrientation(ctx);
            if(orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                // Landscape uses the pairs as given: 324,0:756,80 gives left 324, top 0, right
                // 756, bottom 80. Each parseInt call is given 0 as its default argument.
                rect.left = CommonUtils.parseInt(leftTop[0], 0);
                rect.top = CommonUtils.parseInt(leftTop[1], 0);
                rect.right = CommonUtils.parseInt(rightBottom[0], 0);
                rect.bottom = CommonUtils.parseInt(rightBottom[1], 0);
            }
            else if(orientation == Configuration.ORIENTATION_PORTRAIT)
            {
                // Portrait swaps the two numbers of each pair, so the same value gives left 0, top
                // 324, right 80, bottom 756.
                rect.left = CommonUtils.parseInt(leftTop[1], 0);
                rect.top = CommonUtils.parseInt(leftTop[0], 0);
                rect.right = CommonUtils.parseInt(rightBottom[1], 0);
                rect.bottom = CommonUtils.parseInt(rightBottom[0], 0);
            }

            // Other orientations return an all-zero rect.
            return rect;
        }
        return null;
    }

    @Override
    protected boolean hasNotch(Context ctx)
    {
        // Only this feature flag decides presence; the property is read afterwards, in
        // getNotchRect.
        return ctx.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }
}
