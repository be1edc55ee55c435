/*
 * Draggable floating Debug button. showDebugIconView must run before touches can move it, since it
 * fetches the window manager and builds the layout params that onTouchEvent edits; until then
 * touches get the plain TextView handling. A drag changes mParams.x and y and pushes them with
 * updateViewLayout. A touch that never passes the touch slop counts as a tap and opens the config
 * view through performClick.
 */
package com.tencent.ysdk.shell.module.debug.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.TextView;

import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.debug.DebugViewManager;

/**
 * 调试悬浮球: a small round "Debug" button in its own window on DebugViewManager's window
 * manager. Drag moves it; a tap opens the debug config panel.
 */
public class DebugIconView extends TextView {

    private static final String TAG = "DebugIconView";
    /**
     * Side of the square window in dp, scaled by display density in showDebugIconView; e.g. 48 dp
     * at density 3 gives 144 px.
     */
    private static final int SIZE_DP = 48;

    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mParams;
    /**
     * Distance in px a finger must move before a press becomes a drag.
     */
    private final int mTouchSlop;
    private float mDownRawX;
    private float mDownRawY;
    private int mDownX;
    private int mDownY;
    private boolean mDragging;

    public DebugIconView(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setText("Debug");
        setTextSize(10);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(0xCC3366FF);
        setBackground(background);
    }

    public void showDebugIconView() {
        try {
            mWindowManager = DebugViewManager.getInstance().getWindowManager();
            // Params are built once and kept, so a later show puts the button back where it was
            // last dragged to.
            if (mParams == null) {
                int size = (int) (SIZE_DP * getResources().getDisplayMetrics().density);
                // Window type 1000 (a panel on the activity's window), as the config panel uses.
                mParams = new WindowManager.LayoutParams(1000);
                mParams.width = size;
                mParams.height = size;
                mParams.gravity = Gravity.TOP | Gravity.START;
                mParams.x = 0;
                // Starts two button sizes below the top-left corner; e.g. y = 288 px when size is
                // 144.
                mParams.y = size * 2;
                mParams.format = PixelFormat.TRANSLUCENT;
                // Not focusable, so keys and input focus stay with the window underneath.
                mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            }
            // When the view is already attached, only the params are re-applied, because adding
            // the same view twice makes the window manager throw.
            if (getParent() == null) {
                mWindowManager.addView(this, mParams);
            } else {
                mWindowManager.updateViewLayout(this, mParams);
            }
        } catch (Exception e) {
            Logger.e(TAG, "showDebugIconView failed: " + e);
        }
    }

    public void closeDebugIconView() {
        // Does nothing before the first show or when the button is already removed.
        if (mWindowManager != null && getParent() != null) {
            mWindowManager.removeView(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before the first show there are no params to move, so default TextView handling applies.
        if (mParams == null || mWindowManager == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw coordinates are screen-based, so they stay steady while the window itself
                // moves under the finger.
                mDownRawX = event.getRawX();
                mDownRawY = event.getRawY();
                mDownX = mParams.x;
                mDownY = mParams.y;
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - mDownRawX;
                float dy = event.getRawY() - mDownRawY;
                // Once dragging starts it stays on for the rest of the gesture, even if the finger
                // returns near the start. E.g. with a slop of 24, a 30 px move starts the drag and
                // the window moves the full 30 px, not 6.
                if (mDragging || Math.abs(dx) > mTouchSlop || Math.abs(dy) > mTouchSlop) {
                    mDragging = true;
                    // Offset is taken from the position at press time, not from the last event, so
                    // int truncation does not pile up over many moves.
                    mParams.x = mDownX + (int) dx;
                    mParams.y = mDownY + (int) dy;
                    mWindowManager.updateViewLayout(this, mParams);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A press that stayed within the slop is a tap.
                if (!mDragging) {
                    performClick();
                }
                return true;
            default:
                // Other actions such as cancel are consumed and do nothing, so a cancelled gesture
                // neither drags further nor clicks.
                return true;
        }
    }

    @Override
    public boolean performClick() {
        // Calls the base first so click listeners and accessibility click handling still run.
        super.performClick();
        DebugViewManager.getInstance().showDebugConfigView();
        return true;
    }
}
