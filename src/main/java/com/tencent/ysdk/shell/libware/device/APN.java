/*
 * Network access kinds. UN_DETECT marks a snapshot that has not been detected yet.
 */
package com.tencent.ysdk.shell.libware.device;

/**
 * 网络接入类型
 */
public enum APN {
    UN_DETECT,
    NO_NETWORK,
    WIFI,
    NET_2G,
    NET_3G,
    NET_4G,
    NET_5G,
    UNKNOWN
}
