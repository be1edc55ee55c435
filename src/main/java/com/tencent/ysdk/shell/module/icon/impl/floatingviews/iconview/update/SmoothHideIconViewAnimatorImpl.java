package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.update;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;

import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.ui.ViewUtils;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IHideIconViewAnimator;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconViewInterface;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconViewStorageHelper;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconViewTouchStrategy;
import com.tencent.ysdk.shell.module.user.UserApi;

/**
 * 吸边隐藏：slides the icon from where it is to its edge (0 left, 1 right, 2 top, 3 bottom), kept
 * clear of a notch by the touch strategy, and on past it until half the icon is off-screen. The
 * docked (fully visible) position is saved for the current account, so the icon comes back there.
 * A touch on the tucked icon (clearAnimator) brings it back to the docked position.
 */
public class SmoothHideIconViewAnimatorImpl implements IHideIconViewAnimator {

    private static final String TAG = "SmoothHideIconViewAnimator";
    private static final long TIME_HIDE_ICON = 300L;

    private final IconViewTouchStrategy mTouchStrategy;
    private final WindowManager.LayoutParams mLayoutParams;
    private final WindowManager mWindowManager;

    private ValueAnimator mAnimator;
    private boolean mIsAnimatorRunning;
    /** Where the icon sits fully visible on its edge, and where it sits tucked; null before a hide. */
    private Point mDockedLocation;
    private Point mTuckedLocation;

    public SmoothHideIconViewAnimatorImpl(IconViewTouchStrategy touchStrategy,
                                          WindowManager.LayoutParams layoutParams,
                                          WindowManager windowManager) {
        mTouchStrategy = touchStrategy;
        mLayoutParams = layoutParams;
        mWindowManager = windowManager;
    }

    /**
     * The icon's fully visible position on edge, keeping the other coordinate from (x, y) inside
     * the screen. The right edge leaves room for a navigation bar, as IconManager does when it first
     * places the icon.
     */
    static Point getDockedLocation(IconViewTouchStrategy strategy, IconViewInterface iconView, int edge, int x, int y) {
        Activity activity = YSDKSystem.getInstance().getActivity();
        int width = iconView.getLayoutViewWidth();
        int height = iconView.getLayoutViewHeight();
        int screenWidth = ViewUtils.getScreenWindowWidth(activity);
        int screenHeight = ViewUtils.getScreenWindowHeightByActivity(activity);
        Point point = new Point(x, y);
        switch (edge) {
            case 1:
                point.x = screenWidth - width - ViewUtils.getNavigationBarHeight(activity);
                point.y = clamp(y, 0, screenHeight - height);
                break;
            case 2:
                point.y = 0;
                point.x = clamp(x, 0, screenWidth - width);
                break;
            case 3:
                point.y = screenHeight - height;
                point.x = clamp(x, 0, screenWidth - width);
                break;
            default:
                point.x = 0;
                point.y = clamp(y, 0, screenHeight - height);
                break;
        }
        if (strategy != null) {
            strategy.correctLocation(iconView.getIconView(), point);
        }
        return point;
    }

    /**
     * The docked position pushed half the icon past the edge.
     */
    static Point getTuckedLocation(IconViewInterface iconView, int edge, Point docked) {
        Point point = new Point(docked);
        switch (edge) {
            case 1:
                point.x += iconView.getLayoutViewWidth() / 2;
                break;
            case 2:
                point.y -= iconView.getLayoutViewHeight() / 2;
                break;
            case 3:
                point.y += iconView.getLayoutViewHeight() / 2;
                break;
            default:
                point.x -= iconView.getLayoutViewWidth() / 2;
                break;
        }
        return point;
    }

    private static int clamp(int value, int min, int max) {
        if (max < min) {
            return min;
        }
        return Math.max(min, Math.min(max, value));
    }

    @Override
    public boolean isAnimatorRunning() {
        return mIsAnimatorRunning;
    }

    @Override
    public void startValueAnimatorByEdge(int edge, final IconViewInterface iconView) {
        if (mIsAnimatorRunning || iconView == null) {
            return;
        }
        final View view = iconView.getIconView();
        if (view == null || view.getParent() == null) {
            Logger.d(TAG, "icon not attached");
            return;
        }

        final Point docked = getDockedLocation(mTouchStrategy, iconView, edge, mLayoutParams.x, mLayoutParams.y);
        final Point tucked = getTuckedLocation(iconView, edge, docked);
        mDockedLocation = docked;
        mTuckedLocation = tucked;
        saveLocation(docked);

        final int fromX = mLayoutParams.x;
        final int fromY = mLayoutParams.y;
        if (fromX == tucked.x && fromY == tucked.y) {
            Logger.d(TAG, "already tucked");
            return;
        }

        // Lets the window sit partly off-screen.
        mLayoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        mIsAnimatorRunning = true;
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(TIME_HIDE_ICON);
        mAnimator.setInterpolator(new DecelerateInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                mLayoutParams.x = (int) (fromX + (tucked.x - fromX) * fraction);
                mLayoutParams.y = (int) (fromY + (tucked.y - fromY) * fraction);
                updateLayout(view);
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mIsAnimatorRunning = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mIsAnimatorRunning = false;
            }
        });
        mAnimator.start();
    }

    @Override
    public void cancel() {
        if (mAnimator != null && mAnimator.isRunning()) {
            mAnimator.cancel();
        }
        mIsAnimatorRunning = false;
    }

    /**
     * Called on every touch event; acts only while the icon sits tucked, and moves it to its
     * docked position so the drag starts from a visible icon.
     */
    @Override
    public void clearAnimator(View view) {
        if (mIsAnimatorRunning) {
            cancel();
        }
        if (mTuckedLocation == null || mDockedLocation == null) {
            return;
        }
        if (mLayoutParams.x == mTuckedLocation.x && mLayoutParams.y == mTuckedLocation.y) {
            mLayoutParams.x = mDockedLocation.x;
            mLayoutParams.y = mDockedLocation.y;
            updateLayout(view);
        }
    }

    private void updateLayout(View view) {
        try {
            if (view != null && view.getParent() != null) {
                mWindowManager.updateViewLayout(view, mLayoutParams);
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    private void saveLocation(Point docked) {
        try {
            UserLoginRet ret = UserApi.getInstance().getLoginRecord();
            if (ret != null && ret.open_id != null) {
                IconViewStorageHelper.updateIconViewLocation(ret.open_id, docked.x, docked.y);
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }
}
