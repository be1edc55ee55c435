/*
 * Clips an ImageView's drawing to a rounded rectangle: the radius is fixed in pixels at
 * construction, the path is rebuilt on each size change, and onDraw wraps the normal drawing in
 * that clip.
 */
package com.tencent.ysdk.shell.framework.floatingwindow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that clips its content (the player's avatar in the float menu) to a rectangle with
 * rounded corners. The corner radius is 8dp, never more than half the shorter side.
 */
public class RoundCornerImageView extends ImageView {

    private static final float CORNER_RADIUS_DP = 8f;

    private final Path mClipPath = new Path();
    private final RectF mClipRect = new RectF();
    private float mRadius;

    public RoundCornerImageView(Context context) {
        this(context, null);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Converts 8dp to pixels; at density 3.0 this gives 24px.
        mRadius = CORNER_RADIUS_DP * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The cap keeps corners from overlapping: a 40x30 view with a 24px radius gets 15px.
        float radius = Math.min(mRadius, Math.min(w, h) / 2f);
        mClipRect.set(0, 0, w, h);
        mClipPath.reset();
        mClipPath.addRoundRect(mClipRect, radius, radius, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path stays empty until the first size change, and clipping to an empty path would
        // hide everything.
        if (mClipPath.isEmpty()) {
            super.onDraw(canvas);
            return;
        }
        // Save and restore keep the clip from affecting later drawing on the same canvas.
        int save = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
