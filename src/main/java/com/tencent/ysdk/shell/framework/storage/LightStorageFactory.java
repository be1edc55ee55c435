/*
 * Caches one SharedPreferences-backed storage per name under the class lock, so callers asking for
 * the same name share one instance.
 */
package com.tencent.ysdk.shell.framework.storage;

import android.content.Context;

import com.tencent.ysdk.shell.framework.YSDKSystem;

import java.util.HashMap;
import java.util.Map;

/**
 * 按名字提供 ILightStorage, 每个名字对应一个 SharedPreferences 文件, 实例缓存复用.
 * 没有 Context 时返回的存储读默认值、写失败 (不缓存, 之后可再取).
 */
public class LightStorageFactory {
    private static final Map<String, ILightStorage> sStorages = new HashMap<String, ILightStorage>();

    private LightStorageFactory() {
    }

    public static synchronized ILightStorage getLightStorage(String name) {
        ILightStorage storage = sStorages.get(name);
        if (storage != null) {
            return storage;
        }
        // The context is looked up only on a cache miss, so names cached earlier keep working.
        Context context = YSDKSystem.getInstance().getApplicationContext();
        if (context == null) {
            return new SharedPreferencesLightStorage(null);
        }
        // MODE_PRIVATE limits the file to this app; the name is used as the preferences file name
        // as given.
        storage = new SharedPreferencesLightStorage(context.getSharedPreferences(name, Context.MODE_PRIVATE));
        sStorages.put(name, storage);
        return storage;
    }
}
