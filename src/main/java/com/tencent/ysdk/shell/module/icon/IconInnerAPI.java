package com.tencent.ysdk.shell.module.icon;

import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.ModuleManager;

/**
 * Entry for other SDK parts into the "icon" module, without holding the module itself.
 */
public class IconInnerAPI {

    private static final String TAG = "IconInnerAPI";

    private IconInnerAPI() {
    }

    /**
     * Forwards a red-point change to the icon module; nothing happens when it is not loaded.
     */
    public static void notifyStateChange(String iconId, boolean show) {
        ModuleManager moduleManager = ModuleManager.getInstance();
        Module module = moduleManager == null ? null : moduleManager.getModuleByName("icon");
        if (module instanceof IconInterface) {
            ((IconInterface) module).notifyStateChange(iconId, show);
        } else {
            Logger.d(TAG, "icon module not loaded, state change of " + iconId + " dropped");
        }
    }
}
