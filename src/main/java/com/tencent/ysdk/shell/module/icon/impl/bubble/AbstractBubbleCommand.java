/*
 * Runs a bubble command through a fixed order of steps: execute first asks interceptBubble and
 * calls executeInner only when it returns false. Any exception from either step is logged instead
 * of thrown. By default nothing is intercepted.
 */
package com.tencent.ysdk.shell.module.icon.impl.bubble;

import com.tencent.ysdk.module.icon.IBubbleCommand;
import com.tencent.ysdk.shell.libware.file.Logger;

abstract class AbstractBubbleCommand implements IBubbleCommand {

    private static final String TAG = "AbstractBubbleCommand";

    @Override
    public void execute() {
        try {
            if (!interceptBubble()) {
                executeInner();
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    protected abstract void executeInner();

    protected boolean interceptBubble() {
        return false;
    }
}
