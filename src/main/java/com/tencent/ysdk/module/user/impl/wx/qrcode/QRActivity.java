package com.tencent.ysdk.module.user.impl.wx.qrcode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.ui.res.Res;

/**
 * Shows the WeChat login QR code when WeChat is not installed. The layout holds the ImageView
 * com_tencent_ysdk_qrCodeIm, the TextView com_tencent_ysdk_tipsTv and the ProgressBar
 * com_tencent_ysdk_loadingIm, which QRCodeView looks up by name.
 */
public class QRActivity extends Activity {

    private static final String LOG_TAG = "QRCode";
    private static final String UI_LAYOUT = "com_tencent_ysdk_qrcode_login";

    private IQRCodePresenter mPresenter;

    /**
     * Opens the page over the given activity; without one, as a new task of the application.
     */
    public static void enterActivity(Activity activity) {
        Context context = activity;
        if (context == null) {
            context = YSDKSystem.getInstance().getApplicationContext();
        }
        if (context == null) {
            Logger.e(LOG_TAG, "enterActivity no context");
            return;
        }
        Intent intent = new Intent(context, QRActivity.class);
        if (activity == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The presenter's view looks its widgets up in this layout, so it is set first.
        setContentView(Res.layout(UI_LAYOUT));
        mPresenter = YSDKApi.getQRPresenter(this);
        if (mPresenter == null) {
            Logger.e(LOG_TAG, "QRActivity no presenter");
            finish();
            return;
        }
        mPresenter.auth();
    }

    @Override
    public void onBackPressed() {
        // The presenter reports the cancel and finishes this page.
        if (mPresenter != null) {
            mPresenter.responseAuthCancel();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (mPresenter != null) {
            mPresenter.endAuth();
        }
        super.onDestroy();
    }
}
