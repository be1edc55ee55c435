package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview;

/**
 * Stretches the icon into a message bubble and shrinks it back.
 */
public interface IShowIconBubbleAnimator {

    /** Grows the icon into a bubble showing msg. */
    void showBubbleAndMsg(IconViewInterface iconView, String msg);

    /** Plays the hide sequence back to the plain icon. */
    void clearAnimator(IconViewInterface iconView);

    boolean isAnimatorRunning();

    /** Sets the ball and its frame back to their normal sizes. */
    void reset(IconViewInterface iconView);

    void setOnShowHideBubbleCallback(OnShowHideBubbleCallback callback);

    /**
     * Progress of the show and hide sequences: show = emerge then stretch, hide = shrink then
     * emerge back.
     */
    interface OnShowHideBubbleCallback {

        void onBubbleShowStart();

        void onBubbleShowCompleted();

        void onBubbleStretchOrShrinkStart();

        /** @param width current bubble width in px */
        void onBubbleStretchingOrShrinking(int width);

        void onBubbleStretchOrShrinkEnd();

        void onBubbleHideCompleted();
    }
}
