/*
 * Stand-in for the WeChat open SDK: the QR-code (other device) sign-in.
 */
package com.tencent.mm.opensdk.diffdev;

public interface IDiffDevOAuth {

    boolean auth(String appId, String scope, String nonceStr, String timeStamp, String signature,
            OAuthListener listener);

    boolean stopAuth();

    void removeAllListeners();
}
