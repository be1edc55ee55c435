/*
 * Stand-in for the billing service's game-currency recharge request.
 */
package com.tencent.midas.api.request;

public class APMidasGameRequest extends APMidasBaseRequest {
    /** Amount to recharge; empty lets the buyer choose. */
    public String saveValue = "";
}
