/*
 * Caches the current player's open id, nickname and avatar URL, and the decoded avatar bitmap, in
 * a lazily created singleton. The getters return cached values only when the logged-in or given
 * open id matches the cached one, and an empty string otherwise. setHeadBitmapToImgView reuses the
 * cached bitmap or downloads it on a new thread, then posts it to the view. logout drops the
 * singleton, so the next getInstance builds an empty one.
 */
package com.tencent.ysdk.shell.framework;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.module.user.UserApi;

import java.io.InputStream;
import java.net.URL;

public class YSDKPlayer {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built object.
     */
    private volatile static YSDKPlayer instance;

    private String mOpenId = "";
    private String mNickname = "";
    private String mPictureMiddle = "";
    private Bitmap mBitmap = null;

    private YSDKPlayer()
    {

    }

    public static YSDKPlayer getInstance()
    {
        if (instance == null) {
            synchronized (YSDKPlayer.class) {
                if (instance == null) {
                    instance = new YSDKPlayer();
                }
            }
        }
        return instance;
    }

    public String getNickname()
    {
        UserLoginRet userLoginRet = UserApi.getInstance().getLoginRecord();
        // An empty logged-in open id or a different cached player both give an empty nickname.
        if (!YSDKTextUtils.ckIsEmpty(userLoginRet.open_id)) {
            if (userLoginRet.open_id.equals(mOpenId)) {
                return mNickname;
            }
        }

        return "";
    }

    public String getPictureUrl(String openId)
    {
        if (!YSDKTextUtils.ckIsEmpty(openId)) {
            if (openId.equals(mOpenId)) {
                return mPictureMiddle;
            }
        }

        return "";
    }

    public void logout()
    {
        // Callers that still hold the old object keep its cached data; only later getInstance
        // calls see a new one.
        instance = null;
    }

    public void setHeadBitmapToImgView(final ImageView img)
    {
        UserLoginRet userLoginRet = UserApi.getInstance().getLoginRecord();
        if (!YSDKTextUtils.ckIsEmpty(userLoginRet.open_id)) {
            if (userLoginRet.open_id.equals(mOpenId)) {
                if (mBitmap != null) {
                    // post runs setImageBitmap on the view's UI thread.
                    img.post(new Runnable() {
                        @Override
                        public void run() {
                            img.setImageBitmap(mBitmap);
                        }
                    });
                } else if (!YSDKTextUtils.ckIsEmpty(mPictureMiddle)) {
                    // The URL is read on a separate thread so the caller's thread does not block
                    // on the network.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                URL url = new URL(mPictureMiddle);
                                InputStream is = url.openStream();
                                Bitmap bitmap;
                                try {
                                    bitmap = BitmapFactory.decodeStream(is); // 将输入流解析成bitmap
                                } finally {
                                    is.close();
                                }
                                // decodeStream returns null for undecodable data; then nothing is
                                // cached and the view is left unchanged.
                                if (bitmap != null) {
                                    mBitmap = bitmap;
                                    img.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            img.setImageBitmap(mBitmap);
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        }
    }

    /**
     * 设置玩家信息
     */
    public void setPlayerInfo(String openId, String nickName, String pictureMiddle){

        // An empty openId always overwrites the cache. Setting mBitmap to null makes the next
        // setHeadBitmapToImgView download the image from the new URL.
        if (YSDKTextUtils.ckIsEmpty(openId) || mOpenId != openId)
        {
            mOpenId = openId;
            mNickname = nickName;
            mPictureMiddle = pictureMiddle;
            mBitmap = null;
        }
    }
}
