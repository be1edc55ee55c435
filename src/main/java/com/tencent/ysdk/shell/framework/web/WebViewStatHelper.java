package com.tencent.ysdk.shell.framework.web;

import android.text.TextUtils;

import com.tencent.ysdk.shell.module.stat.StatConstants;
import com.tencent.ysdk.shell.module.stat.StatHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Builds report parameters for popup windows from query values in their URL and sends them through
 * StatHelper.
 */
public class WebViewStatHelper {
    //窗口类型
    private final static String WINDOW_TYPE = "type";
    //拉起场景
    private final static String SCENE = "scene";
    //ID
    private final static String ID = "id";
    //业务ID
    private final static String BUSSINESS_ID = "bussinessId";
    //窗口加载异常错误码
    private final static String WEBVIEW_ERROR_CODE = "errorCode";
    //窗口加载异常url
    private final static String WEBVIEW_ERROR_URL = "errorUrl";
    //窗口加载异常类型
    private final static String WEBVIEW_ERROR_TYPE = "errorType";
    //窗口加载完成标志
    private final static String WEBVIEW_LOAD_FINISH = "loadFinish";
    //窗口加载完成标志上传值
    private final static int WEBVIEW_LOAD_FINISH_CONSTANT = 1;
    //窗口加载未完成标志上传值
    private final static int WEBVIEW_LOAD_NOT_FINISH_CONSTANT = 0;

    //窗口关闭方式-点击按钮
    public final static int CLOSE_BY_CLICK_BUTTON = 1;
    //窗口关闭方式-点击窗口外部
    public final static int CLOSE_BY_CLICK_OUT = 2;
    //窗口关闭方式-点击手机返回键
    public final static int CLOSE_BY_CLICK_BACK = 3;
    //窗口关闭方式-其他
    public final static int CLOSE_BY_OTHERS = 4;

    //窗口拉起场景-拉起窗口
    public final static int WINDOW_SCENE_LAUNCH = 1;
    //窗口拉起场景-登录后
    public final static int WINDOW_SCENE_AFTER_LOGIN = 2;
    //窗口拉起场景-支付后
    public final static int WINDOW_SCENE_AFTER_PAY = 3;

    //拉起url关键字段,用于追加业务id与id
    private static final String ID_TYPE = "pushId=";
    //拉起url关键字段,用于追加业务id与id
    private static final String PUSH_ID = "pushId";
    //拉起url关键字段,用于追加业务id与id
    private static final String BUSSINESS_ID_TYPE = "bussinessId=";

    //透明背景类型窗口
    public static final String WINDOW_TYPE_TRANCE = "1";
    //强制窗口
    public static final String WINDOW_TYPE_FORCE = "2";
    //普通Webview窗口
    public static final String WINDOW_TYPE_H5 = "3";
    //顶部栏窗口
    public static final String WINDOW_TYPE_TOP_BAR = "4";

    /**
     * Load-finished flag handed from reportWebViewClose to reportOtherWindowClose; -1 means
     * nothing is pending.
     */
    private static int mWebviewLoadFinish = -1;

    /**
     * @param originUrl    原始窗口URL
     * @param pushId       pushid
     * @param bussinessId  业务ID
     * @return url 业务id与id追加后的字符串
     * @brief 在原始URL上追加业务id与id
     */
    public static String appendPushID(String originUrl, String pushId, String bussinessId) {
        if (TextUtils.isEmpty(originUrl)) {
            return originUrl;
        }

        // "page.html" with pushId "7" and bussinessId "9" gives
        // "page.html?pushId=7&bussinessId=9", and "page.html?a=1" gives
        // "page.html?a=1&pushId=7&bussinessId=9".
        String reportUrl = originUrl;
        String connector = "?";
        if (originUrl.contains(connector)) {
            connector = "&";
        }
        //添加ID
        if (!reportUrl.contains(ID_TYPE) && !TextUtils.isEmpty(pushId)) {
            reportUrl += connector + ID_TYPE + pushId;
            // After the first appended pair, any further pair needs "&".
            connector = "&";
        }
        //添加bussinessID
        if (!reportUrl.contains(BUSSINESS_ID) && !TextUtils.isEmpty(bussinessId)) {
            reportUrl += connector + BUSSINESS_ID_TYPE + bussinessId;
        }
        return reportUrl;
    }

    /**
     * @param url  窗口URL
     * @param type 窗口类型
     * @return map 窗口上报数据字典
     * @brief 根据窗口类型，窗口URL获取窗口上报数据字典
     */
    private static Map<String, String> fillParams(String url, String type) {
        // Only a null type is derived from the URL; an empty string is kept as given.
        if (null == type) {
            //根据URL区分不同窗口类型
            type = getWindowTypeByUrl(url);
        }
        //窗口场景
        String scene = getWindowSceneByUrl(url);
        //窗口ID
        String id = getWindowIdByUrl(url);
        //窗口业务ID
        String bussinessId = getBussinessIdByUrl(url);

        // Scene, id and bussinessId are empty strings when the URL lacks them, so those keys are
        // always present.
        Map<String, String> map = new HashMap<>();
        map.put(WINDOW_TYPE, type);
        map.put(SCENE, scene);
        map.put(ID, id);
        map.put(BUSSINESS_ID, bussinessId);
        map.put("url", url);

        return map;
    }

    /**
     * @param url    窗口URL
     * @param object 上报数据属性
     * @return str 上报数据属性对应数据
     * @brief 根据URL与属性获取对应值
     */
    private static String subStringFromObject(String url, String object) {
        // The URL must contain object, and callers check this first; otherwise indexOf gives -1
        // and the cut starts at objectLength - 1. Only the first occurrence is read.
        // "p?scene=2&pushId=7" with "scene=" gives "2", and a value at the end of the URL runs to
        // its end.
        int objectLength = object.length();

        int start = url.indexOf(object) + objectLength;
        String str = url.substring(start);
        if (str.contains("&")) {
            int end = str.indexOf("&");
            str = str.substring(0, end);
        }
        return str;
    }

    /**
     * @param url 窗口URL
     * @return bID 窗口业务ID
     * @brief URL中获取窗口业务ID
     */
    private static String getBussinessIdByUrl(String url) {
        String bId = "";
        if (!TextUtils.isEmpty(url)) {
            if (url.contains(BUSSINESS_ID_TYPE)) {
                bId = subStringFromObject(url, BUSSINESS_ID_TYPE);
            }
        }
        return bId;
    }

    /**
     * @param url 窗口URL
     * @return id 窗口唯一ID
     * @brief URL中获取窗口唯一ID
     */
    private static String getWindowIdByUrl(String url) {
        String id = "";
        if (!TextUtils.isEmpty(url)) {
            if (url.contains(ID_TYPE)) {
                id = subStringFromObject(url, ID_TYPE);
            }
        }
        return id;
    }

    /**
     * @param url 窗口URL
     * @return Scene 窗口弹出场景
     * @brief URL中获取弹窗场景
     */
    private static String getWindowSceneByUrl(String url) {
        String scene = "";
        if (!TextUtils.isEmpty(url)) {
            // The literal "scene=" is the same text as SCENE_TYPE.
            if (url.contains("scene=")) {
                scene = subStringFromObject(url, SCENE_TYPE);
            }
        }
        return scene;
    }

    private static final String SCENE_TYPE = "scene=";

    /**
     * @param url 窗口URL
     * @return type 窗口类型
     * @brief 根据URL获取窗口类型
     */
    private static String getWindowTypeByUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // Only "alpha=0" marks a transparent window; every other non-empty URL is reported as an
        // H5 window.
        if (url.contains("alpha=0")) {
            return WINDOW_TYPE_TRANCE;
        } else {
            return WINDOW_TYPE_H5;
        }
    }

    /**
     * @param duration     duration
     * @param eventKey     事件名
     * @param reportParams 上报数据字典
     * @brief 上报事件持续时间
     */
    private static void reportDuration(String eventKey, long duration,
                                       Map<String, String> reportParams) {
        // Adds the duration to the caller's map in place.
        reportParams.put("duration", String.valueOf(duration));
        StatHelper.reportApiEventWithDeviceInfo(eventKey, 0, "",
                reportParams, System.currentTimeMillis(), true);
    }

    /**
     * @param url         窗口URL
     * @param closeType   关闭方式
     * @param windowType  窗口类型
     * @brief 上报其他窗口类型关闭事件
     */
    public static void reportOtherWindowClose(String url, int closeType, String windowType) {
        // Close types above CLOSE_BY_OTHERS are reported as CLOSE_BY_OTHERS, and values below
        // CLOSE_BY_CLICK_BUTTON pass unchanged.
        closeType = (closeType > CLOSE_BY_OTHERS) ? CLOSE_BY_OTHERS : closeType;
        Map<String, String> params = fillParams(url, windowType);
        params.put("closeType", String.valueOf(closeType));
        // The pending flag is sent once and then cleared. A later close report without a preceding
        // reportWebViewClose therefore carries no loadFinish.
        if (mWebviewLoadFinish != -1) {
            params.put(WEBVIEW_LOAD_FINISH, String.valueOf(mWebviewLoadFinish));
            mWebviewLoadFinish = -1;
        }
        // The last argument reuses the window type already placed in params.
        StatHelper.reportEventData("ysdkMsgBoxExposure", 0, "", params,
                System.currentTimeMillis(), true, StatConstants.EventType.Click,
                params.get("type"));
    }

    /**
     * @param loadTime     窗口加载时间
     * @param url          窗口URL
     * @param windowType   窗口类型
     * @brief 上报其他窗口类型拉起时间
     */
    public static void reportOtherWindowLoadTime(long loadTime, String url, String windowType) {
        Map<String, String> params = fillParams(url, windowType);
        reportDuration("ysdkMsgBoxLoadDuration", loadTime, params);
    }

    /**
     * @param duration     窗口使用时间
     * @param url          窗口URL
     * @param hasExplosure 为true时不上报
     * @brief 上报窗口持续时间
     */
    public static void reportWebViewDurationTime(long duration, String url, boolean hasExplosure) {
        if (hasExplosure) {
            return;
        }
        Map<String, String> params = fillParams(url, null);
        reportDuration("ysdkMsgBoxDuration", duration, params);
    }

    /**
     * @param loadCostTime 窗口加载时间
     * @param url          窗口URL
     * @param hasExplosure 为true时不上报
     * @brief 上报窗口加载时间
     */
    public static void reportWebViewLoadTime(long loadCostTime, String url, boolean hasExplosure) {
        if (hasExplosure) {
            return;
        }
        reportOtherWindowLoadTime(loadCostTime, url, null);
    }

    /**
     * @param url          窗口URL
     * @param hasExplosure 为true时不上报
     * @param closeType    关闭方式
     * @param isFinish     窗口加载是否结束
     * @brief 上报H5窗口关闭事件
     */
    public static void reportWebViewClose(String url,
                                          boolean hasExplosure, int closeType,
                                          boolean isFinish) {
        if (hasExplosure) {
            return;
        }
        // Must be set before reportOtherWindowClose, which reads and clears it.
        mWebviewLoadFinish = isFinish ? WEBVIEW_LOAD_FINISH_CONSTANT :
                WEBVIEW_LOAD_NOT_FINISH_CONSTANT;
        reportOtherWindowClose(url, closeType, null);
    }

    /**
     * @param errorUrl     错误url
     * @param errorCode    错误码
     * @param errorString  错误类型
     * @brief 上报窗口加载异常上报
     */
    public static void reportWebViewLoadError(String errorUrl, String errorCode, String errorString) {
        String url = errorUrl;
        Map<String, String> map = new HashMap<>();
        map.put(WEBVIEW_ERROR_URL, url);
        map.put(WEBVIEW_ERROR_CODE, errorCode);
        map.put(WEBVIEW_ERROR_TYPE, errorString);

        map.putAll(fillParams(url, null));
        StatHelper.reportApiEventWithDeviceInfo("YSDK_WEBVIEW_LOAD_ERROR", 0, "",
                map, System.currentTimeMillis(), true);
    }

    /**
     * @param preloadCostTime 预加载花费时间
     * @param url             窗口URL
     * @param windowType      窗口类型
     * @param isExplosure     为true时不上报
     * @brief 上报其他窗口类型预加载事件
     */
    public static void reportWebViewPreLoadTime(long preloadCostTime, String url,
                                                String windowType, boolean isExplosure) {
        if (isExplosure) {
            return;
        }
        Map<String, String> reportParams = fillParams(url, windowType);
        reportParams.put("duration", String.valueOf(preloadCostTime));

        //使用uuid作为pageId
        String pageID = UUID.randomUUID().toString().replace("-", "");
        StatHelper.reportPageData("ysdkMsgBoxPreLoadDuration", 0, "", reportParams, System.currentTimeMillis(), true, StatConstants.PageType.PopWindow, reportParams.get("type"), pageID, StatConstants.EventType.Show, reportParams.get("type"));
    }

    /**
     * @param url          窗口URL
     * @param isExplosure  为true时不上报
     * @param windowType   窗口类型
     * @brief 上报开始加载窗口
     */
    public static void reportWebviewLoadStart(String url, boolean isExplosure, String windowType) {
        if (isExplosure) {
            return;
        }
        StatHelper.reportApiEventWithDeviceInfo("ysdkMsgBoxLoadStart", 0,
                "webview load start", fillParams(url, windowType),
                System.currentTimeMillis(), true);
    }
}
