package com.tencent.ysdk.shell.module.stat;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.ModuleManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 统计上报入口。每个方法把参数整理成一条 StatEvent 交给 "stat" 模块；
 * 模块加载前的事件先缓存（最多 MAX_PENDING 条），模块可用后随下一条事件一起送出。
 */
public class StatHelper {
    private static final String TAG = "YSDK_STAT";
    private static final int MAX_PENDING = 100;
    private static final List<StatEvent> sPending = new ArrayList<StatEvent>();

    public static void reportApiEventWithDeviceInfo(String eventName, int ret, String msg,
                                                    Map<String, String> params) {
        reportApiEventWithDeviceInfo(eventName, ret, msg, params, System.currentTimeMillis(), true);
    }

    public static void reportApiEventWithDeviceInfo(String eventName, int ret, String msg,
                                                    Map<String, String> params, long time, boolean realTime) {
        reportApiEventWithDeviceInfo(eventName, ret, msg, ePlatform.None.val(), "", params, time, realTime);
    }

    /**
     * 带设备信息（机型、品牌、系统版本）的事件。
     */
    public static void reportApiEventWithDeviceInfo(String eventName, int ret, String msg, int platform,
                                                    String openId, Map<String, String> params, long time,
                                                    boolean realTime) {
        StatEvent event = new StatEvent(eventName, ret, msg, platform, openId, params, time, realTime);
        event.params.put("model", DeviceUtils.getModel());
        event.params.put("brand", DeviceUtils.getBrand());
        event.params.put("os_version", DeviceUtils.getSystemVersion());
        send(event);
    }

    public static void reportEventData(String eventName, int ret, String msg, Map<String, String> params,
                                       long time, boolean realTime, StatConstants.EventType eventType,
                                       String eventTarget) {
        reportEventData(eventName, ret, msg, ePlatform.None.val(), "", params, time, realTime, eventType,
                eventTarget);
    }

    /**
     * 带事件类型与事件对象的行为事件。
     */
    public static void reportEventData(String eventName, int ret, String msg, int platform, String openId,
                                       Map<String, String> params, long time, boolean realTime,
                                       StatConstants.EventType eventType, String eventTarget) {
        StatEvent event = new StatEvent(eventName, ret, msg, platform, openId, params, time, realTime);
        putEventType(event, eventType, eventTarget);
        send(event);
    }

    /**
     * 页面事件：在行为事件上再带页面类型、页面 id 和曝光 id。
     */
    public static void reportPageData(String eventName, int ret, String msg, Map<String, String> params,
                                      long time, boolean realTime, StatConstants.PageType pageType,
                                      String pageId, String pvId, StatConstants.EventType eventType,
                                      String eventTarget) {
        StatEvent event = new StatEvent(eventName, ret, msg, ePlatform.None.val(), "", params, time, realTime);
        event.params.put("page_type", pageType == null ? "" : pageType.val());
        event.params.put("page_id", pageId == null ? "" : pageId);
        event.params.put("pv_id", pvId == null ? "" : pvId);
        putEventType(event, eventType, eventTarget);
        send(event);
    }

    /**
     * 上报一个捕获到的异常：异常类型、信息和调用栈前几层。
     */
    public static void reportStatError(Map<String, String> params, Throwable throwable) {
        StatEvent event = new StatEvent("YSDK_Stat_Error", -1,
                throwable == null ? "" : String.valueOf(throwable.getMessage()),
                ePlatform.None.val(), "", params, System.currentTimeMillis(), true);
        if (throwable != null) {
            event.params.put("exception", throwable.getClass().getName());
            StackTraceElement[] stack = throwable.getStackTrace();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < stack.length && i < 5; i++) {
                sb.append(i > 0 ? " <- " : "").append(stack[i].toString());
            }
            event.params.put("stack", sb.toString());
        }
        send(event);
    }

    private static void putEventType(StatEvent event, StatConstants.EventType eventType, String eventTarget) {
        event.params.put("event_type", eventType == null ? StatConstants.EventType.Default.val() : eventType.val());
        event.params.put("event_target", eventTarget == null ? "" : eventTarget);
    }

    static StatInterface getStatInterface() {
        Module module = ModuleManager.getInstance().getModuleByName(ModuleManager.YSDK_MODULE_NAME_STAT);
        return module instanceof StatInterface ? (StatInterface) module : null;
    }

    private static void send(StatEvent event) {
        StatInterface stat = getStatInterface();
        List<StatEvent> toSend = new ArrayList<StatEvent>();
        synchronized (sPending) {
            if (stat == null) {
                if (sPending.size() < MAX_PENDING) {
                    sPending.add(event);
                } else {
                    Logger.w(TAG, "stat module not loaded, event dropped: " + event.name);
                }
                return;
            }
            toSend.addAll(sPending);
            sPending.clear();
        }
        toSend.add(event);
        for (StatEvent e : toSend) {
            stat.reportEvent(e);
        }
    }
}
