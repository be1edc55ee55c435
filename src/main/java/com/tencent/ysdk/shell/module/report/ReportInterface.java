package com.tencent.ysdk.shell.module.report;

/**
 * CGI 耗时上报接口，由 "report" 模块（HaboReportModule）实现。
 */
public interface ReportInterface {
    /**
     * @param command    CGI 命令名
     * @param startTime  请求开始时间（System.currentTimeMillis() 毫秒）
     * @param reqSize    请求字节数
     * @param rspSize    响应字节数
     * @param resultCode 结果码
     */
    void reportCgiRealTime(String command, long startTime, long reqSize, long rspSize, int resultCode);
}
