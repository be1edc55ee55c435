/*
 * Lazily created singleton that forwards anti-addiction calls to the module that ModuleManager
 * returns under the name "antiAddiction". Every public method looks up the implementation first.
 * When none is found it does nothing or returns a fixed fallback: false for the boolean methods
 * and -1 for getGameDuration. A found implementation is cached. A failed lookup caches nothing, so
 * the lookup runs again on the next call.
 */
package com.tencent.ysdk.shell.module.antiaddiction;

import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.antiaddiction.listener.QueryCertificationCallback;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.ModuleManager;
import com.tencent.ysdk.shell.module.antiaddiction.listener.LoginAntiAddictCallBack;

import org.json.JSONObject;

public class AntiAddictionApi {
    public static final String LOG_TAG = "AntiAddiction";

    /**
     * volatile so that, under double-checked locking, other threads see a fully built instance.
     */
    private static volatile AntiAddictionApi instance;

    public static AntiAddictionApi getInstance() {
        // The unlocked check skips synchronization once the instance exists. The second check
        // inside the lock stops two racing threads from each creating one.
        if (instance == null) {
            synchronized (AntiAddictionApi.class) {
                if (instance == null) {
                    instance = new AntiAddictionApi();
                }
            }
        }

        return instance;
    }

    /**
     * Cached implementation. It stays null until a lookup returns a module that implements
     * AntiAddictionInterface.
     */
    private AntiAddictionInterface antiAddictionImpl = null;

    private AntiAddictionInterface getOrLoadAntiAddictionInterface() {
        // Fast path: once cached, ModuleManager is not consulted again.
        if (antiAddictionImpl != null) {
            return antiAddictionImpl;
        }
        ModuleManager moduleManager = ModuleManager.getInstance();
        if (moduleManager != null) {
            //从模块管理器获取防沉迷模块实现
            Module module = moduleManager.getModuleByName("antiAddiction");
            // instanceof is false for null, so a missing module and a module of another type both
            // leave the cache empty.
            if (module instanceof AntiAddictionInterface) {
                antiAddictionImpl = (AntiAddictionInterface) module;
            }
        }

        return antiAddictionImpl;
    }

    public void antiAddictionInstruct(int timestamp, AntiAddictRet ret) {
        AntiAddictionInterface impl = getOrLoadAntiAddictionInterface();
        if (impl != null) {
            impl.antiAddictionInstruct(timestamp, ret);
        }
    }

    /**
     * 登录到防沉迷的规则
     *
     * @return 未加载防沉迷模块时返回 false
     */
    public boolean checkAntiAddictionLoginRules(final JSONObject loginRet, final JSONObject gameAppId,
                                                final LoginAntiAddictCallBack callBack, final boolean isLogin) {
        AntiAddictionInterface impl = getOrLoadAntiAddictionInterface();
        if (impl != null) {
            return impl.checkAntiAddictionLoginRules(loginRet, gameAppId, callBack, isLogin);
        } else {
            Logger.d(LOG_TAG, "checkAntiAddictionLoginRules bad");
            // false here means the module is not loaded, not that the login rules failed.
            return false;
        }
    }

    /**
     * 获取游戏累积时长
     *
     * @return 未加载防沉迷模块时返回 -1
     */
    public int getGameDuration() {
        AntiAddictionInterface impl = getOrLoadAntiAddictionInterface();
        if (impl != null) {
            return impl.getGameDuration();
        }
        // -1 marks that no module was loaded, as opposed to a duration reported by the module.
        return -1;
    }

    /**
     * 是否处于游客状态
     *
     * @return true 处于游客态 反之不处于游客
     */
    public boolean isVisitorState() {
        AntiAddictionInterface impl = getOrLoadAntiAddictionInterface();
        if (impl != null) {
            return impl.isVisitorState();
        }
        // Without a module this reports "not a visitor", so callers cannot tell that case apart
        // from a real non-visitor state.
        return false;
    }

    public void onRegisterWindowClose() {
        AntiAddictionInterface impl = getOrLoadAntiAddictionInterface();
        if (impl != null) {
            impl.onRegisterWindowClose();
        } else {
            Logger.d(LOG_TAG, "onRegisterWindowClose bad");
        }
    }

    public void printLogInDebug(String str) {
        AntiAddictionInterface impl = getOrLoadAntiAddictionInterface();
        if (impl != null) {
            impl.printLogInDebug(str);
        }
    }

    public void queryCertification(QueryCertificationCallback callback) {
        AntiAddictionInterface impl = getOrLoadAntiAddictionInterface();
        if (impl != null) {
            impl.queryCertification(callback);
        }
    }

    public void registerRealName() {
        AntiAddictionInterface impl = getOrLoadAntiAddictionInterface();
        if (impl != null) {
            impl.registerRealName();
        }
    }

    public void reportExecuteInstruction(AntiAddictRet callback, long countTime) {
        AntiAddictionInterface impl = getOrLoadAntiAddictionInterface();
        if (impl != null) {
            // Forwards to reportExecute, with the arguments passed in the same order.
            impl.reportExecute(callback, countTime);
        }
    }

    public void resetGameStartFromBackground() {
        AntiAddictionInterface impl = getOrLoadAntiAddictionInterface();
        if (impl != null) {
            impl.resetGameStartFromBackground();
        }
    }

    /**
     * 设置防沉迷事件回调监听
     *
     * @param listener 监听
     */
    public void setAntiAddictListener(AntiAddictListener listener) {
        AntiAddictionInterface impl = getOrLoadAntiAddictionInterface();
        if (impl != null) {
            // With no module loaded the listener is not kept anywhere, so a module found later
            // will not receive it.
            impl.setAntiAddictionListener(listener);
        }
    }

    public void setGameBackground() {
        AntiAddictionInterface impl = getOrLoadAntiAddictionInterface();
        if (impl != null) {
            impl.setGameBackground();
        }
    }

    public boolean setGameEnd() {
        AntiAddictionInterface impl = getOrLoadAntiAddictionInterface();
        if (impl != null) {
            // false also covers the case where no module was loaded.
            return impl.setGameEnd();
        }
        return false;
    }

    public boolean setGameStart() {
        AntiAddictionInterface impl = getOrLoadAntiAddictionInterface();
        if (impl != null) {
            return impl.setGameStart();
        }
        return false;
    }

    public void setLogEnable(boolean logEnable) {
        AntiAddictionInterface impl = getOrLoadAntiAddictionInterface();
        if (impl != null) {
            impl.setLogEnable(logEnable);
        }
    }

    public void setRegisterWindowCloseListener(AntiRegisterWindowCloseListener listener) {
        AntiAddictionInterface impl = getOrLoadAntiAddictionInterface();
        if (impl != null) {
            // Forwards to the implementation's setRegisterWindowClose. As with the other listener,
            // it is dropped when no module is loaded.
            impl.setRegisterWindowClose(listener);
        }
    }

    public void setVisitorState(boolean visitorState) {
        AntiAddictionInterface impl = getOrLoadAntiAddictionInterface();
        if (impl != null) {
            // The visitor flag lives only in the module, so isVisitorState reflects this call only
            // while a module is loaded.
            impl.setVisitorState(visitorState);
        }
    }

    public void visitorLogin() {
        AntiAddictionInterface impl = getOrLoadAntiAddictionInterface();
        if (impl != null) {
            impl.visitorLogin();
        }
    }
}
