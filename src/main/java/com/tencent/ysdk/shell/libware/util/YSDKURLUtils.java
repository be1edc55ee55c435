/*
 * Encodes query values as UTF-8 and appends a query string to a URL, keeping any "#" fragment at
 * the end. Both helpers map null to an empty string instead of throwing.
 */
package com.tencent.ysdk.shell.libware.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL 参数编码与拼接
 */
public class YSDKURLUtils {
    private YSDKURLUtils() {
    }

    /**
     * UTF-8 URL 编码, null 返回空串
     */
    public static String getUrlEncodeValue(String value) {
        return encode(value);
    }

    public static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            // URLEncoder uses form encoding, so a space becomes "+" rather than "%20".
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always available on the Java platform, so this fallback returns the value
            // unencoded and is not expected to run.
            return value;
        }
    }

    /**
     * 把查询串 params (如 "a=1&b=2") 并入 url: 已有 "?" 时用 "&" 连接, 否则用 "?";
     * 放在 "#" 片段之前
     */
    public static String marge(String url, String params) {
        if (url == null) {
            url = "";
        }
        if (params == null || params.length() == 0) {
            return url;
        }
        // Leading "&" and "?" are stripped so that "&a=1" does not produce "url?&a=1".
        while (params.startsWith("&") || params.startsWith("?")) {
            params = params.substring(1);
        }
        String fragment = "";
        // The fragment is cut off and added back last, because parameters after "#" would not be
        // part of the query.
        int hash = url.indexOf('#');
        if (hash >= 0) {
            fragment = url.substring(hash);
            url = url.substring(0, hash);
        }
        String sep;
        if (url.indexOf('?') < 0) {
            sep = "?";
        } else if (url.endsWith("?") || url.endsWith("&")) {
            sep = "";
        } else {
            sep = "&";
        }
        return url + sep + params + fragment;
    }
}
