/*
 * Plain holder for one user's profile from a relation query. Every field starts as an empty string
 * instead of null, so an unfilled profile prints and compares without null checks.
 */
package com.tencent.ysdk.module.user;

/**
 * 用户资料 (QQ/微信), 由 queryUserInfo 通过 UserRelationRet.persons 返回。
 */
public class PersonInfo {
    public String openId = "";
    public String userId = "";
    public String nickName = "";
    /**
     * 性别, 微信为 "男"/"女"
     */
    public String gender = "";
    public String country = "";
    public String province = "";
    public String city = "";
    /**
     * 头像地址: 小/中/大
     */
    public String pictureSmall = "";
    public String pictureMiddle = "";
    public String pictureLarge = "";

    public PersonInfo() {
    }

    @Override
    public String toString() {
        // Emits one "name : value" line per field, each ending in a newline. UserRelationRet can
        // therefore append several profiles one after another and each stays readable.
        return "openId : " + openId + "\n"
                + "userId : " + userId + "\n"
                + "nickName : " + nickName + "\n"
                + "gender : " + gender + "\n"
                + "country : " + country + "\n"
                + "province : " + province + "\n"
                + "city : " + city + "\n"
                + "pictureSmall : " + pictureSmall + "\n"
                + "pictureMiddle : " + pictureMiddle + "\n"
                + "pictureLarge : " + pictureLarge + "\n";
    }
}
