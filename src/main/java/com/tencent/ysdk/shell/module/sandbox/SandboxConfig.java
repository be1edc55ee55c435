/*
 * Holds sandbox payment and session settings in static fields that the whole process shares. Each
 * value starts as false or an empty string, and each setter replaces it for every later reader.
 * The environment flag can only be switched on; no code here turns it off again. PIN is the fixed
 * part of the key that GetMidasOfferIdResponse uses for decryption.
 */
package com.tencent.ysdk.shell.module.sandbox;

import com.tencent.ysdk.shell.libware.file.Logger;

public class SandboxConfig {

    public static final String TAG = "sandbox";

    public static final String ENV = "sandbox";

    /**
     * Put in front of the server's midasToken to make the AES key in
     * GetMidasOfferIdResponse.getMidasKeyFromJson.
     */
    public static final String PIN = "YOUR_PIN";

    private static boolean sIsLogin = false;

    private static boolean isSandboxEnv = false;

    private static String sOfferId = "";

    private static String sMidasKey = "";

    private static String sSessionType = "";

    private static String sSessionId = "";

    private static String sPackageName = "";

    public static boolean isLogin() {
        return sIsLogin;
    }

    public static void setLogin(boolean isLogin) {
        SandboxConfig.sIsLogin = isLogin;
    }

    public static boolean isSandboxEnv() {
        return isSandboxEnv;
    }

    public static void setSandBoxEnv() {
        SandboxConfig.isSandboxEnv = true;
    }

    public static String getOfferId() {
        return sOfferId;
    }

    public static void setOfferId(String offerId) {
        // The offer id itself is logged, while setMidasKey logs only that it was called, so the
        // key value does not appear in the log.
        Logger.d(TAG, "setOfferId: " + offerId);
        SandboxConfig.sOfferId = offerId;
    }

    public static String getMidasKey() {
        return sMidasKey;
    }

    public static void setMidasKey(String midaskey) {
        Logger.d(TAG, "setMidasKey");
        SandboxConfig.sMidasKey = midaskey;
    }


    public static String getSessionType() {
        return sSessionType;
    }

    public static void setSessionType(String sessionType) {
        SandboxConfig.sSessionType = sessionType;
    }

    public static String getSessionId() {
        return sSessionId;
    }

    public static void setSessionId(String sessionId) {
        SandboxConfig.sSessionId = sessionId;
    }

    public static String getPackageName() {
        return sPackageName;
    }

    public static void setPackageName(String packageName) {
        SandboxConfig.sPackageName = packageName;
    }
}
