/*
 * popShow cancels any earlier run and asks SmoothHideIconViewAnimatorImpl for the fully visible
 * place on the edge. It then animates x, y and alpha from their current values over 300 ms with a
 * decelerating curve. When the slide ends without being cancelled, it posts a runnable on the icon
 * view that calls moveToEdge after 1.5 s. The layout params are shared with the caller and edited
 * in place, so the icon's window follows every frame; cancel stops both the slide and the pending
 * re-tuck.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.update;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Point;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;

import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IPopShowIconViewAnimator;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconViewInterface;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconViewTouchStrategy;

/**
 * 弹回屏幕内：slides the (tucked or faded) icon to its fully visible place on its edge while it
 * turns opaque, keeps it there for a moment ("贴边外显"), then lets it tuck again through
 * moveToEdge.
 */
public class PopShowIconViewAnimatorImpl implements IPopShowIconViewAnimator {

    private static final String TAG = "PopShowIconViewAnimator";
    private static final long TIME_POP_SHOW = 300L;
    private static final long TIME_STAY_SHOWN = 1500L;

    /**
     * Same object as the icon's window params, written in place on every frame.
     */
    private final WindowManager.LayoutParams mLayoutParams;
    private final WindowManager mWindowManager;
    private final IconViewTouchStrategy mTouchStrategy;

    private ValueAnimator mAnimator;
    /**
     * View the re-tuck runnable was posted on, kept so cancel can remove it from the same queue.
     */
    private View mStayView;
    private Runnable mRetuckRunnable;

    public PopShowIconViewAnimatorImpl(WindowManager.LayoutParams layoutParams, WindowManager windowManager,
                                       IconViewTouchStrategy touchStrategy) {
        mLayoutParams = layoutParams;
        mWindowManager = windowManager;
        mTouchStrategy = touchStrategy;
    }

    @Override
    public void popShow(int edge, final IconViewInterface iconView) {
        if (iconView == null) {
            return;
        }
        final View view = iconView.getIconView();
        // A view that is null or has no parent throws before any state changes.
        if (view == null || view.getParent() == null) {
            throw new IllegalArgumentException("icon view not attached to window manager");
        }
        // Ends a previous slide and any pending re-tuck, so only one cycle runs at a time.
        cancel();

        // The target is computed once from the start position; later frames do not recompute it.
        final Point docked = SmoothHideIconViewAnimatorImpl.getDockedLocation(mTouchStrategy, iconView, edge,
                mLayoutParams.x, mLayoutParams.y);
        final int fromX = mLayoutParams.x;
        final int fromY = mLayoutParams.y;
        // Alpha starts from its current value, so a faded icon fades in while it moves.
        final float fromAlpha = view.getAlpha();
        // Lets the window be placed partly outside the screen bounds without being clamped.
        mLayoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        // The first frame is laid out at once, so a detached view fails here, in the caller.
        mWindowManager.updateViewLayout(view, mLayoutParams);

        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(TIME_POP_SHOW);
        mAnimator.setInterpolator(new DecelerateInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                // Blends start and target by the interpolated fraction; e.g. from x = -24 to 0 at
                // fraction 0.5 gives x = -12, and the int cast truncates toward zero.
                mLayoutParams.x = (int) (fromX + (docked.x - fromX) * fraction);
                mLayoutParams.y = (int) (fromY + (docked.y - fromY) * fraction);
                view.setAlpha(fromAlpha + (1f - fromAlpha) * fraction);
                try {
                    // The view may be removed mid-slide; frames then only change the params and
                    // skip the window update.
                    if (view.getParent() != null) {
                        mWindowManager.updateViewLayout(view, mLayoutParams);
                    }
                } catch (Exception e) {
                    Logger.e(TAG, e);
                }
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            // Per-run flag; a cancelled run still gets onAnimationEnd but schedules no re-tuck.
            private boolean mCanceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mCanceled) {
                    return;
                }
                // 停留片刻后重新贴边隐藏
                mStayView = view;
                mRetuckRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // Cleared first so a later cancel does not try to remove a runnable that
                        // already ran.
                        mRetuckRunnable = null;
                        // No extra delay here, since the stay time has already passed.
                        iconView.moveToEdge(false, iconView);
                    }
                };
                view.postDelayed(mRetuckRunnable, TIME_STAY_SHOWN);
            }
        });
        mAnimator.start();
    }

    @Override
    public void cancel() {
        if (mAnimator != null && mAnimator.isRunning()) {
            mAnimator.cancel();
        }
        mAnimator = null;
        // Removes the pending re-tuck from the view it was posted on; without this, a cancelled
        // cycle could still tuck the icon 1.5 s later.
        if (mStayView != null && mRetuckRunnable != null) {
            mStayView.removeCallbacks(mRetuckRunnable);
        }
        mRetuckRunnable = null;
        mStayView = null;
    }
}
