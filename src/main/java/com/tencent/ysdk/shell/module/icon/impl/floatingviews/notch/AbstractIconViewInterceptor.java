/*
 * Moves a floating view's proposed position so it does not overlap the display cutout.
 * correctLocation gets notch info from the subclass's INotch and stops, returning false, when
 * there is no notch or an input is null. Otherwise it branches on orientation: landscape adjusts x
 * and portrait adjusts y, and both change the given Point in place. Each correction also
 * overwrites the shared mScreenRect with the usable area, which getScreenRect returns. Subclasses
 * can enable isAroundNotch so the view may sit beside the notch, not only past its full width or
 * height.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews.notch;

import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;
import com.tencent.ysdk.shell.libware.device.notch.INotch;
import com.tencent.ysdk.shell.libware.device.notch.NotchInfo;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.ui.ViewUtils;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconViewInterface;

public abstract class AbstractIconViewInterceptor implements IconViewInterceptor {

    private static final String TAG = "AbstractIconViewInterceptor";

    private YSDKSystem mSystem;

    /**
     * A single Rect reused by every correction. It stays all zeros until a correction runs on a
     * device with a notch.
     */
    private Rect mScreenRect = new Rect();

    public AbstractIconViewInterceptor(@NonNull YSDKSystem system) {
        mSystem = system;
    }

    /**
     * Orientations other than landscape and portrait leave the location unchanged, yet
     * correctLocation still returns true.
     */
    private void correctLocationByOrientation(View target, int orientation, NotchInfo notchInfo, Point location, boolean around) {
        Rect notchRect = notchInfo.getRect();
        int screenWidth = ViewUtils.getScreenWindowWidth(mSystem.getActivity());
        int screenHeight = ViewUtils.getScreenWindowHeightByActivity(mSystem.getActivity());
        Logger.d(TAG, "ori = " + orientation);
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            correctLocationOnLandscape(screenWidth, screenHeight, notchRect, target, location, around);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            correctLocationOnPortrait(screenWidth, screenHeight, notchRect, target, location, around);
        }
    }

    /**
     * The usable width is reduced by the notch width. Around mode picks a left or right notch by
     * whether notchRect.left is 0. Otherwise x is kept notchWidth away from both edges. For
     * example, with width 2000, notch 80 and view 100, x=50 becomes 80 and x=1900 becomes 1820.
     */
    private void correctLocationOnLandscape(int screenWidth, int screenHeight, Rect notchRect, View target, Point location, boolean around) {
        int notchWidth = notchRect.right - notchRect.left;
        mScreenRect.left = 0;
        mScreenRect.top = 0;
        mScreenRect.right = screenWidth - notchWidth;
        mScreenRect.bottom = screenHeight;
        if (isAroundNotch() && !around) {
            // 根据刘海位置进行排除
            if (notchRect.left == 0) {
                modifyLocationXAroundLeftNotch(screenWidth, notchRect, target, location, notchWidth);
            } else {
                modifyLocationXAroundRightNotch(notchRect, target, location);
            }
        } else {
            modifyLocationX(screenWidth, target, location, notchWidth);
        }

    }

    /**
     * The usable height is reduced by the notch height. In around mode, y is pushed below the
     * notch only when the view horizontally overlaps it; otherwise only the bottom edge is
     * clamped.
     */
    private void correctLocationOnPortrait(int screenWidth, int screenHeight, Rect notchRect, View target, Point location, boolean around) {
        mScreenRect.left = 0;
        mScreenRect.top = 0;
        mScreenRect.right = screenWidth;
        int notchHeight = notchRect.bottom - notchRect.top;
        mScreenRect.bottom = screenHeight - notchHeight;
        if (isAroundNotch() && !around) {
            if (isXInNotchArea(location, notchRect, target)) {
                modifyLocationY(screenHeight, target, location, notchHeight);
            } else {
                if (location.y > screenHeight - target.getHeight()) {
                    location.y = screenHeight - target.getHeight();
                }
            }
        } else {
            modifyLocationY(screenHeight, target, location, notchHeight);
        }
    }

    /**
     * The left bound is extended by the view width so that any overlap counts. For example, with a
     * notch spanning 400–600 and a view 100 wide, x in 301..599 overlaps. When the view is an
     * IconViewInterface, its layout width is used instead of the measured width.
     */
    private boolean isXInNotchArea(Point location, Rect rect, View target) {
        int targetWidth = target.getMeasuredWidth();
        if (target instanceof IconViewInterface) {
            targetWidth = ((IconViewInterface) target).getLayoutViewWidth();
        }
        return location.x > rect.left - targetWidth && location.x < rect.right;
    }

    /**
     * The vertical counterpart of isXInNotchArea: y overlaps when it lies strictly between
     * rect.top minus the view height and rect.bottom.
     */
    private boolean isYInNotchArea(Point location, Rect rect, View target) {
        int targetHeight = target.getMeasuredHeight();
        if (target instanceof IconViewInterface) {
            targetHeight = ((IconViewInterface) target).getLayoutViewHeight();
        }
        return location.y > rect.top - targetHeight && location.y < rect.bottom;
    }


    /**
     * Clamps x to [width, screenWidth - width - viewWidth], so the margin is applied on both sides
     * even though the notch is on one side only.
     */
    private void modifyLocationX(int screenWidth, View target, Point location, int width) {
        Logger.d(TAG, "modifyLocationX width = " + width);
        if (location.x <= width) {
            location.x = width;
        } else if (location.x > screenWidth - width - target.getWidth()) {
            location.x = screenWidth - width - target.getWidth();
        }
    }

    /**
     * Only while the view is level with a left notch is x pushed right of the notch. The right
     * edge is kept on screen in either case.
     */
    private void modifyLocationXAroundLeftNotch(int screenWidth, Rect rect, View target, Point location, int notchWidth) {
        if (isYInNotchArea(location, rect, target)) {
            // 排除目标区域
            if (location.x < notchWidth) {
                location.x = notchWidth;
            } else if (location.x > screenWidth - target.getWidth()) {
                location.x = screenWidth - target.getWidth();
            }
        } else {
            if (location.x > screenWidth - target.getWidth()) {
                location.x = screenWidth - target.getWidth();
            }
        }
    }


    /**
     * While the view is level with a right notch, its right edge is kept left of rect.left. In
     * every case x is kept at or above 0.
     */
    private void modifyLocationXAroundRightNotch(Rect rect, View target, Point location) {
        if (isYInNotchArea(location, rect, target)) {
            // 排除目标区域
            if (location.x > rect.left - target.getWidth()) {
                location.x = rect.left - target.getWidth();
            } else if (location.x <= 0) {
                location.x = 0;
            }
        } else {
            if (location.x <= 0) {
                location.x = 0;
            }
        }
    }

    /**
     * Clamps y to [height, screenHeight - viewHeight]; the notch height is applied only at the
     * top.
     */
    private void modifyLocationY(int screenHeight, View target, Point location, int height) {
        if (location.y <= height) {
            location.y = height;
        } else if (location.y > screenHeight - target.getHeight()) {
            location.y = screenHeight - target.getHeight();
        }
    }

    @Override
    public boolean correctLocation(View target, Point location, boolean around) {
        String msg = null;
        INotch iNotch = getINotch();
        if (iNotch == null) {
            msg = "iNotch null";
        } else {
            NotchInfo notchInfo = iNotch.getNotchInfo(mSystem.getActivity());
            if (!notchInfo.hasNotch()) {
                return false;
            } else {
                if (target == null) {
                    msg = "target null";
                } else {
                    if (location == null) {
                        msg = "location null";
                    } else {
                        // 开始校正
                        int ori = DeviceUtils.getOrientation(mSystem.getActivity());
                        correctLocationByOrientation(target, ori, notchInfo, location, around);
                        return true;
                    }
                }
            }
        }
        Logger.d(TAG, msg);
        return false;
    }

    @Override
    public Rect getScreenRect() {
        return mScreenRect;
    }

    /**
     * Supplies notch detection; returning null makes correctLocation log the problem and return
     * false.
     */
    protected abstract INotch getINotch();

    /**
     * Defaults to false, so the base class always keeps the full notch margin.
     */
    protected boolean isAroundNotch() {
        return false;
    }
}
