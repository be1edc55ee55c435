/*
 * Result of one certification query, passed to QueryCertificationCallback.
 */
package com.tencent.ysdk.module.antiaddiction.model;

/**
 * 实名认证查询结果
 */
public class CertificationRect {
    /**
     * 后台返回的认证状态；-1 表示查询失败
     */
    public int status;
    public String msg;

    public CertificationRect(int status, String msg) {
        this.status = status;
        // A null msg is stored as an empty string, so readers never see null here.
        this.msg = msg == null ? "" : msg;
    }

    @Override
    public String toString() {
        return "CertificationRect{status=" + status + ", msg=" + msg + "}";
    }
}
