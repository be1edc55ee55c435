/* Stand-in for the web engine's dialog result: hands on to android.webkit.JsResult. */
package com.tencent.smtt.export.external.interfaces;

public class JsResult {

    private final android.webkit.JsResult mResult;

    public JsResult(android.webkit.JsResult result) {
        mResult = result;
    }

    public void confirm() {
        mResult.confirm();
    }

    public void cancel() {
        mResult.cancel();
    }
}
