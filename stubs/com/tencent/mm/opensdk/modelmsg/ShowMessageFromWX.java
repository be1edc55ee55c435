/*
 * Stand-in for the WeChat open SDK: the request the messaging app sends when it opens the game
 * from a shared message (handed to the entry activity's onReq).
 */
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public final class ShowMessageFromWX {

    private ShowMessageFromWX() {
    }

    public static class Req extends BaseReq {
        public WXMediaMessage message;
        public String lang;
        public String country;
    }
}
