/*
 * Runs each named BaseTask again and again through a Handler on a background looper. addTask wraps
 * the task in a runner. The runner checks that the task is still current, runs it, then posts
 * itself again with a freshly read interval. removeTask cancels the pending post, and runEarly
 * moves it to a new delay. mTasks and mRunners change together under the object lock. mExecuting
 * marks the runner whose task is running, so a runEarly call made during that run stops the normal
 * reschedule.
 */
package com.tencent.ysdk.shell.framework.timertask;

import android.os.Handler;

import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 按名字管理周期任务. 任务在后台 looper (YSDKThreadManager looper 1) 上执行:
 * 加入后 getMyInterval() 秒第一次执行, 之后每次执行完按新的 getMyInterval() 再排下一次.
 * 同名任务再次加入时替换旧任务. 间隔小于 1 秒按 1 秒处理.
 */
public class TaskManager {
    private static final String TAG = "YSDK_TaskManager";
    private static volatile TaskManager sInstance;

    private final Handler mHandler;
    private final Map<String, Runnable> mRunners = new HashMap<String, Runnable>();
    private final Map<String, BaseTask> mTasks = new HashMap<String, BaseTask>();
    /**
     * Non-null only while a runner's task body runs; runEarly clears it to show it already posted
     * the next run.
     */
    private Runnable mExecuting;

    private TaskManager() {
        mHandler = new Handler(YSDKThreadManager.getInstance().getLooper(1));
    }

    public static TaskManager getInstance() {
        if (sInstance == null) {
            synchronized (TaskManager.class) {
                if (sInstance == null) {
                    sInstance = new TaskManager();
                }
            }
        }
        return sInstance;
    }

    public synchronized void addTask(final BaseTask task) {
        if (task == null || task.getName() == null) {
            return;
        }
        // Cancels any pending post of a task with the same name, so the old runner cannot fire.
        removeTask(task.getName());
        Runnable runner = new Runnable() {
            @Override
            public void run() {
                synchronized (TaskManager.this) {
                    // A removed or replaced task's runner may already be dequeued; this check
                    // makes it do nothing.
                    if (mTasks.get(task.getName()) != task) {
                        return;
                    }
                    mExecuting = this;
                }
                try {
                    task.run();
                } catch (Throwable t) {
                    Logger.e(TAG, "task " + task.getName() + " failed", t);
                }
                synchronized (TaskManager.this) {
                    // If runEarly ran during task.run, it cleared mExecuting and posted the
                    // runner, so posting here would queue it twice.
                    boolean postedEarly = mExecuting != this;
                    mExecuting = null;
                    // Also skipped when the task was removed or replaced while it ran.
                    if (!postedEarly && mRunners.get(task.getName()) == this) {
                        schedule(this, task.getMyInterval());
                    }
                }
            }
        };
        mTasks.put(task.getName(), task);
        mRunners.put(task.getName(), runner);
        Logger.d(TAG, "addTask " + task.getName());
        schedule(runner, task.getMyInterval());
    }

    public synchronized void removeTask(String name) {
        Runnable runner = mRunners.remove(name);
        mTasks.remove(name);
        if (runner != null) {
            mHandler.removeCallbacks(runner);
            Logger.d(TAG, "removeTask " + name);
        }
    }

    public synchronized BaseTask getTaskByName(String name) {
        return mTasks.get(name);
    }

    /**
     * 把该任务的下一次执行改到 delaySeconds 秒后 (0 表示立即)
     */
    synchronized void runEarly(BaseTask task, int delaySeconds) {
        Runnable runner = mRunners.get(task.getName());
        if (runner == null || mTasks.get(task.getName()) != task) {
            return;
        }
        if (mExecuting == runner) {
            mExecuting = null;
        }
        mHandler.removeCallbacks(runner);
        // Unlike schedule there is no 1-second floor, so a delay of 0 runs the task at once.
        mHandler.postDelayed(runner, Math.max(0, delaySeconds) * 1000L);
    }

    private void schedule(Runnable runner, int intervalSeconds) {
        // Intervals below 1 become 1 second, e.g. 0 gives 1000ms and 30 gives 30000ms.
        mHandler.postDelayed(runner, Math.max(1, intervalSeconds) * 1000L);
    }
}
