/*
 * Stand-in for the loader of a separately downloaded code module (a dex named by the cloud
 * config). Downloaded code can't run here, so this only records what it is given and loads
 * nothing.
 */
package com.tencent.ysdk.shell.module.hades;

import android.util.Log;

public class HadesApi {

    private static final String TAG = "HadesApi";

    private static volatile boolean sStarted;
    private static volatile int sEnvChecks;
    private static volatile HadesApi sInstance;

    private final String mUrl;
    private final String mMd5;
    private final String mEntry;

    private HadesApi(String url, String md5, String entry) {
        mUrl = url;
        mMd5 = md5;
        mEntry = entry;
    }

    /** Start of the module's service at SDK init: recorded only. */
    public static void startSCFPSDK() {
        sStarted = true;
        Log.d(TAG, "startSCFPSDK: no module is loaded");
    }

    /**
     * Checks whether a downloaded module could run: counted, and always false here.
     */
    public static boolean checkEnv() {
        sEnvChecks++;
        Log.d(TAG, "checkEnv: loading downloaded code is not supported");
        return false;
    }

    /** Records the module the config names (download URL, md5, entry class); loads nothing. */
    public static synchronized HadesApi getInstance(String url, String md5, String entry) {
        sInstance = new HadesApi(url, md5, entry);
        Log.d(TAG, "module offered: " + entry + " md5=" + md5 + " url=" + url);
        return sInstance;
    }

    public static boolean isStarted() {
        return sStarted;
    }

    public static int getEnvCheckCount() {
        return sEnvChecks;
    }

    /** The last module offered, or null. */
    public static HadesApi getLastOffered() {
        return sInstance;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getMd5() {
        return mMd5;
    }

    public String getEntry() {
        return mEntry;
    }
}
