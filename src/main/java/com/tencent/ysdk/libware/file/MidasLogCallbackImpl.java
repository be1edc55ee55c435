/*
 * Forwards the billing service's log lines to Logger under the single tag YSDK_MIDAS.
 */
package com.tencent.ysdk.libware.file;

import android.util.Log;

import com.tencent.midas.api.IAPMidasLogCallback;
import com.tencent.ysdk.shell.libware.file.Logger;

/**
 * 计费服务的日志回调：把计费服务的日志转到 YSDK 的 Logger。计费服务按类名创建它，需保留无参构造。
 */
public class MidasLogCallbackImpl implements IAPMidasLogCallback {

    public MidasLogCallbackImpl() {
    }

    @Override
    public void onLog(int level, String tag, String msg) {
        String line = "[" + tag + "] " + msg;
        // Levels at or above Log.ERROR go to e, WARN to w, and all others, INFO included, to d;
        // tag Pay with msg start logs "[Pay] start".
        if (level >= Log.ERROR) {
            Logger.e("YSDK_MIDAS", line);
        } else if (level == Log.WARN) {
            Logger.w("YSDK_MIDAS", line);
        } else {
            Logger.d("YSDK_MIDAS", line);
        }
    }
}
