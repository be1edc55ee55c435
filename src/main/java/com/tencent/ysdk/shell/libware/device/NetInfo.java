package com.tencent.ysdk.shell.libware.device;

/**
 * 当前网络信息快照 (APNUtil 填充)
 */
public class NetInfo {
    public APN apn = APN.UN_DETECT;
    /** 是否通过 wap 代理接入 */
    public boolean isWap = false;
    /** SIM 运营商代码, 如 46000 */
    public String networkOperator = "";
    /** TelephonyManager 的网络类型常量 */
    public int networkType = 0;
    /** 所连 Wi-Fi 的 BSSID */
    public String bssid = "";

    @Override
    public String toString() {
        return "NetInfo{apn=" + apn + ", isWap=" + isWap + ", operator=" + networkOperator
                + ", type=" + networkType + ", bssid=" + bssid + "}";
    }
}
