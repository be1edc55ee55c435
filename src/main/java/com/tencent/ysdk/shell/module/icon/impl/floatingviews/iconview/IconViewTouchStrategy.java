package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.tencent.ysdk.shell.module.icon.impl.floatingviews.notch.IconViewInterceptor;

/**
 * Turns touches on the icon into callbacks and keeps its location clear of a notch.
 */
public interface IconViewTouchStrategy {

    void setAppNotchSupport(boolean isAppNotchSupport);

    /** The icon's window params; read to compute the drag position. */
    void setLayoutParams(WindowManager.LayoutParams params);

    /** Moves the suggested location off the notch (when notch support is on). */
    void correctLocation(View iconView, Point suggestedLocation);

    /** As correctLocation, but always plain edge clamping, never around the notch. */
    void forceCorrectLocation(View iconView, Point suggestedLocation);

    /** Usable screen area from the last correction. */
    Rect getScreenRect();

    void addInterceptor(IconViewInterceptor interceptor);

    void handleTouchEvent(View view, MotionEvent event);

    interface IconViewTouchCallback {

        void onCancel();

        void onClick(View view);

        void onTouchDown();

        /** x, y: the icon's new window position. */
        void onTouchMove(int x, int y);

        /** x, y: the drop position; edge: the nearest edge (0 left, 1 right, 2 top, 3 bottom). */
        void onTouchUp(int x, int y, int edge);
    }
}
