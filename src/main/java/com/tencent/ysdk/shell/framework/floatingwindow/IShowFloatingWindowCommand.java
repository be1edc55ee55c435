package com.tencent.ysdk.shell.framework.floatingwindow;

/**
 * A request to show a floating window over the game. FloatingWindowManager keeps it until an
 * activity that may show floating windows is resumed, then calls execute on the UI thread.
 */
public interface IShowFloatingWindowCommand {

    /**
     * Shows the window; always called on the UI thread.
     */
    void execute();

    /**
     * The kind of window: 1 the icon (悬浮球), 3 the login ad (登录广告). A newer
     * pending command replaces an older pending one of the same type.
     */
    int getFloatingWindowType();
}
