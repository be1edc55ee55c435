/* Stand-in for the web engine's download listener (same shape as android.webkit.DownloadListener). */
package com.tencent.smtt.sdk;

public interface DownloadListener {

    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
            long contentLength);
}
