/*
 * Turns an array of cloud-pushed plugin config objects into at most one download request. resolve
 * walks the array in order, and resolveConfig filters each entry by host version range, the
 * disable flag, version order against the entry already accepted, and required keys. The last
 * entry that passes is kept in mDownloadInfo. A disabled entry instead clears the matching stored
 * preload and download records and reports an event. After the loop, a kept entry is reported and
 * handed to PluginDownloadManager to start downloading.
 */
package com.tencent.ysdk.shell.framework.dynamic;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.tencent.ysdk.framework.dynamic.manager.PluginFileInfo;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.cloud.newconfig.IConfigSettingsResolver;
import com.tencent.ysdk.shell.module.stat.StatHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginConfigInfoResolver implements IConfigSettingsResolver
{
    private static final String TAG = "YSDK_PLUGIN";

    private static final String PLUGIN_MIN_HOST_VERSION = "plugin_min_host_version";
    private static final String PLUGIN_MAX_HOST_VERSION = "plugin_max_host_version";
    private static final String PLUGIN_VERSION = "plugin_version";
    private static final String PLUGIN_DOWNLOAD_URL = "plugin_download_url";
    private static final String PLUGIN_MD5 = "plugin_md5";
    private static final String PLUGIN_DISABLE = "plugin_disable";
    private static final String PLUGIN_RANDOM_TIME = "plugin_random_time";
    /**
     * Value of plugin_disable that marks an entry as disabled; any other value, or a missing key,
     * leaves the entry active.
     */
    private static final int DISABLED = 1;

    /**
     * Best entry accepted so far. It is never reset, so it carries over between resolve calls, and
     * a later call that accepts nothing still starts a download of it.
     */
    private PluginDownloadInfo mDownloadInfo;

    /**
     * Only checks that the keys exist, so an entry whose URL is an empty string still passes;
     * plugin_version is not required here.
     */
    private boolean checkConfigInfo(JSONObject config)
    {
        if (!config.has(PLUGIN_DOWNLOAD_URL))
        {
            return false;
        }

        if (!config.has(PLUGIN_MD5))
        {
            return false;
        }

        if (!config.has(PLUGIN_RANDOM_TIME))
        {
            return false;
        }

        return true;
    }

    /**
     * With nothing accepted yet, any entry passes, even one without plugin_version. After that an
     * entry must carry a version at least the accepted one, so an equal version replaces it:
     * accepted 5, entry 5 passes, entry 4 fails.
     */
    private boolean checkPluginVersion(JSONObject config)
    {
        if (mDownloadInfo == null)
        {
            return true;
        }
        if (!config.has(PLUGIN_VERSION))
        {
            return false;
        }

        int version = config.optInt(PLUGIN_VERSION);
        return mDownloadInfo.getPluginVersion() <= version;
    }

    private void disablePlugin(JSONObject config)
    {
        // Without a version there is nothing to match, so neither the report nor the clearing
        // happens.
        if (!config.has(PLUGIN_VERSION))
        {
            return;
        }

        int version = config.optInt(PLUGIN_VERSION);
        reportDisablePluginEvent(version);

        Context context =
                YSDKSystem.getInstance().getApplicationContext();
        SharedPreferences preloadSp = context.getSharedPreferences("sp_preload_plugin", Context.MODE_PRIVATE);
        PluginFileInfo preloadInfo = new PluginFileInfo().readFromSp(preloadSp);
        // A stored record is cleared only when its version equals the disabled one; commit writes
        // synchronously, so the clear is on disk before resolution continues.
        if (preloadInfo != null && preloadInfo.getVersionCode() == version)
        {
            preloadSp.edit().clear().commit();
        }

        SharedPreferences downloadSp = context.getSharedPreferences("sp_download_plugin", Context.MODE_PRIVATE);
        PluginFileInfo downloadInfo = new PluginFileInfo().readFromSp(downloadSp);
        if (downloadInfo != null && downloadInfo.getVersionCode() == version)
        {
            downloadSp.edit().clear().commit();
        }
    }

    private boolean isDisabled(JSONObject config)
    {
        // Checking the flag also clears the matching stored records as a side effect, so this is
        // not a pure query.
        boolean isDisabled = config.has(PLUGIN_DISABLE) && config.optInt(PLUGIN_DISABLE) == DISABLED;
        if (isDisabled)
        {
            disablePlugin(config);
        }
        return isDisabled;
    }

    /**
     * Both bounds are inclusive: with host version 2, max 3 and min 1 fit, max 2 and min 2 fit,
     * but max 1 or min 3 do not.
     */
    public static boolean isFitHostVersion(int maxVersion, int minVersion)
    {
        // host SDK version this shell is built for
        int hostVersion = 2;
        return hostVersion <= maxVersion && hostVersion >= minVersion;
    }

    private boolean isFitHostVersion(JSONObject config)
    {
        // A missing bound rejects the entry outright rather than being treated as open.
        if (!config.has(PLUGIN_MAX_HOST_VERSION))
        {
            return false;
        }

        int maxVersion = config.optInt(PLUGIN_MAX_HOST_VERSION);
        if (!config.has(PLUGIN_MIN_HOST_VERSION))
        {
            return false;
        }

        int minVersion = config.optInt(PLUGIN_MIN_HOST_VERSION);
        return isFitHostVersion(maxVersion, minVersion);
    }

    private void reportDisablePluginEvent(int version)
    {
        String pluginVersion = String.valueOf(version);
        String pluginExt = "ext";
        Logger.d(TAG, "reportHotfixEvent disable ver = " + pluginVersion + " , ext = " + pluginExt);

        Map<String, String> params = new HashMap<String, String>();

        params.put("plugin_version", pluginVersion);
        params.put("plugin_ext", pluginExt);

        StatHelper.reportApiEventWithDeviceInfo("YSDK_Plugin_Disable", 0, "report disable plugin", params);
    }

    /**
     * Host fit is checked first, so a disable flag aimed at another host range does nothing. The
     * disable check runs before the version check, so an older version can still be disabled. Each
     * accepted entry replaces mDownloadInfo, so the last passing one wins.
     */
    private void resolveConfig(JSONObject config)
    {
        if (!isFitHostVersion(config))
            return;

        if (isDisabled(config))
            return;

        if (!checkPluginVersion(config))
            return;

        if (!checkConfigInfo(config))
            return;

        mDownloadInfo = new PluginDownloadInfo.DownloadInfoBuilder().setMaxHostVersion(config.optInt(PLUGIN_MAX_HOST_VERSION)).setMinHostVersion(config.optInt(PLUGIN_MIN_HOST_VERSION)).setPluginVersion(config.optInt(PLUGIN_VERSION)).setDownloadUrl(config.optString(PLUGIN_DOWNLOAD_URL)).setPluginMd5(config.optString(PLUGIN_MD5)).setRandomTime(config.optInt(PLUGIN_RANDOM_TIME)).build();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", "resolve");
        PluginStatHelper.reportConfigResolve(params);
    }


    public PluginConfigInfoResolver()
    {
    }

    @Override
    public void resolve(@NonNull JSONArray configs)
    {
        try
        {
            // A non-object element makes getJSONObject throw, which ends the loop and skips the
            // remaining entries, but the download step below still runs with whatever was
            // accepted.
            for (int i = 0; i < configs.length(); i++)
            {
                JSONObject config = configs.getJSONObject(i);
                Logger.d(TAG, "PluginConfigInfoResolver: " + config.toString());
                resolveConfig(config);

                // The raw entry is reported whether or not it was accepted.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("type", "origin");
                params.put("config", config.toString());
                PluginStatHelper.reportConfigResolve(params);
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        if (mDownloadInfo != null)
        {
            Map<String, String> pluginParam = new HashMap<String, String>();
            pluginParam.put("plugin_ver", String.valueOf(mDownloadInfo.getPluginVersion()));
            PluginStatHelper.reportDownloadEvent(true, "ResolveSuccess", pluginParam);

            PluginDownloadManager.getInstance().startDownload(YSDKSystem.getInstance().getApplicationContext(), mDownloadInfo);
        }
    }
}
