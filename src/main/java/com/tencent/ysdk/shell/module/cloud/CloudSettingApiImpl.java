/*
 * Public entry for cloud settings: a lazily created singleton that forwards the native-library MD5
 * query to CloudSettingsManager, config printing to Config, and settings pulls to
 * CloudSettingsWrapper, which passes each pull on to both settings managers.
 */
package com.tencent.ysdk.shell.module.cloud;

import com.tencent.ysdk.framework.verification.YSDKSupportVersion;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.module.cloud.ICloudSettingApi;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.module.bugly.BuglyApi;
import com.tencent.ysdk.shell.module.cloud.impl.CloudSettingsManager;

@YSDKSupportVersion(value = "1.2.4")
public class CloudSettingApiImpl implements ICloudSettingApi {

    private static volatile CloudSettingApiImpl instance = null;

    /**
     * Scene codes for pullCloudSettings; CloudSettingsManager treats 0 as app start and 1 as after
     * login, and ignores any other value.
     */
    public static final int PULL_CLOUD_SCENE_START = 0;
    public static final int PULL_CLOUD_SCENE_LOGIN = 1;

    /**
     * Double-checked lazy creation; the volatile field keeps other threads from seeing a
     * half-built instance.
     */
    public static CloudSettingApiImpl getInstance() {
        if (instance == null) {
            synchronized (BuglyApi.class) {
                if (instance == null) {
                    instance = new CloudSettingApiImpl();
                }
            }
        }
        return instance;
    }

    @Override
    public String getSoMd5() {
        Logger.d("getSoMd5");
        return CloudSettingsManager.getInstance().getSoMd5();
    }

    @Override
    public void printAllConfig() {
        Config.printAllConfig();
    }

    @Override
    public void pullCloudSettings(int scene) {
        Logger.d("pullCloudSettings");
        CloudSettingsWrapper.getInstance().pullCloudSettings(scene);
    }
}
