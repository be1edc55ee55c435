package com.tencent.ysdk.module.user;

/**
 * 查询用户资料的回调; 免登录平台回调 null。
 */
public interface UserRelationListener {
    void OnRelationNotify(UserRelationRet ret);
}
