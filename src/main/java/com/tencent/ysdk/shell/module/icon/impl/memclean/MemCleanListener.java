package com.tencent.ysdk.shell.module.icon.impl.memclean;

import java.util.ArrayList;

/**
 * Progress of MemoryAccelerateManager.startMemoryScanAndClean, called on its worker thread.
 */
public interface MemCleanListener {

    /** The background packages found, with their memory. */
    void onScanFinished(ArrayList<MemCleanAppInfo> appList);

    /** Bytes freed by killing the scanned packages (estimate from their PSS). */
    void onCleanFinished(long bytes);
}
