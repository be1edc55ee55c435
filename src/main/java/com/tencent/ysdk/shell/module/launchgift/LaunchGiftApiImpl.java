/*
 * Serves the public launch gift API by forwarding each call to the module registered under the
 * name "launchGift", which it finds through ModuleManager. The module is looked up lazily and
 * cached on the singleton, and LaunchGiftInnerApi shares that cached reference. When no such
 * module exists, calls do nothing and checkLaunchGift returns false.
 */
package com.tencent.ysdk.shell.module.launchgift;

import com.tencent.ysdk.module.launchgift.ILaunchGiftApi;
import com.tencent.ysdk.module.launchgift.OnLaunchGiftListener;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.ModuleManager;

public class LaunchGiftApiImpl implements ILaunchGiftApi {
    /**
     * Volatile, so threads that skip the lock in getInstance see a fully constructed instance.
     */
    private static volatile LaunchGiftApiImpl instance = null;

    public static LaunchGiftApiImpl getInstance() {
        if (instance == null) {
            synchronized (LaunchGiftApiImpl.class) {
                if (instance == null) {
                    instance = new LaunchGiftApiImpl();
                }
            }
        }
        return instance;
    }

    /**
     * Set by the first lookup, from a public method here or from LaunchGiftInnerApi.
     */
    protected LaunchGiftInterface launchGiftInterface = null;

    /**
     * Only a non-null result is cached, so while the module is missing or of another type, every
     * call repeats the lookup and returns null.
     */
    LaunchGiftInterface getOrLoadLaunchGiftInterface() {

        if (launchGiftInterface != null) {
            return launchGiftInterface;
        }

        ModuleManager moduleManager = ModuleManager.getInstance();
        if (moduleManager != null) {
            Module module = moduleManager.getModuleByName("launchGift");
            if (module instanceof LaunchGiftInterface) {
                launchGiftInterface = (LaunchGiftInterface) module;
            }
        }
        return launchGiftInterface;

    }

    @Override
    public boolean checkLaunchGift() {
        LaunchGiftInterface launchGiftInterface = getOrLoadLaunchGiftInterface();
        if (launchGiftInterface != null) {
            return launchGiftInterface.checkLaunchGift();
        }
        // No module means there is no launch gift to report.
        return false;
    }

    @Override
    public void regOnLaunchGiftListener(OnLaunchGiftListener listener) {
        LaunchGiftInterface launchGiftInterface = getOrLoadLaunchGiftInterface();
        if (launchGiftInterface != null) {
            launchGiftInterface.regOnLaunchGiftListener(listener);
        }
    }

    @Override
    public void setGameUID(String uid) {
        LaunchGiftInterface launchGiftInterface = getOrLoadLaunchGiftInterface();
        if (launchGiftInterface != null) {
            launchGiftInterface.setGameUID(uid);
        }
    }

    @Override
    public void showLaunchGiftView() {
        LaunchGiftInterface launchGiftInterface = getOrLoadLaunchGiftInterface();
        if (launchGiftInterface != null) {
            launchGiftInterface.showLaunchGiftView();
        }
    }
}
