/*
 * Slides a floating icon window partway off a screen edge and can put it back.
 * startValueAnimatorByEdge turns the edge code into an offset of half the icon's measured width or
 * height. It then runs a 300 ms ValueAnimator whose updates add the animated value to the window's
 * starting x or y and apply the shared LayoutParams through the activity's WindowManager. The
 * start position is saved when the animation begins, and clearAnimator writes it back once no
 * animation is running. mIsAnimatorRunning keeps a second hide from starting while one is in
 * progress.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Point;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.file.Logger;

/**
 * Icon悬浮窗隐藏相关动画实现
 */
public class HideIconViewAnimatorImpl implements IHideIconViewAnimator{

    private final static String TAG = "HideIconViewAnimator";
    private static final long TIME_SHOW_HIDE_ICON = 300L;
    private static final float ANIMATOR_FRACTION = 0.5F;

    /**
     * Set before the animator is built, and cleared in onAnimationEnd or on the early return; it
     * blocks both a new start and clearAnimator.
     */
    private boolean mIsAnimatorRunning = false;
    /**
     * Supplied by the caller and changed in place, so the caller sees the moved x and y and the
     * replaced flags after each updateViewLayout.
     */
    private WindowManager.LayoutParams mLayoutParams;
    /**
     * Window position recorded in onAnimationStart; it stays at (0,0) until the first hide has
     * started.
     */
    private Point mBeforeLocation = new Point();

    public HideIconViewAnimatorImpl(@NonNull WindowManager.LayoutParams layoutParams){
        mLayoutParams = layoutParams;
    }

    @Override
    public boolean isAnimatorRunning() {
        return mIsAnimatorRunning;
    }

    @Override
    public void startValueAnimatorByEdge(int edge, final IconViewInterface iconView) {

        if (mIsAnimatorRunning){ // 动画正在执行，不执行后续操作
            return;
        }
        if (iconView == null){
            return;
        }
        // Every return path below must reset this, or all later hides and restores are blocked.
        mIsAnimatorRunning = true;

        // 获取动画属性值
        final int iconWidth=iconView.getIconView().getMeasuredWidth();
        final int iconHeight=iconView.getIconView().getMeasuredHeight();
        // 通过不同方向获取移动范围
        final float animatorVal = getAnimatorVal(edge, iconWidth, iconHeight);

        // The start position is read once, and each update adds the animated value to these copies
        // rather than to the current params, so offsets do not pile up across frames.
        final int x = mLayoutParams.x;
        final int y = mLayoutParams.y;

        // Both x and y are compared with the offset whatever the edge is. For example, edge 0 with
        // a width of 100 gives -50, so a window already at x = -50 or y = -50 is left where it is.
        if (x == (int) animatorVal || y == (int) animatorVal) {
            // 不需要移动到边缘
            Logger.d(TAG, "don't need to move to edge");
            mIsAnimatorRunning = false;
            return;
        }

        // With a single value the animator runs toward animatorVal, which becomes the final offset
        // added to x or y.
        ValueAnimator animator = ValueAnimator.ofFloat(animatorVal);
        // Replaces all existing flags instead of adding to them; FLAG_LAYOUT_NO_LIMITS lets the
        // window sit partly beyond the screen bounds. The flags take effect on the next
        // updateViewLayout.
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                try {
                    // Exceptions from the window update are logged here, so a failing frame does
                    // not stop the animator.
                    updateLocation(x,y,edge, iconView, animation);
                } catch (Exception e) {
                    Logger.e(TAG, e);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mIsAnimatorRunning = false;
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // Matches the captured x and y, since nothing between the capture and the start
                // moves the window.
                mBeforeLocation.x = mLayoutParams.x;
                mBeforeLocation.y = mLayoutParams.y;
            }
        });
        animator.setDuration(TIME_SHOW_HIDE_ICON);
        animator.start();
    }

    @Override
    public void cancel() {

    }

    @Override
    public void clearAnimator(View view) {
        Logger.d(TAG, "clearAnimator");
        try {
            // While a hide is running, the restore is skipped and the window finishes at the
            // hidden position.
            if (mIsAnimatorRunning){
                return;
            }

            // Only the position is restored; the flags set by the hide stay as they are.
            mLayoutParams.x = mBeforeLocation.x;
            mLayoutParams.y = mBeforeLocation.y;
            getWindowManager().updateViewLayout(view, mLayoutParams);

        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    /**
     * 计算贴边动画移动距离
     * @param edge
     * @param iconWidth
     * @param iconHeight
     * @return
     */
    private float getAnimatorVal(int edge, int iconWidth, int iconHeight){
        // Edge 1 gives +width, 2 gives -height, 3 gives +height, and any other code gives -width.
        // The result is then halved, so an icon 100 px wide at edge 0 moves by -50.
        float animatorVal;
        switch (edge){
            case 1:
                animatorVal = iconWidth;
                break;
            case 2:
                animatorVal = -iconHeight;
                break;
            case 3:
                animatorVal = iconHeight;
                break;
            default:
                animatorVal = -iconWidth;
        }

        // 计算iconView隐藏距离
        animatorVal *= ANIMATOR_FRACTION;

        return animatorVal;
    }

    /**
     * 更新悬浮窗位置
     * @param x
     * @param y
     * @param edge
     * @param iconView
     * @param animation
     */
    private void updateLocation(int x, int y,int edge, IconViewInterface iconView, ValueAnimator animation){

        Object obj = animation.getAnimatedValue();
        if (!(obj instanceof Float)){
            Logger.d(TAG, "animator update val error");
            return;
        }

        // Edges 0 and 1 move the window sideways and 2 and 3 move it vertically. Any other code
        // leaves x and y at their start values, even though getAnimatorVal treats it like edge 0.
        switch (edge) {
            case 0:
            case 1:
                x += (Float) obj;
                break;
            case 3:
            case 2:
                y += (Float) obj;
                break;
            default:
        }

        mLayoutParams.x = x;
        mLayoutParams.y = y;

        WindowManager wm = getWindowManager();
        wm.updateViewLayout(iconView.getIconView(), mLayoutParams);
    }

    /**
     * 获取WindowManager实例
     * @return
     */
    private WindowManager getWindowManager(){
        // Relies on YSDKSystem holding a current activity; both callers run this inside try blocks
        // that log failures.
        return YSDKSystem.getInstance().getActivity().getWindowManager();
    }
}
