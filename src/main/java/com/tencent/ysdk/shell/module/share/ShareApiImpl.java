/*
 * Implements the share API as a lazily created singleton that delegates each call to the module
 * registered under the name "share" in ModuleManager, provided that module is a ShareInterface.
 * The module is cached once found. While it is not found, each call repeats the lookup, logs an
 * error built from the method's name, and does nothing else, except checkWXCallBack, which returns
 * false.
 */
package com.tencent.ysdk.shell.module.share;

import android.content.Intent;
import android.graphics.Bitmap;

import com.tencent.ysdk.framework.verification.YSDKSupportVersion;
import com.tencent.ysdk.module.share.IShareApi;
import com.tencent.ysdk.module.share.ShareCallBack;
import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.CommonUtils;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.ModuleManager;

@YSDKSupportVersion("1.3.7")
public class ShareApiImpl implements IShareApi {

    /**
     * Volatile so the double-checked read outside the lock sees a fully constructed instance.
     */
    private static volatile ShareApiImpl instance;

    private ShareApiImpl() {
    }

    /**
     * Double-checked locking: the lock is taken only while the instance is still null, and the
     * second check stops two racing threads from both constructing one.
     */
    public static ShareApiImpl getInstance() {
        if (instance == null) {
            synchronized (ShareApiImpl.class) {
                if (instance == null) {
                    instance = new ShareApiImpl();
                }
            }
        }
        return instance;
    }

    /**
     * Cached delegate. It stays null until a matching module is found, so calls made before then
     * keep retrying the lookup.
     */
    private ShareInterface shareInterface = null;

    /**
     * Only a found module is cached. If the manager is null, or the module is missing or of
     * another type, this returns null and the next call looks again.
     */
    private ShareInterface getOrLoadShareInterface() {
        //如果已缓存，直接返回
        if (null != shareInterface) {
            return shareInterface;
        }

        ModuleManager moduleManager = ModuleManager.getInstance();
        if (null != moduleManager) {
            String sdkModuleName = "share";
            Module module = moduleManager.getModuleByName(sdkModuleName);
            // instanceof is false for null, so this single check covers both a missing module and
            // a module of the wrong type.
            if (module instanceof ShareInterface) {
                shareInterface = (ShareInterface) module;
            }
        }
        return shareInterface;
    }

    @Override
    public void captureScreen() {
        // The local copy shadows the field, so the null check and the call both use the same
        // reference.
        ShareInterface shareInterface = getOrLoadShareInterface();
        if (null != shareInterface) {
            shareInterface.captureScreen();
        } else {
            Logger.e("YSDK",
                    CommonUtils.getCommonNotifyMsg("captureScreen"));
        }
    }

    @Override
    public boolean checkWXCallBack(Intent paramIntent) {
        ShareInterface shareInterface = getOrLoadShareInterface();
        if (null != shareInterface) {
            return shareInterface.checkWXCallBack(paramIntent);
        } else {
            Logger.e("YSDK",
                    CommonUtils.getCommonNotifyMsg("checkWXCallBack"));
        }
        return false;
    }

    @Override
    public void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent) {
        ShareInterface shareInterface = getOrLoadShareInterface();
        if (null != shareInterface) {
            shareInterface.onActivityResult(paramInt1, paramInt2, paramIntent);
        } else {
            Logger.e("YSDK",
                    CommonUtils.getCommonNotifyMsg("onActivityResult"));
        }
    }

    @Override
    public void regShareCallBack(ShareCallBack shareCallBack) {
        ShareInterface shareInterface = getOrLoadShareInterface();
        if (null != shareInterface) {
            shareInterface.regShareCallBack(shareCallBack);
        } else {
            Logger.e("YSDK",
                    CommonUtils.getCommonNotifyMsg("regShareCallBack"));
        }
    }

    @Override
    public void setScreenCapturer(IScreenImageCapturer screenImageCapturer) {
        ShareInterface shareInterface = getOrLoadShareInterface();
        if (null != shareInterface) {
            shareInterface.setScreenCapturer(screenImageCapturer);
        } else {
            Logger.e("YSDK",
                    CommonUtils.getCommonNotifyMsg("setScreenCapturer"));
        }
    }

    @Override
    public void share(Bitmap paramBitmap, String paramString1, String paramString2, String paramString3) {
        ShareInterface shareInterface = getOrLoadShareInterface();
        if (null != shareInterface) {
            shareInterface.share(paramBitmap, paramString1, paramString2, paramString3);
        } else {
            Logger.e("YSDK",
                    CommonUtils.getCommonNotifyMsg("share"));
        }
    }

    @Override
    public void shareToQQFriend(Bitmap paramBitmap, String paramString1, String paramString2, String paramString3) {
        ShareInterface shareInterface = getOrLoadShareInterface();
        if (null != shareInterface) {
            shareInterface.shareToQQFriend(paramBitmap, paramString1, paramString2, paramString3);
        } else {
            Logger.e("YSDK",
                    CommonUtils.getCommonNotifyMsg("shareToQQFriend"));
        }
    }

    @Override
    public void shareToQZone(Bitmap paramBitmap, String paramString1, String paramString2, String paramString3) {
        ShareInterface shareInterface = getOrLoadShareInterface();
        if (null != shareInterface) {
            shareInterface.shareToQZone(paramBitmap, paramString1, paramString2, paramString3);
        } else {
            Logger.e("YSDK",
                    CommonUtils.getCommonNotifyMsg("shareToQZone"));
        }
    }

    @Override
    public void shareToWXFriend(Bitmap paramBitmap, String paramString1, String paramString2, String paramString3) {
        ShareInterface shareInterface = getOrLoadShareInterface();
        if (null != shareInterface) {
            shareInterface.shareToWXFriend(paramBitmap, paramString1, paramString2, paramString3);
        } else {
            Logger.e("YSDK",
                    CommonUtils.getCommonNotifyMsg("shareToWXFriend"));
        }
    }

    @Override
    public void shareToWXTimeline(Bitmap paramBitmap, String paramString1, String paramString2, String paramString3) {
        ShareInterface shareInterface = getOrLoadShareInterface();
        if (null != shareInterface) {
            shareInterface.shareToWXTimeline(paramBitmap, paramString1, paramString2, paramString3);
        } else {
            Logger.e("YSDK",
                    CommonUtils.getCommonNotifyMsg("shareToWXTimeline"));
        }
    }

    @Override
    public void shareURLToQQFriend(String paramString1, String paramString2, String paramString3, String paramString4, String paramString5) {
        ShareInterface shareInterface = getOrLoadShareInterface();
        if (null != shareInterface) {
            shareInterface.shareURLToQQFriend(paramString1, paramString2, paramString3, paramString4, paramString5);
        } else {
            Logger.e("YSDK",
                    CommonUtils.getCommonNotifyMsg("shareURLToQQFriend"));
        }
    }

    @Override
    public void shareURLToQZone(String paramString1, String paramString2, String paramString3, String paramString4, String paramString5) {
        ShareInterface shareInterface = getOrLoadShareInterface();
        if (null != shareInterface) {
            shareInterface.shareURLToQZone(paramString1, paramString2, paramString3, paramString4, paramString5);
        } else {
            Logger.e("YSDK",
                    CommonUtils.getCommonNotifyMsg("shareURLToQZone"));
        }
    }

    @Override
    public void shareURLToWXFriend(String paramString1, String paramString2, String paramString3, String paramString4, String paramString5) {
        ShareInterface shareInterface = getOrLoadShareInterface();
        if (null != shareInterface) {
            shareInterface.shareURLToWXFriend(paramString1, paramString2, paramString3, paramString4, paramString5);
        } else {
            Logger.e("YSDK",
                    CommonUtils.getCommonNotifyMsg("shareURLToWXFriend"));
        }
    }

    @Override
    public void shareURLToWXTimeline(String paramString1, String paramString2, String paramString3, String paramString4, String paramString5) {
        ShareInterface shareInterface = getOrLoadShareInterface();
        if (null != shareInterface) {
            shareInterface.shareURLToWXTimeline(paramString1, paramString2, paramString3, paramString4, paramString5);
        } else {
            Logger.e("YSDK",
                    CommonUtils.getCommonNotifyMsg("shareURLToWXTimeline"));
        }
    }
}
