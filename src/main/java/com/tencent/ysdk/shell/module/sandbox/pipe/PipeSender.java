/*
 * Forwards integer events with argument maps to a remote pipe service over a binder interface.
 * Sending while no connection exists queues the event in a list and requests a bind through the
 * application context. When the connection callback arrives, the queue is replayed in arrival
 * order and emptied. A disconnect clears the interface, so later events queue again until the next
 * connection.
 */
package com.tencent.ysdk.shell.module.sandbox.pipe;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Pair;

import com.tencent.pipe.IPipeInterface;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.framework.YSDKSystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PipeSender implements ServiceConnection {
    private static final String TAG = "pipe_sandbox";

    private static PipeSender sInstance;
    /**
     * Holds (event, args) pairs in arrival order, only while no interface is available;
     * onServiceConnected drains it.
     */
    private List<Pair<Integer, Map>> mEventCache = new ArrayList<>();

    private IPipeInterface mPipeInterface;

    /**
     * Set only by the connection callbacks, so until the service actually connects, every send
     * that finds no interface asks for a bind again.
     */
    private boolean mHasBind = false;


    /**
     * The shared instance is passed as the connection, so both callbacks update the same fields
     * that sendIPCEvent reads.
     */
    private void bindService(Context context) {
        Logger.d(TAG, "request bind pipe service");
        Intent intent = new Intent();
        intent.setAction("com.tencent.ysdk.framework.communicate.PipeService");
        intent.setPackage("com.tencent.android.qqdownloader");
        context.bindService(intent, PipeSender.getInstance(), Context.BIND_AUTO_CREATE);
    }

    public static PipeSender getInstance() {
        if (sInstance == null) {
            sInstance = new PipeSender();
        }
        return sInstance;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Logger.d(TAG, "pipe service has connected");
        mHasBind = true;
        mPipeInterface = IPipeInterface.Stub.asInterface(service);

        // Flush events that were queued while the service was not connected
        if (!mEventCache.isEmpty() && mPipeInterface != null) {
            // Each replayed event goes through sendIPCEvent with the interface already set, so it
            // takes the direct-send branch and never adds to the list during this loop. A
            // RemoteException is caught inside that call, so the event is still removed and not
            // retried.
            for (Iterator<Pair<Integer, Map>> it = mEventCache.iterator(); it.hasNext();) {
                Pair<Integer, Map> eventPair = it.next();
                sendIPCEvent(eventPair.first, eventPair.second);
                it.remove();
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // With the interface cleared and the bind flag false, the next send queues its event and
        // requests a new bind.
        mPipeInterface = null;
        mHasBind = false;
    }

    public void sendIPCEvent(int event, Map args) {
        try {
            // Null args become an empty map, so neither the remote call nor the queue ever
            // receives null.
            args = (null == args) ? new HashMap() : args;

            if (mPipeInterface != null) {
                mPipeInterface.sendEvent(event, args);
                Logger.d(TAG, "event : " + event + " has send");
            } else {
                Logger.d(TAG, "service not connect");
                if (!mHasBind) {
                    bindService(YSDKSystem.getInstance().getApplicationContext());
                }

                if (!mEventCache.add(new Pair(event, args))) {
                    return;
                }

                Logger.d(TAG, "event:" + event + " has cached");
            }
        } catch (RemoteException e) {
            Logger.e(TAG, e);
        }
    }
}
