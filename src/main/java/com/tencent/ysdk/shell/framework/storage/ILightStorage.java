/*
 * Key-value storage contract: each read takes a default for a missing key, and writes return false
 * for unsupported value types.
 */
package com.tencent.ysdk.shell.framework.storage;

import java.util.Map;

/**
 * 轻量键值存储 (实现: SharedPreferencesLightStorage, 由 LightStorageFactory 创建)
 */
public interface ILightStorage {
    void clear();

    boolean contains(String key);

    /**
     * Returns the entries with their stored types, hence the wildcard value type.
     */
    Map<String, ?> readAll();

    Boolean readBoolean(String key, boolean defaultValue);

    Float readFloat(String key, Float defaultValue);

    Integer readInt(String key, int defaultValue);

    Long readLong(String key, long defaultValue);

    String readString(String key, String defaultValue);

    /** 异步保存, 类型不支持时返回 false */
    boolean write(String key, Object value);

    /** 同步保存, 类型不支持时返回 false */
    boolean writeAndCommit(String key, Object value);

    /** 全部写入或全部不写 */
    <T> boolean writeMap(Map<String, T> dict);
}
