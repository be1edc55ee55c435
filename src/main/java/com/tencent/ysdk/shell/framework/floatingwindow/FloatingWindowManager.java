package com.tencent.ysdk.shell.framework.floatingwindow;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.tencent.ysdk.shell.libware.file.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Shows floating windows (icon, login ad...) only over an activity that may show them. Commands
 * added while no such activity is resumed wait in a queue; onResume of a qualifying activity (the
 * lifecycle calls it only for those) runs them, in the order added, on the UI thread. A newer
 * pending command replaces an older pending one of the same window type.
 */
public class FloatingWindowManager {

    private static final String TAG = "FloatingWindowManager";

    private static volatile FloatingWindowManager sInstance;

    private final List<IShowFloatingWindowCommand> mPendingCommands = new ArrayList<IShowFloatingWindowCommand>();
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    private WeakReference<Activity> mResumedActivity;

    private final Runnable mFlushRunnable = new Runnable() {
        @Override
        public void run() {
            flushCommands();
        }
    };

    private FloatingWindowManager() {
    }

    public static FloatingWindowManager getInstance() {
        if (sInstance == null) {
            synchronized (FloatingWindowManager.class) {
                if (sInstance == null) {
                    sInstance = new FloatingWindowManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Queues the command, and runs it at once (posted to the UI thread) when an activity that may
     * show floating windows is resumed.
     */
    public void addCommand(IShowFloatingWindowCommand command) {
        if (command == null) {
            return;
        }
        boolean canShow;
        synchronized (this) {
            Iterator<IShowFloatingWindowCommand> it = mPendingCommands.iterator();
            while (it.hasNext()) {
                if (it.next().getFloatingWindowType() == command.getFloatingWindowType()) {
                    it.remove();
                }
            }
            mPendingCommands.add(command);
            canShow = getShowableActivity() != null;
        }
        Logger.d(TAG, "addCommand type " + command.getFloatingWindowType() + (canShow ? ", run" : ", wait for activity"));
        if (canShow) {
            scheduleFlush();
        }
    }

    /**
     * Called when an activity that may show floating windows is resumed.
     */
    public void onResume(Activity activity) {
        if (activity == null) {
            return;
        }
        synchronized (this) {
            mResumedActivity = new WeakReference<Activity>(activity);
        }
        scheduleFlush();
    }

    /**
     * Commands added after the pause wait for the next resume.
     */
    public void onPause(Activity activity) {
        forget(activity);
    }

    public void onDestroy(Activity activity) {
        forget(activity);
    }

    private synchronized void forget(Activity activity) {
        if (mResumedActivity != null && mResumedActivity.get() == activity) {
            mResumedActivity = null;
        }
    }

    private synchronized Activity getShowableActivity() {
        Activity activity = mResumedActivity == null ? null : mResumedActivity.get();
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed()) {
            return null;
        }
        return activity;
    }

    /**
     * Posted even from the UI thread, so a command runs after the activity's resume has finished
     * and its window can take panels.
     */
    private void scheduleFlush() {
        mUiHandler.removeCallbacks(mFlushRunnable);
        mUiHandler.post(mFlushRunnable);
    }

    private void flushCommands() {
        while (true) {
            IShowFloatingWindowCommand command;
            synchronized (this) {
                if (mPendingCommands.isEmpty() || getShowableActivity() == null) {
                    return;
                }
                command = mPendingCommands.remove(0);
            }
            try {
                Logger.d(TAG, "execute type " + command.getFloatingWindowType());
                command.execute();
            } catch (Throwable e) {
                Logger.e(TAG, "execute type " + command.getFloatingWindowType() + " failed: " + e);
            }
        }
    }
}
