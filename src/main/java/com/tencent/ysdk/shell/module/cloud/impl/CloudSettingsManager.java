/*
 * Fetches server-side settings and reports how each fetch went. pullCloudSettings builds a
 * PullConfigRequestPara for the start scene (device, app and native-library details) or the login
 * scene (account details), hands it to YSDKServer with a handler that keeps the same parameters,
 * and reports the request event. When the response arrives, the handler feeds a successful config
 * string into ConfigManager and reports both a cloud event and a switch-receive event. The start
 * scene also runs the wake-up task, and getSoMd5 locates the native library file so it can be
 * hashed. A login listener registered in the constructor starts a login-scene pull after each
 * successful login.
 */
package com.tencent.ysdk.shell.module.cloud.impl;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.framework.config.ConfigManager;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.framework.request.YSDKServer;
import com.tencent.ysdk.shell.libware.apk.APKListUtils;
import com.tencent.ysdk.shell.libware.device.APNUtil;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;
import com.tencent.ysdk.shell.libware.encrypt.MD5;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.AppSharePreferenceMgr;
import com.tencent.ysdk.shell.libware.util.CommonUtils;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.module.cloud.impl.request.PullConfigRequest;
import com.tencent.ysdk.shell.module.cloud.impl.request.PullConfigRequestPara;
import com.tencent.ysdk.shell.module.cloud.impl.request.PullConfigResponse;
import com.tencent.ysdk.shell.module.cloud.tasks.wakeup.LastWakeUpInfo;
import com.tencent.ysdk.shell.module.cloud.tasks.wakeup.WakeUpManager;
import com.tencent.ysdk.shell.module.cloud.tasks.wakeup.WakeUpTaskParameter;
import com.tencent.ysdk.shell.module.stat.StatApi;
import com.tencent.ysdk.shell.module.stat.StatConstants;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.stat.StatInterface;
import com.tencent.ysdk.shell.module.user.UserApi;
import com.tencent.ysdk.shell.module.user.UserInnerLoginListener;

import dalvik.system.PathClassLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloudSettingsManager {

    private static volatile CloudSettingsManager instance = null;

    private final static String TAG = "YSDK Settings";
    private static final String YSDK_SO_NAME = "YSDK";
    /**
     * Computed once per instance from java.library.path; getSoMd5 uses it only when the first
     * lookup finds no file.
     */
    private final String[] mLibPaths = initLibPaths();

    private CloudSettingsManager() {
        // The login hook is registered when the singleton is first created, so getInstance must
        // run before a login for this class to pull on that login.
        UserApi.setUserInnerLoginListener(new UserInnerLoginListenerImp());
    }

    public static CloudSettingsManager getInstance() {
        if (instance == null) {
            synchronized (CloudSettingsManager.class) {
                if (instance == null) {
                    instance = new CloudSettingsManager();
                }
            }
        }
        return instance;
    }

    /**
     * Splits java.library.path on ':' and appends a trailing slash where one is missing, so a file
     * name can be joined directly; "/system/lib:/vendor/lib/" becomes "/system/lib/" and
     * "/vendor/lib/". Returns null when the property is unset.
     */
    private static String[] initLibPaths() {
        String javaLibraryPath = System.getProperty("java.library.path");
        if (javaLibraryPath == null) {
            return null;
        }
        String[] paths = javaLibraryPath.split(":");
        for (int i = 0; i < paths.length; i++) {
            if (!paths[i].endsWith("/")) {
                paths[i] += "/";
            }
        }
        return paths;
    }

    private void parseSwitchAndFillReport(Map<String, String> additionalPara, String configInfo) {
        // A null or empty config string adds nothing to the report.
        if (TextUtils.isEmpty(configInfo)) {
            return;
        }
        if (additionalPara == null) {
            additionalPara = new HashMap<>();
        }
        try {
            Logger.d(TAG, "configInfo = " + configInfo);
            // Adds the raw config string as switch_status, and the icon switch, which defaults to
            // off, as "1" or "0".
            additionalPara.put("switch_status", configInfo);
            int iconSwitch = Config.isSwitchEnabled("YSDK_ICON_SWITCH", false) ? 1 : 0;
            additionalPara.put("icon_switch_status", String.valueOf(iconSwitch));
        } catch (Exception e) {
            Logger.e(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * 启动场景下执行拉起任务
     */
    private void pullCloudSettingsAfterStart() {

        Logger.d(TAG, "pullCloudSettingsAfterStart");
        // Wake-up stays off unless the config value is exactly 1; attempts and retries each
        // default to 3.
        boolean enableWakeUp = Config.readConfig("YSDK_WAKE_SWITCH", 0) == 1;
        int maxWakeUpTimes = Config.readConfig("YSDK_WAKE_TIMES", 3);

        int maxWakeUpRetryTimes = Config.readConfig("YSDK_WAKE_RETRY_TIMES", 3);

        // The minimum version defaults to Long.MAX_VALUE, and the same value is the parse
        // fallback, so a missing or unparsable setting leaves the limit at Long.MAX_VALUE.
        String yybMinVer = Config.readConfig("YSDK_WAKE_YYB_MIN_VER", String.valueOf(Long.MAX_VALUE));
        long yybLimitVersion = CommonUtils.parseLong(yybMinVer, Long.MAX_VALUE);

        // The last wake-up time and count persist in shared preferences; both start at 0 on first
        // run.
        long lastWakeTimestamp = (long) AppSharePreferenceMgr.get("KEY_LAST_WAKE_TIME_STAMP", (long) 0);
        int wakeUpTimes = (int) AppSharePreferenceMgr.get("KEY_LAST_WAKE_COUNT", 0);
        // Looks up the installed package whose details the wake-up task receives, passed on as
        // returned.
        PackageInfo yyb = APKListUtils.checkAppInstalled(YSDKSystem.getInstance().getApplicationContext(), "com.tencent.android.qqdownloader");

        LastWakeUpInfo wakeUpInfo = new LastWakeUpInfo(lastWakeTimestamp, wakeUpTimes);

        WakeUpTaskParameter wakeUpTaskParameter = new WakeUpTaskParameter(enableWakeUp, maxWakeUpTimes,
                maxWakeUpRetryTimes, yybLimitVersion, yyb, wakeUpInfo);

        WakeUpManager.getInstance().wakeUp(wakeUpTaskParameter);

    }

    /**
     * Reports a send event with result 0 and the current login record's platform and open_id.
     */
    private void reportPullSwitchRequest() {
        UserLoginRet loginRet = new UserLoginRet();
        UserApi.getInstance().getLoginRecord(loginRet);

        StatHelper.reportEventData(
                "YSDK_Switch_Request",
                0, // 0:成功
                "pull switch request",
                loginRet.platform,
                loginRet.open_id,
                null,
                System.currentTimeMillis(),
                true, StatConstants.EventType.Default, ""
        );

    }

    /**
     * Reports YSDK_Switch_Receive in three cases: a null response gives request_status -1 plus the
     * null-response error code; ret 0 gives request_status 0 with the switch details; any other
     * ret, for example 5, gives request_status "5" and result -1.
     */
    private void reportPullSwitchResponse(PullConfigResponse response) {

        UserLoginRet loginRet = new UserLoginRet();
        UserApi.getInstance().getLoginRecord(loginRet);

        Map<String, String> additionalPara = new HashMap<>();
        if (response == null) {
            additionalPara.put("request_status", String.valueOf(-1));
            additionalPara.put("error_code", String.valueOf(StatInterface.ErrorCode.PULL_CONFIG_RESPONSE_NULL.getErrorCode()));
            StatHelper.reportEventData(
                    "YSDK_Switch_Receive",
                    -1, // -1:异常
                    "pull switch response",
                    loginRet.platform,
                    loginRet.open_id,
                    additionalPara,
                    System.currentTimeMillis(),
                    true, StatConstants.EventType.Default, ""
            );
        } else {
            int code = response.ret;
            if (code == 0) {
                additionalPara.put("request_status", String.valueOf(0));
                parseSwitchAndFillReport(additionalPara, response.mConfigInfo);
                StatHelper.reportEventData(
                        "YSDK_Switch_Receive",
                        0, // 0:成功
                        "pull switch response succ",
                        loginRet.platform,
                        loginRet.open_id,
                        additionalPara,
                        System.currentTimeMillis(),
                        true, StatConstants.EventType.Default, ""
                );
            } else {
                additionalPara.put("request_status", String.valueOf(code));
                StatHelper.reportEventData(
                        "YSDK_Switch_Receive",
                        -1, // -1:异常
                        "pull switch response fail",
                        loginRet.platform,
                        loginRet.open_id,
                        additionalPara,
                        System.currentTimeMillis(),
                        true, StatConstants.EventType.Default, ""
                );
            }
        }
    }

    public String getSoMd5() {
        Logger.d(TAG, "getSoMd5");
        String nativeLibraryDir = "";
        try {
            // nativeLibraryDir exists on ApplicationInfo from API level 9 on, so older systems go
            // straight to the class-loader lookup.
            if (Build.VERSION.SDK_INT > 8) {
                ApplicationInfo app = YSDKSystem.getInstance().getApplicationContext().getApplicationInfo();
                nativeLibraryDir = app.nativeLibraryDir;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        File soFile;
        if (nativeLibraryDir != null && !nativeLibraryDir.equals("")) {
            // mapLibraryName turns "YSDK" into the platform file name, "libYSDK.so" on Android.
            soFile = new File(nativeLibraryDir + "/" + System.mapLibraryName(YSDK_SO_NAME));
        } else {
            // Used when no native directory is known: asks the activity's class loader where it
            // would load the library from.
            PathClassLoader loader = (PathClassLoader) YSDKSystem.getInstance().getActivity().getClassLoader();
            String fileName = loader.findLibrary(YSDK_SO_NAME);
            soFile = new File(fileName);
        }
        Logger.d(TAG, soFile.exists());
        // If the first candidate is not on disk, each java.library.path entry is tried in order
        // and the first existing file is used; if none exists, soFile stays the missing candidate.
        if (!soFile.exists()) {
            String libName = System.mapLibraryName(YSDK_SO_NAME);
            Logger.d(TAG, libName.toString());
            List<String> paths = new ArrayList<String>();
            for (String path : mLibPaths) {
                String libPath = path + libName;
                paths.add(libPath);
                File libFile = new File(libPath);
                if (libFile.exists()) {
                    soFile = libFile;
                    break;
                }
            }
        }
        Logger.d(TAG, soFile.toString());
        String md5 = "";
        // When no file is found, an empty MD5 string is returned.
        if (soFile.exists()) {
            md5 = MD5.getFileMD5(soFile);
        }
        Logger.d(TAG, md5);
        return md5;
    }

    /**
     * The scene decides which fields are sent; every branch sets appid first.
     */
    public void pullCloudSettings(int scene) {
        Logger.d(TAG, "pullCloudSettings\uff1a" + scene);
        PullConfigRequestPara para = new PullConfigRequestPara();
        para.appid = YSDKSystem.getInstance().getQQAppId();
        switch (scene) {
            // Start scene: device, OS, SDK, game-version and network fields plus the
            // native-library MD5; the wake-up task runs after the request has been handed off.
            case 0:
                para.scene = 0;
                para.soMd5 = getSoMd5();
                para.channel = YSDKSystem.getInstance().getChannelId();
                para.productModel = DeviceUtils.getModel();
                para.qimei = StatApi.getQImei();
                para.qimei36 = DeviceUtils.getQImei36();
                para.os = String.valueOf(DeviceUtils.getOS());
                para.osVersion = DeviceUtils.getSystemVersion();
                para.sdkVersion = YSDKSystem.getInstance().getVersion();
                para.appVersionName = YSDKSystem.getInstance().getGameVersionName();
                para.appVersionCode = YSDKSystem.getInstance().getGameVersionCode();
                para.apn = APNUtil.getApnName(YSDKSystem.getInstance().getApplicationContext());
                pullCloud(para);
                pullCloudSettingsAfterStart();
                break;
            case 1:
                para.scene = 1;
                UserLoginRet loginRet = UserApi.getInstance().getLoginRecord();
                // Without a usable login (flag not 0), the method returns before sending anything
                // or reporting the request.
                if (loginRet.flag != 0) {
                    return;
                }
                para.openid = loginRet.open_id;
                para.platform = loginRet.platform;
                para.regChannel = loginRet.getRegChannel();
                pullCloud(para);

                break;
            // Unknown scene values are dropped with no request and no report.
            default:
                return;
        }
        // Reached only for scenes 0 and 1, after the request has been handed to YSDKServer.
        reportPullSwitchRequest();
    }

    private void pullCloud(PullConfigRequestPara para) {
        // Each request gets its own handler carrying the same parameters, so the response is
        // reported with the scene and account it was sent for.
        PullConfigResponesHandler handler = new PullConfigResponesHandler(para);

        PullConfigRequest request = new PullConfigRequest(para, handler);

        YSDKServer.getInstance().doRequest(request);
    }

    private class PullConfigResponesHandler implements HttpResponseHandler<PullConfigResponse> {

        private PullConfigRequestPara mRequestPara = null;

        public PullConfigResponesHandler(PullConfigRequestPara para) {
            mRequestPara = para;
        }

        @Override
        public void onResponse(PullConfigResponse rsp) {
            Logger.d(rsp.toString());

            // The config is applied only when ret is 0 and the string is non-empty;
            // initSpecialConfig receives the request's platform and openid before the string is
            // parsed, and pullCloudSettings does not set those two fields for the start scene.
            if (rsp.ret == 0 && !YSDKTextUtils.ckIsEmpty(rsp.mConfigInfo)) {
                Logger.d(TAG, "parse config");
                ConfigManager.getInstance().initSpecialConfig(mRequestPara.platform, mRequestPara.openid);
                ConfigManager.getInstance().parseCloudConf(rsp.mConfigInfo);
            }

            Map<String, String> additionalPara = new HashMap<>();
            additionalPara.put("scene", String.valueOf(mRequestPara.scene));

            UserLoginRet loginRet = UserApi.getInstance().getLoginRecord();

            // The cloud event uses the response's flag as its result code. It takes the current
            // platform and open_id when the current login has flag 0, and otherwise the platform
            // the request was sent with and an empty open_id.
            int ret = rsp.flag;
            String msg = rsp.msg;
            int platform = loginRet.flag == 0 ? loginRet.platform : mRequestPara.platform;
            String openId = loginRet.flag == 0 ? loginRet.open_id : "";
            long timestamp = System.currentTimeMillis();

            StatHelper.reportApiEventWithDeviceInfo(
                    "YSDK_CLOUD",
                    ret,
                    msg,
                    platform,
                    openId,
                    additionalPara,
                    timestamp,
                    false);

            // The switch-receive event follows, judged on ret rather than flag.
            reportPullSwitchResponse(rsp);
        }
    }

    private class UserInnerLoginListenerImp implements UserInnerLoginListener {
        @Override
        public void OnLoginNotify(UserLoginRet ret) {
            // Only a login with ret 0 and flag 0 starts the login-scene pull.
            if (ret.ret != 0 || ret.flag != 0) { // 登录未成功，不拉取云端配置
                return;
            }
            pullCloudSettings(1);
        }
    }
}
