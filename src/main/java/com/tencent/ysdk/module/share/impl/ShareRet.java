/*
 * Carries one share's outcome to the game: the channel, whether it began from a screenshot, the
 * game's pass-through text, the link, and a code with a message. Apart from SUCCESS, the named
 * codes come in blocks by channel: 100x for WeChat, 200x for QQ and 300x for BBS.
 */
package com.tencent.ysdk.module.share.impl;

/**
 * 分享结果。retCode 为 SUCCESS 或下列按渠道区分的错误码。
 */
public class ShareRet {

    /** 分享渠道；name() 会传给 H5 与上报 */
    public enum ShareType {
        /**
         * The values ending in URL are the link-share counterparts of the first four channels.
         */
        QQFriend, QZone, WXFriend, WXTimeLine, BBS,
        QQFriendURL, QZoneURL, WXFriendURL, WXTimeLineURL
    }

    public static final int SUCCESS = 0;

    public static final int ERR_WX_ERR_ERR_COMM = 1001;
    public static final int ERR_WX_ERR_USER_CANCEL = 1002;
    public static final int ERR_WX_ERR_SENT_FAILED = 1003;
    public static final int ERR_WX_ERR_AUTH_DENIED = 1004;
    public static final int ERR_WX_ERR_UNSUPPORT = 1005;
    public static final int ERR_WX_ERR_UNKNOWN = 1006;

    public static final int ERR_QQ_ERR_USER_CANCEL = 2001;
    public static final int ERR_QQ_ERR_COMM = 2002;

    public static final int ERR_BBS_ERR_COMM = 3001;
    public static final int ERR_BBS_USER_CANCEL = 3002;

    /**
     * Stays null until a share sets it, so toString prints "shareType=null" for an unfilled
     * result.
     */
    public ShareType shareType;
    /** 是否来自截屏分享 */
    public boolean isFromCap = false;
    /** 游戏透传字段 */
    public String extInfo = "";
    /** URL 分享的链接 */
    public String url = "";
    /** -1 until the channel has answered */
    public int retCode = -1;
    public String retMsg = "";

    @Override
    public String toString() {
        return "ShareRet{shareType=" + shareType + ", isFromCap=" + isFromCap
                + ", extInfo=" + extInfo + ", url=" + url
                + ", retCode=" + retCode + ", retMsg=" + retMsg + "}";
    }
}
