/*
 * Base for vendor notch readers. getNotchInfo calls the subclass's hasNotch and calls getNotchRect
 * only when hasNotch is true, then stores the result in mNotchInfo so later calls skip both.
 * generateCommonRect lets a subclass that knows only a notch size turn it into a rectangle placed
 * by the current orientation and screen size.
 */
package com.tencent.ysdk.shell.libware.device.notch.brands;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;

import com.tencent.ysdk.shell.libware.device.DeviceUtils;
import com.tencent.ysdk.shell.libware.device.notch.INotch;
import com.tencent.ysdk.shell.libware.device.notch.NotchInfo;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.ui.ViewUtils;

import java.lang.reflect.InvocationTargetException;

public abstract class AbstractCommonNotch implements INotch
{
    protected static final String TAG = "AbstractCommonNotch";
    /**
     * Computed once per instance; because NotchFactory reuses instances, the first result is kept
     * even if the orientation later changes.
     */
    protected NotchInfo mNotchInfo;

    /**
     * 生成常见的刘海屏矩形
     * 竖屏时刘海位于顶部水平居中，横屏时刘海位于左侧垂直居中
     *
     * @param width  刘海区域宽度
     * @param height 刘海区域高度
     * @return 刘海区域矩形，其他方向时为空矩形
     */
    protected Rect generateCommonRect(Context ctx, int width, int height)
    {
        final int orientation = DeviceUtils.getOrientation(ctx);
        final int screenWidth = ViewUtils.getScreenWidth(ctx);
        final int screenHeight = ViewUtils.getScreenHeight(ctx);

        final Rect rectInfo = new Rect();

        // 竖屏的刘海屏
        if(orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            // Example: screen width 1080 with a 200 x 80 notch gives left 440, right 640, top 0,
            // bottom 80.
            rectInfo.left = (screenWidth - width) / 2;
            rectInfo.top = 0;
            rectInfo.right = rectInfo.left + width;
            rectInfo.bottom = height;
        }
        else if(orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            // 横屏的刘海
            rectInfo.left = 0;
            // Width and height are not swapped here: the rect spans x from 0 to width and is
            // centred on y. For example, screen height 1080 and height 80 give top 500, bottom
            // 580.
            rectInfo.top = (screenHeight - height) / 2;
            rectInfo.right = width;
            rectInfo.bottom = rectInfo.top + height;
        }

        // For any orientation other than portrait or landscape the rect stays all zeros.
        return rectInfo;
    }

    @Override
    public NotchInfo getNotchInfo(Context ctx)
    {
        if(mNotchInfo != null)
        {
            return mNotchInfo;
        }

        // Catching Exception also covers runtime failures in subclasses, such as a failed cast,
        // unboxing a null Boolean or indexing a short array. Any such failure yields an empty
        // NotchInfo, which is cached as well.
        try
        {
            if(!hasNotch(ctx))
            {
                mNotchInfo = new NotchInfo();
            }
            else
            {
                Rect rectInfo = getNotchRect(ctx);
                mNotchInfo = new NotchInfo(rectInfo);
            }

            return mNotchInfo;
        }
        catch(Exception e)
        {
            Logger.e(TAG, e);
            mNotchInfo = new NotchInfo();
            return mNotchInfo;
        }
    }

    /**
     * 是不是刘海屏
     */
    protected abstract boolean hasNotch(Context ctx)
        throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException, NoSuchMethodException,
        InvocationTargetException;

    /**
     * 获得刘海在屏幕中的矩形信息
     */
    protected abstract Rect getNotchRect(Context ctx)
        throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException,
        InvocationTargetException;
}
