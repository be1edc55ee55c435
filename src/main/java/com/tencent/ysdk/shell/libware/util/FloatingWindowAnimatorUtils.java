/*
 * Builds the alpha fade animator used for the floating window.
 */
package com.tencent.ysdk.shell.libware.util;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * 悬浮窗动画
 */
public class FloatingWindowAnimatorUtils {
    private FloatingWindowAnimatorUtils() {
    }

    /**
     * view 的透明度从 from 变到 to; 时长由调用方设置
     */
    public static Animator getAlphaAnimator(View view, float from, float to) {
        // The animator is returned without being started or given a duration; "alpha" makes
        // ObjectAnimator drive the view's setAlpha.
        return ObjectAnimator.ofFloat(view, "alpha", from, to);
    }
}
