/*
 * Stand-in for the ad network's error: a code and a message. The network itself can't be had
 * here, so every load fills unless a test's own call asks for no fill with failNextLoad.
 */
package com.qq.e.comm.util;

public class AdError {
    private static AdError nextLoadError;

    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    /** Makes the next ad load of any kind answer with this error instead of an ad. */
    public static void failNextLoad(int errorCode, String errorMsg) {
        nextLoadError = new AdError(errorCode, errorMsg);
    }

    /** The error asked for the next load, if any; it is used once. */
    public static AdError takeNextLoadError() {
        AdError error = nextLoadError;
        nextLoadError = null;
        return error;
    }
}
