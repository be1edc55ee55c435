/*
 * Initializes the SDK once per process from the provider's application context and keeps one
 * outcome record per onCreate in a shared static list. onCreate appends under the list's lock, and
 * reportStatList later drains that list under the same lock and reports each record. A record is
 * therefore sent only if onCreate ran before the drain, and a second drain sends nothing new. An
 * init failure is caught and recorded rather than thrown, so provider creation still succeeds.
 */
package com.tencent.ysdk.framework;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.stat.StatHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts the SDK at process start: Android creates this provider before any activity, and onCreate
 * hands the Application to YSDKApi.init(Application, null) (no plugin is loaded here). It records
 * when and how long this took; reportStatList() sends those records once, when the cold-launch
 * report runs. It serves no data: every query/insert/update/delete does nothing.
 */
public class YSDKInitProvider extends ContentProvider {
    private static final String TAG = "YSDK_InitProvider";
    private static final String EVENT_NAME = "YSDK_Provider_Init";

    /** 待上报的记录, 每项一个事件 */
    private static final List<Map<String, String>> sStatList = new ArrayList<Map<String, String>>();

    @Override
    public boolean onCreate() {
        long start = System.currentTimeMillis();
        // elapsedRealtime is monotonic, so costMs is not skewed if the wall clock changes during
        // init; the wall-clock value is kept only as startTime.
        long startUptime = SystemClock.elapsedRealtime();
        Context context = getContext();
        Context appContext = context == null ? null : context.getApplicationContext();
        int ret = 0;
        String msg = "success";
        // A null context gives a null appContext, which fails instanceof and lands in the
        // no-context branch.
        if (appContext instanceof Application) {
            try {
                YSDKApi.init((Application) appContext, null);
            } catch (Exception e) {
                ret = 1;
                msg = "init failed: " + e;
                Logger.e(TAG, "YSDK init from provider failed", e);
            }
        } else {
            ret = 1;
            msg = "no application context";
            Logger.e(TAG, msg);
        }
        Map<String, String> record = new HashMap<String, String>();
        record.put("ret", String.valueOf(ret));
        record.put("msg", msg);
        record.put("startTime", String.valueOf(start));
        record.put("costMs", String.valueOf(SystemClock.elapsedRealtime() - startUptime));
        record.put("process", appContext == null ? "" : appContext.getPackageName());
        synchronized (sStatList) {
            sStatList.add(record);
        }
        // Returns true even when init failed; the failure shows only in the recorded ret and msg.
        return true;
    }

    /**
     * 上报 onCreate 记录的启动信息, 每条只报一次
     */
    public static void reportStatList() {
        List<Map<String, String>> pending;
        synchronized (sStatList) {
            // Copy and clear under the lock, then report outside it, so onCreate is never blocked
            // by reporting; records added after the copy wait for the next call.
            pending = new ArrayList<Map<String, String>>(sStatList);
            sStatList.clear();
        }
        for (Map<String, String> record : pending) {
            // Any ret other than "0", including a missing one, is reported as 1.
            int ret = "0".equals(record.get("ret")) ? 0 : 1;
            StatHelper.reportApiEventWithDeviceInfo(EVENT_NAME, ret, record.get("msg"), record);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
