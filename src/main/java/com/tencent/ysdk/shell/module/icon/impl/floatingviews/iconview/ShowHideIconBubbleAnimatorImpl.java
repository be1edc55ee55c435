/*
 * Animates a floating icon window into a message bubble and back by changing the shared
 * WindowManager.LayoutParams in place and pushing them with updateViewLayout on every frame.
 * Showing runs two steps in order: the window grows to a square of bubble height while the icon
 * ball and its parent grow and the window slides toward a corrected spot, then a width animator
 * sets the window to full bubble size and reports the widths through the callback. Hiding runs the
 * same two steps in reverse and moves the window back to the position recorded when the show
 * started. mIsAnimatorRunning is set by the listeners of both animator sets, and showBubbleAndMsg
 * ignores new messages while it is true.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.ui.ViewUtils;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.bubble.IconViewBubbleWrapper;

public class ShowHideIconBubbleAnimatorImpl implements IShowIconBubbleAnimator {

    private static final String TAG = "ShowIconBubbleAnimatorImpl";

    private int mBubbleMargin; // 气泡显示时距离边缘距离

    private int mBubbleWidth; // 气泡宽

    private int mBubbleHeight; // 气泡高

    private int mBubbleBallSize; // 气泡内的小球尺寸

    private int mBubbleBallSourceSize;// 气泡内的小球初始尺寸

    private int mBubbleSourceSize; // icon初始尺寸

    /**
     * The caller's window params, shared and changed in place by every frame handler and start
     * listener. It needs a matching updateViewLayout call to take effect.
     */
    private WindowManager.LayoutParams mLayoutParams;

    /**
     * Written only when the show set starts and read by rollbackLocation. A hide before any show
     * therefore moves the window toward (0,0).
     */
    private Point mBeforeLocation = new Point(); // 存储气泡显示前icon的位置

    /**
     * True from the start to the end of either animator set. Only showBubbleAndMsg reads it, and
     * clearAnimator starts a hide whatever its value.
     */
    private boolean mIsAnimatorRunning= false;
    /**
     * Every call on it is null-checked, so a missing callback only silences the notifications.
     */
    private IShowIconBubbleAnimator.OnShowHideBubbleCallback mCallback;


    public ShowHideIconBubbleAnimatorImpl(@NonNull WindowManager.LayoutParams layoutParams) {
        mLayoutParams = layoutParams;

        // The sizes are converted from dp to pixels once, here. The icon window starts at 44dp,
        // grows to a 52dp square and then widens to 139dp, while the inner ball goes from 20dp to
        // 26dp.
        mBubbleMargin = ViewUtils.dip2px(YSDKSystem.getInstance().getApplicationContext(), 7f);
        mBubbleHeight = ViewUtils.dip2px(YSDKSystem.getInstance().getApplicationContext(), 52f);
        mBubbleWidth = ViewUtils.dip2px(YSDKSystem.getInstance().getApplicationContext(), 139f);
        mBubbleBallSize = ViewUtils.dip2px(YSDKSystem.getInstance().getApplicationContext(), 26f);
        mBubbleBallSourceSize = ViewUtils.dip2px(YSDKSystem.getInstance().getApplicationContext(), 20f);
        mBubbleSourceSize = ViewUtils.dip2px(YSDKSystem.getInstance().getApplicationContext(), 44f);
    }

    /**
     * 修正气泡显示时初始点(横屏状态)
     */
    private void correctLandscapeLocation(int edge, IconViewInterface target, Point result, int sourceWidth, int sourceHeight, int screenWindowWidth) {

        // Changes result in place. For edge 1 the bubble's far side is pinned mBubbleMargin inside
        // the screen width. The += on y truncates the float to int, so at density 3 a 132px icon
        // and a 156px bubble give y += 66 - 78 = -12, which centres the bubble vertically on the
        // icon.
        switch (edge) {
            case 1:
                result.x = screenWindowWidth - mBubbleMargin - mBubbleWidth;
                result.y += sourceHeight / 2.0f - mBubbleHeight / 2.0f;
                break;
            case 0:
                // With no touch strategy this case leaves result exactly at the source point, with
                // no margin and no centring. Otherwise the strategy may move the point, a negative
                // x is clamped to 0 and then the margin is added.
                if (target.getIconViewTouchStrategy() == null) break;
                target.getIconViewTouchStrategy().forceCorrectLocation(target.getIconView(), result);
                if (result.x < 0) result.x = 0;
                result.x = result.x + mBubbleMargin;
                result.y += sourceHeight / 2.0f - mBubbleHeight / 2.0f;
                break;

            case 2:
                // If a full-width bubble would run past the screen it is pinned inside the margin.
                // Otherwise x moves by half the icon width minus half the bubble height, which
                // centres a square of bubble height on the icon.
                if (result.x + mBubbleWidth + mBubbleMargin > screenWindowWidth) {
                    result.x = screenWindowWidth - mBubbleMargin - mBubbleWidth;
                } else {
                    result.x += sourceWidth / 2.0f - mBubbleHeight / 2.0f;
                }
                result.y = mBubbleMargin;
                break;

            default:
                break;
        }

    }

    /**
     * 修正气泡显示时初始点(竖屏状态)
     */
    private void correctPortraitLocation(int edge, IconViewInterface target, Point result, int sourceWidth, int sourceHeight, int screenWindowWidth) {
        // Edge 0 puts the bubble at the margin. Edge 1 keeps x unless the bubble would overflow
        // the screen. Both cases centre y on the icon the same way as the landscape branch does.
        switch (edge) {
            case 0:
                result.x = mBubbleMargin;
                result.y += sourceHeight / 2.0f - mBubbleHeight / 2.0f;
                break;
            case 1:
                if (result.x + mBubbleWidth + mBubbleMargin > screenWindowWidth) {
                    result.x = screenWindowWidth - mBubbleMargin - mBubbleWidth;
                }
                result.y += sourceHeight / 2.0f - mBubbleHeight / 2.0f;
                break;
            case 2:
                // A null strategy leaves result unchanged. Otherwise the point is corrected first
                // and the margin and overflow rules are applied after it.
                if (target.getIconViewTouchStrategy() == null) break;
                target.getIconViewTouchStrategy().forceCorrectLocation(target.getIconView(), result);
                result.y = result.y + mBubbleMargin;
                if (result.x + mBubbleWidth + mBubbleMargin > screenWindowWidth) {
                    result.x = screenWindowWidth - mBubbleMargin - mBubbleWidth;
                } else {
                    result.x += sourceWidth / 2.0f - mBubbleHeight / 2.0f;
                }
                break;
            default:
                break;
        }
    }


    /**
     * Any orientation other than portrait or landscape skips the correction. resultPoint then
     * equals the source, so the emerge animation resizes the window without moving it.
     */
    private void correctSourceLocation(int edge, IconViewInterface target, Point result, int sourceWidth, int sourceHeight, int screenWindowWidth) {
        int orientation = DeviceUtils.getOrientation(getCurrentActivity());
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            correctPortraitLocation(edge, target, result, sourceWidth, sourceHeight, screenWindowWidth);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            correctLandscapeLocation(edge, target, result, sourceWidth, sourceHeight, screenWindowWidth);
        }
    }

    /**
     * 扩大Icon球尺寸
     */
    private void enlargeIconBallSize(View target, ValueAnimator animator, int sourceWidth, int sourceHeight, int targetWidth, int targetHeight) {

        // Used to grow and to shrink: the size moves linearly from source to target by the
        // animated fraction, and the difference is negative when shrinking. For example, 20 to 26
        // at fraction 0.5 gives 23. The view must already have LayoutParams.
        float formerWidth = (targetWidth - sourceWidth) * animator.getAnimatedFraction();
        float formerHeight = (targetHeight - sourceHeight) * animator.getAnimatedFraction();
        ViewGroup.LayoutParams layoutParams = target.getLayoutParams();
        layoutParams.width = (int) (sourceWidth + formerWidth);
        layoutParams.height = (int) (sourceHeight + formerHeight);
        Logger.d(TAG, "width : " + layoutParams.width + " ," + " height : " + layoutParams.height);
        target.setLayoutParams(layoutParams);
    }

    private void enlargeIconViewSize(IconViewInterface target, ValueAnimator sizeValueAnimator, int sourceWidth, int sourceHeight,
                                     int targetWidth, int targetHeight, WindowManager.LayoutParams layoutParams) {
        // Only fills the window params. The caller must call updateViewLayout afterwards, which
        // both frame handlers do once per frame.
        float formerWidth = (targetWidth - sourceWidth) * sizeValueAnimator.getAnimatedFraction();
        float formerHeight = (targetHeight - sourceHeight) * sizeValueAnimator.getAnimatedFraction();
        layoutParams.width = (int) (sourceWidth + formerWidth);
        layoutParams.height = (int) (sourceHeight + formerHeight);
    }

    /**
     * getWindowManager and the orientation lookup both go through this, so each frame uses
     * whatever activity YSDKSystem reports at that moment.
     */
    private Activity getCurrentActivity() {
        Activity activity = YSDKSystem.getInstance().getActivity();
        return activity;
    }

    /**
     * 气泡显示动画，放大icon并通过位移修正位置
     */
    private Animator getEmergeAnimator(final IconViewInterface target,final int edge, final int sourceX,final int sourceY,final int sourceWidth,final int sourceHeight) {
        // The target point is worked out once, before the animation starts, from the screen width
        // at that moment. Each frame then only moves toward it.
        int resultX = sourceX;
        int resultY = sourceY;
        final Point resultPoint = new Point(resultX, resultY);
        correctSourceLocation(edge, target, resultPoint, sourceWidth, sourceHeight, ViewUtils.getScreenWindowWidth(getCurrentActivity()));

        // The frame handlers use getAnimatedFraction, not the animated value, so the fraction
        // alone drives the change. It stays linear because the enclosing set gives its children a
        // LinearInterpolator.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(sourceWidth, mBubbleHeight);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // 扩大icon大小
                enlargeIconViewSize(target, animation, sourceWidth, sourceHeight, mBubbleHeight, mBubbleHeight, mLayoutParams);

                // iconBall 放大
                if (target.getIconBall().getParent() instanceof View) {
                    // The ball's parent grows from the icon size to the bubble height so that it
                    // fills the square window. Resizing it is skipped when the parent is not a
                    // View.
                    enlargeIconBallSize((View) target.getIconBall().getParent(), animation, mBubbleSourceSize, mBubbleSourceSize, mBubbleHeight, mBubbleHeight);
                }
                enlargeIconBallSize(target.getIconBall(), animation, mBubbleBallSourceSize, mBubbleBallSourceSize, mBubbleBallSize, mBubbleBallSize);

                // 修正icon位置
                modifyLocation(animation, resultPoint.x, resultPoint.y, edge, sourceX, sourceY, mLayoutParams);

                // 更新LayoutParams
                getWindowManager().updateViewLayout(target.getIconView(), mLayoutParams);
            }
        });

        // Runs once before the first frame, so running view and layout animations are stopped
        // before this animator starts resizing the views.
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // 清除所有view动画
                target.clearViewAnimation();
                target.clearIconLayoutAnimation();
            }
        });

        valueAnimator.setDuration(400);

        return valueAnimator;
    }


    /**
     * 气泡缩回icon动画，使用WindowManager.updateViewLayout来同步
     */
    private Animator getShrinkAnimator(final IconViewInterface target) {

        // Captured when the hide starts, before the width shrink runs. This is where the window
        // sits after the show, and the rollback starts from here.
        int sourceX = mLayoutParams.x;
        int sourceY = mLayoutParams.y;

        // This is the reverse of the emerge step. The ball goes from 26dp to 20dp and its parent
        // and the window go from the bubble height to the 44dp icon size, not to the width saved
        // before the show. All of it is driven by the animated fraction.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(mBubbleHeight, target.getLayoutViewWidth());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // 缩小球
                enlargeIconBallSize(target.getIconBall(), animation, mBubbleBallSize, mBubbleBallSize, mBubbleBallSourceSize, mBubbleBallSourceSize);
                // 缩小大圆
                if (target.getIconBall().getParent() instanceof View) {
                    enlargeIconBallSize((View) target.getIconBall().getParent(), animation, mBubbleHeight, mBubbleHeight, mBubbleSourceSize, mBubbleSourceSize);
                }
                // 缩小view
                enlargeIconViewSize(target, animation, mBubbleHeight, mBubbleHeight, mBubbleSourceSize, mBubbleSourceSize, mLayoutParams);
                // 修正位置
                rollbackLocation(animation, sourceX, sourceY, mLayoutParams);
                // 更新view
                getWindowManager().updateViewLayout(target.getIconView(), mLayoutParams);

            }
        });

        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The window is set to full bubble size for one layout; the first frame then
                // replaces it with the interpolated square size.
                super.onAnimationStart(animation);
                // 在onAnimationUpdate调用前，将宽高设为气泡尺寸
                mLayoutParams.width = mBubbleWidth;
                mLayoutParams.height = mBubbleHeight;
                // 更新view
                getWindowManager().updateViewLayout(target.getIconView(), mLayoutParams);

                // 气泡收缩结束回调
                if (mCallback != null)
                    mCallback.onBubbleStretchOrShrinkEnd();
            }
        });
        valueAnimator.setDuration(400);

        return valueAnimator;
    }

    /**
     * 获取拉伸或者收缩动画
     *
     * @param isStretch     true  拉伸
     *                      false 收缩
     */
    private ValueAnimator getStretchOrShrinkValueAnimator(final IconViewInterface target, int fromValue, int toValue, final boolean isStretch) {
        // Only reports integer widths to the callback. For a show at density 3 these run from 156
        // to 417; the views themselves are not resized here.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(fromValue, toValue);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatorValue = (Integer) animation.getAnimatedValue();
                if (mCallback!=null){
                    mCallback.onBubbleStretchingOrShrinking(animatorValue);
                }
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // During a hide this start event reaches the callback twice: once from the set
                // listener and once from this animator.
                if (mCallback != null) {
                    mCallback.onBubbleStretchOrShrinkStart();
                }

                // 拉伸动画开始之前将宽高设为气泡尺寸
                if (isStretch) {
                    mLayoutParams.width = mBubbleWidth;
                    mLayoutParams.height = mBubbleHeight;
                    getWindowManager().updateViewLayout(target.getIconView(), mLayoutParams);
                }
            }
        });
        // At 500ms, each show or hide takes 900ms in total once the 400ms resize step is added.
        valueAnimator.setDuration(500);

        return valueAnimator;
    }

    /**
     * 获取当前Activity的windowManager
     */
    private WindowManager getWindowManager() {
        // A null current activity makes this throw, and this method is called on every frame.
        WindowManager windowManager = getCurrentActivity().getWindowManager();
        return windowManager;
    }

    /**
     * 扩大icon动画过程中修改WindowParams的X,Y值
     */
    private void modifyLocation(ValueAnimator animation, int resultX, int resultY, int edge, int sourceX, int sourceY, WindowManager.LayoutParams layoutParams) {
        // Edges other than 0, 1 and 2 leave x and y as they are. Example: source x 100, result x
        // 14 and fraction 0.5 give 100 + (-86 × 0.5) = 57.
        switch (edge) {
            case 0:
            case 1:
            case 2:
                float fraction = animation.getAnimatedFraction();
                float plusX = (resultX - sourceX) * fraction;
                float plusY = (resultY - sourceY) * fraction;
                layoutParams.x = (int) (sourceX + plusX);
                layoutParams.y = (int) (sourceY + plusY);
                break;
            default:
                break;
        }
    }

    /**
     * 气泡缩回时修改layoutParams的x,y值，回到气泡显示前的位置
     */
    private void rollbackLocation(ValueAnimator animation, int sourceX, int sourceY, WindowManager.LayoutParams layoutParams) {
        // The same linear move, from the position at hide start back to mBeforeLocation.
        float fraction = animation.getAnimatedFraction();
        float plusX2 = (mBeforeLocation.x - sourceX) * fraction;
        float plusY2 = (mBeforeLocation.y - sourceY) * fraction;
        layoutParams.x = (int) (sourceX + plusX2);
        layoutParams.y = (int) (sourceY + plusY2);
    }

    /**
     * 启动气泡消失动画
     */
    private void startHideBubbleAnimator(IconViewInterface target) {

        // The width is reported shrinking from bubble width to bubble height before the window
        // itself shrinks, the reverse order of the show.
        ValueAnimator scaleAnimator = getStretchOrShrinkValueAnimator(target, mBubbleWidth, mBubbleHeight, false);
        Animator shrinkAnimator = getShrinkAnimator(target);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.playSequentially(scaleAnimator, shrinkAnimator);
        animatorSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // Cleared before the completion callback, so a show requested from inside
                // onBubbleHideCompleted is not blocked.
                mIsAnimatorRunning = false;
                if (mCallback != null) {
                    mCallback.onBubbleHideCompleted();
                }

            }

            @Override
            public void onAnimationStart(Animator animation) {
                mIsAnimatorRunning = true;
                if (mCallback != null) {
                    mCallback.onBubbleStretchOrShrinkStart();
                }
            }
        });
        animatorSet.start();
    }

    /**
     * 启动气泡显示动画
     */
    private void startShowBubbleAnimator(final IconViewInterface target) {
        // These are taken before any animator changes mLayoutParams, so that both the emerge
        // target and mBeforeLocation come from the icon's resting state.
        final int edge = target.getEdge();
        final int sourceX = mLayoutParams.x;
        final int sourceY = mLayoutParams.y;
        final int sourceWidth = mLayoutParams.width;
        final int sourceHeight = mLayoutParams.height;

        // 气泡显示动画结合了位移和Icon球放大，会修改layoutParams的x、y值，显示前的位置在onAnimationStart中记录，供气泡消失时回到原位
        Animator enlargeAnimator = getEmergeAnimator(target,edge, sourceX, sourceY, sourceWidth, sourceHeight);

        // 气泡拉伸动画，开始时将宽高设置为气泡尺寸
        ValueAnimator scaleAnimator = getStretchOrShrinkValueAnimator(target, mBubbleHeight, mBubbleWidth, true);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.addListener(new AnimatorListenerAdapter() {

            // This overrides without an annotation. Recording the position here, and not when the
            // set is built, runs it right before the first frame.
            public void onAnimationStart(Animator animation) {
                mBeforeLocation.x = sourceX;
                mBeforeLocation.y = sourceY;
                mIsAnimatorRunning = true;
                if (mCallback != null) {
                    mCallback.onBubbleShowStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mIsAnimatorRunning = false;
                if (mCallback != null)
                    mCallback.onBubbleShowCompleted();
            }
        });
        // The square must be reached before the width stretch starts, because the stretch start
        // listener sets the window to full bubble size.
        animatorSet.playSequentially(enlargeAnimator, scaleAnimator);
        animatorSet.start();
    }

    @Override
    public void clearAnimator(IconViewInterface iconViewInterface) {
        // Starts the hide animation without cancelling any running animator and without checking
        // mIsAnimatorRunning.
        startHideBubbleAnimator(iconViewInterface);
    }

    @Override
    public boolean isAnimatorRunning() {
        return mIsAnimatorRunning;
    }

    @Override
    public void reset(IconViewInterface iconViewInterface) {
        // Sets the ball and its parent back to their original sizes by changing their existing
        // LayoutParams objects. mLayoutParams and the window are left untouched.
        ViewParent viewParent = iconViewInterface.getIconBall().getParent();
        if (viewParent instanceof ViewGroup){
          ViewGroup.LayoutParams layoutParams = ((ViewGroup)viewParent).getLayoutParams();
          layoutParams.width = mBubbleSourceSize;
          layoutParams.height = mBubbleSourceSize;
        }

        ViewGroup.LayoutParams ballLayoutParams = iconViewInterface.getIconBall().getLayoutParams();
        ballLayoutParams.width = mBubbleBallSourceSize;
        ballLayoutParams.height = mBubbleBallSourceSize;
    }

    @Override
    public void setOnShowHideBubbleCallback(OnShowHideBubbleCallback onShowHideBubbleCallback) {
        // A second call replaces the first callback, and null turns the notifications off.
        this.mCallback = onShowHideBubbleCallback;
    }


    @Override
    public void showBubbleAndMsg(IconViewInterface iconViewInterface, String obj) {

        // Requests that come during an animation are dropped, not queued. The same happens when
        // the icon view is missing, hidden or detached; then the message is not set and no
        // callback fires.
        if (mIsAnimatorRunning || iconViewInterface == null) {
            return;
        }

        // 如果悬浮窗消失了，不处理消息
        if (iconViewInterface.getIconView() == null || iconViewInterface.getIconView().getVisibility() != View.VISIBLE
            || iconViewInterface.getIconView().getParent() == null) {
            return;
        }

        // 设置消息
        if (iconViewInterface instanceof IconViewBubbleWrapper) {
            ((IconViewBubbleWrapper) iconViewInterface).setIconViewMsg(obj);
        }

        // 启动显示气泡动画
        startShowBubbleAnimator(iconViewInterface);
    }
}
