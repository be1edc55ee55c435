/*
 * Turns raw touch events on a floating icon into down, move, up, click and cancel callbacks, and
 * works out where the icon should sit. handleTouchEvent records the screen position and then
 * dispatches by action. An accepted down opens a short click window and a one-second throttle, and
 * delayed main-looper messages close both. A move past 12 pixels drags the icon from the current
 * layout params, and an up either reports one click or settles the final position. Positions pass
 * through registered interceptors when notch support is on, then through edge clamping, before
 * they reach the callback.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.ui.ViewUtils;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.notch.IconViewInterceptor;
import com.tencent.ysdk.shell.module.icon.util.IconViewUtils;

import java.util.ArrayList;
import java.util.List;

public class IconViewCommonTouchStrategy implements IconViewTouchStrategy {

    private static final String TAG = "IconViewCommonTouchStrategy";

    /**
     * Raw screen point of the last reference (a down or the previous move); each offset is
     * measured from it, so the icon moves by per-event deltas.
     */
    private float xInView;
    private float yInView;
    private float xInScreen;
    private float yInScreen;
    private float xDownInScreen;
    private float yDownInScreen;

    /**
     * True from an accepted down until the tap timeout fires, a drag starts or the next accepted
     * down; while it is set, an up counts as a click.
     */
    private boolean mIsClick;
    private boolean mIsClickConsumed;
    /**
     * Set for one second after each accepted down; downs in that time start no new gesture.
     */
    private boolean mIsThrottle;

    private Context mContext;
    private IconViewTouchCallback mCallback;
    private WindowManager.LayoutParams layoutParams;

    private List<IconViewInterceptor> mInterceptor = new ArrayList<>();
    private Point mLocation = new Point();
    private Rect mScreenRect = new Rect();

    /**
     * Static, so setAppNotchSupport on any instance affects every instance.
     */
    private static boolean sIsAppNotchSupport;

    public IconViewCommonTouchStrategy(Context context, IconViewTouchCallback callback) {
        mContext = context;
        mCallback = callback;
    }

    @Override
    public void setAppNotchSupport(boolean isAppNotchSupport) {
        sIsAppNotchSupport = isAppNotchSupport;
    }

    @Override
    public void setLayoutParams(WindowManager.LayoutParams params) {
        layoutParams = params;
    }

    private static final int MIN_MOVE_DISTANCE = 12;

    private static final int BASE_WHAT = 21;
    /**
     * 21 << 10 = 21504 and 42 << 10 = 43008 are distinct message codes, so each delay can be
     * removed on its own.
     */
    private static final int CLICK_CALLBACK = BASE_WHAT << 10;
    private static final int THROTTLE_CALLBACK = 42 << 10;
    private static final long THROTTLE_TIME_OUT = 1000;

    private static final long CLICK_TIME_OUT = ViewConfiguration.getTapTimeout();

    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CLICK_CALLBACK:
                    mIsClick = false;
                    return;
                case THROTTLE_CALLBACK:
                    mIsThrottle = false;
                    return;
                default:
                    return;
            }
        }
    };

    /**
     * Interceptors are asked in insertion order, and the first one returning true wins and
     * supplies mScreenRect; with notch support off or no match, the point and mScreenRect stay
     * unchanged.
     */
    private void correctLocation(View iconView, Point suggestedLocation, boolean withInCurrentApp) {
        if (!sIsAppNotchSupport) {
            Logger.d(TAG, "app not support notch");
            return;
        }
        for (IconViewInterceptor interceptor : mInterceptor) {
            if (interceptor.correctLocation(iconView, suggestedLocation, withInCurrentApp)) {
                mScreenRect = interceptor.getScreenRect();
                break;
            }
        }
    }

    /**
     * Edge code 1 keeps y within 0 to screenHeight minus the measured height, code 3 keeps x
     * within 0 to screenWidth minus the measured width, and any other code keeps x at least 0 and
     * y in that vertical range. Example: height 1920, icon 120, y 1850 under code 1 becomes 1800.
     */
    private void correctLocationIfCorners(int iconViewEdge, View iconView, Point suggestedLocation) {
        int screenWidth = ViewUtils.getScreenWidth(mContext);
        int screenHeight = ViewUtils.getScreenHeight(mContext);
        // edge values as returned by IconViewUtils.getIconViewEdgeByLocation
        switch (iconViewEdge) {
            case 1:
                if (suggestedLocation.y < 0) {
                    suggestedLocation.y = 0;
                } else if (suggestedLocation.y > screenHeight - iconView.getMeasuredHeight()) {
                    suggestedLocation.y = screenHeight - iconView.getMeasuredHeight();
                }
                break;
            case 3:
                if (suggestedLocation.x > screenWidth - iconView.getMeasuredWidth()) {
                    suggestedLocation.x = screenWidth - iconView.getMeasuredWidth();
                    break;
                } else if (suggestedLocation.x >= 0) {
                    break;
                }
                suggestedLocation.x = 0;
                break;
            case 2:
            default:
                if (suggestedLocation.x < 0) {
                    suggestedLocation.x = 0;
                }
                if (suggestedLocation.y < 0) {
                    suggestedLocation.y = 0;
                }
                if (suggestedLocation.y < 0) {
                    suggestedLocation.y = 0;
                } else if (suggestedLocation.y > screenHeight - iconView.getMeasuredHeight()) {
                    suggestedLocation.y = screenHeight - iconView.getMeasuredHeight();
                }
                if (suggestedLocation.x >= 0) {
                    return;
                }
                suggestedLocation.x = 0;
                break;
        }
    }

    @Override
    public void correctLocation(View iconView, Point suggestedLocation) {
        correctLocation(iconView, suggestedLocation, false);
    }

    @Override
    public void forceCorrectLocation(View iconView, Point suggestedLocation) {
        correctLocation(iconView, suggestedLocation, true);
    }

    @Override
    public Rect getScreenRect() {
        return mScreenRect;
    }

    @Override
    public void addInterceptor(IconViewInterceptor interceptor) {
        mInterceptor.add(interceptor);
    }

    @Override
    public void handleTouchEvent(View view, MotionEvent event) {
        // getAction is unmasked, so pointer actions of extra fingers fall to default and are
        // ignored.
        int action = event.getAction();
        xInScreen = event.getRawX();
        yInScreen = event.getRawY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A throttled down only resets the reference points, so later moves measure from
                // here, but it sends no onTouchDown and opens no click window.
                if (mIsThrottle) {
                    Logger.d(TAG, "isThrottle");
                    xInView = event.getRawX();
                    yInView = event.getRawY();
                    xDownInScreen = event.getRawX();
                    yDownInScreen = event.getRawY();
                    return;
                }
                handleActionDown(event);
                return;
            case MotionEvent.ACTION_MOVE:
                // Moves within 12 pixels of the down on both axes are dropped, so jitter during a
                // tap neither drags nor cancels the click.
                if (!needUpdateViewPosition()) {
                    return;
                }
                handleActionMove(view, event);
                return;
            case MotionEvent.ACTION_UP:
                boolean handleActionClick = handleActionClick(view);
                if (handleActionClick) {
                    return;
                }
                handleActionUp(view);
                return;
            case MotionEvent.ACTION_CANCEL:
                if (mCallback == null) {
                    return;
                }
                mCallback.onCancel();
                return;
            default:
        }
    }

    private void handleActionUp(View view) {
        if (mCallback == null) {
            return;
        }
        // Needs setLayoutParams first; the motion since the last move is added to the icon's
        // current window position.
        int xOffset = (int) (xInScreen - xInView);
        int yOffset = (int) (yInScreen - yInView);
        mLocation.x = layoutParams.x + xOffset;
        mLocation.y = layoutParams.y + yOffset;
        correctLocation(view, mLocation);
        // Found after interceptor correction, with a matching interceptor's screen rect.
        int iconViewEdgeByLocation =
            IconViewUtils.getIconViewEdgeByLocation(view, mLocation.x, mLocation.y,
                getScreenRect());
        Logger.d(TAG, "edge : " + iconViewEdgeByLocation);
        correctLocationIfCorners(iconViewEdgeByLocation, view, mLocation);
        mCallback.onTouchUp(mLocation.x, mLocation.y, iconViewEdgeByLocation);
    }

    private void handleActionMove(final View view, MotionEvent event) {
        // A drag inside the click window ends the window and also lifts the throttle, so the next
        // down is accepted at once.
        if (mIsClick) {
            mIsClick = false;
            mIsThrottle = false;
            mHandler.removeMessages(CLICK_CALLBACK);
            mHandler.removeMessages(THROTTLE_CALLBACK);
        }
        if (mCallback == null) {
            return;
        }
        int xOffset = (int) (xInScreen - xInView);
        int yOffset = (int) (yInScreen - yInView);
        mLocation.x = layoutParams.x + xOffset;
        mLocation.y = layoutParams.y + yOffset;
        xInView = event.getRawX();
        yInView = event.getRawY();
        correctLocation(view, mLocation);
        mCallback.onTouchMove(mLocation.x, mLocation.y);
    }

    private boolean handleActionClick(final View view) {
        if (!mIsClick) {
            return false;
        }
        if (mIsClickConsumed) {
            return true;
        }
        mIsClickConsumed = true;
        // Removing the timeout leaves mIsClick true, so later ups, such as one after a throttled
        // down, return true with no second onClick until a drag or a fresh down resets the flags.
        mHandler.removeMessages(CLICK_CALLBACK);
        if (mCallback != null) {
            mCallback.onClick(view);
        }
        return true;
    }

    private void handleActionDown(MotionEvent event) {
        mIsClick = true;
        mIsClickConsumed = false;
        mIsThrottle = true;
        mHandler.sendEmptyMessageDelayed(CLICK_CALLBACK, CLICK_TIME_OUT);
        mHandler.sendEmptyMessageDelayed(THROTTLE_CALLBACK, THROTTLE_TIME_OUT);
        if (mCallback != null) {
            mCallback.onTouchDown();
        }
        xInView = event.getRawX();
        yInView = event.getRawY();
        xDownInScreen = event.getRawX();
        yDownInScreen = event.getRawY();
    }

    private boolean needUpdateViewPosition() {
        // Example: a down at (100, 100) and a current point at (110, 113) differ by 13 in y, which
        // is more than 12, so the icon moves.
        boolean isMove =
            Math.abs(xInScreen - xDownInScreen) > MIN_MOVE_DISTANCE || Math.abs(
                yInScreen - yDownInScreen) > MIN_MOVE_DISTANCE;
        return isMove;
    }

}
