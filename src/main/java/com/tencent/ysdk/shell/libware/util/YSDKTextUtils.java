/*
 * String helpers that treat null as empty: a blank test, UTF-8 encoding that never throws, and a
 * join that writes null parts as empty text.
 */
package com.tencent.ysdk.shell.libware.util;

import java.nio.charset.Charset;

/**
 * 字符串工具
 */
public class YSDKTextUtils {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private YSDKTextUtils() {
    }

    /**
     * null、空串或只含空白都算空
     */
    public static boolean ckIsEmpty(String text) {
        // String.trim only strips characters up to U+0020, so text made only of non-breaking
        // spaces is not treated as empty.
        return text == null || text.trim().length() == 0;
    }

    /**
     * UTF-8 字节; null 返回空数组
     */
    public static byte[] getBytesUTF8(String text) {
        if (text == null) {
            return new byte[0];
        }
        // Passing a Charset object instead of a charset name avoids the checked
        // UnsupportedEncodingException.
        return text.getBytes(UTF8);
    }

    /**
     * 用 separator 连接各段, null 段按空串处理
     */
    public static String join(String separator, String[] parts) {
        StringBuilder sb = new StringBuilder();
        if (parts == null) {
            return "";
        }
        // The separator goes only between parts, so {"a", null, "b"} joined with "," gives "a,,b".
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(parts[i] == null ? "" : parts[i]);
        }
        return sb.toString();
    }
}
