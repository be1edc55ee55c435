/*
 * Decides whether an SDK API name may be called, using a JSON object that maps API names to flags,
 * where only a flag equal to 1 grants access. init installs a built-in table allowing six login
 * and share calls, and setApiPermission can later replace the whole table.
 */
package com.tencent.ysdk.shell.framework.config;

import com.tencent.ysdk.shell.libware.util.SafeJSONObject;

import org.json.JSONException;

/**
 * api级别的控制
 */
public class PermissionManager
{
    private volatile static PermissionManager INSTANCE = null;

    private static final String DEFAULT_API_PERMISSION = "{ \"WGLoginQQ\" : 1,\"WGLoginWX\" : 1 ,\"WGSendToQQ\" : 1 ," +
            "\"WGSendToWeixin\" : 1 ,\"WGSendToWeixinWithPhoto\" : 1 ,\"WGRefreshWXToken\" : 1 }";
    private SafeJSONObject mApiPermissionJson = null;

    public static PermissionManager getInstance()
    {
        if (INSTANCE == null)
        {
            synchronized (PermissionManager.class)
            {
                if (INSTANCE == null)
                {
                    INSTANCE = new PermissionManager();
                }
            }
        }

        return PermissionManager.INSTANCE;
    }

    public boolean hasApiPermission(String method)
    {
        // Before init the table is null, so every name is refused. A name whose flag cannot be
        // read as an int is also refused.
        boolean result = false;
        try
        {
            result = (mApiPermissionJson != null) && (mApiPermissionJson.has(method))
                    && (1 == mApiPermissionJson.getInt(method));
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return result;
    }

    public void init()
    {
        setApiPermission(DEFAULT_API_PERMISSION);
    }

    public void setApiPermission(String str)
    {
        // A null or unparsable string leaves the previous table in place.
        if (str != null)
        {
            try
            {
                mApiPermissionJson = new SafeJSONObject(str);
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }
}
