/*
 * Callback the game implements; it receives one CertificationRect for each real-name certification
 * query.
 */
package com.tencent.ysdk.module.antiaddiction.listener;

import com.tencent.ysdk.module.antiaddiction.model.CertificationRect;

/**
 * 实名认证查询回调
 */
public interface QueryCertificationCallback {
    void onQueryCertification(CertificationRect rect);
}
