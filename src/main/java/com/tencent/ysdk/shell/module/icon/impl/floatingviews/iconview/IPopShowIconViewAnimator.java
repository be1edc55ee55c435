package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview;

/**
 * Slides a tucked icon fully back on screen ("弹回屏幕内"), then lets it tuck again.
 */
public interface IPopShowIconViewAnimator {

    /**
     * @throws IllegalArgumentException when the icon is not attached to the window manager
     */
    void popShow(int edge, IconViewInterface iconView);

    void cancel();
}
