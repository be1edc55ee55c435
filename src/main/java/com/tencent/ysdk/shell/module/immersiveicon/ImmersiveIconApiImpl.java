/*
 * Lazily created singleton that exposes the public immersive icon API. Every call is forwarded to
 * the module registered as "immersiveIcon" in ModuleManager, which is looked up on first use and
 * cached once found. If that module is absent or of another type, each method quietly does
 * nothing, and getIconVersion returns an empty string. Callers therefore never need to check
 * whether the feature is loaded.
 */
package com.tencent.ysdk.shell.module.immersiveicon;

import com.tencent.ysdk.framework.verification.YSDKSupportVersion;
import com.tencent.ysdk.module.immersiveicon.IImmersiveIconApi;
import com.tencent.ysdk.module.immersiveicon.OnStateChangeListener;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.ModuleManager;

import java.util.HashMap;

@YSDKSupportVersion("1.3.2")
public class ImmersiveIconApiImpl implements IImmersiveIconApi {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance to another thread.
     */
    private static volatile ImmersiveIconApiImpl instance;
    protected ImmersiveIconInterface immersiveIconInterface = null;
    private ImmersiveIconApiImpl() {
    }

    /**
     * The outer null check skips locking on the common path. The inner check stops two threads
     * that both saw null from creating two instances.
     */
    public static ImmersiveIconApiImpl getInstance() {
        if (instance == null)
            synchronized (ImmersiveIconApiImpl.class) {
                if (instance == null) {
                    instance = new ImmersiveIconApiImpl();
                }
            }
        return instance;
    }

    /**
     * A failed lookup leaves the field null, so the next call searches ModuleManager again. A
     * module registered later is still picked up, and only a successful match is cached.
     */
    private ImmersiveIconInterface getOrLoadImmersiveIconInterface() {
        if (immersiveIconInterface != null) {
            return immersiveIconInterface;
        }
        final ModuleManager moduleManager = ModuleManager.getInstance();
        if (moduleManager != null) {
            final Module module = moduleManager.getModuleByName("immersiveIcon");
            if (module instanceof ImmersiveIconInterface) {
                immersiveIconInterface = (ImmersiveIconInterface) module;
            }
        }
        return immersiveIconInterface;
    }

    @Override
    public String getIconVersion() {
        ImmersiveIconInterface iconInterface = getOrLoadImmersiveIconInterface();
        if (iconInterface != null) {
            return iconInterface.getImmersiveIconVersion();
        } else {
            // An empty string is what callers get when the immersive icon module is not available.
            return "";
        }
    }

    @Override
    public void performFeature(String tag) {
        ImmersiveIconInterface iconInterface = getOrLoadImmersiveIconInterface();
        if (iconInterface != null) {
            iconInterface.performImmersiveIconAction(tag);
        }
    }

    @Override
    public void performFeature(String tag, HashMap<String, String> msgMap) {
        ImmersiveIconInterface iconInterface = getOrLoadImmersiveIconInterface();
        if (iconInterface != null) {
            iconInterface.performImmersiveIconAction(tag, msgMap);
        }
    }

    @Override
    public void regOnStateChangeListener(OnStateChangeListener listener) {
        ImmersiveIconInterface iconInterface = getOrLoadImmersiveIconInterface();
        if (iconInterface != null) {
            iconInterface.regOnStateChangeListener(listener);
        }
    }
}
