/*
 * Stand-in for the web engine's browser-chrome client. WebView installs an
 * android.webkit.WebChromeClient that calls these methods with the engine's own types.
 */
package com.tencent.smtt.sdk;

import android.net.Uri;

import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;

public class WebChromeClient {

    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return false;
    }

    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return false;
    }

    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
            JsPromptResult result) {
        return false;
    }

    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
            FileChooserParams fileChooserParams) {
        return false;
    }

    /** Older file-chooser entry; the default picks nothing. */
    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String captureType) {
        uploadFile.onReceiveValue(null);
    }

    /** Parameters of a file chooser request, read from the system ones. */
    public static class FileChooserParams {

        private final android.webkit.WebChromeClient.FileChooserParams mParams;

        FileChooserParams(android.webkit.WebChromeClient.FileChooserParams params) {
            mParams = params;
        }

        public String[] getAcceptTypes() {
            return mParams == null ? new String[0] : mParams.getAcceptTypes();
        }
    }
}
