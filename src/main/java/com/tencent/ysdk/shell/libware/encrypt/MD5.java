/*
 * Hashes strings, byte arrays or whole files with MD5 and renders the 16-byte digest through
 * toHex, which SHA also uses. The string form encodes text as UTF-8 before hashing. Null text, an
 * unreadable file or a missing algorithm yields the empty string instead of an exception;
 * algorithm and read errors are logged.
 */
package com.tencent.ysdk.shell.libware.encrypt;

import com.tencent.ysdk.shell.libware.file.Closer;
import com.tencent.ysdk.shell.libware.file.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * MD5 摘要, 输出 32 位小写十六进制
 */
public class MD5 {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private MD5() {
    }

    public static String toMD5(String text) {
        if (text == null) {
            return "";
        }
        return toMD5(text.getBytes(Charset.forName("UTF-8")));
    }

    public static String toMD5(byte[] data) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return toHex(md.digest(data));
        } catch (Exception e) {
            Logger.e("YSDK_MD5", e);
            return "";
        }
    }

    /**
     * 文件内容的 MD5, 读取失败返回空串
     */
    public static String getFileMD5(File file) {
        // Directories and missing files return early, without logging or opening a stream.
        if (file == null || !file.isFile()) {
            return "";
        }
        InputStream in = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                md.update(buf, 0, n);
            }
            return toHex(md.digest());
        } catch (Exception e) {
            Logger.e("YSDK_MD5", e);
            return "";
        } finally {
            Closer.closeStream(in);
        }
    }

    public static String toHex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The high nibble and then the low nibble index the HEX table. & 0xF strips the sign
            // bits that an arithmetic shift copies into a negative byte, e.g. byte -1 gives 15 and
            // 15, so "ff".
            out[i * 2] = HEX[(bytes[i] >> 4) & 0xF];
            out[i * 2 + 1] = HEX[bytes[i] & 0xF];
        }
        return new String(out);
    }
}
