/*
 * Turns a certification-query reply into fields. parseJson logs the raw JSON in debug, fills ret
 * and the other base fields, and then reads the two certification fields; toString prints all of
 * them for logging.
 */
package com.tencent.ysdk.shell.module.antiaddiction.impl.http.response;

import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.module.antiaddiction.AntiAddictionApi;

/**
 * queryCertification 的结果：{"ret":0,"certStatus":1,"certMsg":"..."}；字段只在 ret 为 0 时读取
 */
public class QueryCertificationResponse extends HttpResponse {
    private static final String PARAM_CERT_STATUS = "certStatus";
    private static final String PARAM_CERT_MSG = "certMsg";

    /**
     * 认证状态，-1 表示未取得
     */
    public int certStatus = -1;
    public String certMsg = "";

    @Override
    public void parseJson(SafeJSONObject json) {
        AntiAddictionApi.getInstance().printLogInDebug("返回数据: " + json.toString());
        // Must run first, because it sets ret, which the check below reads.
        super.parseBaseJson(json);
        if (ret == 0) {
            // A missing key falls back to the same values as the field initialisers, so a
            // successful reply without certStatus still reads -1.
            certStatus = json.optInt(PARAM_CERT_STATUS, -1);
            certMsg = json.optString(PARAM_CERT_MSG, "");
        }
    }

    @Override
    public String toString() {
        return "QueryCertificationResponse{ret=" + ret + ", flag=" + flag + ", msg=" + msg
                + ", certStatus=" + certStatus + ", certMsg=" + certMsg + "}";
    }
}
