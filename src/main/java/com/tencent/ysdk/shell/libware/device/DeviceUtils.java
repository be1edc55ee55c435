/*
 * Gathers device facts for reporting: model, OS, screen size, storage space, hardware identifiers
 * and a locally derived device ID. IMEI and MAC reads are gated by sSensitivePermissionOpen, which
 * setSensitivePermissionSwitchStatus sets; IMEI also needs READ_PHONE_STATE, and blocked reads
 * return empty strings. getQImei hashes a salt, ANDROID_ID (or build fields when it is empty) and
 * the package name once and caches the result; getQImei36 and getDeviceinfoForCgiReport build on
 * that value. The getters return an empty string or 0 where they would otherwise fail.
 */
package com.tencent.ysdk.shell.libware.device;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.encrypt.MD5;
import com.tencent.ysdk.shell.libware.file.Logger;

import java.io.File;

/**
 * 设备信息. 设备标识(IMEI、MAC)只在敏感权限开关打开且已授权时读取.
 * QImei/QImei36 为由 ANDROID_ID 派生的稳定设备标识(本地计算, 不联网).
 */
public class DeviceUtils {
    private static final String TAG = "YSDK_DeviceUtils";
    private static final String QIMEI_SALT = "ysdk_qimei";

    /**
     * volatile, so a change made on one thread is seen by readers on other threads without
     * locking.
     */
    private static volatile boolean sSensitivePermissionOpen = false;
    /**
     * Written only by getQImei under the class lock. It stays null until a context is available.
     */
    private static String sQImei;
    /**
     * Set once to the empty string by getOAID and not changed afterwards.
     */
    private static String sOAID;

    private DeviceUtils() {
    }

    private static Context appContext() {
        return YSDKSystem.getInstance().getApplicationContext();
    }

    /**
     * 游戏调用 setSensitivePermissionSwitchStatus 打开后才读取 IMEI、MAC 等
     */
    public static void setSensitivePermissionSwitchStatus(boolean isOpen) {
        sSensitivePermissionOpen = isOpen;
        Logger.d(TAG, "sensitive permission switch: " + isOpen);
    }

    public static int getOrientation(Context context) {
        if (context == null) {
            // 0 with no context, the same value as Configuration.ORIENTATION_UNDEFINED; real
            // values are portrait (1) or landscape (2).
            return 0;
        }
        return context.getResources().getConfiguration().orientation;
    }

    public static String getAndroidId(Context context) {
        if (context == null) {
            return "";
        }
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            Logger.w(TAG, "getAndroidId failed: " + e.getMessage());
            return "";
        }
    }

    /**
     * 32 位小写十六进制: MD5(salt + ANDROID_ID + 包名), 同一设备同一应用始终相同
     */
    public static synchronized String getQImei() {
        // After the first success the cached value is returned, even if ANDROID_ID later changes.
        if (sQImei != null) {
            return sQImei;
        }
        Context context = appContext();
        if (context == null) {
            // Without a context nothing is cached, so a later call can still compute the value.
            return "";
        }
        String androidId = getAndroidId(context);
        // Falls back to build fingerprint plus serial when ANDROID_ID is empty, so the seed is not
        // left empty.
        String seed = androidId.length() > 0 ? androidId : (Build.FINGERPRINT + Build.SERIAL);
        // Salt, seed and package name are joined with no separator before hashing.
        sQImei = MD5.toMD5(QIMEI_SALT + seed + context.getPackageName());
        return sQImei;
    }

    /**
     * 36 位形式 (8-4-4-4-12) 的 QImei
     */
    public static String getQImei36() {
        String q = getQImei();
        // Any other length, including the empty string from a missing context, gives an empty
        // result.
        if (q == null || q.length() != 32) {
            return "";
        }
        // Cuts the 32 characters at 8, 12, 16 and 20, giving groups of 8, 4, 4, 4 and 12 and a
        // 36-character string with four hyphens.
        return q.substring(0, 8) + "-" + q.substring(8, 12) + "-" + q.substring(12, 16) + "-"
                + q.substring(16, 20) + "-" + q.substring(20);
    }

    /**
     * 没有厂商广告标识服务时为空串
     */
    public static synchronized String getOAID() {
        if (sOAID == null) {
            // Cached as empty on the first call, so the log line is written only once.
            sOAID = "";
            Logger.d(TAG, "no OAID provider on this device");
        }
        return sOAID;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        // Both the switch and a context are required before any permission check or system call.
        if (!sSensitivePermissionOpen || context == null) {
            return "";
        }
        // Checking the grant first returns empty without calling into TelephonyManager when
        // READ_PHONE_STATE is not held.
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            // Android 10 起普通应用无法读取
            Logger.w(TAG, "getImei failed: " + e.getMessage());
            return "";
        }
    }

    /**
     * IMEI 可读时为 IMEI, 否则为 OAID
     */
    public static String buildImei2WithOAID(Context context) {
        String imei = getImei(context);
        // An empty IMEI, whether caused by the switch, the permission or the system, selects the
        // OAID value instead.
        return imei.length() > 0 ? imei : getOAID();
    }

    @SuppressLint("HardwareIds")
    public static String getLocalMacAddress(Context context) {
        // Gated only by the switch; no runtime permission is checked before reading Wi-Fi info.
        if (!sSensitivePermissionOpen || context == null) {
            return "";
        }
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm == null ? null : wm.getConnectionInfo();
            String mac = info == null ? null : info.getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            Logger.w(TAG, "getLocalMacAddress failed: " + e.getMessage());
            return "";
        }
    }

    /**
     * 屏幕分辨率, 形如 "1080*1920"
     */
    public static String getResolution(Context context) {
        if (context == null) {
            return "";
        }
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            // getRealMetrics measures the full display, while the fallback resource metrics may
            // leave out system decorations, so the two branches can report different heights.
            wm.getDefaultDisplay().getRealMetrics(dm);
        } else {
            dm = context.getResources().getDisplayMetrics();
        }
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    public static String getModel() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    public static String getBrand() {
        return Build.BRAND == null ? "" : Build.BRAND;
    }

    public static String getOS() {
        return "Android";
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;
    }

    /**
     * CGI 上报里的设备串, 形如 "model=..&brand=..&os=..&osver=..&sdk=..&qimei=.."
     */
    public static String getDeviceinfoForCgiReport(Context context) {
        // Also carries resolution besides the keys named above. The qimei part is empty until a
        // context exists.
        return "model=" + getModel() + "&brand=" + getBrand() + "&os=" + getOS()
                + "&osver=" + getSystemVersion() + "&sdk=" + Build.VERSION.SDK_INT
                + "&resolution=" + getResolution(context) + "&qimei=" + getQImei();
    }

    public static boolean isSdCardEmulated() {
        return Environment.isExternalStorageEmulated();
    }

    public static long getAvailableInternalMemorySize() {
        return availableBytes(Environment.getDataDirectory());
    }

    public static long getTotalInternalMemorySize() {
        return totalBytes(Environment.getDataDirectory());
    }

    public static long getAvailableExternalMemorySize() {
        // External sizes are 0 unless storage is mounted, which is the same value a StatFs failure
        // gives.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return 0;
        }
        return availableBytes(Environment.getExternalStorageDirectory());
    }

    public static long getTotalExternalMemorySize() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return 0;
        }
        return totalBytes(Environment.getExternalStorageDirectory());
    }

    private static long availableBytes(File dir) {
        try {
            // getAvailableBytes counts bytes open to apps, while totalBytes below counts the whole
            // filesystem.
            return new StatFs(dir.getPath()).getAvailableBytes();
        } catch (Exception e) {
            // Any StatFs failure, such as an unreadable path, reports 0 bytes.
            return 0;
        }
    }

    private static long totalBytes(File dir) {
        try {
            return new StatFs(dir.getPath()).getTotalBytes();
        } catch (Exception e) {
            return 0;
        }
    }
}
