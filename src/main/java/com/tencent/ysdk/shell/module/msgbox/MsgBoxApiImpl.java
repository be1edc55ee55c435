/*
 * Exposes the message box to callers through a lazily created, process-wide singleton. Each show
 * request is forwarded to the module registered under the name "msgBox". That module is looked up
 * on first use and cached once found. Calls made before such a module exists do nothing, and the
 * lookup is tried again on the next call. The version string is a constant and does not need the
 * module.
 */
package com.tencent.ysdk.shell.module.msgbox;

import com.tencent.ysdk.framework.verification.YSDKSupportVersion;
import com.tencent.ysdk.module.msgbox.IMsgBoxApi;
import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.ModuleManager;

@YSDKSupportVersion("1.3.3")
public class MsgBoxApiImpl implements IMsgBoxApi {

    /**
     * Volatile so that the double-checked creation in getInstance hands other threads a fully
     * built object.
     */
    private static volatile MsgBoxApiImpl instance = null;
    private MsgBoxInterface msgBoxInterface = null;

    private MsgBoxApiImpl() {
    }

    public static MsgBoxApiImpl getInstance() {
        if (instance == null) {
            synchronized (MsgBoxApiImpl.class) {
                if (instance == null) {
                    instance = new MsgBoxApiImpl();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null until a module named "msgBox" that implements MsgBoxInterface is found. A null
     * result is not cached, so each later call looks again.
     */
    private MsgBoxInterface getOrLoadMsgBoxInterface() {
        if (msgBoxInterface != null) {
            return msgBoxInterface;
        }

        ModuleManager moduleManager = ModuleManager.getInstance();
        if (moduleManager != null) {
            Module m = moduleManager.getModuleByName("msgBox");
            if (m instanceof MsgBoxInterface) {
                msgBoxInterface = (MsgBoxInterface) m;
            }
        }
        return msgBoxInterface;
    }

    @Override
    public String getMsgBoxVersion() {
        return "YSDK_MSGBOX_1";
    }

    @Override
    public void showMsgBoxObj(MsgItem item) {
        MsgBoxInterface inface = getOrLoadMsgBoxInterface();
        if (inface != null) {
            inface.showObjMsg(item);
        }
    }

    @Override
    public void showMsgBoxObj(String jsonStr) {
        MsgBoxInterface inface = getOrLoadMsgBoxInterface();
        if (inface != null) {
            inface.showJsonMsg(jsonStr);
        }
    }

}
