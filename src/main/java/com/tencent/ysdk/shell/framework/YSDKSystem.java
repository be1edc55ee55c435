/*
 * Keeps the SDK shell's process-wide state in a lazily created singleton and runs its start-up.
 * The host first stores the application context through init(Application, LoadedPluginInfo) or
 * setupApplicationContext. onCreate(Activity) then records the activity and reads app IDs and
 * debug switches from Config once. init(boolean) runs initSdk, which starts the logger, game,
 * modules, cloud settings, stats, ads and a background web engine, timing each stage. onResume,
 * onPause, onDestroy and handleIntent forward to the user, icon and browser modules only once
 * mInited is set, and other modules read the shared activity, IDs, domain and flags through the
 * getters.
 */
package com.tencent.ysdk.shell.framework;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.smtt.sdk.QbSdk;
import com.tencent.ysdk.a.a_2;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.dynamic.manager.LoadedPluginInfo;
import com.tencent.ysdk.framework.dynamic.manager.PluginManager;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.impl.freelogin.FreeLoginInfoActivity;
import com.tencent.ysdk.shell.framework.common.EnumScreenDir;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.framework.timertask.TaskManager;
import com.tencent.ysdk.shell.framework.verification.UserTips;
import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowserManager;
import com.tencent.ysdk.shell.libware.apk.PackageUtils;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;
import com.tencent.ysdk.shell.libware.util.AppSharePreferenceMgr;
import com.tencent.ysdk.shell.module.BaseModuleSelfCheck;
import com.tencent.ysdk.shell.module.ModuleManager;
import com.tencent.ysdk.shell.module.ad.ADManager;
import com.tencent.ysdk.shell.module.cloud.CloudSettingApiImpl;
import com.tencent.ysdk.shell.module.hades.HadesApi;
import com.tencent.ysdk.shell.module.icon.IconApiImpl;
import com.tencent.ysdk.shell.module.share.ShareApiImpl;
import com.tencent.ysdk.shell.module.stat.StatApi;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.stat.delayreport.DelayReportManager;
import com.tencent.ysdk.shell.module.user.UserApi;
import com.tencent.ysdk.shell.module.user.impl.UserDurationTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class YSDKSystem
{
  private static final String CLOUD_GAME_SCHEME_PREFIX = "tencentysdk";
  private static final boolean IS_TEST_VERSION = false;
  public static final String KEY_LOG_LEVEL = "YSDK_LOG_LEVEL";
  public static final String KEY_QQ_APPID = "QQ_APP_ID";
  private static final String LOG_INIT_TAG = "YSDK_INIT";
  private static final String LOG_TAG = "YSDK";
  /**
   * Stage numbers that match the init_time_N keys initSdk writes into its timing map, where 7 is
   * the total since sInitStartTime; initSdk uses the literal keys rather than these constants.
   */
  private static final int STAT_INIT_TIME_ALL = 7;
  private static final int STAT_INIT_TIME_CLOUD = 6;
  private static final int STAT_INIT_TIME_CONFIG = 2;
  private static final int STAT_INIT_TIME_HOT = 1;
  private static final int STAT_INIT_TIME_MODULE = 5;
  private static final int STAT_INIT_TIME_PERMISSION = 4;
  private static final int STAT_INIT_TIME_SERVER_GAME = 3;
  public static final String YSDK_CONFIG_FILE = "ysdkconf.ini";
  private static final String YSDK_PATCH_SO = "YSDK";
  public static final String YSDK_TAG = "Tag_YSDK_1.3.0.11_100";
  public static final String YSDK_VERSION = "1.8.6";
  /**
   * volatile lets the double-checked locking in getInstance publish a fully constructed object to
   * other threads.
   */
  private static volatile YSDKSystem instance;
  /**
   * Start of the latest initSdk run, in epoch milliseconds. It is static so the anonymous
   * reporting runnable can read it as YSDKSystem.sInitStartTime.
   */
  private static long sInitStartTime = 0L;
  /**
   * Simple class name from the YSDK_ICON_GAME_ACTIVITY config key, read in onCreate and compared
   * with getSimpleName in checkCanShowFloatingViewInThisActivity.
   */
  private String iconGameMainActivity;
  /**
   * Set before the check runs, so checkFreeLoginActivity inspects the manifest at most once per
   * instance, even when that check throws.
   */
  private boolean isCheckFreeLoginActivityConfig = false;
  private boolean isX5Inited = false;
  private Activity mActivity = null;
  private String mAppPkgName;
  private Context mApplicationContext = null;
  /**
   * Stays -1 until init(boolean) finishes, then becomes 1 or 0 from the YSDK_ANTIADDICTION_SWITCH
   * config switch.
   */
  private int mAntiAddictionSwitch = -1;
  private boolean mInited = false;
  /**
   * Set to true only in setTestAndDebug, that is, only when the domain contains "test".
   */
  private boolean mIsDev = false;
  /**
   * Debug flag returned by isDebug. It gates printInitLog and the test-version tip, and it can
   * only become true through setTestAndDebug.
   */
  private boolean mIsDdebug = false;
  private boolean mIsHostDebugMode = false;
  /**
   * Defaults to open. Before init the setter only stores the value, so initSdk pushes it to the
   * device and stat modules once mInited is true.
   */
  private boolean mIsSensitivePermissionOpen = true;
  /**
   * Cache filled lazily by getDomain. Once it holds a non-empty value, the preferences and Config
   * are not read again.
   */
  private String mHttpDomain;
  private LoadedPluginInfo mPluginInfo = null;
  private String mQQAppId = "";
  /**
   * Wall-clock time of the last onPause, in seconds rather than milliseconds.
   */
  private long mPauseTime = 0L;
  private String mMainActivityClzName;
  private String mOfferId = "";
  private String mWXAppId = "";
  /**
   * Set at the end of the first onCreate, so the Config reading and debug setup run once even when
   * several activities call onCreate.
   */
  private boolean preInit;
  private boolean autoLoginByYSDK = true;
  
  private YSDKSystem() {}
  
  public static YSDKSystem getInstance()
  {
    // Double-checked locking: the unsynchronized test skips the lock once the instance exists, and
    // the second test stops two racing threads from each creating one.
    if (instance == null) {
      synchronized (YSDKSystem.class)
      {
        if (instance == null) {
          instance = new YSDKSystem();
        }
      }
    }
    return instance;
  }
  
  private void initLogger(Context context)
  {
    // These values come straight from the assets file through readConfigFromFile. The given
    // defaults apply only when there is no application context; a missing key or a read failure
    // yields "".
    String logLevel = readConfigFromFile("ysdkconf.ini", "YSDK_LOG_LEVEL", String.valueOf(1));
    String qqAppId = readConfigFromFile("ysdkconf.ini", "QQ_APP_ID", "");
    Logger.init(context, qqAppId, logLevel);
  }
  
  /**
   * Synchronized so two threads cannot run the stages at once. Each stage's time is its end stamp
   * minus the previous stamp; for example, if the logger is ready 12 ms after start, init_time_1
   * becomes "12". The order matters: modules initialize before their config is checked, and
   * mInited is set before setSensitivePermissionStatus so that call reaches DeviceUtils and
   * StatApi.
   */
  private synchronized void initSdk(Activity activity)
  {
    Logger.d("YSDK_DOCTOR", "initSDK");
    // Final so the reporting runnable can capture it. Every key is written before that runnable
    // starts, and none is written after.
    final Map initTimes = new HashMap();
    sInitStartTime = System.currentTimeMillis();
    long startTime = sInitStartTime;
    initLogger(mApplicationContext);
    long loggerDoneTime = System.currentTimeMillis();
    long hotCost = loggerDoneTime - startTime;
    initTimes.put("init_time_1", String.valueOf(hotCost));
    printInitLog("STAT_INIT_TIME_HOT: " + String.valueOf(hotCost));
    long configDoneTime = System.currentTimeMillis();
    long configCost = configDoneTime - loggerDoneTime;
    initTimes.put("init_time_2", String.valueOf(configCost));
    printInitLog("STAT_INIT_TIME_CONFIG: " + configCost);
    YSDKGame.getInstance().init(activity);
    long gameDoneTime = System.currentTimeMillis();
    long gameCost = gameDoneTime - configDoneTime;
    initTimes.put("init_time_3", String.valueOf(gameCost));
    printInitLog("STAT_INIT_TIME_SERVER_GAME: " + gameCost);
    long permissionDoneTime = System.currentTimeMillis();
    long permissionCost = permissionDoneTime - gameDoneTime;
    initTimes.put("init_time_4", String.valueOf(permissionCost));
    printInitLog("STAT_INIT_TIME_PERMISSION: " + permissionCost);
    ModuleManager.getInstance().init();
    long moduleInitDoneTime = System.currentTimeMillis();
    printInitLog("模块管理初始化: " + (moduleInitDoneTime - permissionDoneTime));
    // Runs after ModuleManager.init, so each module's configuration is checked only after the
    // module is initialized.
    ModuleManager.getInstance().checkModuleConfig();
    long moduleCheckDoneTime = System.currentTimeMillis();
    long moduleCheckCost = moduleCheckDoneTime - moduleInitDoneTime;
    initTimes.put("init_time_5", String.valueOf(moduleCheckCost));
    printInitLog("各模块配置检查: " + moduleCheckCost);
    CloudSettingApiImpl.getInstance().pullCloudSettings(0);
    // From here on, the lifecycle callbacks and handleIntent forward to the modules instead of
    // returning early.
    mInited = true;
    if (mIsSensitivePermissionOpen) {
      setSensitivePermissionStatus(true);
    }
    DelayReportManager.getInstance().report();
    long cloudDoneTime = System.currentTimeMillis();
    long cloudCost = cloudDoneTime - moduleCheckDoneTime;
    initTimes.put("init_time_6", String.valueOf(cloudCost));
    printInitLog("STAT_INIT_TIME_CLOUD: " + cloudCost);
    // Total start-up cost, measured from sInitStartTime rather than from the previous stage stamp.
    initTimes.put("init_time_7", String.valueOf(System.currentTimeMillis() - sInitStartTime));
    // The login record is read and the init event reported on a worker thread, so start-up does
    // not wait on them; the report carries the timing map and the start time.
    YSDKThreadManager.getInstance().start(new Runnable()
    {
      public void run()
      {
        UserLoginRet loginRecord = UserApi.getInstance().getLoginRecord();
        StatHelper.reportApiEventWithDeviceInfo("YSDK_System_Init", 0, loginRecord.msg, loginRecord.platform, loginRecord.open_id, initTimes, YSDKSystem.sInitStartTime, true);
      }
    });
    long uploadDoneTime = System.currentTimeMillis();
    printInitLog("data upload: " + (uploadDoneTime - cloudDoneTime));
    // The returned value is not kept here. Only the elapsed time is logged.
    DeviceUtils.getOAID();
    long oaidDoneTime = System.currentTimeMillis();
    printInitLog("getOAID: " + (oaidDoneTime - uploadDoneTime));
    ADManager.getInstance().initAD();
    printInitLog("ADManager: " + (System.currentTimeMillis() - oaidDoneTime));
    reportHotfixEvent();
    // The X5 web environment is set up on a worker thread with the private class loader setting,
    // using whatever activity is current then. Browser preloading starts only after the view init
    // callback, and any exception is logged and dropped.
    YSDKThreadManager.getInstance().start(new Runnable()
    {
      public void run()
      {
        try
        {
          HashMap tbsSettings = new HashMap();
          tbsSettings.put("use_private_classloader", Boolean.valueOf(true));
          QbSdk.initTbsSettings(tbsSettings);
          QbSdk.initX5Environment(YSDKSystem.getInstance().getActivity(), new QbSdk.PreInitCallback()
          {
            public void onCoreInitFinished() {}
            
            public void onViewInitFinished(boolean isX5)
            {
              Logger.d("YSDK_DOCTOR", "TBS X% init end");
              YSDKWebBrowserManager.initPreLoadSW();
            }
          });
          Logger.d("YSDK_DOCTOR", "TBS X5 init");
          return;
        }
        catch (Exception e)
        {
          Logger.d("TBS init err");
        }
      }
    });
    HadesApi.startSCFPSDK();
  }
  
  private void printInitLog(String message)
  {
    // mIsDdebug is true only for a test domain, so these stage timings are logged only in that
    // setup.
    if (isDebug()) {
      Logger.d("YSDK_INIT", message);
    }
  }
  
  /**
   * Reads one key from a properties file in the app assets. defaultValue is returned only when
   * there is no application context; a blank or missing key and an IOException both give "". The
   * stream is closed in finally on every path.
   */
  private String readConfigFromFile(String fileName, String key, String defaultValue)
  {
    if (getApplicationContext() == null)
    {
      Logger.e("YSDK", "readConfigFromFile context is null");
      return defaultValue;
    }
    InputStream inputStream = null;
    try
    {
      inputStream = getApplicationContext().getResources().getAssets().open(fileName);
      Properties properties = new Properties();
      properties.load(inputStream);
      String value = properties.getProperty(key, "");
      // An empty value counts as missing. A non-empty value is returned with surrounding
      // whitespace trimmed.
      if ((value != null) && (value.length() != 0)) {
        return value.trim();
      }
      Logger.d("YSDK", "no key: " + key);
    }
    catch (IOException e)
    {
      e.printStackTrace();
      return "";
    }
    finally
    {
      if (inputStream != null) {
        try
        {
          inputStream.close();
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    }
    return "";
  }
  
  private void reportHotfixEvent()
  {
    // The loaded plugin version is sent as a string, while plugin_ext always holds the literal
    // "ext".
    String pluginVersion = String.valueOf(PluginManager.getInstance().getLoadedPluginVersion());
    String pluginExt = String.valueOf("ext");
    Logger.d("YSDK_PLUGIN", "reportHotfixEvent ver = " + pluginVersion + " , ext = " + pluginExt);
    Map<String, String> params = new HashMap<String, String>();
    params.put("plugin_version", pluginVersion);
    params.put("plugin_ext", pluginExt);
    StatHelper.reportApiEventWithDeviceInfo("YSDK_Plugin_Report", 0, "report hotfix msg", params);
  }
  
  private void setTestAndDebug()
  {
    String domain = getDomain();
    // Runs only when the domain contains "test". The YSDK_DEBUG switch is read only if debug is
    // not already on, so an earlier true value is never cleared.
    if (isTestAndDebug())
    {
      Config.printAllConfig();
      mIsDev = true;
      UserTips.showTestDomainInfo(domain);
      if (!mIsDdebug) {
        mIsDdebug = Config.isSwitchEnabled("YSDK_DEBUG", false);
      }
    }
  }
  
  public boolean checkActivityIsMain(Activity activity)
  {
    // The current activity's fully qualified class name must match the configured main activity
    // exactly; a missing activity or an unset name gives false.
    if ((activity == null) || (TextUtils.isEmpty(mMainActivityClzName))) {
      return false;
    }
    return activity.getClass().getName().equals(mMainActivityClzName);
  }
  
  public boolean checkCanShowFloatingViewInThisActivity(Activity activity)
  {
    // When neither the icon activity nor the main activity is configured, every activity may show
    // the view. Otherwise the icon activity is matched by simple name and the main activity by
    // full name.
    if ((TextUtils.isEmpty(iconGameMainActivity)) && (TextUtils.isEmpty(mMainActivityClzName))) {
      return true;
    }
    if (activity == null) {
      return false;
    }
    return (iconGameMainActivity.equals(activity.getClass().getSimpleName())) || (checkActivityIsMain(activity));
  }
  
  public boolean checkCurActivityIsMain()
  {
    // Uses the activity last stored by onCreate or onResume, so this reflects the most recently
    // created or resumed screen.
    Activity activity = mActivity;
    if (activity == null) {
      return false;
    }
    return checkCanShowFloatingViewInThisActivity(activity);
  }
  
  public void checkFreeLoginActivity()
  {
    if (isCheckFreeLoginActivityConfig) {
      return;
    }
    isCheckFreeLoginActivityConfig = true;
    try
    {
      // The free-login activity must handle the "tencentysdk<package>://" scheme
      String scheme = String.format("tencentysdk%1$s://", mApplicationContext.getPackageName());
      // The intent is limited to this package and queried with flag 65536
      // (PackageManager.MATCH_DEFAULT_ONLY). An empty result means no activity here declares the
      // scheme, and the config error is printed.
      Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(scheme));
      intent.setPackage(mApplicationContext.getPackageName());
      List<ResolveInfo> resolveInfos = mApplicationContext.getPackageManager().queryIntentActivities(intent, 65536);
      Logger.d("YSDK", "hostDebug " + isHostDebugMode());
      Logger.d("YSDK", "freeLogin scheme = " + scheme);
      if ((resolveInfos == null) || (resolveInfos.isEmpty())) {
        BaseModuleSelfCheck.printConfigErrorInfo("需要参照YSDKDEMO在在manifest上配置" + FreeLoginInfoActivity.class.getName(), isTestAndDebug());
      }
    }
    catch (Exception e)
    {
      Logger.e("YSDK", "checkFreeLoginActivity fail " + e.getLocalizedMessage());
    }
  }
  
  public boolean checkIsMainActivityValid()
  {
    // Without a main activity name the check fails. Before init, or outside the test domain, the
    // name is accepted without a lookup.
    if (TextUtils.isEmpty(mMainActivityClzName)) {
      return false;
    }
    if (!mInited) {
      return true;
    }
    if (!isTestAndDebug()) {
      return true;
    }
    try
    {
      // getActivityInfo throws when the manifest has no such component in this package. The catch
      // then makes the method return false.
      ActivityInfo activityInfo = mApplicationContext.getPackageManager().getActivityInfo(new ComponentName(mApplicationContext.getPackageName(), mMainActivityClzName), 0);
      Logger.d("YSDK", "activityInfo = " + activityInfo.packageName + " , " + activityInfo.name);
      return true;
    }
    catch (Exception e)
    {
      Logger.e("YSDK", e);
    }
    return false;
  }
  
  public Activity getActivity()
  {
    return mActivity;
  }
  
  public int getAntiAddictionSwitch()
  {
    return mAntiAddictionSwitch;
  }
  
  public String getAppPkgName()
  {
    // Falls back to the application context's package name when no explicit package name is
    // stored. The fallback needs the context to be set.
    if (!TextUtils.isEmpty(mAppPkgName)) {
      return mAppPkgName;
    }
    return getInstance().getApplicationContext().getPackageName();
  }
  
  public Context getApplicationContext()
  {
    return mApplicationContext;
  }
  
  public String getChannelId()
  {
    return YSDKGame.getInstance().getChannelId();
  }
  
  public String getDomain()
  {
    if (!TextUtils.isEmpty(mHttpDomain)) {
      return mHttpDomain;
    }
    Object savedDomain = AppSharePreferenceMgr.get("key_debug_http_domain", "");
    if ((savedDomain instanceof String)) {
      mHttpDomain = ((String)savedDomain);
    }
    // Only the official and test domains may be taken from preferences; otherwise use the config
    if ((!mHttpDomain.equals("https://ysdk.qq.com")) && (!mHttpDomain.equals("https://ysdktest.qq.com"))) {
      mHttpDomain = Config.readConfig("YSDK_URL", "");
    }
    return mHttpDomain;
  }
  
  public EnumScreenDir getGameScreenDir()
  {
    return YSDKGame.getInstance().getGameScreenDir();
  }
  
  public int getGameVersionCode()
  {
    return YSDKGame.getInstance().getGameVersionCode();
  }
  
  public String getGameVersionName()
  {
    return YSDKGame.getInstance().getGameVersionName();
  }
  
  public Looper getLooper(int looperType)
  {
    return YSDKThreadManager.getInstance().getLooper(looperType);
  }
  
  public String getMainActivityClzName()
  {
    return mMainActivityClzName;
  }
  
  public String getOfferId()
  {
    return mOfferId;
  }
  
  public long getPauseTime()
  {
    return mPauseTime;
  }
  
  public String getPlatformAppVersion(ePlatform platform)
  {
    Context context = getApplicationContext();
    if (context == null) {
      return "";
    }
    String packageName;
    // Only the WX, QQ and MyApp platforms map to a package; any other platform returns "" without
    // a lookup.
    if (platform == ePlatform.WX) {
      packageName = "com.tencent.mm";
    } else if (platform == ePlatform.QQ) {
      packageName = "com.tencent.mobileqq";
    } else {
      if (platform != ePlatform.MyApp) {
        return "";
      }
      packageName = "com.tencent.android.qqdownloader";
    }
    return PackageUtils.getAppVersionName(context, packageName);
  }
  
  public Context getPluginContext()
  {
    // Prefers the loaded plugin's own context and falls back to the application context when there
    // is no plugin or the plugin has no context.
    LoadedPluginInfo pluginInfo = mPluginInfo;
    if (pluginInfo != null)
    {
      Context pluginContext = pluginInfo.mPluginContext;
      if (pluginContext != null) {
        return pluginContext;
      }
    }
    return getApplicationContext();
  }
  
  public String getQQAppId()
  {
    return mQQAppId;
  }
  
  public String getTag()
  {
    return "Tag_YSDK_1.3.0.11_100";
  }
  
  public String getVersion()
  {
    return "1.8.6";
  }
  
  public String getWXAppId()
  {
    return mWXAppId;
  }
  
  public void handleIntent(Intent intent)
  {
    if (!mInited) {
      return;
    }
    Logger.d("YSDK_DOCTOR", "handleIntent");
    // The share module checks the intent first. Only an intent it does not accept as its callback
    // is passed to UserApi, so an intent reaches at most one handler.
    if (!ShareApiImpl.getInstance().checkWXCallBack(intent))
    {
      Logger.d("YSDK_LOGIN_CORE", "handleIntent " + (intent == null));
      UserApi.getInstance().handleIntent(intent);
      return;
    }
    Logger.d("YSDK_LOGIN_CORE", "handleIntent wx share");
  }
  
  public void init(Application application, LoadedPluginInfo pluginInfo)
  {
    // This must run before onCreate, which reads the debug flag from mApplicationContext. It also
    // registers the lifecycle callbacks on the application.
    mApplicationContext = application;
    YSDKLifeCycle.register(application);
    mPluginInfo = pluginInfo;
    Logger.e("YSDK_PLUGIN", "init信息: com.tencent.ysdk.shell");
  }
  
  public void init(boolean autoLogin)
  {
    // A second call returns without effect. With no activity yet, the method returns before
    // changing any state, so the caller may call it again after onCreate or onResume.
    if (mInited)
    {
      Logger.e("YSDK_INIT", "ysdk had init");
      return;
    }
    Activity activity = mActivity;
    if (activity == null)
    {
      Logger.e("YSDK_DOCTOR", "YSDK init : activity is null");
      return;
    }
    autoLoginByYSDK = autoLogin;
    initSdk(activity);
    long startTime = System.currentTimeMillis();
    // The duration task is added only after initSdk has set mInited, so it starts on a fully
    // initialized system.
    TaskManager.getInstance().addTask(new UserDurationTask());
    if (isDebug()) {
      UserTips.showTestVersionInfo();
    }
    UserTips.showYSDKInit();
    printInitLog("UserTips : " + (System.currentTimeMillis() - startTime));
    // For example, when YSDK_ANTIADDICTION_SWITCH is enabled the stored value becomes 1, and
    // otherwise 0.
    mAntiAddictionSwitch = Config.isSwitchEnabled("YSDK_ANTIADDICTION_SWITCH", false) ? 1 : 0;
    Log.d("YSDK", "onCreate end");
  }
  
  public boolean isAutoLoginByYSDK()
  {
    return autoLoginByYSDK;
  }
  
  public boolean isDebug()
  {
    return mIsDdebug;
  }
  
  public boolean isDefauleChannel(String channelId)
  {
    return YSDKGame.getInstance().isDefaultChannel(channelId);
  }
  
  public boolean isDev()
  {
    return mIsDev;
  }
  
  public boolean isHostDebugMode()
  {
    return mIsHostDebugMode;
  }
  
  public boolean isInit()
  {
    return mInited;
  }
  
  public boolean isPlatformInstalled(ePlatform platform)
  {
    Context context = getApplicationContext();
    if (context == null) {
      return false;
    }
    String packageName;
    if (platform == ePlatform.WX) {
      packageName = "com.tencent.mm";
    } else if (platform == ePlatform.QQ) {
      packageName = "com.tencent.mobileqq";
    } else {
      if (platform != ePlatform.MyApp) {
        return false;
      }
      packageName = "com.tencent.android.qqdownloader";
    }
    return PackageUtils.isInstalledApp(context, packageName);
  }
  
  public boolean isTestAndDebug()
  {
    String domain = getDomain();
    return (!TextUtils.isEmpty(domain)) && (domain.contains("test"));
  }
  
  public void loadPluginSo(String soName)
  {
    // Builds the full path inside the app's native library directory; for example, soName
    // "libx.so" becomes nativeLibraryDir + "/libx.so". System.load throws UnsatisfiedLinkError if
    // the file cannot be loaded.
    String soPath = getApplicationContext().getApplicationInfo().nativeLibraryDir + File.separator + soName;
    Logger.d("YSDK", "soPath = " + soPath);
    System.load(soPath);
  }
  
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    Logger.d("YSDK_DOCTOR", "onActivityResult");
    YSDKWebBrowserManager.onActivityResult(requestCode, resultCode, data);
  }
  
  public void onCreate(Activity activity)
  {
    Logger.d("YSDK_DOCTOR", "onCreate start");
    // The activity is stored on every call, but the configuration below is read only on the first
    // call, because preInit returns early after that.
    mActivity = activity;
    Logger.d("YSDK", activity.toString());
    if (preInit) {
      return;
    }
    Config.init();
    // 0x2 is ApplicationInfo.FLAG_DEBUGGABLE
    mIsHostDebugMode = (mApplicationContext.getApplicationInfo().flags & 0x2) != 0;
    mQQAppId = Config.readConfig("QQ_APP_ID", "");
    mWXAppId = Config.readConfig("WX_APP_ID", "");
    mOfferId = Config.readConfig("OFFER_ID", "");
    iconGameMainActivity = Config.readConfig("YSDK_ICON_GAME_ACTIVITY", "");
    setTestAndDebug();
    Logger.d("YSDK", "YSDK Version:" + getVersion());
    Logger.d("YSDK", "YSDK TAG:" + getTag());
    Logger.d("YSDK", "YSDK SO:" + a_2.e());
    preInit = true;
  }
  
  public void onDestroy(Activity activity)
  {
    if (!mInited) {
      return;
    }
    Logger.d("YSDK_DOCTOR", "YSDK onDestroy:" + activity.toString());
    IconApiImpl.getInstance().onDestroy(activity);
  }
  
  public void onPause(Activity activity)
  {
    if (!mInited) {
      return;
    }
    Logger.d("YSDK_DOCTOR", "onPause:" + activity.toString());
    // Stored in seconds, as milliseconds divided by 1000.
    mPauseTime = (System.currentTimeMillis() / 1000L);
    UserApi.getInstance().onPause(activity);
    IconApiImpl.getInstance().onPause(activity);
    YSDKWebBrowserManager.onPause();
  }
  
  public void onResume(Activity activity)
  {
    // The activity is stored before the mInited check, so a later init(boolean) finds the resumed
    // activity even before the SDK is initialized.
    mActivity = activity;
    if (!mInited) {
      return;
    }
    Logger.d("YSDK_DOCTOR", "onResume:" + activity.toString());
    UserApi.getInstance().onResume(activity);
    IconApiImpl.getInstance().onResume(activity);
    YSDKWebBrowserManager.onResume();
  }
  
  public void sendConfigRequest()
  {
    CloudSettingApiImpl.getInstance().pullCloudSettings(0);
  }
  
  public void setMainActivity(String mainActivityClzName)
  {
    // Logs the previous name before it is replaced. An empty name is still stored after the error
    // log, which turns off the main activity checks.
    Logger.d("YSDK", "mainActivity " + mMainActivityClzName);
    if (TextUtils.isEmpty(mainActivityClzName)) {
      Logger.e("YSDK", "setMainActivity null");
    }
    mMainActivityClzName = mainActivityClzName;
  }
  
  public void setSensitivePermissionStatus(boolean isOpen)
  {
    // Before init only the flag is stored. initSdk applies it later, and after init the change
    // reaches the device and beacon settings at once.
    mIsSensitivePermissionOpen = isOpen;
    if (mInited)
    {
      DeviceUtils.setSensitivePermissionSwitchStatus(isOpen);
      StatApi.getInstance().switchBeaconStrategy(isOpen);
    }
  }
  
  public void setupApplicationContext(Application application)
  {
    mApplicationContext = application;
  }
  
  public void tearDown()
  {
    // Drops the singleton. The next getInstance builds a fresh object with default fields, while
    // references already held keep the old one.
    instance = null;
  }
}
