package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview;

import android.view.View;

/**
 * Tucks the icon half past its edge ("贴边隐藏").
 */
public interface IHideIconViewAnimator {

    boolean isAnimatorRunning();

    /** Slides the icon to edge (0 left, 1 right, 2 top, 3 bottom) and tucks it. */
    void startValueAnimatorByEdge(int edge, IconViewInterface iconView);

    /** Stops a running slide where it is. */
    void cancel();

    /** Called on touch: brings a tucked icon back fully on screen. */
    void clearAnimator(View view);
}
