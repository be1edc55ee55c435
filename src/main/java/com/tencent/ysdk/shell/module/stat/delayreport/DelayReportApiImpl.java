package com.tencent.ysdk.shell.module.stat.delayreport;

import com.tencent.ysdk.module.stat.DelayReport;
import com.tencent.ysdk.module.stat.IDelayReportApi;

/**
 * IDelayReportApi 的实现，交给 DelayReportManager 排队。
 */
public class DelayReportApiImpl implements IDelayReportApi {
    private static volatile DelayReportApiImpl instance;

    private DelayReportApiImpl() {
    }

    public static DelayReportApiImpl getInstance() {
        if (instance == null) {
            synchronized (DelayReportApiImpl.class) {
                if (instance == null) {
                    instance = new DelayReportApiImpl();
                }
            }
        }
        return instance;
    }

    @Override
    public void addDelayReport(DelayReport report) {
        DelayReportManager.getInstance().addDelayReport(report);
    }
}
