/*
 * Stand-in for the billing service's pay callback: after each launchPay exactly one of the two
 * methods is called.
 */
package com.tencent.midas.api;

public interface IAPMidasPayCallBack {
    void MidasPayCallBack(APMidasResponse response);

    void MidasPayNeedLogin();
}
