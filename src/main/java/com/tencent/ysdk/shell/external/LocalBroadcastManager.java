/*
 * Keeps one process-wide list of receiver and filter pairs and delivers intents to the matching
 * receivers. getInstance creates the shared instance with the application context, and fills that
 * context in later if the first caller passed none. sendBroadcast matches under the list lock and
 * takes a snapshot of the matches. It then posts a single main-looper task that calls each
 * receiver in registration order. As a result, a receiver removed after the send but before the
 * task runs still receives the intent.
 */
package com.tencent.ysdk.shell.external;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * In-process broadcasts: an Intent sent here reaches only receivers registered here, never other
 * apps. Delivery is asynchronous, on the main looper, to every receiver whose IntentFilter matches
 * the Intent's action, type, scheme, data and categories.
 */
public class LocalBroadcastManager {
    private static final String TAG = "LocalBroadcastManager";
    private static LocalBroadcastManager sInstance;
    private static final Object LOCK = new Object();

    private volatile Context mAppContext;
    private final Handler mMainHandler;
    /** 按注册顺序保存的接收者与过滤器 */
    private final List<Record> mRecords = new ArrayList<Record>();

    private static class Record {
        final BroadcastReceiver receiver;
        final IntentFilter filter;

        Record(BroadcastReceiver receiver, IntentFilter filter) {
            this.receiver = receiver;
            this.filter = filter;
        }
    }

    private LocalBroadcastManager(Context context) {
        mAppContext = context;
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    public static LocalBroadcastManager getInstance(Context context) {
        synchronized (LOCK) {
            if (sInstance == null) {
                // The application context is kept instead of the caller's, so the singleton does
                // not keep a passed Activity alive.
                sInstance = new LocalBroadcastManager(context == null ? null : context.getApplicationContext());
            } else if (sInstance.mAppContext == null && context != null) {
                sInstance.mAppContext = context.getApplicationContext();
            }
            return sInstance;
        }
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (receiver == null || filter == null) {
            return;
        }
        synchronized (mRecords) {
            // Registering the same receiver twice adds two records, so it is called twice for each
            // matching broadcast.
            mRecords.add(new Record(receiver, filter));
        }
    }

    /**
     * 移除该接收者的全部注册
     */
    public void unregisterReceiver(BroadcastReceiver receiver) {
        synchronized (mRecords) {
            // Walking backwards keeps the remaining indexes valid while removing. Receivers are
            // compared by identity, so every record of that exact object is removed.
            for (int i = mRecords.size() - 1; i >= 0; i--) {
                if (mRecords.get(i).receiver == receiver) {
                    mRecords.remove(i);
                }
            }
        }
    }

    /**
     * 返回是否有接收者匹配; 匹配的接收者在主线程依次收到 onReceive
     */
    public boolean sendBroadcast(final Intent intent) {
        if (intent == null) {
            return false;
        }
        final List<BroadcastReceiver> targets = new ArrayList<BroadcastReceiver>();
        // With a context, the MIME type of a content: URI can be resolved for matching; without
        // one, only the type set explicitly on the intent takes part.
        String type = mAppContext == null ? intent.getType() : intent.resolveTypeIfNeeded(mAppContext.getContentResolver());
        synchronized (mRecords) {
            for (Record record : mRecords) {
                // IntentFilter.match returns a negative code when the intent does not match, and a
                // non-negative match category when it does.
                int match = record.filter.match(intent.getAction(), type, intent.getScheme(),
                        intent.getData(), intent.getCategories(), TAG);
                if (match >= 0) {
                    targets.add(record.receiver);
                }
            }
        }
        if (targets.isEmpty()) {
            return false;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BroadcastReceiver receiver : targets) {
                    // Each receiver gets its own copy of the intent, so one receiver changing its
                    // copy does not affect what the next receiver sees.
                    receiver.onReceive(mAppContext, new Intent(intent));
                }
            }
        });
        return true;
    }
}
