/*
 * Shows a Dialog only when the Activity behind its context is still alive, and reports through its
 * boolean result whether the dialog was actually shown. It logs why a dialog was skipped or why
 * showing it failed.
 */
package com.tencent.ysdk.shell.libware.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;

import com.tencent.ysdk.shell.libware.file.Logger;

/**
 * 安全显示对话框: 所属 Activity 已结束时不显示
 */
public class DialogUtils {
    private DialogUtils() {
    }

    public static boolean showSelf(Dialog dialog) {
        if (dialog == null) {
            return false;
        }
        Context ctx = dialog.getContext();
        // A dialog's context is often a wrapper around the Activity, so wrappers are peeled off
        // until an Activity appears or the chain ends.
        while (ctx instanceof ContextWrapper && !(ctx instanceof Activity)) {
            ctx = ((ContextWrapper) ctx).getBaseContext();
        }
        // When no Activity is found, for example an application context, no liveness check is made
        // and showing is still attempted.
        if (ctx instanceof Activity && (((Activity) ctx).isFinishing() || ((Activity) ctx).isDestroyed())) {
            Logger.w("YSDK_Dialog", "activity is finishing, dialog not shown");
            return false;
        }
        // show() can still throw, for example when the window token is no longer valid; that is
        // logged and reported as false.
        try {
            dialog.show();
            return true;
        } catch (Exception e) {
            Logger.e("YSDK_Dialog", "show dialog failed", e);
            return false;
        }
    }
}
