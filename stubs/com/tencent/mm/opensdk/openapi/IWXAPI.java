/*
 * Stand-in for the WeChat open SDK: the app's handle on the messaging app.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    /** True when the request was handed on; the answer comes later through the entry activity. */
    boolean sendReq(BaseReq req);

    /** Rebuilds a request or answer from the entry activity's intent; false if it holds none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
