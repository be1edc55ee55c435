package com.tencent.ysdk.shell.module;

import com.tencent.ysdk.shell.libware.file.Logger;

/**
 * 所有模块的基类。ModuleManager 通过无参构造反射创建模块，调用 init() 后按名字注册，
 * 开发环境下再对每个已注册模块调用 selfCheck()。
 */
public abstract class Module {
    private static final String LOG_TAG = "YSDK_MODULE";

    /**
     * 模块名，由子类在构造函数中设置；注册时未传名字则用它作为 key。
     */
    protected String name;

    public Module() {
    }

    /**
     * 模块初始化。子类覆盖时先调用 super.init()。
     */
    public void init() {
        Logger.d(LOG_TAG, "module init: " + name);
    }

    /**
     * 接入配置自检，只在开发环境下由 ModuleManager.checkModuleConfig 调用。
     * 需要检查配置的模块覆盖此方法。
     */
    protected void selfCheck() {
        Logger.d(LOG_TAG, "module selfCheck: " + name);
    }
}
