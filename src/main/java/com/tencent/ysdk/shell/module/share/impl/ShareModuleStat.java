/*
 * Reports share events that start from H5 pages to the statistics helper. The two report methods
 * differ only in the event name they pass to h5Report. h5Report puts the channel, URL, error code
 * and message into a parameter map and sends it with the platform and open id from the current
 * login record and the current time. isURLShareType picks out the four URL share types.
 */
package com.tencent.ysdk.shell.module.share.impl;

import com.tencent.ysdk.module.share.impl.ShareRet;
import com.tencent.ysdk.module.share.impl.ShareRet.ShareType;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.user.UserApi;

import java.util.HashMap;

public class ShareModuleStat {
    public final static String EVENT_SHARE_H5_URL_NATIVE_CHANNEL_CLICK = "YSDK_H5_SHARE_URL_NATIVE_CHANNEL_CLICK";// H5发起URL渠道分享
    public final static String EVENT_SHARE_H5_URL_NATIVE_SHARE_STATUS = "YSDK_H5_SHARE_URL_NATIVE_SHARE_STATUS";// H5发起URL渠道分享结果

    static public final String PARA_SHARE_CHANNEL = "shareChannel";
    public static final String PARA_SHARE_URL = "shareURL";
    public static final String PARA_SHARE_RESULT = "shareResult";
    public static final String PARA_SHARE_ERR_CODE = "errCode";
    public static final String PARA_SHARE_ERR_MSG = "errMsg";

    /**
     * shareType must not be null, because its enum name becomes the channel parameter; url,
     * retCode and errmsg are stored as given.
     */
    private static void h5Report(String event, int result, String url, ShareRet.ShareType shareType,
                                 String retCode, String errmsg) {

        HashMap<String, String> params = new HashMap<String, String>();
        params.put(PARA_SHARE_CHANNEL, shareType.name());
        params.put(PARA_SHARE_URL, url);
        params.put(PARA_SHARE_ERR_CODE, retCode);
        params.put(PARA_SHARE_ERR_MSG, errmsg);

        // Platform and open id come from the stored login record, so each report is tied to the
        // user in that record.
        UserLoginRet ret = UserApi.getInstance().getLoginRecord();

        StatHelper.reportApiEventWithDeviceInfo(event, result, "", ret.platform, ret.open_id, params,
                System.currentTimeMillis(), true);
    }

    // 判断是否是h5界面分享网页url类型
    protected static boolean isURLShareType(ShareRet shareRet) {
        if (shareRet == null) {
            return false;
        }
        ShareType shareType = shareRet.shareType;
        // Only these four URL types count; a null shareRet or any other type gives false.
        if (shareType == ShareType.WXTimeLineURL || shareType == ShareType.WXFriendURL ||
                shareType == ShareType.QQFriendURL || shareType == ShareType.QZoneURL) {
            return true;
        }
        return false;
    }

    // h5发起url渠道分享上报
    protected static void reportH5URLshareStart(int result, String url, ShareType shareType,
                                                String retCode, String errmsg) {
        h5Report(EVENT_SHARE_H5_URL_NATIVE_CHANNEL_CLICK, result, url, shareType, retCode, errmsg);
    }

    // h5发起url渠道分享结果上报
    protected static void reportH5URLshareEnd(int result, String url, ShareType shareType,
                                              String retCode, String errmsg) {
        h5Report(EVENT_SHARE_H5_URL_NATIVE_SHARE_STATUS, result, url, shareType, retCode, errmsg);
    }

}
