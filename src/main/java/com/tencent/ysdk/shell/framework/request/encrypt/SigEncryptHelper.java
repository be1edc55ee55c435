package com.tencent.ysdk.shell.framework.request.encrypt;

import com.tencent.ysdk.shell.libware.encrypt.MD5;
import com.tencent.ysdk.shell.libware.util.CipherUtils;

import java.nio.charset.Charset;

/**
 * 请求签名 (sig 参数).
 *
 * <p>sig = lower-case hex of HMAC-SHA256(key = UTF-8("ysdk-sig:" + appid),
 *          data = UTF-8(timestamp + "\n" + appid + "\n" + openid + "\n" + version)),
 * 64 characters; a null openid counts as "". The server recomputes it from the request's
 * timestamp, appid, openid and version parameters (openid URL-decoded).
 */
public class SigEncryptHelper {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private SigEncryptHelper() {
    }

    public static String e(String timestamp, String appid, String openid, String version) {
        String data = nz(timestamp) + "\n" + nz(appid) + "\n" + nz(openid) + "\n" + nz(version);
        byte[] mac = CipherUtils.hmacSha256(data.getBytes(UTF8), ("ysdk-sig:" + nz(appid)).getBytes(UTF8));
        return MD5.toHex(mac);
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }
}
