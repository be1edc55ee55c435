package com.tencent.ysdk.shell.framework.request.encrypt;

import android.util.Base64;

import com.tencent.ysdk.shell.libware.file.Logger;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求参数块 (sk=default 时的 sf 参数) 的加密器.
 *
 * <p>Scheme "default" (the server decodes it the same way):
 * <pre>
 *   d   = SHA-256(UTF-8("ysdk-sf:" + timestamp))          timestamp = the request's "timestamp" param
 *   key = d[0..16), iv = d[16..32)
 *   sf  = Base64url, no padding, no line breaks ( AES/CBC/PKCS5Padding(key, iv, UTF-8(plain)) )
 * </pre>
 * plain is the "k=v&k=v" text of the encrypted parameters (values already URL-encoded).
 * The output uses only [A-Za-z0-9_-], so it goes into the URL without further encoding.
 */
public class HttpRequestEncryptFactory {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String KEY_PREFIX = "ysdk-sf:";

    /**
     * 参数块加密器
     */
    public interface IHttpRequestEncrypt {
        /**
         * @param timestamp 请求的 timestamp 参数 (毫秒字符串)
         * @param plain     待加密的参数串
         * @return 密文, 失败时为空串
         */
        String encrypt(String timestamp, String plain);
    }

    private static final IHttpRequestEncrypt DEFAULT = new IHttpRequestEncrypt() {
        @Override
        public String encrypt(String timestamp, String plain) {
            if (plain == null) {
                return "";
            }
            try {
                byte[] d = MessageDigest.getInstance("SHA-256")
                        .digest((KEY_PREFIX + (timestamp == null ? "" : timestamp)).getBytes(UTF8));
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOfRange(d, 0, 16), "AES"),
                        new IvParameterSpec(Arrays.copyOfRange(d, 16, 32)));
                byte[] out = cipher.doFinal(plain.getBytes(UTF8));
                return Base64.encodeToString(out, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            } catch (Exception e) {
                Logger.e("YSDK_ENCRYPT", "encrypt failed", e);
                return "";
            }
        }
    };

    private HttpRequestEncryptFactory() {
    }

    public static IHttpRequestEncrypt getHttpRequestEncrypt() {
        return DEFAULT;
    }
}
