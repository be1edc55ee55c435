/*
 * Drives the icon through a bubble cycle using the animator's callbacks. showBubble picks the text
 * and starts the show, and onBubbleShowStart sets MODE_BUBBLE and a dark rounded background. The
 * stretch callbacks size the message view, and onBubbleShowCompleted schedules hideBubble, which
 * plays the shrink. onBubbleHideCompleted, or a touch that ends while nothing animates, calls
 * endBubble; it restores sizes, window params and mode, then tucks the icon.
 * setShowIconBubbleAnimator must be called first, or showBubble does nothing.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.bubble;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IShowIconBubbleAnimator;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconView;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconViewInterface;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconViewTouchStrategy;

/**
 * 带消息气泡的悬浮球：the icon plus a text area. showBubble lets the bubble animator stretch the
 * icon into a bubble with the message; the bubble shrinks back after BUBBLE_SHOW_TIME, or ends at
 * once when the icon is touched. While the bubble shows, getCurrentIconViewMode is MODE_BUBBLE
 * and re-tucking the icon waits until the bubble is gone.
 */
public class IconViewBubbleWrapper extends IconView implements IShowIconBubbleAnimator.OnShowHideBubbleCallback {

    private static final String TAG = "IconViewBubbleWrapper";

    public static final int MODE_NORMAL = 0;
    public static final int MODE_BUBBLE = 1;

    /**
     * Milliseconds from the end of the show sequence until hideBubble runs; a touch-down during
     * the bubble removes this pending hide.
     */
    private static final long BUBBLE_SHOW_TIME = 3000L;

    private final TextView mMsgView;
    private IShowIconBubbleAnimator mBubbleAnimator;
    /**
     * Only onBubbleShowStart sets MODE_BUBBLE and only endBubble sets it back; moveToEdge,
     * showBubble and touch handling read it.
     */
    private int mMode = MODE_NORMAL;

    /**
     * Kept as one field so removeCallbacks finds the same instance in endBubble, onDestroy and on
     * touch-down.
     */
    private final Runnable mHideBubbleRunnable = new Runnable() {
        @Override
        public void run() {
            hideBubble();
        }
    };

    public IconViewBubbleWrapper(Context context, IconViewTouchStrategy touchStrategy) {
        super(context, touchStrategy);
        setGravity(Gravity.CENTER_VERTICAL);
        mMsgView = new TextView(context);
        mMsgView.setTextColor(Color.WHITE);
        mMsgView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mMsgView.setSingleLine(true);
        mMsgView.setEllipsize(TextUtils.TruncateAt.END);
        mMsgView.setGravity(Gravity.CENTER_VERTICAL);
        mMsgView.setVisibility(View.GONE);
        // Starts at zero width; onBubbleStretchingOrShrinking widens it along with the bubble.
        addView(mMsgView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setShowIconBubbleAnimator(IShowIconBubbleAnimator animator) {
        mBubbleAnimator = animator;
        if (animator != null) {
            // Registers this view for the animator's progress callbacks, which drive every mode
            // change.
            animator.setOnShowHideBubbleCallback(this);
        }
    }

    public void setIconViewMsg(String msg) {
        mMsgView.setText(msg);
    }

    /**
     * Shows the message's after-close text (or its text) in a bubble on the icon. Ignored while a
     * bubble shows, or when the icon is not on screen.
     */
    public void showBubble(MsgItem item) {
        if (item == null || mBubbleAnimator == null) {
            return;
        }
        // Also refuses while a hide is playing, since the mode is still MODE_BUBBLE until the hide
        // completes.
        if (mMode != MODE_NORMAL || mBubbleAnimator.isAnimatorRunning()) {
            Logger.d(TAG, "bubble already showing");
            return;
        }
        if (getParent() == null || getVisibility() != View.VISIBLE) {
            return;
        }
        // Picks the action's text, else the item's text, else its title; e.g. an item with no
        // action, empty text and the title "Gift" shows "Gift".
        String msg = item.getMsgAction() == null ? null : item.getMsgAction().getText();
        if (TextUtils.isEmpty(msg)) {
            msg = TextUtils.isEmpty(item.getText()) ? item.getTitle() : item.getText();
        }
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        // Clears the icon's own view animation before the bubble animator takes over.
        clearViewAnimation();
        mBubbleAnimator.showBubbleAndMsg(this, msg);
    }

    @Override
    public int getCurrentIconViewMode() {
        return mMode;
    }

    @Override
    public void moveToEdge(boolean isDelay, IconViewInterface currentView) {
        // While the bubble is up, the icon must not slide or tuck; the request is dropped, not
        // queued.
        if (mMode == MODE_BUBBLE) {
            // endBubble tucks the icon once the bubble is gone.
            return;
        }
        super.moveToEdge(isDelay, currentView);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A press on the bubble removes the timed hide so it cannot start during the touch.
        if (mMode == MODE_BUBBLE && ev.getAction() == MotionEvent.ACTION_DOWN) {
            removeCallbacks(mHideBubbleRunnable);
        }
        boolean result = super.dispatchTouchEvent(ev);
        int action = ev.getAction();
        // Ends the bubble only when no animation runs; during a show or hide, the animator's own
        // callbacks carry the cycle on.
        if (mMode == MODE_BUBBLE && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && (mBubbleAnimator == null || !mBubbleAnimator.isAnimatorRunning())) {
            // A touch ends the bubble at once; a click has already opened the menu.
            endBubble();
        }
        return result;
    }

    @Override
    public void onDestroy() {
        // Removes a pending hide so it does not run on a destroyed view.
        removeCallbacks(mHideBubbleRunnable);
        super.onDestroy();
    }

    @Override
    public void onBubbleShowStart() {
        // The mode changes at the start of the show, so moveToEdge and showBubble are blocked from
        // the first frame.
        mMode = MODE_BUBBLE;
        // Forces full opacity, whatever alpha the icon had.
        setAlpha(1f);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        // A corner radius equal to the height gives the bubble fully rounded ends.
        background.setCornerRadius(getLayoutViewHeight());
        setBackgroundDrawable(background);
    }

    @Override
    public void onBubbleShowCompleted() {
        // The timer starts only after the show finished, so the hide never overlaps the show
        // animation.
        postDelayed(mHideBubbleRunnable, BUBBLE_SHOW_TIME);
    }

    @Override
    public void onBubbleStretchOrShrinkStart() {
        // Shown for both the stretch and the shrink.
        mMsgView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBubbleStretchingOrShrinking(int width) {
        View frame = (View) getIconBall().getParent();
        ViewGroup.LayoutParams lp = mMsgView.getLayoutParams();
        // The message takes the bubble width minus the ball frame's width, never negative; e.g. a
        // 200 px bubble with a 48 px frame leaves 152 px, and a 40 px bubble leaves 0.
        lp.width = Math.max(0, width - frame.getLayoutParams().width);
        mMsgView.setLayoutParams(lp);
    }

    @Override
    public void onBubbleStretchOrShrinkEnd() {
        mMsgView.setVisibility(View.GONE);
    }

    @Override
    public void onBubbleHideCompleted() {
        endBubble();
    }

    private void hideBubble() {
        // Runs from the timer; skips when the bubble is already gone, when there is no animator,
        // or when another animation is running.
        if (mMode != MODE_BUBBLE || mBubbleAnimator == null || mBubbleAnimator.isAnimatorRunning()) {
            return;
        }
        // With the icon detached or hidden there is no shrink to play, so the icon is reset at
        // once.
        if (getParent() == null || getVisibility() != View.VISIBLE) {
            endBubble();
            return;
        }
        // Plays the hide sequence; onBubbleHideCompleted then calls endBubble.
        mBubbleAnimator.clearAnimator(this);
    }

    /**
     * Puts the icon back to its normal size and state, then lets it tuck to its edge.
     */
    private void endBubble() {
        // A second call, from a touch or from hide completion, does nothing.
        if (mMode != MODE_BUBBLE) {
            return;
        }
        removeCallbacks(mHideBubbleRunnable);
        // Set before moveToEdge below, which would otherwise return without tucking.
        mMode = MODE_NORMAL;
        mMsgView.setVisibility(View.GONE);
        // Removes the bubble background so the plain icon shows again.
        setBackgroundDrawable(null);

        // IconView gives the ball and its frame the icon's size; the animator changed both.
        View frame = (View) getIconBall().getParent();
        ViewGroup.LayoutParams frameLp = frame.getLayoutParams();
        frameLp.width = getLayoutViewWidth();
        frameLp.height = getLayoutViewHeight();
        frame.setLayoutParams(frameLp);
        ViewGroup.LayoutParams ballLp = getIconBall().getLayoutParams();
        ballLp.width = getLayoutViewWidth();
        ballLp.height = getLayoutViewHeight();
        getIconBall().setLayoutParams(ballLp);

        ViewGroup.LayoutParams lp = getLayoutParams();
        // Window params are resized only when the icon sits in a window; any other parent keeps
        // its params.
        if (lp instanceof WindowManager.LayoutParams) {
            lp.width = getLayoutViewWidth();
            lp.height = getLayoutViewHeight();
            Activity activity = YSDKSystem.getInstance().getActivity();
            try {
                if (getParent() != null && activity != null) {
                    // Pushes the normal size to the window; skipped without an activity or when
                    // detached, and failures are only logged.
                    activity.getWindowManager().updateViewLayout(this, lp);
                }
            } catch (Exception e) {
                Logger.e(TAG, e);
            }
        }
        // Tucks the restored icon to its edge after a delay.
        moveToEdge(true, this);
    }
}
