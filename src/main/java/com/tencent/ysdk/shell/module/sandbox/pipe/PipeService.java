/*
 * Exposes a single binder stub that hands each incoming event and its argument map to
 * PipeEventHandler.dispatchEvent and returns that handler's map to the caller. Every bind gets the
 * same stub, and the lifecycle overrides only log.
 */
package com.tencent.ysdk.shell.module.sandbox.pipe;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tencent.pipe.IPipeInterface;
import com.tencent.ysdk.shell.libware.file.Logger;

import java.util.Map;

public class PipeService extends Service {
    private static final String TAG = "pipe_plugin";
    /**
     * Created once per service instance and returned unchanged from every onBind.
     */
    IPipeInterface.Stub mStub = new IPipeInterface.Stub() {

        @Override
        public Map sendEvent(int event, Map args) {
            return PipeEventHandler.dispatchEvent(event, args);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mStub;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d(TAG, "PipeService onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.d(TAG, "PipeService onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }
}
