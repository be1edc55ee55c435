/*
 * Resolves string configuration values by checking, in order, an in-memory cache, three
 * cloud-backed light storages (per openid, per platform, shared by all), the ysdkconf.ini
 * properties file in the app assets, and finally the caller's default. init must run first: it
 * opens the shared cloud storage and loads the local file. initSpecialConfig then opens the
 * platform and openid storages for a login, wipes all three storages and empties the cache.
 * parseCloudConf fills the storages from a server JSON reply. isSwitchEnabled and readConfig(int)
 * both resolve through readConfig(String).
 */
package com.tencent.ysdk.shell.framework.config;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.ysdk.shell.libware.file.Closer;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.storage.ILightStorage;
import com.tencent.ysdk.shell.framework.storage.LightStorageFactory;
import com.tencent.ysdk.shell.framework.wrapper.ContextProxy;
import com.tencent.ysdk.shell.libware.util.CommonUtils;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigManager
{
    private static final String TAG = "YSDK ConfigManager";

    private static final String CLOUD_CONFIG_KEY_ALL = "all";
    private static final String CLOUD_CONFIG_KEY_PLATFORM = "plat";
    private static final String CLOUD_CONFIG_KEY_OPENID = "openid";

    // 按照以上三个维度级别，本地缓存云配置文件
    private static final int CLOUD_CONF_TYPE_ALL = 1; // 所有渠道、所有用户，最基础的配置
    private static final int CLOUD_CONF_TYPE_PLAT = 2; // 某一渠道所有用户，按照 online code 进行配置
    private static final int CLOUD_CONF_TYPE_OPENID = 3; // 某一openid用户，可以跨越渠道

    /**
     * Volatile so that the double-checked creation in getInstance hands other threads a fully
     * built instance.
     */
    private volatile static ConfigManager INSTANCE = null;
    private Properties mLocalConfig = null; // 存放本地 ysdkconf.ini 里面配置的key-value
    /**
     * Remembers each resolved value per key, defaults included. Only initSpecialConfig empties it,
     * so values read before a later parseCloudConf stay in effect until the next
     * initSpecialConfig.
     */
    private HashMap<String, String> mConfigInfoInCache = new HashMap<String, String>();

    // 拉取的云配置属性
    private ILightStorage mCloudAllConfigSP = null;//所有渠道都可以读取
    private ILightStorage mCloudPlatConfigSP = null;//只有当前渠道才能读取
    private ILightStorage mCloudUserConfigSP = null;//只有当前openid才能读取

    public static ConfigManager getInstance()
    {
        if (INSTANCE == null)
        {
            synchronized (ConfigManager.class)
            {
                if (INSTANCE == null)
                {
                    INSTANCE = new ConfigManager();
                }

            }
        }
        return ConfigManager.INSTANCE;
    }

    protected boolean isSwitchEnabled(String key, boolean defaultValue)
    {
        // The empty default lets a missing key fall through to defaultValue below instead of
        // caching a real default.
        String configValue = readConfig(key, "");
        // Only a case-insensitive "true" or "false" counts; any other text, such as "1" or "yes",
        // yields defaultValue.
        if (!TextUtils.isEmpty(configValue))
        {
            if ("true".equalsIgnoreCase(configValue))
            {
                return true;
            } else if ("false".equalsIgnoreCase(configValue))
            {
                return false;
            }
        }

        return defaultValue;
    }

    protected int readConfig(String key, int defaultvalue)
    {
        // The empty default keeps the int default out of the cache. parseInt then supplies
        // defaultvalue for empty or non-numeric text, so "abc" with default 5 gives 5.
        String value = readConfig(key, "");
        return CommonUtils.parseInt(value, defaultvalue);
    }

    protected String readConfig(String key, String defaultvalue)
    {
        String value = null;
        if (mConfigInfoInCache.containsKey(key))
        {
            value = mConfigInfoInCache.get(key);
        }
        // A cached empty string counts as a miss, so keys that resolved to nothing are looked up
        // again on each call.
        if (!TextUtils.isEmpty(value))
        {
            return value;
        }

        value = readCloudConfig(key);
        // A cloud value wins; the local file is read only when the cloud lookup gives null or
        // empty.
        if (TextUtils.isEmpty(value))
        {
            value = readLocalConfig(key);
        }
        if (null == value || 0 == value.length())
        {
            value = defaultvalue;
        }
        // A non-empty default is cached too: after readConfig("k", "a") finds nothing, a later
        // readConfig("k", "b") returns "a" until the cache is cleared.
        mConfigInfoInCache.put(key, value);
        return value;
    }

    public boolean init()
    {
        Context context = YSDKSystem.getInstance().getApplicationContext();
        if (context == null)
        {
            Logger.e(TAG, "context is null");
            return false;
        }

        InputStream in = null;
        try
        {
            // 云读取上来的配置以 YSDK_CONFIG 这个key进行存储
            this.mCloudAllConfigSP = LightStorageFactory.getLightStorage("YSDK_CONFIG");
            // Assigned before loading, so if the asset cannot be read the properties stay empty or
            // partly filled, and lookups fall back to cloud values and defaults.
            mLocalConfig = new Properties();
            in = ContextProxy.getInputStreamFromAssets(context, "ysdkconf.ini");
            mLocalConfig.load(in);
        } catch (IOException e)
        {
            Logger.e("YSDK_DOCTOR", "ERROR-YSDK config file");
            return false;
        } finally
        {
            // Runs on success and on failure, so the asset stream is closed even when loading
            // throws.
            Closer.closeStream(in);
        }

        return true;
    }

    private String readLocalConfig(String key)
    {
        // Null until init has run; a null result sends readConfig on to the default.
        if (null == mLocalConfig)
        {
            return null;
        }
        if (!mLocalConfig.containsKey(key))
        {
            return null;
        }
        String value = null;
        try
        {
            value = mLocalConfig.getProperty(key, null);
            // An empty value comes back as "" with a warning, and readConfig treats it like a
            // missing key.
            if (value != null && value.length() != 0)
            {
                value = value.trim();
            } else
            {
                Logger.w(TAG, "key value is empty: " + key);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            Logger.w(TAG, "readLocalConfig failed");
        }

        return value;
    }

    private String readCloudConfig(String key)
    {
        // Storage errors are logged and treated as no value.
        String value = null;

        try
        {
            // The first storage that holds the key decides. If the openid storage holds an empty
            // string for it, the platform and shared storages are skipped and readConfig goes
            // straight to the local file.
            if ((mCloudUserConfigSP != null) && mCloudUserConfigSP.contains(key))
            {
                value = mCloudUserConfigSP.readString(key, null);
            } else if (mCloudPlatConfigSP != null && mCloudPlatConfigSP.contains(key))
            {
                value = mCloudPlatConfigSP.readString(key, null);
            } else if (mCloudAllConfigSP != null && mCloudAllConfigSP.contains(key))
            {
                value = mCloudAllConfigSP.readString(key, null);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            Logger.w(TAG, "readCloudConfig failed");
        }

        return value;
    }

    public void initSpecialConfig(int onlinePlat, String openID)
    {
        try
        {
            // Storage names carry the login's platform code and openid, so platform 2 gives
            // "YSDK_CONFIG_PLAT_2"; a null openID becomes the text "null".
            this.mCloudPlatConfigSP = LightStorageFactory.getLightStorage("YSDK_CONFIG_PLAT_" + onlinePlat);
            this.mCloudUserConfigSP = LightStorageFactory.getLightStorage("YSDK_CONFIG_OPEN_" + openID);

            // Dropping the cache makes the next reads use the new login's storages.
            mConfigInfoInCache.clear();

            // 初始化的时候需要删除之前的缓存配置，随本次登录的不同需要更新
            if (mCloudAllConfigSP != null)
            {
                // All three storages are wiped, so cloud values are absent until parseCloudConf
                // runs again. The shared storage is cleared here only if init opened it earlier.
                mCloudAllConfigSP.clear();
            }
            if (mCloudPlatConfigSP != null)
            {
                mCloudPlatConfigSP.clear();
            }
            if (mCloudUserConfigSP != null)
            {
                mCloudUserConfigSP.clear();
            }
        } catch (Exception e)
        {
            Logger.e("YSDK_DOCTOR", "ERROR-YSDK config file");
        }
    }

    public void parseCloudConf(String data)
    {
        try
        {
            // Expected shape: an object whose optional "all", "plat" and "openid" fields each
            // hold, as a string, a JSON array of objects. An absent section leaves its storage
            // untouched.
            SafeJSONObject dataObj = new SafeJSONObject(data);
            if (dataObj.has(CLOUD_CONFIG_KEY_ALL))
            {
                writeCloudConfig(CLOUD_CONF_TYPE_ALL, dataObj.getString(CLOUD_CONFIG_KEY_ALL));
            }

            // writeCloudConfig catches its own errors, so a bad "all" section does not stop the
            // later sections from being written.
            if (dataObj.has(CLOUD_CONFIG_KEY_PLATFORM))
            {
                writeCloudConfig(CLOUD_CONF_TYPE_PLAT, dataObj.getString(CLOUD_CONFIG_KEY_PLATFORM));
            }

            if (dataObj.has(CLOUD_CONFIG_KEY_OPENID))
            {
                writeCloudConfig(CLOUD_CONF_TYPE_OPENID, dataObj.getString(CLOUD_CONFIG_KEY_OPENID));
            }


            // In debug mode, every storage and the local file are dumped after each update.
            if (YSDKSystem.getInstance().isDebug())
            {
                printAllConfig();
            }

        } catch (Exception e)
        {
            // Reached when data is not a JSON object; sections written before the failure stay
            // written.
            Logger.e("parseCloudConf exception");
            e.printStackTrace();
        }
    }

    private void writeCloudConfig(int type, String data)
    {
        try
        {
            // Empty sections are skipped, so an empty string never erases stored values.
            if (TextUtils.isEmpty(data))
            {
                Logger.d("writeCloudConfig, value is null:" + type);
                return;
            }

            ILightStorage sp = null;
            // Types 1, 2 and 3 select the shared, platform and openid storage; any other type
            // leaves sp null and nothing is written.
            switch (type)
            {
                case CLOUD_CONF_TYPE_ALL:
                    sp = mCloudAllConfigSP;
                    break;
                case CLOUD_CONF_TYPE_PLAT:
                    sp = mCloudPlatConfigSP;
                    break;
                case CLOUD_CONF_TYPE_OPENID:
                    sp = mCloudUserConfigSP;
                    break;
                default:
                    sp = null;
            }

            // The platform and openid storages stay null until initSpecialConfig, so those
            // sections are dropped before a login.
            if (sp == null)
            {
                Logger.d("writeCloudConfig, sp is null:" + type);
                return;
            }

            // Keys from all objects merge into one map, with later objects overriding earlier
            // ones: [{"a":"1"},{"a":"2","b":"3"}] writes a=2 and b=3.
            JSONArray dataArray = new JSONArray(data);
            Map<String, String> values = new HashMap<String, String>();
            for (int i = 0; i < dataArray.length(); i++)
            {
                JSONObject values_obj = dataArray.getJSONObject(i);
                Iterator<String> it = values_obj.keys();
                while (it.hasNext())
                {
                    String key = it.next();
                    values.put(key, values_obj.getString(key));
                }
            }
            // Written only after the whole array has parsed, so a malformed element leaves this
            // storage unchanged.
            sp.writeMap(values);

        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    protected void printAllConfig()
    {
        Logger.d(TAG, (" ===================print config start ==================="));
        printConfig(mCloudAllConfigSP, "allCloudKeys is null");
        printConfig(mCloudPlatConfigSP, "allCloudPlatKeys is null");
        printConfig(mCloudUserConfigSP, "allCloudUserKeys is null");

        // 调试模式打印一遍本地 ysdkconf 的配置
        Enumeration<Object> keys = this.mLocalConfig.keys();
        // Requires init to have run, since mLocalConfig is null before that.
        while (keys.hasMoreElements())
        {
            Object key = keys.nextElement();
            Logger.d(TAG, "Key = " + key + ", Value = " + this.mLocalConfig.get(key));
        }
        Logger.d(TAG, (" ===================print config end ==================="));
    }

    private void printConfig(ILightStorage sp, String emptyMsg)
    {
        // A storage that is not yet opened is skipped silently, while an opened but empty one logs
        // emptyMsg.
        if (sp == null)
        {
            return;
        }

        Map<String, ?> allCloudKeys = sp.readAll();
        if ((allCloudKeys == null) || allCloudKeys.isEmpty())
        {
            Logger.w(emptyMsg);
        } else
        {
            Iterator<? extends Map.Entry<String, ?>> it = allCloudKeys.entrySet().iterator();
            while (it.hasNext())
            {
                Map.Entry<String, ?> entry = it.next();
                Logger.d(TAG, "Key = " + entry.getKey() + ", Value = " + entry.getValue().toString());
            }
            Logger.d(TAG, (" ==========================================================="));
        }
    }

    void tearDown()
    {
        // Only drops the singleton reference. The next getInstance builds a fresh manager with an
        // empty cache and no storages, so init must run again.
        INSTANCE = null;
    }

    /**
     * 从 assets 下指定的 config 文件中读取配置项
     *
     * @param context      调用者的上下文,用于获取文件
     * @param srcfile      assets 下的 config 文件
     * @param propertyKey  配置项的键
     * @param defaultValue context 为空时返回此值
     * @return 返回命中的配置项, 未命中或读取失败返回空串
     */
    @Deprecated
    public static String readConfigFromFile(Context context, String srcfile, String propertyKey,
                                            String defaultValue)
    {

        // defaultValue is returned only when context is null. A missing key, an empty value or a
        // read failure all give "", and found values are trimmed.
        if (context == null)
        {
            Logger.e(TAG, "readConfigFromFile context is null");
            return defaultValue;
        }

        InputStream inputstream = null;
        try
        {
            inputstream = ContextProxy.getInputStreamFromAssets(context, srcfile);
            Properties props = new Properties();
            props.load(inputstream);
            String ret = props.getProperty(propertyKey, "");
            if (ret != null && 0 != ret.length())
            {
                return ret.trim();
            }
            Logger.d(TAG, "no key: " + propertyKey);
        } catch (IOException e)
        {
            e.printStackTrace();
            return "";
        } finally
        {
            Closer.closeStream(inputstream);
        }

        return "";
    }

}
