/*
 * Stand-in for the billing service's request: the account fields every pay carries.
 */
package com.tencent.midas.api.request;

public class APMidasBaseRequest {
    public String offerId = "";
    public String openId = "";
    public String openKey = "";
    public String sessionId = "";
    public String sessionType = "";
    public String pf = "";
    public String pfKey = "";
    public String acctType = "common";
    public String zoneId = "1";
    public boolean isCanChange = true;
    public byte[] resData = null;
}
