/*
 * id, layout and drawable differ only in the resource type they pass to the shared lookup, which
 * fetches the context on each call instead of caching it. The three-argument id overload bypasses
 * YSDKSystem and searches the caller's Resources and package. It returns 0 without logging when
 * resources is null.
 */
package com.tencent.ysdk.shell.libware.ui.res;

import android.content.Context;
import android.content.res.Resources;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.file.Logger;

/**
 * 按名字查找资源 id (getIdentifier), 使用 YSDKSystem 的插件 Context (无插件时即 Application Context) 及其包名;
 * 找不到时返回 0 并打日志
 */
public class Res {
    private static final String TAG = "YSDK_Res";

    private Res() {
    }

    public static int id(String name) {
        return lookup(name, "id");
    }

    public static int layout(String name) {
        return lookup(name, "layout");
    }

    public static int drawable(String name) {
        return lookup(name, "drawable");
    }

    /**
     * 在给定的 Resources 与包名下查找 id
     */
    public static int id(Resources resources, String name, String packageName) {
        if (resources == null) {
            return 0;
        }
        int resId = resources.getIdentifier(name, "id", packageName);
        if (resId == 0) {
            Logger.e(TAG, "id not found: " + name + " in " + packageName);
        }
        return resId;
    }

    private static int lookup(String name, String type) {
        Context context = YSDKSystem.getInstance().getPluginContext();
        if (context == null) {
            Logger.e(TAG, "context is null, can not find " + type + "/" + name);
            return 0;
        }
        // The search uses the context's own package name, so a name is found only among that
        // package's resources, e.g. layout("x") resolves layout/x there.
        int resId = context.getResources().getIdentifier(name, type, context.getPackageName());
        if (resId == 0) {
            Logger.e(TAG, type + " not found: " + name);
        }
        return resId;
    }
}
