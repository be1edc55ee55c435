/*
 * Stand-in for the web engine's loader. There is no separate engine core here: pages run in the
 * system WebView, so initX5Environment reports "core ready, system view in use" (isX5 false).
 * Like the real loader, the callbacks arrive on the main looper whatever thread calls in.
 */
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class QbSdk {

    private static final String TAG = "QbSdk";

    private static final Map<String, Object> sSettings = new HashMap<String, Object>();

    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean isX5);
    }

    public static void initTbsSettings(Map<String, Object> settings) {
        synchronized (sSettings) {
            if (settings != null) {
                sSettings.putAll(settings);
            }
        }
        Log.d(TAG, "initTbsSettings " + settings);
    }

    public static void initX5Environment(Context context, final PreInitCallback callback) {
        Log.d(TAG, "initX5Environment: using the system WebView");
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCoreInitFinished();
                callback.onViewInitFinished(false);
            }
        });
    }
}
