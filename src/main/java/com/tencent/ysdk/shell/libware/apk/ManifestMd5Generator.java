/*
 * Hashes the raw bytes of the APK's AndroidManifest.xml zip entry with MD5 and returns the hex
 * text. It returns an empty string when the path is empty, the entry is missing or any step
 * throws.
 */
package com.tencent.ysdk.shell.libware.apk;

import com.tencent.ysdk.shell.libware.encrypt.MD5;
import com.tencent.ysdk.shell.libware.file.Closer;
import com.tencent.ysdk.shell.libware.file.Logger;

import java.io.InputStream;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 计算 APK 中 AndroidManifest.xml 条目内容的 MD5, 用来区分同名同版本的不同安装包
 */
public class ManifestMd5Generator {
    private static final String MANIFEST_ENTRY = "AndroidManifest.xml";

    private ManifestMd5Generator() {
    }

    /**
     * 读取失败或没有清单条目时返回空串
     */
    public static String getMd5(String apkPath) {
        if (apkPath == null || apkPath.length() == 0) {
            return "";
        }
        ZipFile zip = null;
        InputStream in = null;
        try {
            // Opening throws for a missing or non-zip file, and the catch below turns that into an
            // empty string.
            zip = new ZipFile(apkPath);
            ZipEntry entry = zip.getEntry(MANIFEST_ENTRY);
            if (entry == null) {
                return "";
            }
            // The entry is streamed through the digest in 8192-byte chunks, so it is never held
            // whole in memory.
            MessageDigest md = MessageDigest.getInstance("MD5");
            in = zip.getInputStream(entry);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                md.update(buf, 0, n);
            }
            return MD5.toHex(md.digest());
        } catch (Exception e) {
            Logger.w("YSDK_ManifestMd5", "getMd5 failed: " + apkPath + " " + e.getMessage());
            return "";
        } finally {
            // Runs on every return path, including the missing-entry return before in is opened.
            Closer.closeStream(in);
            Closer.closeStream(zip);
        }
    }
}
