package com.tencent.ysdk.shell.framework.floatingwindow;

import com.tencent.ysdk.shell.libware.file.Logger;

/**
 * Base command: keeps the window type given to the constructor, and runs the subclass body inside
 * a try/catch, so a failing window never breaks the queue or the UI thread.
 */
public abstract class AbstractFloatingWindowCommand implements IShowFloatingWindowCommand {

    private static final String TAG = "FloatingWindowManager";

    private final int mFloatingWindowType;

    public AbstractFloatingWindowCommand(int floatingWindowType) {
        mFloatingWindowType = floatingWindowType;
    }

    @Override
    public final void execute() {
        try {
            executeWithTryCatch();
        } catch (Throwable e) {
            Logger.e(TAG, "floating window " + mFloatingWindowType + " failed: " + e);
        }
    }

    @Override
    public int getFloatingWindowType() {
        return mFloatingWindowType;
    }

    /**
     * 真正的显示逻辑，异常会被 execute 捕获
     */
    protected abstract void executeWithTryCatch();
}
