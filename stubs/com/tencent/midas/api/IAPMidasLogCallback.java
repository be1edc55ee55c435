/*
 * Stand-in for the billing service's log sink: the class given to APMidasPayAPI.setLogCallback
 * implements this and receives the service's log lines.
 */
package com.tencent.midas.api;

public interface IAPMidasLogCallback {
    void onLog(int level, String tag, String msg);
}
