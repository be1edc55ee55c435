package com.tencent.ysdk.shell.module.stat;

/**
 * 统计常量：事件类型与页面类型。val() 为上报到参数里的取值。
 */
public class StatConstants {

    public enum EventType {
        Default("0"),
        Click("1"),
        Show("2"),
        Media("3");

        private final String value;

        EventType(String value) {
            this.value = value;
        }

        public String val() {
            return value;
        }
    }

    public enum PageType {
        FloatWindow("1"),
        PopWindow("2");

        private final String value;

        PageType(String value) {
            this.value = value;
        }

        public String val() {
            return value;
        }
    }
}
