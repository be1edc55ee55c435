package com.tencent.ysdk.shell.module.icon.impl.floatingviews.notch;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

/**
 * Keeps a floating view clear of a display notch.
 */
public interface IconViewInterceptor {

    /**
     * Moves location (in place) off the notch.
     *
     * @param around true: plain clamping by the notch size; false: may place the view beside the
     *               notch
     * @return true when a notch was found and the location handled, so later interceptors are
     * skipped
     */
    boolean correctLocation(View target, Point location, boolean around);

    /** Usable screen area from the last correction. */
    Rect getScreenRect();
}
