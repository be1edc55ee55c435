/*
 * Avatar holder that derives three sized picture URLs from a single input URL, depending on the
 * platform. For WX it strips one known size suffix and appends /46, /96 and /132. For QQ it strips
 * /30, /50 or /100 and appends those three sizes; otherwise it treats the input as a JSON object
 * holding small_url, middle_url and big_url. pictureURL records the stripped base in the suffix
 * cases only.
 */
package com.tencent.ysdk.shell.module.user.impl;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;

import org.json.JSONException;

/**
 * 用户人物信息结构，包括姓名、性别和头像等。
 */
public class UserInnerPersonInfo extends PersonInfo
{
    public final static String TAG = "YSDK_USER_PERSON";

    private static final String SIZE_QQ_30 = "/30";
    private static final String SIZE_QQ_50 = "/50";
    private static final String SIZE_QQ_100 = "/100";
    private static final String SIZE_WX_46 = "/46";
    private static final String SIZE_WX_96 = "/96";
    private static final String SIZE_WX_132 = "/132";
    private static final String SIZE_WX_0 = "/0";
    private static final String SIZE_WX_64 = "/64";

    /**
     * 去掉尺寸后缀后的头像基础地址
     */
    public String pictureURL = "";

    private void setPicURLsInWxPlatform(String url)
    {
        String weChatBaseUrl = url;
        // A null url throws NullPointerException here, which nothing in this class catches.
        if (url.endsWith(SIZE_WX_0) || url.endsWith(SIZE_WX_46)
                || url.endsWith(SIZE_WX_96) || url.endsWith(SIZE_WX_132)
                || url.endsWith(SIZE_WX_64))
        {
            // Example: "a/b/96" becomes the base "a/b", giving "a/b/46", "a/b/96" and "a/b/132". A
            // URL without a known suffix is used whole as the base, so "a/b" gives "a/b/46".
            weChatBaseUrl = url.substring(0, url.lastIndexOf("/"));
        }

        this.pictureURL = weChatBaseUrl;

        this.pictureSmall = weChatBaseUrl + SIZE_WX_46;
        this.pictureMiddle = weChatBaseUrl + SIZE_WX_96;
        this.pictureLarge = weChatBaseUrl + SIZE_WX_132;
    }

    /**
     * setPicURLs passes the same string twice: baseUrl is the copy that is trimmed, and url is the
     * raw text parsed as JSON in the else branch.
     */
    private void setPicURLsInQQPlatform(String url, String baseUrl)
    {
        if (baseUrl.endsWith(SIZE_QQ_30) || baseUrl.endsWith(SIZE_QQ_50)
                || baseUrl.endsWith(SIZE_QQ_100))
        {
            // Example: "q/p/50" trims to "q/p", which then gets /30, /50 and /100 appended.
            baseUrl = baseUrl.substring(0, baseUrl.lastIndexOf("/"));

            this.pictureURL = baseUrl;

            this.pictureSmall = baseUrl + SIZE_QQ_30;
            this.pictureMiddle = baseUrl + SIZE_QQ_50;
            this.pictureLarge = baseUrl + SIZE_QQ_100;
        }
        else
        {
            try
            {
                // In the JSON branch pictureURL is not updated. If parsing throws JSONException,
                // any picture fields not yet assigned keep their earlier values.
                SafeJSONObject avatarPictureUrls = new SafeJSONObject(url);
                this.pictureSmall = avatarPictureUrls.getString("small_url");
                this.pictureMiddle = avatarPictureUrls.getString("middle_url");
                this.pictureLarge = avatarPictureUrls.getString("big_url");
            } catch (JSONException e)
            {
                Logger.d(TAG, "bad avatar json string");
            }
        }
    }

    /**
     * 设置人物图片链接地址。
     * 
     * @param platform
     *            用户所用的平台。
     * @param url
     *            人物图片链接地址。
     */
    public void setPicURLs(ePlatform platform, String url)
    {
        if (ePlatform.WX == platform)
        {
            setPicURLsInWxPlatform(url);
        }
        else if (ePlatform.QQ == platform)
        {
            setPicURLsInQQPlatform(url, url);
        }
        else
        {
            // Platforms other than WX and QQ leave every picture field untouched.
            Logger.d(TAG, "bad platform:" + platform.platformStr());
        }
    }

    /**
     * Assigns the three sizes verbatim and leaves pictureURL as it was.
     */
    public void setQQPicURLs(String small, String middle, String large)
    {
        this.pictureSmall = small;
        this.pictureMiddle = middle;
        this.pictureLarge = large;
    }

    @Override
    public String toString()
    {
        String personInfo = "";
        // Appends a pictureURL line to the parent's text, so the output ends with that line.
        String tmp = super.toString();

        tmp += "pictureURL: " + pictureURL + "\n";

        personInfo += tmp;
        return personInfo;
    }
}
