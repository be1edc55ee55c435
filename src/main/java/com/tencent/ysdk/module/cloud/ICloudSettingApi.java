package com.tencent.ysdk.module.cloud;

/**
 * 云端配置对外接口（YSDKApi.getCloudSettingApiInstance()）。
 */
public interface ICloudSettingApi {
    /**
     * @return 本地记录的 so 的 md5
     */
    String getSoMd5();

    /**
     * 打印当前生效的全部配置。
     */
    void printAllConfig();

    /**
     * 拉取云端配置。
     *
     * @param scene 0 启动，1 登录
     */
    void pullCloudSettings(int scene);
}
