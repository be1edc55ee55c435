package com.tencent.ysdk.shell.module.h5game;

import com.tencent.ysdk.shell.module.Module;

/**
 * H5 游戏模块。在 ModuleManager 中以 "h5game" 注册并随 SDK 初始化预加载；
 * 目前没有对外接口，只完成基类的初始化。
 */
public class H5GameModule extends Module {

    public H5GameModule() {
        name = "h5game";
    }
}
