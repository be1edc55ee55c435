package com.tencent.ysdk.shell.module.immersiveicon;

import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.ModuleManager;

/**
 * Entry for other SDK parts into the "immersiveIcon" module.
 */
public class ImmersiveIconInnerAPI {

    private static final String TAG = "ImmersiveIconInnerAPI";

    private ImmersiveIconInnerAPI() {
    }

    /**
     * Forwards a red-point change to the immersive-icon module; nothing happens when it is not
     * loaded.
     */
    public static void notifyStateChange(String iconId, boolean show) {
        ModuleManager moduleManager = ModuleManager.getInstance();
        Module module = moduleManager == null ? null : moduleManager.getModuleByName("immersiveIcon");
        if (module instanceof ImmersiveIconInterface) {
            ((ImmersiveIconInterface) module).notifyStateChange(iconId, show);
        } else {
            Logger.d(TAG, "immersive icon module not loaded, state change of " + iconId + " dropped");
        }
    }
}
