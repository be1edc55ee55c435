/*
 * Shows one message bubble on the floating icon and records that it was shown. The inherited
 * execute first calls interceptBubble, which rejects a missing message, a message with no action,
 * and an action of type 0. It also rejects any bubble that comes within five seconds of the last
 * one shown. Otherwise executeInner shows the bubble, stores the current time in shared
 * preferences and reports a show event. That stored timestamp is the only state carried between
 * commands, so the five-second throttle applies across separate instances.
 */
package com.tencent.ysdk.shell.module.icon.impl.bubble;

import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.apk.PackageUtils;
import com.tencent.ysdk.shell.libware.util.AppSharePreferenceMgr;
import com.tencent.ysdk.shell.module.icon.impl.IconManager;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.user.UserApi;

import java.util.HashMap;
import java.util.Map;

public class BubbleCommandImpl extends AbstractBubbleCommand {

    private static final long SHOW_BUBBLE_TIMESTAMP_GAP = 5 * 1000; // 5秒之内显示了气泡则忽略

    private MsgItem mMsg;

    public BubbleCommandImpl(MsgItem msg) {
        this.mMsg = msg;
    }

    @Override
    protected void executeInner() {
        IconManager.getInstance().showIconBubble(mMsg);
        // Written after showing, so the next command measures its gap from here; e.g. last shown
        // at 10,000 ms and a new bubble at 13,000 ms gives 3,000 < 5,000, so it is dropped.
        AppSharePreferenceMgr.put("key_last_show_bubble_timestamp", System.currentTimeMillis());
        reportBubbleEvent();
    }


    @Override
    protected boolean interceptBubble() {
        // 仅显示带跳转动作的气泡消息，且需与上次显示间隔足够
        if (mMsg == null || mMsg.getMsgAction() == null || mMsg.getMsgAction().getActionType() == 0) {
            return true;
        }
        // The default of 0L lets the very first bubble through, since the current time minus 0 is
        // far above the gap.
        Object object = AppSharePreferenceMgr.get("key_last_show_bubble_timestamp", 0L);
        // A stored value that is not a Long blocks the bubble rather than risk a failed cast.
        if (!(object instanceof Long)) {
            return true;
        }
        long lastShowedTimestamp = (Long) object;
        return (System.currentTimeMillis() - lastShowedTimestamp) < SHOW_BUBBLE_TIMESTAMP_GAP;
    }

    private void reportBubbleEvent() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("app_name", PackageUtils.getAppName(YSDKSystem.getInstance().getApplicationContext()));
        params.put("media_type", YSDKSystem.getInstance().getAppPkgName());
        params.put("media_version", PackageUtils.getAppVersionName(YSDKSystem.getInstance().getApplicationContext()));
        params.put("media_channel", YSDKSystem.getInstance().getChannelId());
        params.put("log_version", YSDKSystem.getInstance().getVersion());
        params.put("bubbleType", Integer.toString(mMsg.getMessageType()));
        UserLoginRet ret = UserApi.getInstance().getLoginRecord();
        // An exception thrown here is caught by execute in the base class, after the bubble and
        // timestamp have already been applied.
        StatHelper.reportApiEventWithDeviceInfo("YSDK_Bubble_Show",
                0, "bubble show", ret.platform, ret.open_id, params,
                System.currentTimeMillis(), true);
    }
}
