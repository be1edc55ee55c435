/*
 * Stand-in for the WeChat open SDK: the QR-code (other device) sign-in. auth() checks its
 * parameters, then reports on the main thread, a short while apart: onAuthGotQrcode with a small
 * generated PNG (also written to a temp file), onQrcodeScanned, and onAuthFinish(WechatAuth_Err_OK,
 * code) with a code issued and recorded by WXAPIFactory. Another result comes only when a test's
 * own call asks for it (setNextResult); then no code is issued.
 */
package com.tencent.mm.opensdk.diffdev;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public class DiffDevOAuthFactory {

    private static final long STEP_DELAY_MS = 300;
    private static final int QR_CELLS = 21;
    private static final int CELL_PX = 4;
    private static OAuthErrCode sNextResult = OAuthErrCode.WechatAuth_Err_OK;

    private DiffDevOAuthFactory() {
    }

    public static IDiffDevOAuth getDiffDevOAuth() {
        return new StandInOAuth();
    }

    /** Test hook: the next auth ends with this result instead of WechatAuth_Err_OK. */
    public static synchronized void setNextResult(OAuthErrCode result) {
        sNextResult = result == null ? OAuthErrCode.WechatAuth_Err_OK : result;
    }

    private static synchronized OAuthErrCode takeNextResult() {
        OAuthErrCode r = sNextResult;
        sNextResult = OAuthErrCode.WechatAuth_Err_OK;
        return r;
    }

    /** A QR-like square pattern seeded at random, as PNG bytes. */
    static byte[] makeQrPng() {
        SecureRandom random = new SecureRandom();
        int size = QR_CELLS * CELL_PX;
        Bitmap bm = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        for (int cy = 0; cy < QR_CELLS; cy++) {
            for (int cx = 0; cx < QR_CELLS; cx++) {
                int color = random.nextBoolean() ? Color.BLACK : Color.WHITE;
                for (int y = 0; y < CELL_PX; y++) {
                    for (int x = 0; x < CELL_PX; x++) {
                        bm.setPixel(cx * CELL_PX + x, cy * CELL_PX + y, color);
                    }
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        bm.recycle();
        return out.toByteArray();
    }

    private static class StandInOAuth implements IDiffDevOAuth {
        private final Handler mMain = new Handler(Looper.getMainLooper());
        private final List<OAuthListener> mListeners = new ArrayList<OAuthListener>();
        private boolean mRunning;

        @Override
        public boolean auth(final String appId, String scope, String nonceStr, String timeStamp,
                String signature, OAuthListener listener) {
            if (mRunning || listener == null) {
                return false;
            }
            mRunning = true;
            mListeners.add(listener);
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(scope) || TextUtils.isEmpty(nonceStr)
                    || TextUtils.isEmpty(timeStamp) || TextUtils.isEmpty(signature)) {
                finishLater(OAuthErrCode.WechatAuth_Err_NormalErr, null, STEP_DELAY_MS);
                return true;
            }
            mMain.postDelayed(new Runnable() {
                @Override
                public void run() {
                    byte[] png = makeQrPng();
                    String path = "";
                    try {
                        File file = File.createTempFile("wxqrcode", ".png");
                        FileOutputStream fos = new FileOutputStream(file);
                        fos.write(png);
                        fos.close();
                        path = file.getAbsolutePath();
                    } catch (Exception e) {
                        // the bytes are enough to show the code
                    }
                    for (OAuthListener l : new ArrayList<OAuthListener>(mListeners)) {
                        l.onAuthGotQrcode(path, png);
                    }
                }
            }, STEP_DELAY_MS);
            final OAuthErrCode result = takeNextResult();
            if (result == OAuthErrCode.WechatAuth_Err_OK) {
                mMain.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        for (OAuthListener l : new ArrayList<OAuthListener>(mListeners)) {
                            l.onQrcodeScanned();
                        }
                    }
                }, 2 * STEP_DELAY_MS);
                finishLater(result, appId, 3 * STEP_DELAY_MS);
                return true;
            }
            finishLater(result, null, 2 * STEP_DELAY_MS);
            return true;
        }

        /** Reports the end; with OK the code is issued when the user "confirms". */
        private void finishLater(final OAuthErrCode result, final String appId, long delay) {
            mMain.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mRunning = false;
                    String code = result == OAuthErrCode.WechatAuth_Err_OK ? WXAPIFactory.issueCode(appId) : null;
                    for (OAuthListener l : new ArrayList<OAuthListener>(mListeners)) {
                        l.onAuthFinish(result, code);
                    }
                }
            }, delay);
        }

        @Override
        public boolean stopAuth() {
            boolean wasRunning = mRunning;
            mRunning = false;
            mMain.removeCallbacksAndMessages(null);
            return wasRunning;
        }

        @Override
        public void removeAllListeners() {
            mListeners.clear();
        }
    }
}
