/*
 * Holds an injected capturer and returns its bitmap on request; setScreenImageCapturer must run
 * before captureScreen, because the field starts null.
 */
package com.tencent.ysdk.shell.module.share.impl;

import android.graphics.Bitmap;

import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;

public class ScreenCapture {

    private IScreenImageCapturer screenImageCapturer;

    public Bitmap captureScreen() {
        return screenImageCapturer.caputureImage();
    }

    public void setScreenImageCapturer(IScreenImageCapturer screenImageCapturer) {
        this.screenImageCapturer = screenImageCapturer;
    }
}
