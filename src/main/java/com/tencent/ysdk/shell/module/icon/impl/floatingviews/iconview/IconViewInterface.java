package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview;

import android.graphics.Bitmap;
import android.view.View;

/**
 * The floating icon as IconManager, the animators and the notch interceptors see it. Edges:
 * 0 left, 1 right, 2 top, 3 bottom.
 */
public interface IconViewInterface {

    /** The view added to the window manager. */
    View getIconView();

    /** The ball image inside the icon. */
    View getIconBall();

    IconViewTouchStrategy getIconViewTouchStrategy();

    /** 0 normal size; any other value means the icon is stretched (bubble shown). */
    int getCurrentIconViewMode();

    /** Icon width in px at normal size. */
    int getLayoutViewWidth();

    /** Icon height in px at normal size. */
    int getLayoutViewHeight();

    int getEdge();

    void setEdge(int edge);

    /** Slides the icon to its edge and tucks it half off-screen, after 300 ms when delay. */
    void moveToEdge(boolean delay, IconViewInterface currentView);

    /** Brings a tucked icon fully back on screen for a moment. */
    void popShow();

    /** Pop-show after the icon was (re)added. */
    void enter();

    /** Fades the icon out. */
    void fade();

    void clearViewAnimation();

    void clearIconLayoutAnimation();

    void onTouchMove();

    void onTouchUp();

    void startShadowIcon();

    void onDestroy();

    void updateIconImage(Bitmap bitmap);

    /** Shows or hides the red dot on the side away from the edge. */
    void updateViewContent(boolean redPoint);

    void setHideIconViewAnimator(IHideIconViewAnimator hideIconViewAnimator);

    void setPopShowIconAnimator(IPopShowIconViewAnimator popShowIconViewAnimator);
}
