/*
 * Loads SDK modules by reflection from a fixed name-to-class table and keeps one instance per name
 * in a singleton registry. init() sets isModuleInit and eagerly loads a set list of modules. After
 * that, getModuleByName returns a cached module or loads it on demand. Loading runs
 * loadModuleByName, which skips empty or already registered names, then loadModuleByClassName,
 * which gates on required app ids, instantiates, calls the module's init and registers it.
 * checkModuleConfig runs the basic self-check and each registered module's selfCheck, but only in
 * the dev environment.
 */
package com.tencent.ysdk.shell.module;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.verification.UserTips;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.module.antiaddiction.impl.AntiAddictModule;
import com.tencent.ysdk.shell.module.bugly.impl.BuglyModule;
import com.tencent.ysdk.shell.module.h5game.H5GameModule;
import com.tencent.ysdk.shell.module.icon.impl.IconModule;
import com.tencent.ysdk.shell.module.immersiveicon.impl.ImmersiveIconModule;
import com.tencent.ysdk.shell.module.launchgift.impl.LaunchGiftModule;
import com.tencent.ysdk.shell.module.msgbox.impl.MsgBoxModule;
import com.tencent.ysdk.shell.module.pay.impl.PayModule;
import com.tencent.ysdk.shell.module.report.impl.HaboReportModule;
import com.tencent.ysdk.shell.module.share.impl.ShareModule;
import com.tencent.ysdk.shell.module.stat.impl.StatModule;
import com.tencent.ysdk.shell.module.user.impl.UserModule;
import com.tencent.ysdk.shell.module.user.impl.freelogin.FreeLoginUserModule;
import com.tencent.ysdk.shell.module.user.impl.guest.GuestUserModule;
import com.tencent.ysdk.shell.module.user.impl.qq.QQUserModule;
import com.tencent.ysdk.shell.module.user.impl.wx.WXUserModule;

import java.util.HashMap;
import java.util.Map;

/**
 * 负责模块的加载与管理
 */
public class ModuleManager {
    /**
     * These names are the keys of both name2ClassName and mModules, so callers must use the same
     * constants for lookup.
     */
    public static final String YSDK_MODULE_NAME_USER = "user";
    public static final String YSDK_MODULE_NAME_USER_QQ = "user_qq";
    public static final String YSDK_MODULE_NAME_USER_WX = "user_wx";
    public static final String YSDK_MODULE_NAME_USER_GUEST = "user_guest";
    public static final String YSDK_MODULE_NAME_FREE_LOGIN = "user_free_login";
    public static final String YSDK_MODULE_NAME_H5GAME = "h5game";
    public static final String YSDK_MODULE_NAME_PAY = "pay";
    public static final String YSDK_MODULE_NAME_STAT = "stat";
    public static final String YSDK_MODULE_NAME_REPORT = "report";
    public static final String YSDK_MODULE_NAME_BUGLY = "bugly";
    public static final String YSDK_MODULE_NAME_ICON = "icon";
    public static final String YSDK_MODULE_NAME_IMMERSIVE_ICON = "immersiveIcon";
    public static final String YSDK_MODULE_NAME_LAUNCH_GIFT = "launchGift";
    public static final String YSDK_MODULE_NAME_MSGBOX = "msgBox";
    public static final String YSDK_MODULE_NAME_SHARE = "share";
    public static final String YSDK_MODULE_NAME_ANTI_ADDICTION = "antiAddiction";
    /**
     * This name has no entry in name2ClassName, so loading it resolves a null class and nothing is
     * registered; getModuleByName returns null for it.
     */
    public static final String YSDK_MODULE_NAME_REAL_NAME = "realName";


    /**
     * Only names in this table can ever be loaded. An unknown name maps to null, and
     * loadModuleByClassName ignores it.
     */
    private final static HashMap<String, Class<?>> name2ClassName = new HashMap<String, Class<?>>();

    static {
        name2ClassName.put(YSDK_MODULE_NAME_USER_QQ, QQUserModule.class);
        name2ClassName.put(YSDK_MODULE_NAME_USER_WX, WXUserModule.class);
        name2ClassName.put(YSDK_MODULE_NAME_USER_GUEST, GuestUserModule.class);
        name2ClassName.put(YSDK_MODULE_NAME_FREE_LOGIN, FreeLoginUserModule.class);
        name2ClassName.put(YSDK_MODULE_NAME_USER, UserModule.class);
        name2ClassName.put(YSDK_MODULE_NAME_STAT, StatModule.class);
        name2ClassName.put(YSDK_MODULE_NAME_REPORT, HaboReportModule.class);
        name2ClassName.put(YSDK_MODULE_NAME_BUGLY, BuglyModule.class);
        name2ClassName.put(YSDK_MODULE_NAME_PAY, PayModule.class);
        name2ClassName.put(YSDK_MODULE_NAME_ICON, IconModule.class);
        name2ClassName.put(YSDK_MODULE_NAME_IMMERSIVE_ICON, ImmersiveIconModule.class);
        name2ClassName.put(YSDK_MODULE_NAME_LAUNCH_GIFT, LaunchGiftModule.class);
        name2ClassName.put(YSDK_MODULE_NAME_MSGBOX, MsgBoxModule.class);
        name2ClassName.put(YSDK_MODULE_NAME_SHARE, ShareModule.class);
        name2ClassName.put(YSDK_MODULE_NAME_H5GAME, H5GameModule.class);
        name2ClassName.put(YSDK_MODULE_NAME_ANTI_ADDICTION, AntiAddictModule.class);
    }

    private static final String LOG_TAG = "ModuleManager";
    /**
     * Entries are added only through registerModule, so each holds a module whose init has already
     * returned.
     */
    private final HashMap<String, Module> mModules = new HashMap<String, Module>();
    /**
     * Stays false until init() runs. Since loading only happens in init or in getModuleByName
     * after init, mModules is empty before then and getModuleByName returns null.
     */
    private boolean isModuleInit;
    private    static volatile ModuleManager  instance;
    private ModuleManager() {
    }

    /**
     * Double-checked locking works here because instance is volatile, so a thread that sees it
     * non-null also sees a fully constructed object.
     */
    public static ModuleManager getInstance() {
        if (instance == null) {
            synchronized (ModuleManager.class) {
                if (null == instance) {
                    instance = new ModuleManager();
                }
            }
        }
        return instance;
    }

    /**
     * Only the QQ, WX and pay modules are gated, each on a non-empty id from YSDKSystem. A missing
     * id shows a tip and skips the module, and every other name passes.
     */
    private boolean checkModuleIsNeeded(String moduleName) {
        if (moduleName.equals(YSDK_MODULE_NAME_USER_QQ)) {
            String qqAppId = YSDKSystem.getInstance().getQQAppId();
            if (YSDKTextUtils.ckIsEmpty(qqAppId)) {
                UserTips.showQQModuleNotGoodTips();
                return false;
            }
        }
        if (moduleName.equals(YSDK_MODULE_NAME_USER_WX)) {
            String wxAppId = YSDKSystem.getInstance().getWXAppId();
            if (YSDKTextUtils.ckIsEmpty(wxAppId)) {
                UserTips.showWXModuleNotGoodTips();
                return false;
            }
        }

        if (moduleName.equals(YSDK_MODULE_NAME_PAY)) {
            String offerId = YSDKSystem.getInstance().getOfferId();
            if (YSDKTextUtils.ckIsEmpty(offerId)) {
                UserTips.showPayModuleNotGoodTips();
                return false;
            }
        }
        return true;
    }

    /**
     * 根据类名，反射初始化一个Module实例，并调用这个实例的init方法
     */
    private void loadModuleByClassName(String moduleName, Class<?> cls) {
        // Only the two reflection exceptions are caught. Runtime exceptions from the gate check,
        // the constructor or the module's init reach the caller.
        try {
            // 先检查是否需要加载此模块
            if (!checkModuleIsNeeded(moduleName)) {
                return;
            }

            // 没有对应的模块类
            if (cls == null) {
                return;
            }

            // 动态加载class并初始化实例
            Object obj = cls.newInstance();
            // A class that is not a Module is silently dropped. init runs before registration, so
            // if it throws, the module is never registered and a later load tries again.
            if (obj instanceof Module) {
                Module m = (Module) obj;
                m.init();
                registerModule(moduleName, m);
            }
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据给定的模块名，生成这个模块的实例
     */
    private void loadModuleByName(String moduleName) {
        // Lookup order is empty name, then already registered, then table lookup and class
        // loading.
        Logger.d(LOG_TAG, "loadModuleByName " + moduleName);
        if (TextUtils.isEmpty(moduleName)) {
            return;
        }

        // 如果模块在已注册列表中，则不再初始化
        if (mModules.containsKey(moduleName)
                && null != mModules.get(moduleName)) {
            Logger.d(LOG_TAG, "moduleName is exist = " + moduleName);
            return;
        }

        // 定义在本类中的模块name2Clsss里的，都是ysdk预置的类
        Class<?> cls = name2ClassName.get(moduleName);
        // cls may be null here; loadModuleByClassName handles that after running the gate check.
        loadModuleByClassName(moduleName, cls);
    }

    /**
     * 注册一个模块，优先使用传入的模块名作为key，否则使用模块自身的name
     */
    private void registerModule(String newModuleName, Module newModule) {
        // The key is the passed name when non-null, otherwise the module's own name. For example,
        // ("pay", m) is stored under "pay". Registering an existing key replaces the old instance.
        if (null == newModule) {
            return;
        }

        if (newModule.name == null && newModuleName == null) {
            return;
        }

        final String key = newModuleName != null ? newModuleName : newModule.name;

        mModules.put(key, newModule);
    }

    /**
     * 检查模块的自检信息
     */
    public void checkModuleConfig() {
        // 仅在开发环境下执行自检
        if (YSDKSystem.getInstance().isDev()) {
            // 检查具体的模块接入时的配置信息
            try {
                // An exception in any step ends the remaining checks, including the end tip, and
                // is only printed.
                UserTips.showStartSelfCheck();

                // 检查YSDK接入时的基本信息
                YSDKBasicSelfCheck.checkBasicInfo();

                // mModules is a HashMap, so modules self-check in no fixed order. Only modules
                // already registered are checked.
                for (Map.Entry<String, Module> entry : mModules.entrySet()) {
                    Module module = entry.getValue();
                    module.selfCheck();
                }

                UserTips.showEndSelfCheck();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Logger.d("YSDK is using release domain");
        }
    }

    /**
     * 获取模块实例，只有在init之后才会动态加载尚未加载的模块
     */
    public Module getModuleByName(String name) {
        // Example: after init, asking for "share" misses the cache, loads ShareModule and returns
        // it. Before init, the same call returns null.
        Module module = mModules.get(name);
        if (module != null) {
            return module;
        }

        // 动态加载模块
        if (isModuleInit) {
            loadModuleByName(name);
            // Loading may register nothing, because of an unknown name or a missing app id, so
            // this can still return null. A failed id check runs again, and shows its tip again,
            // on every later call.
            return mModules.get(name);
        }

        return null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void onNewIntent(Intent newIntent) {

    }


    public void onPause(Activity activity) {

    }

    public void onStop(Activity activity) {

    }

    public void onResume(Activity activity) {

    }


    public void onDestroy(Activity activity) {

    }

    public void onRestart(Activity activity) {

    }

    public void init() {
        // The flag is set before loading, so any getModuleByName call made while these modules
        // initialise can already load on demand.
        isModuleInit = true;

        // 需要提前初始化的模块，在这里显示调用一次
        // 统计模块
        loadModuleByName(ModuleManager.YSDK_MODULE_NAME_STAT);

        // 消息盒子模块
        loadModuleByName(ModuleManager.YSDK_MODULE_NAME_MSGBOX);

        // 用户中心模块
        loadModuleByName(ModuleManager.YSDK_MODULE_NAME_USER_QQ);
        loadModuleByName(ModuleManager.YSDK_MODULE_NAME_USER_WX);
        loadModuleByName(ModuleManager.YSDK_MODULE_NAME_USER_GUEST);
        // The generic user module is loaded after the QQ, WX and guest modules. Modules not listed
        // here, such as free login, report, bugly, launch gift, share and anti-addiction, load
        // only when first requested.
        loadModuleByName(ModuleManager.YSDK_MODULE_NAME_USER);

        // 支付模块
        loadModuleByName(ModuleManager.YSDK_MODULE_NAME_PAY);

        // 沉浸式图标模块
        loadModuleByName(ModuleManager.YSDK_MODULE_NAME_IMMERSIVE_ICON);

        // h5游戏模块
        loadModuleByName(ModuleManager.YSDK_MODULE_NAME_H5GAME);

        // 图标模块
        loadModuleByName(ModuleManager.YSDK_MODULE_NAME_ICON);
    }
}
