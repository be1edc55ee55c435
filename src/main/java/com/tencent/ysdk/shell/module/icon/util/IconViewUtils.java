/*
 * Decides which screen edge a floating icon view should attach to. From the icon's top-left
 * position and size it returns 0 for left, 1 for right, 2 for top or 3 for bottom. When no screen
 * rect is given, exact flush positions are checked first and orientation-based bands decide
 * otherwise. When a rect is given, the icon's distances to the four sides decide instead.
 */
package com.tencent.ysdk.shell.module.icon.util;

import android.graphics.Rect;
import android.view.View;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.ui.ViewUtils;

public class IconViewUtils {
    private static final String TAG = "YSDK.IconViewUtils";

    private IconViewUtils() {
    }

    /**
     * Any orientation other than 1 or 2 returns 0. For orientation 1 the band is half the screen
     * width. With width 1080 and height 1920 the band is 540: iconY 300 gives 2, iconY 1500 (above
     * 1380) gives 3, otherwise iconX 600 (above 540) gives 1 and iconX 200 falls through to 0.
     */
    private static int getEdgeByOrientation(int orientation, int iconX, int iconY, int screenWidth, int screenHeight) {
        int edge = 0;
        if (orientation == 1) {
            int edgeVertical = screenWidth / 2;
            if (iconY < edgeVertical) {
                edge = 2;
            } else if (iconY > screenHeight - edgeVertical) {
                edge = 3;
            } else if (iconX > edgeVertical) {
                edge = 1;
            }
        } else if (orientation == 2) {
            // For orientation 2 the band is half the screen height, and a position that matches no
            // earlier band defaults to bottom rather than left.
            int edgeHorizontal = screenHeight / 2;
            if (iconX < edgeHorizontal) {
                edge = 0;
            } else if (iconX > screenWidth - edgeHorizontal) {
                edge = 1;
            } else if (iconY < edgeHorizontal) {
                edge = 2;
            } else {
                edge = 3;
            }
        }

        return edge;
    }

    /**
     * cX and cY are the icon's top-left position, and the view must already be measured because
     * its measured size is subtracted. Only whether screenRect is null matters; its contents are
     * never read.
     */
    public static int getIconViewEdgeByLocation(View target, int cX, int cY, Rect screenRect) {
        int width = ViewUtils.getScreenWidth(YSDKSystem.getInstance().getActivity());
        int height = ViewUtils.getScreenHeight(YSDKSystem.getInstance().getActivity());
        int orientation = DeviceUtils.getOrientation(YSDKSystem.getInstance().getActivity());
        if (screenRect == null) {
            Logger.d("YSDK.IconViewUtils", "screenRect is null");
            // These are exact equality tests, so an icon one pixel off the right or bottom edge
            // skips them and goes to the orientation fallback.
            if (cX == 0) {
                return 0;
            } else if (cX == width - target.getMeasuredWidth()) {
                return 1;
            } else if (cY <= 0) {
                return 2;
            } else if (cY == height - target.getMeasuredHeight()) {
                return 3;
            } else {
                return getEdgeByOrientation(orientation, cX, cY, width, height);
            }
        } else {
            // These are the gaps between the icon's right and bottom sides and the screen's, made
            // non-negative so an icon hanging past the edge still compares by distance.
            int deltaRight = Math.abs(width - cX - target.getMeasuredWidth());
            int deltaBottom = Math.abs(height - cY - target.getMeasuredHeight());
            // Top or bottom wins when neither horizontal gap is smaller than both vertical gaps.
            // With a 1080x1920 screen and a 100x100 icon at (500,50), deltaRight is 480 and
            // deltaBottom is 1770. Both clauses hold, and cY 50 <= 960 returns 2.
            if ((cX > cY || cX > deltaBottom) && (deltaRight > cY || deltaRight > deltaBottom)) {
                return cY <= height / 2 ? 2 : 3;
            } else {
                return cX <= width / 2 ? 0 : 1;
            }
        }
    }
}
