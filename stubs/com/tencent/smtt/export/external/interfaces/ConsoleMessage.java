/* Stand-in for the web engine's console message type: wraps android.webkit.ConsoleMessage. */
package com.tencent.smtt.export.external.interfaces;

public class ConsoleMessage {

    private final android.webkit.ConsoleMessage mMessage;

    public ConsoleMessage(android.webkit.ConsoleMessage message) {
        mMessage = message;
    }

    public String message() {
        return mMessage == null ? null : mMessage.message();
    }
}
