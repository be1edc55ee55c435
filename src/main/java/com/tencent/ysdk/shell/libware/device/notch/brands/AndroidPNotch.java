/*
 * Reads the notch from the platform DisplayCutout of an Activity's window on API 28 and above,
 * reporting only the first bounding rectangle. getNotchInfo checks the API level and wraps
 * getNotchInfoInner, turning a null result or any exception into an empty NotchInfo.
 */
package com.tencent.ysdk.shell.libware.device.notch.brands;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import androidx.annotation.RequiresApi;

import com.tencent.ysdk.shell.libware.device.notch.INotch;
import com.tencent.ysdk.shell.libware.device.notch.NotchInfo;
import com.tencent.ysdk.shell.libware.file.Logger;

import java.util.List;

public class AndroidPNotch implements INotch
{
    private static final String TAG = "AndroidPNotch";
    private NotchInfo mNotchInfo;

    @RequiresApi(api = Build.VERSION_CODES.P)
    private NotchInfo getNotchInfoInner(Context ctx)
    {
        // Only an Activity has a window whose decor view can supply insets; any other context
        // gives null.
        if(!(ctx instanceof Activity))
        {
            return null;
        }

        final View decorView = ((Activity)ctx).getWindow().getDecorView();
        // A zero width means the decor view has not been laid out yet. Returning null makes
        // getNotchInfo return an empty result without storing it, so a later call after layout can
        // try again.
        if(decorView.getWidth() == 0)
        {
            return null;
        }

        final WindowInsets windowInsets = decorView.getRootWindowInsets();
        if(windowInsets == null)
        {
            return new NotchInfo();
        }

        final DisplayCutout displayCutout = windowInsets.getDisplayCutout();
        if(displayCutout == null)
        {
            return new NotchInfo();
        }

        final List<Rect> rectList = displayCutout.getBoundingRects();
        if(rectList.isEmpty())
        {
            return new NotchInfo();
        }
        else
        {
            // 取第一个
            return new NotchInfo(rectList.get(0));
        }
    }

    @Override
    public NotchInfo getNotchInfo(Context ctx)
    {
        if(mNotchInfo != null)
        {
            return mNotchInfo;
        }

        // Below API 28 there is no cutout API, so an empty result is cached and returned on every
        // later call.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
        {
            mNotchInfo = new NotchInfo();
            return mNotchInfo;
        }

        try
        {
            // On API 28 and above mNotchInfo is not assigned, so this path runs on each call and
            // reads the window's current insets.
            NotchInfo notchInfo = getNotchInfoInner(ctx);
            if(notchInfo == null)
            {
                return new NotchInfo();
            }

            return notchInfo;
        }
        catch(Exception e)
        {
            Logger.e(TAG, e);
        }

        return new NotchInfo();
    }
}
