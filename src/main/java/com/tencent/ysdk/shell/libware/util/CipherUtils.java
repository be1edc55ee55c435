/*
 * Computes an HMAC-SHA256 code with the standard javax.crypto Mac and turns any failure into an
 * empty result instead of an exception.
 */
package com.tencent.ysdk.shell.libware.util;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 消息认证码工具
 */
public class CipherUtils {
    private CipherUtils() {
    }

    /**
     * HMAC-SHA256(key, data), 32 字节; 失败时返回空数组
     */
    public static byte[] hmacSha256(byte[] data, byte[] key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(data);
        } catch (Exception e) {
            // A null or empty key makes SecretKeySpec throw, and that ends up here too, so callers
            // must check for a zero length rather than expect 32 bytes.
            return new byte[0];
        }
    }
}
