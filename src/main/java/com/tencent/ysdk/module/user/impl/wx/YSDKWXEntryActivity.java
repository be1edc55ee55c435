package com.tencent.ysdk.module.user.impl.wx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.file.Logger;

/**
 * The app's WeChat entry activity (used when the app has no <package>.wxapi.WXEntryActivity).
 * WeChat starts it with its answer (onResp: login code or share result) or its request (onReq:
 * the game opened from a WeChat message). Both are turned into the extras that
 * WXUserModule.handleIntent and ShareModule.checkWXCallBack read, handed to the SDK through
 * YSDKApi.handleIntent, and the game is brought back to the front; then this page finishes.
 */
public class YSDKWXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String LOG_TAG = "YSDK_LOGIN_WX";

    private IWXAPI mWXApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWXApi = WXAPIFactory.createWXAPI(this, YSDKSystem.getInstance().getWXAppId());
        handleWXIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleWXIntent(intent);
    }

    private void handleWXIntent(Intent intent) {
        try {
            // When the intent holds nothing from WeChat there is nothing to forward.
            if (!mWXApi.handleIntent(intent, this)) {
                Logger.w(LOG_TAG, "WXEntry intent without WeChat data");
                finish();
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG, e);
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        Logger.d(LOG_TAG, "WXEntry onReq " + req.transaction);
        Intent intent = new Intent();
        intent.putExtra("wx_callback", "onReq");
        intent.putExtra("wx_transaction", req.transaction);
        intent.putExtra("wx_errCode", 0);
        intent.putExtra("wx_errStr", "");
        intent.putExtra("wx_openId", req.openId);
        if (req instanceof ShowMessageFromWX.Req) {
            ShowMessageFromWX.Req showReq = (ShowMessageFromWX.Req) req;
            if (showReq.message != null) {
                intent.putExtra("wx_mediaTagName", showReq.message.mediaTagName);
                intent.putExtra("messageExt", showReq.message.messageExt);
            }
            intent.putExtra("country", showReq.country);
            intent.putExtra("lang", showReq.lang);
        }
        handOver(intent);
    }

    @Override
    public void onResp(BaseResp resp) {
        Logger.d(LOG_TAG, "WXEntry onResp " + resp.transaction + " errCode " + resp.errCode);
        Intent intent = new Intent();
        intent.putExtra("wx_callback", "onResp");
        intent.putExtra("wx_transaction", resp.transaction);
        intent.putExtra("wx_errCode", resp.errCode);
        intent.putExtra("wx_errStr", resp.errStr);
        intent.putExtra("wx_openId", resp.openId);
        // Read by ShareModule for share transactions.
        intent.putExtra("wx_share_err_code", resp.errCode);
        if (resp instanceof SendAuth.Resp) {
            intent.putExtra("wx_code", ((SendAuth.Resp) resp).code);
        }
        handOver(intent);
    }

    /**
     * The SDK gets the extras directly; the game's task is brought forward with a plain launch
     * intent, so that a game forwarding its own intents does not see the result twice.
     */
    private void handOver(Intent wxIntent) {
        YSDKApi.handleIntent(wxIntent);
        try {
            Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (launch != null) {
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(launch);
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG, e);
        }
        finish();
    }
}
