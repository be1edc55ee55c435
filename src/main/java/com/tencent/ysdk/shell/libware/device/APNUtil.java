/*
 * Detects the current network from ConnectivityManager's active NetworkInfo and keeps one cached
 * snapshot in sNetInfo. getNetInfo detects only while the snapshot's apn is UN_DETECT; after that
 * it returns the same snapshot until refreshNetwork replaces it. getGroupNetType maps that
 * snapshot's apn to a number. getApnName and getNetworkType skip the cache and query the system on
 * each call. mobileApn sorts mobile subtypes into 2G to 5G for both paths.
 */
package com.tencent.ysdk.shell.libware.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.tencent.ysdk.shell.libware.file.Logger;

/**
 * 网络类型/接入点查询. getNetInfo 返回缓存的快照, refreshNetwork 重新检测.
 * 组网类型 (getGroupNetType): 0 无网络, 1 Wi-Fi, 2 2G, 3 3G, 4 4G, 5 5G, -1 未知.
 */
public class APNUtil {
    private static final String TAG = "YSDK_APN";

    /**
     * refreshNetwork builds a new object and swaps it in, so a snapshot returned earlier is not
     * changed by a later refresh.
     */
    private static NetInfo sNetInfo = new NetInfo();

    private APNUtil() {
    }

    /**
     * Shares the class lock with refreshNetwork, so the first detection runs once even when
     * several threads ask at the same time.
     */
    public static synchronized NetInfo getNetInfo(Context context) {
        if (sNetInfo.apn == APN.UN_DETECT) {
            refreshNetwork(context);
        }
        return sNetInfo;
    }

    /**
     * 重新检测网络, 更新 getNetInfo 的快照
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static synchronized void refreshNetwork(Context context) {
        // Filled in step by step and published at the end. A failure partway still publishes the
        // fields set so far, with apn UNKNOWN.
        NetInfo info = new NetInfo();
        if (context == null) {
            // With no context, the snapshot becomes a fresh default NetInfo.
            sNetInfo = info;
            return;
        }
        try {
            NetworkInfo active = activeNetwork(context);
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                // The SIM operator is recorded for every outcome, including no network.
                info.networkOperator = emptyIfNull(tm.getSimOperator());
            }
            // A network that exists but is not connected counts as NO_NETWORK.
            if (active == null || !active.isConnected()) {
                info.apn = APN.NO_NETWORK;
            } else if (active.getType() == ConnectivityManager.TYPE_WIFI) {
                info.apn = APN.WIFI;
                WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifi = wm == null ? null : wm.getConnectionInfo();
                // bssid stays empty when Wi-Fi info is unavailable; on Wi-Fi, networkType and
                // isWap keep their defaults.
                info.bssid = wifi == null ? "" : emptyIfNull(wifi.getBSSID());
            } else {
                info.networkType = active.getSubtype();
                info.apn = mobileApn(active.getSubtype());
                String extra = active.getExtraInfo();
                // A case-insensitive substring test: an extra info of "CTWAP" lowercases to
                // "ctwap" and sets isWap.
                info.isWap = extra != null && extra.toLowerCase().contains("wap");
            }
        } catch (Exception e) {
            Logger.w(TAG, "refreshNetwork failed: " + e.getMessage());
            // Any exception, such as a SecurityException from a system service, marks the snapshot
            // UNKNOWN instead of UN_DETECT, so getNetInfo does not retry on every call.
            info.apn = APN.UNKNOWN;
        }
        sNetInfo = info;
    }

    /**
     * 接入点名称: Wi-Fi 为 "wifi", 移动网络为其 APN (如 "cmnet"), 无网络为 "none"
     */
    public static String getApnName(Context context) {
        // Reads the system directly rather than the snapshot, so it can differ from getNetInfo
        // until refreshNetwork runs.
        NetworkInfo active = activeNetwork(context);
        if (active == null || !active.isConnected()) {
            return "none";
        }
        if (active.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        String extra = active.getExtraInfo();
        if (extra != null && extra.length() > 0) {
            // The mobile extra info is lowercased. When it is empty, the answer falls back to the
            // network type string, such as "4g".
            return extra.toLowerCase();
        }
        return getNetworkType(context);
    }

    /**
     * 网络类型: "wifi", "2g", "3g", "4g", "5g", "none" 或 "unknown"
     */
    public static String getNetworkType(Context context) {
        NetworkInfo active = activeNetwork(context);
        if (active == null || !active.isConnected()) {
            return "none";
        }
        if (active.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // Uses the same subtype buckets as refreshNetwork: subtype LTE gives NET_4G and "4g", and
        // any unmapped subtype gives "unknown".
        switch (mobileApn(active.getSubtype())) {
            case NET_2G:
                return "2g";
            case NET_3G:
                return "3g";
            case NET_4G:
                return "4g";
            case NET_5G:
                return "5g";
            default:
                return "unknown";
        }
    }

    public static int getGroupNetType(Context context) {
        // Reads the cached snapshot and detects only while its apn is UN_DETECT. Any value not
        // listed, including UNKNOWN, gives -1.
        switch (getNetInfo(context).apn) {
            case NO_NETWORK:
                return 0;
            case WIFI:
                return 1;
            case NET_2G:
                return 2;
            case NET_3G:
                return 3;
            case NET_4G:
                return 4;
            case NET_5G:
                return 5;
            default:
                return -1;
        }
    }

    /**
     * SIM 运营商代码 (MCC+MNC), 无 SIM 时为空串
     */
    public static String getSimOperator(Context context) {
        if (context == null) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Empty on a missing service, a null operator or any exception.
            return tm == null ? "" : emptyIfNull(tm.getSimOperator());
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint("MissingPermission")
    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        try {
            // A failure here is logged and reported as no active network, which callers turn into
            // "none" or NO_NETWORK.
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            Logger.w(TAG, "getActiveNetworkInfo failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * IWLAN is grouped with LTE as 4G. Subtypes not listed, including the unknown type, map to
     * UNKNOWN.
     */
    private static APN mobileApn(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return APN.NET_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return APN.NET_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return APN.NET_4G;
            case TelephonyManager.NETWORK_TYPE_NR:
                return APN.NET_5G;
            default:
                return APN.UNKNOWN;
        }
    }

    private static String emptyIfNull(String s) {
        return s == null ? "" : s;
    }
}
