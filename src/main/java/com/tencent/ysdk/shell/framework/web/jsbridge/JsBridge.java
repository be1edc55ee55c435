package com.tencent.ysdk.shell.framework.web.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.smtt.sdk.WebView;
import com.tencent.ysdk.shell.libware.file.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the page's jsb:// calls. Each answer loads javascript:&lt;callback&gt;(&lt;json&gt;), calling the
 * page's function named by the call's callback with one JSON object:
 * <pre>{"result": 0 | error code, "data": "...", "seqid": n, "method": "..."[, extra keys]}</pre>
 * result 0 is success; -2 = no such method (or the ability is missing), -3 = the method failed.
 * Answers may be sent from any thread; the script runs on the UI thread.
 */
public class JsBridge {

    private static final String TAG = "JsBridge";
    public static final int RESULT_OK = 0;

    private final WebView mWebView;
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());

    public JsBridge(WebView webView, Context context) {
        mWebView = webView;
    }

    public void response(String callback, int seqid, String method, String result) {
        response(callback, seqid, method, result, null);
    }

    public void response(String callback, int seqid, String method, String result,
            HashMap<String, String> extra) {
        callPage(callback, buildAnswer(RESULT_OK, seqid, method, result, extra));
    }

    public void responseFail(String callback, int seqid, String method, int code) {
        callPage(callback, buildAnswer(code, seqid, method, "", null));
    }

    private static JSONObject buildAnswer(int code, int seqid, String method, String data,
            Map<String, String> extra) {
        JSONObject answer = new JSONObject();
        try {
            answer.put("result", code);
            answer.put("data", data == null ? "" : data);
            answer.put("seqid", seqid);
            answer.put("method", method == null ? "" : method);
            if (extra != null) {
                for (Map.Entry<String, String> entry : extra.entrySet()) {
                    answer.put(entry.getKey(), entry.getValue());
                }
            }
        } catch (JSONException e) {
            Logger.e(TAG, "build answer failed: " + e.getMessage());
        }
        return answer;
    }

    private void callPage(String callback, JSONObject answer) {
        if (mWebView == null || callback == null || callback.length() == 0) {
            Logger.d(TAG, "no callback, answer dropped");
            return;
        }
        final String script = "javascript:" + callback + "(" + answer.toString() + ")";
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mWebView.loadUrl(script);
        } else {
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl(script);
                }
            });
        }
    }
}
