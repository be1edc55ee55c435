package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview;

/**
 * Answers of the "close the icon?" dialog.
 */
public interface OnIconCloseTipClickCallback {

    /** "Close": hide the icon. */
    void onCloseClick();

    /** "Still use": put the icon back where the drag began. */
    void onNoCloseClick();
}
