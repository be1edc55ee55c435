/*
 * Holds what a platform passed when it launched the game. Unlike the login and relation records, a
 * fresh object has ret 0 and flag 0, and its string fields start empty.
 */
package com.tencent.ysdk.module.user;

import java.util.Vector;

/**
 * 平台拉起游戏 (QQ/微信) 的结果。flag 在 SDK 内为 1030xx, 回调给游戏时为 3301/3302/3303。
 */
public class WakeupRet {
    public int ret = 0;
    public int flag = 0;
    public int platform = 0;
    public String open_id = "";
    public String media_tag_name = "";
    public String message_ext = "";
    public String country = "";
    public String lang = "";
    /**
     * 拉起 intent 的其余参数
     */
    public Vector<?> ext_info = new Vector<Object>();

    public WakeupRet() {
    }

    @Override
    public String toString() {
        // ext_info is printed through the Vector's own toString, so its elements appear
        // comma-separated inside square brackets.
        return "ret : " + ret + "\n"
                + "flag : " + flag + "\n"
                + "platform : " + platform + "\n"
                + "open_id : " + open_id + "\n"
                + "media_tag_name : " + media_tag_name + "\n"
                + "message_ext : " + message_ext + "\n"
                + "country : " + country + "\n"
                + "lang : " + lang + "\n"
                + "ext_info : " + ext_info + "\n";
    }
}
