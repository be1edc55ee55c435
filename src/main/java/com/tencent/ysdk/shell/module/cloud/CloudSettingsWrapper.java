/*
 * Package-private singleton that forwards each settings pull to both CloudSettingsManager and
 * ConfigSettingsManager, and starts a login-scene pull after each successful login.
 */
package com.tencent.ysdk.shell.module.cloud;

import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.module.cloud.impl.CloudSettingsManager;
import com.tencent.ysdk.shell.module.cloud.newconfig.ConfigSettingsManager;
import com.tencent.ysdk.shell.module.user.UserApi;
import com.tencent.ysdk.shell.module.user.UserInnerLoginListener;

class CloudSettingsWrapper {

    private static volatile CloudSettingsWrapper instance = null;

    private CloudSettingsWrapper() {
        // Registering here means the login hook exists only after getInstance has been called at
        // least once.
        UserApi.setUserInnerLoginListener(new UserInnerLoginListenerImp());
    }

    static CloudSettingsWrapper getInstance() {
        if (instance == null) {
            synchronized (CloudSettingsWrapper.class) {
                if (instance == null) {
                    instance = new CloudSettingsWrapper();
                }
            }
        }
        return instance;
    }

    /**
     * CloudSettingsManager is asked first, then ConfigSettingsManager, with the same scene value.
     */
    protected void pullCloudSettings(int scene) {
        CloudSettingsManager.getInstance().pullCloudSettings(scene);
        ConfigSettingsManager.getInstance().pullCloudSettings(scene);
    }

    private class UserInnerLoginListenerImp implements UserInnerLoginListener {
        @Override
        public void OnLoginNotify(UserLoginRet ret) {
            // Both ret and flag must be 0; any other login result skips the pull.
            if (ret.ret != 0 || ret.flag != 0) { // 登录未成功，不拉取云端配置
                return;
            }
            pullCloudSettings(CloudSettingApiImpl.PULL_CLOUD_SCENE_LOGIN);
        }
    }
}
