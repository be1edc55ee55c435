/*
 * Computes a SHA-1 digest of a string's UTF-8 bytes in an instance method, reusing MD5.toHex for
 * formatting. Null input or any failure gives the empty string.
 */
package com.tencent.ysdk.shell.libware.encrypt;

import com.tencent.ysdk.shell.libware.file.Logger;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * SHA-1 摘要, 输出 40 位小写十六进制
 */
public class SHA {
    public String digest(String text) {
        if (text == null) {
            return "";
        }
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            return MD5.toHex(md.digest(text.getBytes(Charset.forName("UTF-8"))));
        } catch (Exception e) {
            Logger.e("YSDK_SHA", e);
            return "";
        }
    }
}
