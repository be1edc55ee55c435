/*
 * Finds removable SD card volume roots from the app's external files directories and sums their
 * free and total bytes with StatFs. Both size methods rebuild the path list on every call. The app
 * Context comes from YSDKSystem, so a missing context gives an empty list and sizes of 0, and
 * other failures are logged and skipped.
 */
package com.tencent.ysdk.shell.libware.file;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.tencent.ysdk.shell.framework.YSDKSystem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 外部存储(主外部存储与可移除 SD 卡)信息
 */
public class ExternalStorage {
    private ExternalStorage() {
    }

    /**
     * 主外部存储已挂载且可写
     */
    public static boolean isExternalStorageAvailable(Context context) {
        // context is used only for this null check; the mount state itself comes from Environment.
        if (context == null) {
            return false;
        }
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 可移除 SD 卡的根目录: getExternalFilesDirs 除主存储外、状态为已挂载且可移除的卷
     */
    public static List<String> getExternalSDCardPaths() {
        List<String> paths = new ArrayList<String>();
        Context context = YSDKSystem.getInstance().getApplicationContext();
        if (context == null) {
            return paths;
        }
        try {
            File[] dirs = context.getExternalFilesDirs(null);
            // Index 0 is the primary storage, so the loop starts at 1. Null entries stand for
            // volumes that are not available right now.
            for (int i = 1; dirs != null && i < dirs.length; i++) {
                File dir = dirs[i];
                if (dir == null || !Environment.isExternalStorageRemovable(dir)
                        || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir))) {
                    continue;
                }
                // 去掉 Android/data/<pkg>/files, 得到卷根目录
                String path = dir.getAbsolutePath();
                // idx > 0 keeps the whole path when the marker is absent (-1), e.g.
                // /storage/1234-ABCD/Android/data/pkg/files becomes /storage/1234-ABCD.
                int idx = path.indexOf("/Android/data/");
                paths.add(idx > 0 ? path.substring(0, idx) : path);
            }
        } catch (Exception e) {
            Logger.w("YSDK_Storage", "getExternalSDCardPaths failed: " + e.getMessage());
        }
        return paths;
    }

    public static long getAvailableExternalSdCardSize() {
        long size = 0;
        for (String path : getExternalSDCardPaths()) {
            try {
                StatFs stat = new StatFs(path);
                // A card that can't be stat'ed adds nothing, and with no cards at all the sum
                // stays 0.
                size += stat.getAvailableBytes();
            } catch (Exception e) {
                Logger.w("YSDK_Storage", "stat failed: " + path);
            }
        }
        return size;
    }

    public static long getTotalExternalSdCardSize() {
        long size = 0;
        for (String path : getExternalSDCardPaths()) {
            try {
                StatFs stat = new StatFs(path);
                size += stat.getTotalBytes();
            } catch (Exception e) {
                Logger.w("YSDK_Storage", "stat failed: " + path);
            }
        }
        return size;
    }
}
