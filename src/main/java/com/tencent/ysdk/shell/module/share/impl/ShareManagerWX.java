/*
 * Sends images and web links to WeChat through the IWXAPI given to the constructor, either to a
 * chat (session scene) or to the timeline. The image methods decode the file with fileToBitmap and
 * scale a copy whose longer side is at most THUMB_SIZE. They then turn that copy into PNG bytes
 * with bitmapToArray for the message thumbnail, recycle both bitmaps and send the request. The URL
 * methods skip all bitmap work and use the caller's icon bytes as the thumbnail.
 */
package com.tencent.ysdk.shell.module.share.impl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.ByteArrayOutputStream;
import java.io.File;

/*
 * 微信分享相关代码
 */
public class ShareManagerWX
{
    /**
     * Upper bound in pixels on the longer side of the thumbnail; images that are already smaller
     * are sent at their own size.
     */
    private static final int THUMB_SIZE = 150;// 缩略图边长上限

    // 微信api
    private IWXAPI mWXApi = null;

    public ShareManagerWX(IWXAPI wxApi)
    {
        mWXApi = wxApi;
    }

    // bitmap转字节数组
    private byte[] bitmapToArray(Bitmap image)
    {
        // 构建一个字节数组输出流
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100 does not matter for lossless PNG; the image is recycled right after
        // encoding, so callers must check isRecycled before recycling it again.
        image.compress(Bitmap.CompressFormat.PNG, 100, baos);
        image.recycle();
        byte[] temp = baos.toByteArray();
        try
        {
            baos.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return temp;
    }

    // 获取一个文件转成一bitmap
    private Bitmap fileToBitmap(File file)
    {
        // 以最省内存的方式读取图片
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 uses two bytes per pixel instead of four and drops alpha; decodeFile returns
        // null when the file cannot be decoded.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        String path = file.getPath();
        return BitmapFactory.decodeFile(path, options);
    }

    // 微信分享本地图片给好友
    public void shareToFriend(File imgFile, String shareTitle, String shareDec)
    {

        // 以最省内存的方式读取本地资源的图片
        Bitmap bmp = fileToBitmap(imgFile);
        // The file must decode to a bitmap, since a null result from fileToBitmap makes this
        // getWidth call throw.
        int imgWidth = bmp.getWidth();
        int imgHeight = bmp.getHeight();

        int shareWidth = 0;
        int shareHight = 0;

        // 按较长的边计算缩略图的缩小倍数
        float shareSize; // 缩小的倍数
        // The factor comes from the longer side: 600x300 gives 600/150 = 4, and a square 300x300
        // takes the height branch and gives 2.
        if (imgWidth > imgHeight)
        {
            shareSize = imgWidth / (float) THUMB_SIZE;
        }
        else
        {
            shareSize = imgHeight / (float) THUMB_SIZE;
        }

        // A factor of 1 or less means the image already fits: 600x300 becomes 150x75, while 100x80
        // (factor about 0.67) stays 100x80.
        if (shareSize > 1)
        {
            shareWidth = (int) (imgWidth / shareSize);
            shareHight = (int) (imgHeight / shareSize);
        }
        else
        {
            shareWidth = imgWidth;
            shareHight = imgHeight;
        }
        final WXImageObject imgObj = new WXImageObject(bmp);

        final WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        msg.title = shareTitle;
        msg.description = shareDec;

        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, shareWidth, shareHight, true);

        msg.thumbData = bitmapToArray(thumbBmp);

        // The isRecycled checks stop a second recycle, because bitmapToArray already recycled
        // thumbBmp, and createScaledBitmap returns the source itself when the size is unchanged.
        if (!bmp.isRecycled())
        {
            bmp.recycle();
        }
        if (!thumbBmp.isRecycled())
        {
            thumbBmp.recycle();
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A time-based tag for this request; two calls in the same millisecond get the same
        // string.
        req.transaction = "WXShare" + System.currentTimeMillis();
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        mWXApi.sendReq(req);
    }

    // 微信分享本地图片到朋友圈
    public void shareToTimeLine(File imgFile, String shareTitle, String shareDec)
    {

        // Same scaling and recycling as shareToFriend; only the scene and the recycle order
        // differ.
        Bitmap bmp = fileToBitmap(imgFile);

        int imgWidth = bmp.getWidth();
        int imgHeight = bmp.getHeight();

        int shareWidth = 0;
        int shareHight = 0;

        // 按较长的边计算缩略图的缩小倍数
        float shareSize; // 缩小的倍数
        if (imgWidth > imgHeight)
        {
            shareSize = imgWidth / (float) THUMB_SIZE;
        }
        else
        {
            shareSize = imgHeight / (float) THUMB_SIZE;
        }

        if (shareSize > 1)
        {
            shareWidth = (int) (imgWidth / shareSize);
            shareHight = (int) (imgHeight / shareSize);
        }
        else
        {
            shareWidth = imgWidth;
            shareHight = imgHeight;
        }

        final WXImageObject imgObj = new WXImageObject(bmp);

        final WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        msg.title = shareTitle;
        msg.description = shareDec;

        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, shareWidth, shareHight, true);

        msg.thumbData = bitmapToArray(thumbBmp);

        if (!thumbBmp.isRecycled())
        {
            thumbBmp.recycle();
        }
        if (!bmp.isRecycled())
        {
            bmp.recycle();
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "WXShare" + System.currentTimeMillis();
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        mWXApi.sendReq(req);
    }

    // 微信分享网页
    public void shareURLToFriend(byte[] iconBytes, String urlString, String shareTitle, String shareDec)
    {
        // No bitmap work here: iconBytes goes into thumbData as given, so the caller supplies
        // already encoded image bytes.
        final WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = urlString;
        final WXMediaMessage msg = new WXMediaMessage(webpage);

        msg.title = shareTitle;
        msg.description = shareDec;
        msg.thumbData = iconBytes;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "WXShare" + System.currentTimeMillis();
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        mWXApi.sendReq(req);
    }

    // 微信分享网页
    public void shareURLToWXTimeline(byte[] iconBytes, String pageUrl, String shareTitle, String shareDec)
    {

        // Same as shareURLToFriend except for the timeline scene.
        final WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = pageUrl;
        final WXMediaMessage msg = new WXMediaMessage(webpage);

        msg.title = shareTitle;
        msg.description = shareDec;
        msg.thumbData = iconBytes;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "WXShare" + System.currentTimeMillis();
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        mWXApi.sendReq(req);
    }
}
