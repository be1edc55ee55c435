/*
 * Stand-in for the QQ sign-in and share SDK: the request codes its activities answer with.
 */
package com.tencent.connect.common;

public class Constants {

    /** Login result (also the code QQUserModule.onActivityResult waits for). */
    public static final int REQUEST_LOGIN = 11101;
    public static final int REQUEST_QQ_SHARE = 10103;
    public static final int REQUEST_QZONE_SHARE = 10104;

    /** Result codes of the sign-in SDK's answers. */
    public static final int ERROR_UNKNOWN = -6;
    public static final int ERROR_PARAM = -5;
}
