/*
 * Lazily builds one instance that holds a main-thread Handler, a background HandlerThread with its
 * own Handler, and a cached pool of daemon worker threads. Immediate work goes straight to the
 * pool. Delayed work waits on the background looper and is then handed to the pool, and UI work
 * goes to the main looper. Every pool task is wrapped, so a throw is logged instead of reaching
 * the worker thread.
 */
package com.tencent.ysdk.shell.libware.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.tencent.ysdk.shell.libware.file.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * SDK 线程管理: looper 0 为主线程(UI), looper 1 为后台 HandlerThread;
 * start 把任务交给工作线程池执行
 */
public class YSDKThreadManager {
    public static final int LOOPER_UI = 0;
    public static final int LOOPER_BACKGROUND = 1;

    private static volatile YSDKThreadManager sInstance;

    private final Handler mUiHandler;
    private final HandlerThread mBgThread;
    private final Handler mBgHandler;
    private final ExecutorService mWorkers;

    private YSDKThreadManager() {
        mUiHandler = new Handler(Looper.getMainLooper());
        mBgThread = new HandlerThread("YSDK_BG");
        // The thread must be started before getLooper is called, which otherwise returns null and
        // leaves no looper for the Handler below.
        mBgThread.start();
        mBgHandler = new Handler(mBgThread.getLooper());
        final AtomicInteger count = new AtomicInteger();
        // Cached pool: threads are made on demand with no upper bound and reused when idle. The
        // counter names them YSDK_Worker_1, YSDK_Worker_2 and so on.
        mWorkers = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "YSDK_Worker_" + count.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        });
    }

    public static YSDKThreadManager getInstance() {
        if (sInstance == null) {
            synchronized (YSDKThreadManager.class) {
                if (sInstance == null) {
                    sInstance = new YSDKThreadManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 0 主线程 looper, 1 后台 looper, 其他值返回 null
     */
    public Looper getLooper(int type) {
        if (type == LOOPER_UI) {
            return Looper.getMainLooper();
        } else if (type == LOOPER_BACKGROUND) {
            return mBgThread.getLooper();
        }
        Logger.w("YSDK_Thread", "unknown looper type " + type);
        return null;
    }

    /**
     * 在工作线程执行
     */
    public void start(Runnable task) {
        if (task == null) {
            return;
        }
        mWorkers.execute(wrap(task));
    }

    /**
     * 延迟 delayMs 毫秒后在工作线程执行
     */
    public void start(final Runnable task, int delayMs) {
        if (task == null) {
            return;
        }
        // The background looper only measures the delay; the task still runs on a worker, so a
        // slow task never holds up other delayed posts. Negative delays are clamped to 0.
        mBgHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                start(task);
            }
        }, Math.max(0, delayMs));
    }

    /**
     * 在主线程执行; 已在主线程时直接执行
     */
    public void runOnUIThread(Runnable task) {
        if (task == null) {
            return;
        }
        // On the main thread the task runs inline and finishes before this call returns. From any
        // other thread it is queued. Unlike start, exceptions here are not caught.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mUiHandler.post(task);
        }
    }

    public void postDelayOnUIThread(Runnable task, int delayMs) {
        if (task == null) {
            return;
        }
        // Always posts, even from the main thread, so the task runs after the current message at
        // the earliest.
        mUiHandler.postDelayed(task, Math.max(0, delayMs));
    }

    private static Runnable wrap(final Runnable task) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (Throwable t) {
                    Logger.e("YSDK_Thread", "task failed", t);
                }
            }
        };
    }
}
