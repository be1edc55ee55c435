package com.tencent.ysdk.module.share.impl;

import android.graphics.Bitmap;

/**
 * 截屏接口，由游戏实现（游戏画面通常只有引擎自己能截取）；captureScreen 时调用。
 */
public interface IScreenImageCapturer {
    /** 返回当前游戏画面（方法名沿用对外接口的拼写） */
    Bitmap caputureImage();
}
