/*
 * Exposes the icon feature through one lazily created shared instance that forwards each call to
 * the module registered as "icon" in ModuleManager. The module is looked up on first use and
 * cached. If no such module exists, or it is not an IconInterface, every call does nothing and
 * getIconVersion returns an empty string.
 */
package com.tencent.ysdk.shell.module.icon;

import android.app.Activity;

import com.tencent.ysdk.framework.verification.YSDKSupportVersion;
import com.tencent.ysdk.module.icon.IIconApi;
import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.ModuleManager;

@YSDKSupportVersion("1.2.4")
public class IconApiImpl implements IIconApi {

	public final static int ALERT_SCENE_INIT = 1;
	public final static int ALERT_SCENE_EXIST = 2;
	protected IconInterface iconInterface = null;
	/**
	 * Volatile so that the double-checked locking in getInstance never hands another thread a
	 * partly built object.
	 */
	private static volatile IconApiImpl instance;

	private IconApiImpl() {}

	public static IconApiImpl getInstance() {
		if (instance == null) {
			synchronized (IconApiImpl.class) {
				if (instance == null) {
					instance = new IconApiImpl();
				}
			}
		}
		return instance;
	}

	/**
	 * Only a successful lookup is cached, so a null result is retried on the next call and a
	 * module registered later is still found.
	 */
	private IconInterface getOrLoadIconInterface() {
		if (iconInterface != null) {
			return iconInterface;
		}
		ModuleManager moduleManager = ModuleManager.getInstance();
		if (moduleManager != null) {
			Module module = moduleManager.getModuleByName("icon");
			if (module instanceof IconInterface) {
				iconInterface = (IconInterface) module;
			}
		}
		return iconInterface;
	}

	public String getIconVersion() {
		String ret = "";
		IconInterface fl = getOrLoadIconInterface();
		if (fl != null) {
			ret = fl.getIconVersion();
		}
		return ret;
	}

	@Override
	public void hideIcon() {
		IconInterface fl = getOrLoadIconInterface();
		if (fl != null) {
			// Exceptions from creating or removing the icon are printed and swallowed so they
			// never reach the game. The lifecycle and bubble forwards below have no such guard.
			try {
				fl.removeGameAssistant();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void loadIcon() {
		IconInterface fl = getOrLoadIconInterface();
		if (fl != null) {
			try {
				fl.createGameAssistant();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void onDestroy(Activity activity) {
		IconInterface fl = getOrLoadIconInterface();
		if (fl != null) {
			fl.onDestroy();
		}
	}

	public void onPause(Activity activity) {
		IconInterface fl = getOrLoadIconInterface();
		if (fl != null) {
			fl.onPause();
		}
	}

	public void onResume(Activity activity) {
		IconInterface fl = getOrLoadIconInterface();
		if (fl != null) {
			fl.onResume();
		}
	}

	@Override
	public void showIconBubble(MsgItem msgItem) {
		IconInterface fl = getOrLoadIconInterface();
		if (fl != null) {
			fl.showIconBubble(msgItem);
		}
	}

	public void showPopView(int action) {
		IconInterface fl = getOrLoadIconInterface();
		if (fl != null) {
			fl.showForcePopWindow(action);
		}
	}
}
