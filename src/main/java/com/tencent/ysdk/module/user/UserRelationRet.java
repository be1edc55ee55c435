package com.tencent.ysdk.module.user;

import java.util.Vector;

/**
 * 查询用户资料的结果。flag: 0 成功, 3201 不支持的平台, -1 其它失败。
 * A fresh object is a failure (ret 1, flag -1) until a module fills it in.
 */
public class UserRelationRet {
    public int ret = 1;
    public int flag = -1;
    public String msg = "";
    public int platform = 0;
    /**
     * 1: 自己的资料
     */
    public int info_type = 0;
    /**
     * 从不为 null
     */
    public Vector<PersonInfo> persons = new Vector<PersonInfo>();

    public UserRelationRet() {
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ret : ").append(ret).append("\n");
        sb.append("flag : ").append(flag).append("\n");
        sb.append("msg : ").append(msg).append("\n");
        sb.append("platform : ").append(platform).append("\n");
        sb.append("info_type : ").append(info_type).append("\n");
        if (persons != null) {
            for (PersonInfo p : persons) {
                sb.append(p).append("\n");
            }
        }
        return sb.toString();
    }
}
