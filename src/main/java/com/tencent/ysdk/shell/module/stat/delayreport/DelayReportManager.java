package com.tencent.ysdk.shell.module.stat.delayreport;

import com.tencent.ysdk.module.stat.DelayReport;
import com.tencent.ysdk.shell.libware.file.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 延迟上报队列。report() 在 SDK 初始化完成时调用：执行已排队的上报，之后加入的立即执行。
 */
public class DelayReportManager {
    private static final String TAG = "YSDK_STAT";
    private static volatile DelayReportManager instance;

    private final List<DelayReport> mQueue = new ArrayList<DelayReport>();
    private boolean mReported = false;

    private DelayReportManager() {
    }

    public static DelayReportManager getInstance() {
        if (instance == null) {
            synchronized (DelayReportManager.class) {
                if (instance == null) {
                    instance = new DelayReportManager();
                }
            }
        }
        return instance;
    }

    public void addDelayReport(DelayReport report) {
        if (report == null) {
            return;
        }
        synchronized (this) {
            if (!mReported) {
                mQueue.add(report);
                return;
            }
        }
        run(report);
    }

    public void report() {
        List<DelayReport> pending;
        synchronized (this) {
            mReported = true;
            pending = new ArrayList<DelayReport>(mQueue);
            mQueue.clear();
        }
        Logger.d(TAG, "delay report: " + pending.size());
        for (DelayReport report : pending) {
            run(report);
        }
    }

    private void run(DelayReport report) {
        try {
            report.report();
        } catch (Exception e) {
            Logger.e(TAG, "delay report failed: " + e);
        }
    }
}
