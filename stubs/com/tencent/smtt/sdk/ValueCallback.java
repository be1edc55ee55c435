/* Stand-in for the web engine's value callback (same shape as android.webkit.ValueCallback). */
package com.tencent.smtt.sdk;

public interface ValueCallback<T> {

    void onReceiveValue(T value);
}
