/*
 * Stand-in for the billing service's pay result. resultCode: 0 paid, 2 cancelled by the user,
 * 3 bad parameters, anything else an error code.
 */
package com.tencent.midas.api;

public class APMidasResponse {
    public static final int PAYRESULT_SUCC = 0;
    public static final int PAYRESULT_ERROR = -1;
    public static final int PAYRESULT_CANCEL = 2;
    public static final int PAYRESULT_PARAMERROR = 3;

    public int resultCode = PAYRESULT_ERROR;
    public String resultMsg = "";
    public int realSaveNum = 0;
    public int payChannel = -1;
    public int payState = -1;
    public int provideState = -1;
    public String extendInfo = "";
    public String payReserve1 = "";
    public String payReserve2 = "";
    public String payReserve3 = "";
}
