/*
 * Checks that primary external storage is mounted and that its root directory reports write
 * access, returning false at the first check that fails.
 */
package com.tencent.ysdk.shell.libware.file;

import android.os.Environment;

import java.io.File;

/**
 * 文件相关工具
 */
public class FileUtil {
    private FileUtil() {
    }

    /**
     * SD 卡已挂载且目录可写
     */
    public static boolean isSDCardExistAndCanWrite() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return false;
        }
        File dir = Environment.getExternalStorageDirectory();
        return dir != null && dir.canWrite();
    }
}
