package com.tencent.yybsdk.apkpatch.bsdiff;

/**
 * Listener of BsdiffPatcher.apply.
 */
public interface b {

    /**
     * Progress after each control record.
     *
     * @param newPos     bytes of the new file written so far
     * @param newSize    size of the new file
     * @param oldPos     read offset in the old file
     * @param controlPos patch stream offset after the header (resume point with newPos/oldPos)
     * @return false to stop applying
     */
    boolean a(int newPos, int newSize, int oldPos, int controlPos);

    /**
     * The new file is complete (and flushed) up to splitPoints[splitIndex]. May throw
     * java.util.concurrent.RejectedExecutionException to stop applying.
     */
    void a(int splitIndex);
}
