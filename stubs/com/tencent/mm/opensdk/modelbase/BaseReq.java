/*
 * Stand-in for the WeChat open SDK: a request the app sends to the messaging app (or receives
 * from it).
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {

    /** Echoed back in the answer so the sender can match it. */
    public String transaction;
    public String openId;
}
