/*
 * Callback that receives the JSON array of one named config item to parse.
 */
package com.tencent.ysdk.shell.module.cloud.newconfig;

import org.json.JSONArray;

/**
 * 新云端配置中某一项（按名字注册在 ConfigSettingsResolver 中）的解析器。
 */
public interface IConfigSettingsResolver {
    void resolve(JSONArray configs);
}
