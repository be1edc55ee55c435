/* Stand-in for the web engine's prompt result: hands on to android.webkit.JsPromptResult. */
package com.tencent.smtt.export.external.interfaces;

public class JsPromptResult extends JsResult {

    private final android.webkit.JsPromptResult mPromptResult;

    public JsPromptResult(android.webkit.JsPromptResult result) {
        super(result);
        mPromptResult = result;
    }

    public void confirm(String value) {
        mPromptResult.confirm(value);
    }
}
