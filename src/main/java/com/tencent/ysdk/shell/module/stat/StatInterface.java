package com.tencent.ysdk.shell.module.stat;

/**
 * 统计模块接口，由 StatModule 实现，StatHelper / StatApi 通过 ModuleManager 取到后调用。
 */
public interface StatInterface {

    /**
     * 统计里上报的错误码。
     */
    enum ErrorCode {
        MSGBOX_RESPONSE_NULL(10001),
        PULL_CONFIG_RESPONSE_NULL(10002),
        ICON_CONFIG_RESPONSE_NULL(10003);

        private final int errorCode;

        ErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public int getErrorCode() {
            return errorCode;
        }
    }

    /**
     * 上报一条事件。
     */
    void reportEvent(StatEvent event);

    /**
     * 敏感权限开关：打开后事件里才带设备标识（IMEI、QIMEI）。
     */
    void switchBeaconStrategy(boolean isOpen);

    boolean isBeaconStrategyOpen();
}
