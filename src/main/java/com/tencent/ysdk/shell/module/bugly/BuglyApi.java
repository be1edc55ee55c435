/*
 * Public entry point that forwards a listener to the module registered as "bugly", which it finds
 * once through ModuleManager and then caches. If no such module implementing BuglyInterface is
 * loaded, the call only logs an error.
 */
package com.tencent.ysdk.shell.module.bugly;

import com.tencent.ysdk.framework.verification.YSDKSupportVersion;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.CommonUtils;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.ModuleManager;

@YSDKSupportVersion("1.0.0")
public class BuglyApi {
    private static final String TAG = "YSDK.BuglyApi";
    /**
     * Volatile so that the double-checked locking in getInstance does not hand another thread a
     * partly built instance.
     */
    private static volatile BuglyApi instance = null;
    private BuglyInterface buglyInterfaceImp = null;

    private BuglyApi() {

	}

	public static BuglyApi getInstance() {
    	if (instance == null) {
    		synchronized (BuglyApi.class) {
				if (instance == null) {
					instance = new BuglyApi();
				}
			}
		}
		return instance;
	}

	private BuglyInterface getOrLoadBuglyInnerInterface() {
    	if (buglyInterfaceImp != null) {
    		return this.buglyInterfaceImp;
		}

		ModuleManager moduleManager = ModuleManager.getInstance();
    	if (moduleManager != null) {
			Module bugly = moduleManager.getModuleByName("bugly");
			if (bugly instanceof BuglyInterface) {
				this.buglyInterfaceImp = (BuglyInterface) bugly;
			}
		}

		// Stays null when the module is missing or of another type, so the lookup is retried on
		// the next call.
		return this.buglyInterfaceImp;
	}

    public void setBuglyListener(BuglyListener listener) {
		BuglyInterface buglyInterface = getOrLoadBuglyInnerInterface();
		if (buglyInterface != null) {
			buglyInterface.setBuglyListener(listener);
		} else {
			Logger.e(TAG, CommonUtils.getCommonNotifyMsg("setBuglyListener"));
		}
    }
}
