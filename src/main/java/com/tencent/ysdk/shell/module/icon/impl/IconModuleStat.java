/*
 * Holds the event names and parameter keys used by icon statistics, plus three static reporters
 * that forward to StatHelper. Each reporter replaces a null parameter map with a new one and adds
 * "icon_version" from IconApiImpl before sending. The recorded version is therefore "" whenever
 * the icon module is missing or its switch is off. The reporter taking platform and openID goes
 * through reportApiEventWithDeviceInfo with a millisecond timestamp. The other two send seconds.
 * IconEventParams gathers the many arguments that reportIconPageEvent needs.
 */
package com.tencent.ysdk.shell.module.icon.impl;

import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.module.icon.IconApiImpl;
import com.tencent.ysdk.shell.module.stat.StatConstants;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.user.UserApi;

import java.util.HashMap;
import java.util.Map;

public class IconModuleStat {

    public static final String PARA_FLOAT_DURATION = "showDuration";
    public static final String PARA_FLOAT_ITEM_NAME = "iconName";
    public static final String PARA_FLOAT_ITEM_URL = "loadH5";
    public static final String PARA_FLOAT_CLOSED = "closeType";

    /**
     * 点击关闭按钮
     */
    public static final String PARA_FLOAT_CLOSE_TYPE_CLICK = "1";
    /**
     * 空白处关闭
     */
    public static final String PARA_FLOAT_CLOSE_TYPE_EMPTY_AREA = "2";
    /**
     * Back键关闭
     */
    public static final String PARA_FLOAT_CLOSE_TYPE_BACK = "3";
    /**
     * 其他原因关闭浮层窗口
     */
    public static final String PARA_FLOAT_CLOSE_TYPE_OTHERS = "4";

    /**
     * Values for PARA_FLOAT_TAB_SOURCE: "0" for the default tabs, "1" for tabs whose source is
     * named FROM_CP.
     */
    public static final String PARA_FLOAT_TAB_SOURCE = "tab_source";
    public static final String PARA_FLOAT_TAB_SOURCE_DEFAULT = "0";
    public static final String PARA_FLOAT_TAB_SOURCE_FROM_CP = "1";

    public static final String PARA_SHARE_CHANNEL = "shareChannel";
    public static final String PARA_SHARE_RESULT = "shareResult";
    public static final String PARA_SHARE_ERR_MSG = "errMsg";
    public static final String PARA_SHARE_ERR_CODE = "errCode";
    public static final String PARA_SHARE_EXTINFO = "extInfo";
    public static final String PARA_SHARE_FROM = "isScreenCap";

    public static final String EVENT_FLOAT_TAB_DURATION = "YSDK_Icon_FLOAT_TAB_DURATION";//Tab切换
    public static final String EVENT_FLOAT_WINDOW_DURATION = "YSDK_Icon_FLOAT_WINDOW_DURATION";//浮窗消失
    public static final String EVENT_FLOAT_ITEM_ONCLICK = "YSDK_Icon_ITEM_ONCLICK";//浮窗Item点击
    public static final String EVENT_FLOAT_CLOSED = "YSDK_Icon_FLOAT_CLOSE";
    public static final String EVENT_FLOAT_SHOW = "YSDK_Icon_FLOAT_SHOW";
    public static final String EVENT_FLOAT_EXPOSURE = "YSDK_Icon_FLOAT_EXPOSURE";
    public static final String EVENT_SHARE_CLICK = "YSDK_Icon_SHARE_CLICK";
    public static final String EVENT_SHARE_API = "YSDK_Icon_SHARE_API";
    public static final String EVENT_SHARE_OPEN = "YSDK_Icon_SHARE_PANEL_OPEN";
    public static final String EVENT_SHARE_CALLBACK = "YSDK_Icon_SHARE_PANEL_CALLBACK";
    public static final String EVENT_CAPTURE_SCREEN_CLICK = "YSDK_Icon_CAPTURE_CLICK";
    public static final String EVENT_FLOAT_HEAD_ICON_ONCLICK = "YSDK_Icon_HEAD_ONCLICK";
    public static final String EVENT_FLOAT_ITEM_FLIPE = "YSDK_Icon_REOPEN_ICON";
    public static final String EVENT_ICON_CLOSE_WINDOW_CLOSE = "YSDK_Icon_Close_Window_Close";
    public static final String EVENT_ICON_CLOSE_WINDOW_EXPOSURE = "YSDK_Icon_Close_Window_Exposure";
    public static final String EVENT_ICON_REMOVE = "YSDK_Icon_REMOVE_ICON";
    public static final String EVENT_ICON_MOVE = "YSDK_Icon_Move_Icon";
    public static final String EVENT_ICON_CLICK = "YSDK_Icon_CLICK_ICON";
    public static final String EVENT_ICON_SHOW = "YSDK_Icon_SHOW_ICON";

    public static final String PARAM_ICON_CLOSE_WINDOW_CHECKBOX_SHOW = "showNoTipsBox";
    public static final String PARAM_ICON_CLOSE_WINDOW_CHECKBOX_CHOOSE = "chooseNoTips";
    public static final String PARAM_ICON_CLOSE_WINDOW_RESULT = "closeResult";

    public static final String PARAM_ICON_MOVE_PRE_POSITION = "iconPrePosition";
    public static final String PARAM_ICON_MOVE_AFT_POSITION = "iconAftPosition";


    /**
     * IconModule passes this as the event target for its request, response and removal events.
     */
    public static final String PARAM_ICON_TRAGET = "icon";
    public static final String PARAM_FLOAT_WINDOW_TAB_TARGET = "floatTab";
    public static final String PARAM_FLOAT_WINDOW_HEAD_TARGET = "floatHead";
    public static final String PARAM_FLOAT_WINDOW_TARGET = "floatWindow";

    public static final String PARAM_FLOAT_FIRST_ICON = "firstIconName";
    public static final String PARAM_NEED_SHOW_FIRST_ICON = "needShowFirstIcon";
    public static final String EVENT_FLOAT_WINDOW_PAGE_ID = "1";

    /**
     * Fills platform and openID from the current login record, then delegates to the millisecond
     * reporter.
     */
    public static void reportIconBasicEvent(String event, int ret, String mStrExtInfo, Map<String, String> eventParas) {
        UserLoginRet loginRet = UserApi.getInstance().getLoginRecord();
        reportIconEvent(event, ret, mStrExtInfo, loginRet.platform, loginRet.open_id, eventParas);
    }

    public static void reportIconEvent(String EventID, int ret, String mStrExtInfo, int platform, String openID, Map<String, String> EventParams) {
        // A non-null map is not copied, so the caller's own map gains the icon_version entry and
        // must be mutable.
        if (EventParams == null) {
            EventParams = new HashMap<>();
        }

        EventParams.put("icon_version", IconApiImpl.getInstance().getIconVersion());

        // The timestamp here is in milliseconds, unlike the two reporters below.
        StatHelper.reportApiEventWithDeviceInfo(EventID,
                ret,
                mStrExtInfo,
                platform,
                openID,
                EventParams,
                System.currentTimeMillis(),
                true);
    }

    /**
     * Sends the time in whole seconds; integer division truncates, so 12,999 ms becomes 12.
     */
    public static void reportIconEvent(String EventID, int ret, String mStrExtInfo, Map<String, String> EventParams, StatConstants.EventType eEventType, String eventTarget) {
        if (EventParams == null) {
            EventParams = new HashMap<>();
        }
        EventParams.put("icon_version", IconApiImpl.getInstance().getIconVersion());
        StatHelper.reportEventData(EventID,
                ret,
                mStrExtInfo,
                EventParams,
                System.currentTimeMillis() / 1000,
                true,
                eEventType,
                eventTarget);
    }

    /**
     * params must not be null. A missing map is created on params itself, so a reused
     * IconEventParams keeps that map and its icon_version entry. Fields never set are sent as
     * null, or 0 for flag.
     */
    public static void reportIconPageEvent(IconEventParams params) {
        if (params.eventParams == null) {
            params.eventParams = new HashMap<>();
        }
        params.eventParams.put("icon_version", IconApiImpl.getInstance().getIconVersion());
        StatHelper.reportPageData(params.eventName
                , params.flag
                , params.retDetail
                , params.eventParams
                , System.currentTimeMillis() / 1000
                , true
                , params.pageType
                , params.pageId
                , params.pvId
                , params.eventType
                , params.eventTarget);
    }

    /**
     * Write-only holder: it has setters but no getters, and reportIconPageEvent reads the private
     * fields directly as its enclosing class.
     */
    public static class IconEventParams {

        private String eventName;
        private int flag;
        private String retDetail;
        private Map<String, String> eventParams;
        private StatConstants.EventType eventType;
        private String eventTarget;
        private StatConstants.PageType pageType;
        private String pageId;
        private String pvId;

        public void setEventName(String eventName) {
            this.eventName = eventName;
        }

        public void setFlag(int flag) {
            this.flag = flag;
        }

        public void setRetDetail(String retDetail) {
            this.retDetail = retDetail;
        }

        public void setEventParams(Map<String, String> eventParams) {
            this.eventParams = eventParams;
        }

        public void setPageType(StatConstants.PageType pageType) {
            this.pageType = pageType;
        }

        public void setPageId(String pageId) {
            this.pageId = pageId;
        }

        public void setPvId(String pvId) {
            this.pvId = pvId;
        }

        public void setEventType(StatConstants.EventType eventType) {
            this.eventType = eventType;
        }

        public void setEventTarget(String eventTarget) {
            this.eventTarget = eventTarget;
        }
    }
}
