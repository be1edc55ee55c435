/*
 * Implements the immersive icon feature when the config switch is on. A successful login posts a
 * fetch to the background looper, and its response stores the feature list in featureItems. Game
 * requests to open a feature by tag are posted to the UI looper. There the tag is matched against
 * each item's desc, the item's URL is opened and its red point state is updated. A request that
 * arrives before the list has loaded is parked and replayed after the next successful response.
 * Red point changes keyed by iconID are translated back to desc before the game's listener is
 * called. init must run with the switch on, or no handlers exist.
 */
package com.tencent.ysdk.shell.module.immersiveicon.impl;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.immersiveicon.OnStateChangeListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.framework.request.YSDKServer;
import com.tencent.ysdk.shell.framework.web.router.IntentRouter;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.icon.impl.IconRedPointManager;
import com.tencent.ysdk.shell.module.immersiveicon.ImmersiveIconInterface;
import com.tencent.ysdk.shell.module.immersiveicon.impl.request.GetFeatureRequest;
import com.tencent.ysdk.shell.module.immersiveicon.impl.request.GetFeatureResponse;
import com.tencent.ysdk.shell.module.user.UserApi;
import com.tencent.ysdk.shell.module.user.UserInnerLoginListener;

import java.util.HashMap;
import java.util.List;

public class ImmersiveIconModule extends Module implements ImmersiveIconInterface {
    public static final String TAG = "YSDK IMMERSIVE ICON";
    /**
     * Handled by HandlerInBG to start the server fetch. MSG_ICON_SHOW_PERFORM_FEATURE is handled
     * only by HandlerInUI.
     */
    private static final int MSG_ICON_GET_SETTINGS = 1;
    private static final int MSG_ICON_SHOW_PERFORM_FEATURE = 2;
    private static final String KEY_ICON_SHOW_PERFORM_FEATURE_EXTRADATA = "KEY_ICON_SHOW_PERFORM_FEATURE_EXTRADATA";
    private static final String KEY_ICON_SHOW_PERFORM_FEATURE_TAG = "KEY_ICON_SHOW_PERFORM_FEATURE_TAG";
    /**
     * Fallback passed to Config.readConfig when no version is configured.
     */
    private static final String ICON_DEFAULT_VERSION = "YSDK_1";
    /**
     * Stays null until the first response with ret 0, and each later successful response replaces
     * the whole list. The UI-thread lookups and the red point callbacks read it.
     */
    private List<FeatureItem> featureItems;

    private OnStateChangeListener mListener;

    // UI Handler
    private Handler mUiHandler = null;

    // 后台业务Handler
    private Handler mBgHandler = null;

    // 当前icon版本号
    private String mIconVersion = "";
    /**
     * Holds the last action requested while the list was still null. A newer early request
     * overwrites it, and it is cleared after being replayed.
     */
    private String featureTagToLoad = null;
    private HashMap<String, String> extraDataToLoad;

    public ImmersiveIconModule() {
        // ImmersiveIconApiImpl finds this module through ModuleManager by this exact name, so the
        // two strings must stay equal.
        name = "immersiveIcon";
    }

    @Override
    public void init() {
        super.init();

        // Returning here leaves both handlers null and the login listener unregistered, so no
        // fetch is ever triggered and perform requests are dropped.
        if (!Config.isSwitchEnabled("YSDK_IMMERSIVE_ICON_SWITCH", false)) {
            Logger.w(TAG, "ImmersiveIcon is closed");
            return;
        }

        mIconVersion = Config.readConfig("YSDK_IMMERSIVE_ICON_VERSION", ICON_DEFAULT_VERSION);
        // 0: UI线程Looper
        Looper uiLooper = YSDKSystem.getInstance().getLooper(0);
        mUiHandler = new HandlerInUI(uiLooper);

        // 1: 后台线程Looper
        Looper bgLooper = YSDKSystem.getInstance().getLooper(1);
        mBgHandler = new HandlerInBG(bgLooper);

        // This listener is the only trigger for fetching the feature list.
        UserApi.setUserInnerLoginListener(new UserInnerLoginListenerImp());
    }

    /**
     * 返回一段用于标识当前图标版本信息的字符串
     */
    public String getIconVersion() {
        // The switch is checked on every call, so mIconVersion is only exposed while the feature
        // is enabled.
        if (Config.isSwitchEnabled("YSDK_IMMERSIVE_ICON_SWITCH", false)) {
            Logger.d(TAG, "getIconVersion");
            return mIconVersion;
        } else {
            Logger.w("getFeatureListFromServer icon module is closed");
            return "";
        }

    }

    @Override
    public String getImmersiveIconVersion() {
        return getIconVersion();
    }

    public void getFeatureListFromServer() {
        if (Config.isSwitchEnabled("YSDK_IMMERSIVE_ICON_SWITCH", false)) {
            Logger.d(TAG, "get Feature List From Server");
            // The fetch runs on the background looper, off the caller's thread. mBgHandler is
            // non-null only when init saw the switch on.
            mBgHandler.sendEmptyMessage(MSG_ICON_GET_SETTINGS);
        } else {
            Logger.w("getFeatureListFromServer icon module is closed");
        }

    }

    private void getFeatureListFromServerAsync() {
        GetFeatureResponseHandle handle = new GetFeatureResponseHandle();
        // The latest login record supplies the platform and open id. For platform 7 the pay token
        // is sent instead of the access token.
        UserLoginRet ret = UserApi.getInstance().getLoginRecord();
        String token;
        // 平台7使用PayToken，其余平台使用AccessToken
        if (7 == ret.platform) {
            token = ret.getPayToken();
        } else {
            token = ret.getAccessToken();
        }

        GetFeatureRequest request = new GetFeatureRequest(
                ePlatform.getEnum(ret.platform),
                ret.open_id,
                token,
                handle);
        // The result arrives in GetFeatureResponseHandle.onResponse.
        YSDKServer.getInstance().doRequest(request);
    }

    @Override
    public void notifyStateChange(String tag, boolean newState) {
        Log.d(IconRedPointManager.TAG, "ImmersiveIcon NotifyStateChange innerTag:" + tag + " hasNew" + newState);
        if (mListener != null) {
            try {
                String id = null;
                // The inner tag is matched against iconID, and the first match supplies desc as
                // the outer tag the game knows. If featureItems is still null, the loop throws
                // into the catch below.
                for (FeatureItem item : featureItems) {
                    if (!TextUtils.isEmpty(item.getIconID()) && item.getIconID().equals(tag)) {
                        //外层找到了，则回调对应的outtag
                        id = item.getDesc();
                        Log.d(IconRedPointManager.TAG, "Find innerTag:" + tag + " outterTag " + id);
                        break;
                    }
                }
                // When no item matches, the game gets no callback and only an error is logged.
                if (!TextUtils.isEmpty(id)) {
                    mListener.onStateChange(id, newState);
                } else {
                    Log.e(IconRedPointManager.TAG, "innerID Not match out Tag");
                }

            } catch (Exception e) {
                Log.e(IconRedPointManager.TAG, "游戏请检查红点状态改变逻辑异常");
                e.printStackTrace();
            }
        } else {
            Log.d(IconRedPointManager.TAG, "ImmersiveIcon NotifyStateChange listener is Null");
        }

    }

    /**
     * Finds an item by desc, the outer tag, and the first match wins. It returns null, logging
     * why, when the list is not loaded, the tag is null or no item matches.
     */
    private FeatureItem findItem(String toFind) {
        FeatureItem item = null;
        if (featureItems != null && toFind != null) {
            for (FeatureItem itemTmp : featureItems) {
                if (toFind.equals(itemTmp.getDesc())) {
                    item = itemTmp;
                    Logger.d("performImmersiveIconAction tag " + toFind + " find ,URL is " + item.getJmpUrl());
                    break;
                }
            }
            if (item == null) {
                Logger.e("performImmersiveIconAction tag " + toFind + " not find");
            }
        } else {
            Logger.e("performImmersiveIconModule not init or param error");
        }
        return item;
    }

    /**
     * 本函数，会修改底层本地记录中的标记点击信息(隐藏小红点)
     *
     * @param tag: 配置文件中的Tag字段， 用来识别功能项
     */
    @Override
    public void performImmersiveIconAction(String tag) {
        Logger.d("performImmersiveIconAction tag " + tag);
        // The single-argument form is the same action with no extra data.
        performImmersiveIconAction(tag, null);
    }

    @Override
    public void performImmersiveIconAction(String tag, HashMap<String, String> extraData) {
        Logger.d("performImmersiveIconAction tag " + tag);
        // Hands off to the UI looper, so the jump and the red point update run there.
        // extraData may be null.
        if (mUiHandler == null) {
            Logger.w("performImmersiveIconAction icon module is closed");
            return;
        }
        final Message msg = mUiHandler.obtainMessage();
        msg.what = MSG_ICON_SHOW_PERFORM_FEATURE;
        Bundle data = new Bundle();
        // Both values travel through a Bundle; a null extraData is stored as null and read back as
        // null.
        data.putSerializable(KEY_ICON_SHOW_PERFORM_FEATURE_EXTRADATA, extraData);
        data.putSerializable(KEY_ICON_SHOW_PERFORM_FEATURE_TAG, tag);
        msg.setData(data);
        mUiHandler.sendMessage(msg);
    }

    /**
     * 本函数，会修改底层本地记录中的标记点击信息(隐藏小红点)
     *
     * @param tag: 配置文件中的Tag字段， 用来识别功能项
     */
    public void performImmersiveIconActionInUIThread(String tag, HashMap<String, String> extraData) {
        Logger.d("performImmersiveIconActionInUIThread tag " + tag);
        // An empty tag is only logged, and the lookup still runs. findItem then returns null and
        // logs the miss.
        if (TextUtils.isEmpty(tag)) {
            Logger.d("performImmersiveIconActionInUIThread tag is Null");
        }

        FeatureItem msg = findItem(tag);

        if (msg != null) {
            String url = msg.getJmpUrl();
            // The item's URL is opened with the caller's extra data; the final 32 is passed
            // through to IntentRouter unchanged.
            IntentRouter.commonJump(YSDKSystem.getInstance().getApplicationContext(), url, extraData, 32);
            // Only items marked red record the click with their iconID and ts. Other items skip
            // the red point update.
            if (msg.isRed()) {
                Log.i(IconRedPointManager.TAG, "performImmersiveIconActionInUIThread tag " + tag + " isRed.");
                IconRedPointManager.stateUpdate(msg.getIconID(), msg.getTs());
            } else {
                Log.i(IconRedPointManager.TAG, "performImmersiveIconActionInUIThread tag " + tag + " is Not Red.");
            }
        } else if (featureItems == null) {
            Log.i(IconRedPointManager.TAG, "performImmersiveIconActionInUIThread tag " + tag + " is Not ready. " + "will load soon");
            this.featureTagToLoad = tag;
            this.extraDataToLoad = extraData;
        }
    }

    /**
     * 注册红点状态监听，已加载的功能项中标记为红点的会立即回调一次
     *
     * @param trackExpTag 红点状态监听
     */
    @Override
    public void regOnStateChangeListener(OnStateChangeListener trackExpTag) {

        Log.d(IconRedPointManager.TAG, "ImmersiveIcon regOnStateChangeListener");
        // Only one listener is kept, and registering again replaces the previous one.
        mListener = trackExpTag;

        // When the list is not loaded yet there is nothing to replay, and later changes arrive
        // through notifyStateChange.
        if (featureItems == null) {
            return;
        }
        for (FeatureItem item : featureItems) {
            if (item.isRed()) {
                Log.d(IconRedPointManager.TAG, "ImmersiveIcon iconID: " + item.getIconID() + "isRed");
                // The current red point state of each red item is reported once on registration.
                // notifyStateChange maps its iconID back to desc.
                boolean isRed = IconRedPointManager.needShowRedPoint(item.getIconID(), item.getTs());
                notifyStateChange(item.getIconID(), isRed);
            }
        }

    }

    /**
     * Runs on the UI looper and ignores every message code except the perform-feature one.
     */
    private class HandlerInUI extends Handler {
        public HandlerInUI(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_ICON_SHOW_PERFORM_FEATURE) {
                String tag = (String) msg.getData().get(KEY_ICON_SHOW_PERFORM_FEATURE_TAG);
                // The extra data comes back as the same map type that was stored, or null if the
                // caller passed none.
                HashMap<String, String> extraData = (HashMap<String, String>) msg.getData().get(KEY_ICON_SHOW_PERFORM_FEATURE_EXTRADATA);
                performImmersiveIconActionInUIThread(tag, extraData);
            }
        }
    }

    /**
     * Runs on the background looper; unknown message codes are ignored.
     */
    private class HandlerInBG extends Handler {
        public HandlerInBG(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ICON_GET_SETTINGS:
                    getFeatureListFromServerAsync();
                    break;
                default:
                    break;
            }
        }
    }

    private class GetFeatureResponseHandle implements HttpResponseHandler<GetFeatureResponse> {
        public GetFeatureResponseHandle() {
        }

        @Override
        public void onResponse(GetFeatureResponse rsp) {
            Logger.d(rsp.toString());
            if (rsp.ret == 0) {
                // A non-zero ret keeps the old list, or null, and leaves any parked request
                // waiting for a later success.
                featureItems = rsp.featureItems;
                if (featureTagToLoad != null) {
                    // The parked request is posted back through the UI handler rather than run
                    // here, so the jump still happens on the UI looper. The posted message already
                    // holds the tag and data, so clearing the fields next does not affect it.
                    performImmersiveIconAction(featureTagToLoad, extraDataToLoad);
                    featureTagToLoad = null;
                    extraDataToLoad = null;
                }
            } else {
                Logger.w("load icon get bad response, don't show icon");
            }
        }
    }

    /*******************************************************************
     *
     *	内部类
     *
     */

    private class UserInnerLoginListenerImp implements UserInnerLoginListener {

        @Override
        public void OnLoginNotify(UserLoginRet ret) {
            if (ret != null) {
                // A result counts as success only when ret and flag are both 0. Only login types 0
                // and 1 start a fetch, and other types are ignored without logging.
                if (ret.ret == 0 && ret.flag == 0) {//登录成功
                    if (ret.getLoginType() == 0
                            || 1 == ret.getLoginType()) {
                        getFeatureListFromServer();
                    }

                } else {
                    Logger.e("Immersive IconModule login Fail");
                }
            }
        }

    }

}
