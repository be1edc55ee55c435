/*
 * Drives the floating icon, but only while the "YSDK_ICON_SWITCH" config switch is on. When the
 * switch is on, init binds one handler to a UI looper and one to a background looper, and
 * registers a login listener. A successful login, or createGameAssistant, posts to the background
 * handler. That handler sends a GetMenuRequest built from the current login record. The response
 * handler stores the menu data in the FloatMenu singleton and, only once per start, posts the icon
 * URL to the UI handler, which queues a floating-window command that shows the icon. Removal also
 * runs on the UI handler and resets the started flag. Request, response and removal are each
 * reported through IconModuleStat.
 */
package com.tencent.ysdk.shell.module.icon.impl;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.framework.floatingwindow.AbstractFloatingWindowCommand;
import com.tencent.ysdk.shell.framework.floatingwindow.FloatingWindowManager;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.framework.request.YSDKServer;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.icon.IconInterface;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.FloatMenu;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.MenuItem;
import com.tencent.ysdk.shell.module.icon.impl.request.GetMenuRequest;
import com.tencent.ysdk.shell.module.icon.impl.request.GetMenuResponse;
import com.tencent.ysdk.shell.module.stat.StatConstants;
import com.tencent.ysdk.shell.module.stat.StatInterface;
import com.tencent.ysdk.shell.module.user.UserApi;
import com.tencent.ysdk.shell.module.user.UserInnerLoginListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IconModule extends Module implements IconInterface {

    public static final String TAG = "YSDK ICON";

    private final static String ICON_DEFAULT_VERSION = "YSDK_2";

    private static final int MSG_ICON_GET_SETTINGS = 1;
    private static final int MSG_ICON_SHOW_ICON = 2;
    private static final int MSG_ICON_REMOVE_ICON = 3;

    /**
     * Both handlers are created only by init with the switch on. The public entry points check the
     * same switch before posting to them.
     */
    private Handler mUiHandler = null;
    private Handler mBgHandler = null;
    /**
     * Set when a menu response first shows the icon; while true, later responses only refresh menu
     * data. It is cleared by removal and by onDestroy, so the next good response shows the icon
     * again.
     */
    private boolean mIconHasStart = false;
    private String mIconVersion = "";

    @Override
    public void init() {
        super.init();
        if (Config.isSwitchEnabled("YSDK_ICON_SWITCH", true)) {
            mIconVersion = Config.readConfig("YSDK_ICON_VERSION", ICON_DEFAULT_VERSION);
            Looper mUiLooper = YSDKSystem.getInstance().getLooper(0);
            mUiHandler = new HandlerInUI(mUiLooper);
            Looper mBgLooper = YSDKSystem.getInstance().getLooper(1);
            mBgHandler = new HandlerInBG(mBgLooper);
            // From here on, each successful login calls createGameAssistant, which is what
            // normally starts the menu request.
            UserApi.setUserInnerLoginListener(new UserInnerLoginListenerImp());
        } else {
            Logger.w(TAG, "icon is closed_init");
        }
    }

    public IconModule() {
        super();
        // "icon" is the key IconApiImpl passes to getModuleByName to find this module.
        name = "icon";
    }

    /**
     * Runs on the background looper. The token depends on platform: when loginRet.platform is 7
     * the pay token is sent, for any other value the access token. The menu tag sent is whatever
     * FloatMenu holds, and onResponse stores the tag returned by the server, so each request
     * carries the tag from the last successful response.
     */
    private void createGameAssistantAsync() {
        GetMenuResponseHandle dataListener = new GetMenuResponseHandle();
        UserLoginRet loginRet = UserApi.getInstance().getLoginRecord();
        String access_token;
        if (7 == loginRet.platform) {
            access_token = loginRet.getPayToken();
        } else {
            access_token = loginRet.getAccessToken();
        }
        GetMenuRequest request = new GetMenuRequest(ePlatform.getEnum(loginRet.platform), loginRet.open_id,
                access_token, FloatMenu.getMenuInstance().getMenuTag(), dataListener);
        YSDKServer.getInstance().doRequest(request);
        // Reported as soon as the request is handed to YSDKServer, whatever its later outcome.
        reportIconRequest();
    }

    /**
     * Runs on the UI looper because it closes views. The remove event carries the icon picture
     * source still held by FloatMenu.
     */
    private void removeGameAssistantAsync() {
        IconManager.getInstance().closeAllView();
        mIconHasStart = false;
        Map<String, String> eventParams = new HashMap<>();
        eventParams.put(
                "icon_source",
                String.valueOf(FloatMenu.getMenuInstance().getIconPicSource()));
        IconModuleStat.reportIconEvent(
                IconModuleStat.EVENT_ICON_REMOVE,
                0,
                "removeGameAssistantAsync",
                eventParams,
                StatConstants.EventType.Click,
                IconModuleStat.PARAM_ICON_TRAGET);
    }

    private void reportIconRequest() {
        IconModuleStat.reportIconEvent(
                "YSDK_Icon_Request",
                0,
                "createGameAssistantAsync",
                null,
                StatConstants.EventType.Default,
                IconModuleStat.PARAM_ICON_TRAGET);
    }

    /**
     * Builds the "YSDK_Icon_Request_Receive" event. A null response yields only error_code set to
     * ICON_CONFIG_RESPONSE_NULL.
     */
    private void reportIconResponse(GetMenuResponse response) {
        Map<String, String> eventParams = new HashMap<>();
        String eventParamKey;
        String eventParamValue;
        if (response == null) {
            eventParamKey = "error_code";
            eventParamValue = String.valueOf(StatInterface.ErrorCode.ICON_CONFIG_RESPONSE_NULL);
        } else {
            eventParamKey = "tab_status";
            // onResponse calls this before it writes the new data into FloatMenu. As a result,
            // is_tab_valid and icon_can_be_showed describe the menu left by the previous response,
            // not this one.
            List<MenuItem> mItemTmp = FloatMenu.getMenuInstance().getMenuItems();
            boolean isTabValid = mItemTmp != null && !mItemTmp.isEmpty();

            eventParams.put("is_tab_valid", isTabValid ? "1" : "0");
            eventParams.put("icon_can_be_showed", FloatMenu.getMenuInstance().isIconCanBeShowed() ? "1" : "0");
            eventParams.put(
                    "request_status",
                    String.valueOf(0));
            eventParams.put(
                    "error_code",
                    String.valueOf(response.ret));
            eventParams.put(
                    "icon_source",
                    String.valueOf(response.getIconPicSource()));
            // tab_status holds the printed item list of this response. It is written by the shared
            // put below, together with the null branch's error_code.
            eventParamValue = MenuItem.SimpleMenuItem.printMenuItemList(response.mItems);
        }
        eventParams.put(eventParamKey, eventParamValue);
        IconModuleStat.reportIconEvent(
                "YSDK_Icon_Request_Receive",
                0,
                "reportGetMenuResponse",
                eventParams,
                StatConstants.EventType.Default,
                IconModuleStat.PARAM_ICON_TRAGET);
    }

    @Override
    public void onResume() {
        if (Config.isSwitchEnabled("YSDK_ICON_SWITCH", true)) {
            Logger.d(TAG, "onResume");
            // Each lifecycle callback forwards to IconManager only when the switch is on.
            IconManager.getInstance().onResume();
        } else {
            Logger.w("onResume icon module is closed");
        }
    }

    @Override
    public void onPause() {
        if (Config.isSwitchEnabled("YSDK_ICON_SWITCH", true)) {
            Logger.d(TAG, "onPause");
            IconManager.getInstance().onPause();
        } else {
            Logger.w("onPause icon module is closed");
        }
    }

    @Override
    public void onDestroy() {
        if (Config.isSwitchEnabled("YSDK_ICON_SWITCH", true)) {
            Logger.d(TAG, "onDestroy");
            IconManager.getInstance().closeAllView();
            // Same reset as removeGameAssistantAsync, but without a stat event and run on the
            // caller's thread.
            mIconHasStart = false;
        } else {
            Logger.w("onDestroy icon module is closed");
        }
    }

    @Override
    public void createGameAssistant() {
        if (Config.isSwitchEnabled("YSDK_ICON_SWITCH", true)) {
            Logger.d(TAG, "createGameAssistant");
            // Only posts a message, so it returns at once and the network request runs later on
            // the background looper.
            mBgHandler.sendEmptyMessage(MSG_ICON_GET_SETTINGS);
        } else {
            Logger.w("createGameAssistant icon module is closed");
        }
    }

    @Override
    public void removeGameAssistant() {
        if (Config.isSwitchEnabled("YSDK_ICON_SWITCH", true)) {
            Logger.d(TAG, "removeGameAssistant");
            mUiHandler.sendEmptyMessage(MSG_ICON_REMOVE_ICON);
        } else {
            Logger.w("createGameAssistant icon module is closed");
        }
    }

    @Override
    public void showIconBubble(MsgItem item) {
        // Unlike the other entry points, this one does not check the icon switch.
        Logger.d(IconRedPointManager.TAG, "showIconBubble");
        IconManager.getInstance().showIconBubble(item);
    }

    @Override
    public String getIconVersion() {
        if (Config.isSwitchEnabled("YSDK_ICON_SWITCH", true)) {
            Logger.d(TAG, "getIconVersion");
            // With the switch off, "" is returned, and IconModuleStat records that as
            // icon_version.
            return mIconVersion;
        } else {
            Logger.w("createGameAssistant icon module is closed");
            return "";
        }
    }

    @Override
    public void showForcePopWindow(int action) {
    }

    private void showGameAssistant(String iconPicUrl) {
        Logger.d(TAG, "showGameAssistant");
        Message ui_msg = new Message();
        ui_msg.what = MSG_ICON_SHOW_ICON;
        // The URL travels in obj; showGameAssistantAsync turns a non-String obj into "".
        ui_msg.obj = iconPicUrl;
        mUiHandler.sendMessage(ui_msg);
    }

    private class HandlerInUI extends Handler {

        public HandlerInUI(Looper args) {
            super(args);
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            // Unknown message codes are ignored.
            switch (what) {
                case MSG_ICON_SHOW_ICON:
                    showGameAssistantAsync(msg.obj);
                    break;
                case MSG_ICON_REMOVE_ICON:
                    removeGameAssistantAsync();
                    break;
                default:
                    break;
            }
        }
    }

    private class HandlerInBG extends Handler {

        public HandlerInBG(Looper args) {
            super(args);
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case MSG_ICON_GET_SETTINGS:
                    createGameAssistantAsync();
                    break;
                default:
                    break;
            }
        }
    }

    private void showGameAssistantAsync(final Object args) {
        Logger.d(TAG, "showGameAssistantAsync " + (args == null));
        try {
            final String ret;
            if (args instanceof String) {
                ret = (String) args;
            } else {
                ret = "";
            }
            // The icon is not shown directly. A command is queued with FloatingWindowManager,
            // which runs showIconWindow when it executes the command.
            AbstractFloatingWindowCommand command =
                    new AbstractFloatingWindowCommand(1) {
                        @Override
                        protected void executeWithTryCatch() {
                            IconManager.getInstance().showIconWindow(ret);
                        }
                    };
            FloatingWindowManager.getInstance().addCommand(command);
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    private class GetMenuResponseHandle implements HttpResponseHandler<GetMenuResponse> {

        @Override
        public void onResponse(GetMenuResponse response) {
            Logger.d(TAG, response.toString());
            reportIconResponse(response);

            // ret 0 is taken as success. Any other value leaves FloatMenu untouched and shows
            // nothing.
            if (response.ret == 0) {
                FloatMenu.getMenuInstance().setIconIsNew(response.iconIsNew);
                FloatMenu.getMenuInstance().setIconCanBeShowed(response.iconCanBeShowed);
                FloatMenu.getMenuInstance().setMsgNum(response.msg_num);
                FloatMenu.getMenuInstance().setMenuUrl(response.mMenuMsgUrl);
                FloatMenu.getMenuInstance().setMenuItems(response.mItems);
                FloatMenu.getMenuInstance().setMenuTag(response.mMenuTag);
                FloatMenu.getMenuInstance().parseFloatMenuData(response);

                // An empty item list overrides the iconCanBeShowed value set above. For example,
                // iconCanBeShowed true with zero items ends up false.
                if (response.mItems.size() == 0) {
                    FloatMenu.getMenuInstance().setIconCanBeShowed(false);
                }

                // Only the first successful response after start or removal shows the icon.
                if (!mIconHasStart) {
                    showGameAssistant(response.mIconUrl);
                    showForcePopWindow(1);
                    mIconHasStart = true;
                }
            } else {
                Logger.d(TAG, "load icon get bad response, don't show icon");
            }
        }
    }

    @Override
    public void notifyStateChange(String iconId, boolean flowShow) {
        Log.d(IconRedPointManager.TAG, "Icon notifyStateChange need Show RedPoint:" + flowShow);
        IconManager.getInstance().updateIconViewRedPoint();

    }

    private class UserInnerLoginListenerImp implements UserInnerLoginListener {

        private String openid = null;

        public void OnLoginNotify(UserLoginRet userRet) {
            if (null != userRet) {
                // Success needs both ret and flag equal to 0. Even then, the icon is created only
                // for login type 0 or 1, and other types are ignored. Any failed login removes the
                // icon, but only if it was shown.
                if (userRet.ret == 0 && userRet.flag == 0) {
                    if (userRet.getLoginType() == 0 ||
                            1 == userRet.getLoginType()) {
                        openid = userRet.open_id;
                        IconModule.this.createGameAssistant();
                    }
                } else {
                    if (IconModule.this.mIconHasStart) {
                        removeGameAssistant();
                    }
                }
            }
        }
    }
}
