/*
 * The game passes each DelayReport here, and SDK readiness decides when it runs.
 */
package com.tencent.ysdk.module.stat;

/**
 * 延迟上报接口（YSDKApi.getDelayReportApiInstance()）：SDK 初始化完成前加入的上报
 * 在初始化完成后执行，之后加入的立即执行。
 */
public interface IDelayReportApi {
    void addDelayReport(DelayReport report);
}
