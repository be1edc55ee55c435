/*
 * Sends HttpRequest objects with HttpURLConnection on a YSDKThreadManager worker thread and
 * reports the result to the request's HTTPRequestHandler. doRequest only hands the work off.
 * execute stamps requestTime, then builds the connection: timeouts, cookies, Host header, method,
 * and the request's own hook. It writes the body for POST, reads the response, and calls onSuccess
 * for 2xx and onFailure for any other status. An exception at any step ends in onFailure with the
 * status seen so far and the exception message. The connection is disconnected on every path.
 */
package com.tencent.ysdk.shell.framework.request;

import com.tencent.ysdk.shell.libware.file.Closer;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 发送 HttpRequest: 在工作线程上记下 requestTime, 用 getUrl() 组 URL,
 * data 非空时 POST data, 否则 GET; 带上 cookieInfo 与请求自定义的连接参数,
 * 结果交给请求的 mHttpResponseHandler (2xx 走 onSuccess, 其他状态走 onFailure, 连接失败 onFailure(0, 原因)).
 */
public class YSDKServer {
    private static final String TAG = "YSDK_SERVER";
    /**
     * A connect or read timeout throws, so it ends in onFailure with status 0 or the status
     * already read.
     */
    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 15000;

    private static volatile YSDKServer sInstance;

    private YSDKServer() {
    }

    public static YSDKServer getInstance() {
        if (sInstance == null) {
            synchronized (YSDKServer.class) {
                if (sInstance == null) {
                    sInstance = new YSDKServer();
                }
            }
        }
        return sInstance;
    }

    public void doRequest(final HttpRequest request) {
        if (request == null) {
            // A null request is dropped without any callback.
            return;
        }
        YSDKThreadManager.getInstance().start(new Runnable() {
            @Override
            public void run() {
                execute(request);
            }
        });
    }

    private void execute(HttpRequest request) {
        // Set on the worker thread, so it marks when execution started, not when the request was
        // queued.
        request.requestTime = System.currentTimeMillis();
        HTTPRequestHandler handler = request.mHttpResponseHandler;
        HttpURLConnection conn = null;
        // Stays 0 until getResponseCode returns, so failures before a response report status 0.
        int status = 0;
        String body;
        try {
            String url = request.getUrl();
            Logger.d(TAG, (request.data != null ? "POST " : "GET ") + url);
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
            conn.setReadTimeout(READ_TIMEOUT_MS);
            conn.setUseCaches(false);
            conn.setInstanceFollowRedirects(true);
            String cookie = buildCookie(request.cookieInfo);
            if (cookie.length() > 0) {
                conn.setRequestProperty("Cookie", cookie);
            }
            // 连接地址与控制域名不同时(例如经 HttpDNS 换成 IP)带上原 Host
            String originHost = request.getOriginHostName();
            if (originHost != null && originHost.length() > 0 && !url.contains("//" + originHost)) {
                conn.setRequestProperty("Host", originHost);
            }
            if (request.data != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                // Set only when absent; setURLConnectionCustomParam runs afterwards and can still
                // replace it.
                if (conn.getRequestProperty("Content-Type") == null) {
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                }
            } else {
                conn.setRequestMethod("GET");
            }
            // 子类可覆盖头、SocketFactory 等
            request.setURLConnectionCustomParam(conn);
            if (request.data != null) {
                // Fixed-length mode needs the exact byte count and must be set before
                // getOutputStream opens the stream.
                conn.setFixedLengthStreamingMode(request.data.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(request.data);
                    out.flush();
                } finally {
                    Closer.closeStream(out);
                }
            }
            status = conn.getResponseCode();
            // getInputStream throws for 4xx and 5xx, so the error stream is read instead; it may
            // be null, which readAll turns into "".
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            body = readAll(in);
        } catch (Exception e) {
            Logger.e(TAG, "request failed: " + e);
            if (handler != null) {
                // String.valueOf turns a null exception message into the text "null".
                handler.onFailure(status, String.valueOf(e.getMessage()));
            }
            return;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // 回包可能含令牌, 只记录状态与长度
        Logger.d(TAG, "status=" + status + ", length=" + (body == null ? 0 : body.length()));
        if (handler == null) {
            return;
        }
        // Statuses outside 2xx, including 3xx left after redirects, go to onFailure with their
        // body.
        if (status >= 200 && status < 300) {
            handler.onSuccess(status, body);
        } else {
            handler.onFailure(status, body);
        }
    }

    /**
     * Joins entries as k=v separated by "; " in the map's iteration order, e.g. {a=1, b=2} gives
     * "a=1; b=2"; values are not encoded.
     */
    private static String buildCookie(Map<String, String> cookieInfo) {
        StringBuilder sb = new StringBuilder();
        if (cookieInfo == null) {
            return "";
        }
        for (Map.Entry<String, String> entry : cookieInfo.entrySet()) {
            if (sb.length() > 0) {
                sb.append("; ");
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }

    private static String readAll(InputStream in) throws java.io.IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                bos.write(buf, 0, n);
            }
            // Decoded as UTF-8 whatever charset the response declares.
            return new String(bos.toByteArray(), "UTF-8");
        } finally {
            Closer.closeStream(in);
        }
    }
}
