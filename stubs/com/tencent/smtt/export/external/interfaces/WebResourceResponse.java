/* Stand-in for the web engine's resource response: wraps android.webkit.WebResourceResponse. */
package com.tencent.smtt.export.external.interfaces;

public class WebResourceResponse {

    private final android.webkit.WebResourceResponse mResponse;

    public WebResourceResponse(android.webkit.WebResourceResponse response) {
        mResponse = response;
    }

    public int getStatusCode() {
        return mResponse.getStatusCode();
    }
}
