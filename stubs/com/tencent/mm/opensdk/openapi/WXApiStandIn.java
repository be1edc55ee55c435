/*
 * Stand-in for the WeChat open SDK: the handle WXAPIFactory makes. sendReq answers as the
 * messaging app does: shortly after, on the main looper, it starts the app's WeChat entry activity
 * (<package>.wxapi.WXEntryActivity if the app has one, else the SDK's YSDKWXEntryActivity) with
 * the answer in the intent; handleIntent there rebuilds it and hands it to the handler.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

class WXApiStandIn implements IWXAPI {

    private static final String KIND = "wxstandin_kind";
    private static final String KIND_AUTH = "auth";
    private static final String KIND_MESSAGE = "message";
    private static final String KIND_SHOW = "show";
    private static final String ERR_CODE = "wxstandin_errCode";
    private static final String ERR_STR = "wxstandin_errStr";
    private static final String TRANSACTION = "wxstandin_transaction";
    private static final String OPEN_ID = "wxstandin_openId";
    private static final String CODE = "wxstandin_code";
    private static final String STATE = "wxstandin_state";
    private static final String TAG_NAME = "wxstandin_mediaTagName";
    private static final String MESSAGE_EXT = "wxstandin_messageExt";
    private static final String LANG = "wxstandin_lang";
    private static final String COUNTRY = "wxstandin_country";
    private static final long ANSWER_DELAY_MS = 200;

    private final Context mContext;
    private final String mAppId;
    private boolean mRegistered;

    WXApiStandIn(Context context, String appId) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mAppId = appId;
    }

    @Override
    public boolean registerApp(String appId) {
        mRegistered = !TextUtils.isEmpty(appId) && appId.equals(mAppId);
        return mRegistered && isWXAppInstalled();
    }

    @Override
    public boolean isWXAppInstalled() {
        return WXAPIFactory.isInstalled();
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (req == null || !mRegistered || !isWXAppInstalled()) {
            return false;
        }
        final Intent intent = entryIntent(mContext);
        int errCode = WXAPIFactory.takeNextErrCode();
        intent.putExtra(ERR_CODE, errCode);
        intent.putExtra(ERR_STR, errCode == BaseResp.ErrCode.ERR_OK ? "" : "errCode " + errCode);
        intent.putExtra(TRANSACTION, req.transaction);
        if (req instanceof SendAuth.Req) {
            intent.putExtra(KIND, KIND_AUTH);
            intent.putExtra(STATE, ((SendAuth.Req) req).state);
            if (errCode == BaseResp.ErrCode.ERR_OK) {
                intent.putExtra(CODE, WXAPIFactory.issueCode(mAppId));
            }
        } else if (req instanceof SendMessageToWX.Req) {
            WXMediaMessage message = ((SendMessageToWX.Req) req).message;
            if (message == null || message.mediaObject == null) {
                return false; // nothing to send
            }
            intent.putExtra(KIND, KIND_MESSAGE);
        } else {
            return false;
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                mContext.startActivity(intent);
            }
        }, ANSWER_DELAY_MS);
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        String kind = intent == null ? null : intent.getStringExtra(KIND);
        if (kind == null || handler == null) {
            return false;
        }
        if (KIND_SHOW.equals(kind)) {
            ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
            req.transaction = intent.getStringExtra(TRANSACTION);
            req.openId = intent.getStringExtra(OPEN_ID);
            req.lang = intent.getStringExtra(LANG);
            req.country = intent.getStringExtra(COUNTRY);
            req.message = new WXMediaMessage();
            req.message.mediaTagName = intent.getStringExtra(TAG_NAME);
            req.message.messageExt = intent.getStringExtra(MESSAGE_EXT);
            handler.onReq(req);
            return true;
        }
        BaseResp resp;
        if (KIND_AUTH.equals(kind)) {
            SendAuth.Resp auth = new SendAuth.Resp();
            auth.code = intent.getStringExtra(CODE);
            auth.state = intent.getStringExtra(STATE);
            resp = auth;
        } else if (KIND_MESSAGE.equals(kind)) {
            resp = new SendMessageToWX.Resp();
        } else {
            return false;
        }
        resp.errCode = intent.getIntExtra(ERR_CODE, BaseResp.ErrCode.ERR_COMM);
        resp.errStr = intent.getStringExtra(ERR_STR);
        resp.transaction = intent.getStringExtra(TRANSACTION);
        resp.openId = intent.getStringExtra(OPEN_ID);
        handler.onResp(resp);
        return true;
    }

    static Intent toIntent(Context context, ShowMessageFromWX.Req req) {
        Intent intent = entryIntent(context);
        intent.putExtra(KIND, KIND_SHOW);
        intent.putExtra(TRANSACTION, req.transaction);
        intent.putExtra(OPEN_ID, req.openId);
        intent.putExtra(LANG, req.lang);
        intent.putExtra(COUNTRY, req.country);
        if (req.message != null) {
            intent.putExtra(TAG_NAME, req.message.mediaTagName);
            intent.putExtra(MESSAGE_EXT, req.message.messageExt);
        }
        return intent;
    }

    /** An intent for the app's WeChat entry activity, as the messaging app resolves it. */
    private static Intent entryIntent(Context context) {
        String pkg = context.getPackageName();
        String entry = pkg + ".wxapi.WXEntryActivity";
        try {
            Class.forName(entry);
        } catch (ClassNotFoundException e) {
            entry = "com.tencent.ysdk.module.user.impl.wx.YSDKWXEntryActivity";
        }
        Intent intent = new Intent();
        intent.setClassName(pkg, entry);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
