package com.tencent.ysdk.shell.module.cloud.newconfig;

import com.tencent.ysdk.shell.framework.dynamic.PluginStatHelper;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.framework.request.YSDKServer;
import com.tencent.ysdk.shell.module.bugly.BuglyApi;
import com.tencent.ysdk.shell.module.cloud.newconfig.request.PullNewConfigRequest;
import com.tencent.ysdk.shell.module.cloud.newconfig.request.PullNewConfigResponse;

import java.util.HashMap;

import org.json.JSONObject;

public class ConfigSettingsManager {

    private static volatile ConfigSettingsManager instance = null;

    private ConfigSettingsManager() {

    }

    public static ConfigSettingsManager getInstance() {
        if (instance == null) {
            synchronized (BuglyApi.class) {
                if (instance == null) {
                    instance = new ConfigSettingsManager();
                }
            }
        }
        return instance;
    }

    /**
     * 拉取配置
     *
     * @param trigger 0：启动时拉取， 1：登录后拉取
     */
    public void pullCloudSettings(int trigger) {
        if (trigger == 0 || trigger == 1) {
            PullNewConfigRequest request = new PullNewConfigRequest(new PullNewConfigHandler());
            PluginStatHelper.reportConfigRequestEvent();
            YSDKServer.getInstance().doRequest(request);
        }
    }

    private static class PullNewConfigHandler implements HttpResponseHandler<PullNewConfigResponse> {
        @Override
        public void onResponse(PullNewConfigResponse response) {
            HashMap<String, String> properties = new HashMap<>();
            properties.put("response", response.getResponseJson() != null ? response.getResponseJson().toString() : "");
            PluginStatHelper.reportConfigResponse(properties);

            if (response.ret != 0) {
                return;
            }

            JSONObject sdkConfJson = response.getSdkConfJson();
            if (sdkConfJson == null) {
                return;
            }

            ConfigSettingsResolver resolver = new ConfigSettingsResolver();
            resolver.resolveConfig(sdkConfJson);
        }
    }
}
