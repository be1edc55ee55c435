/*
 * Bridges game-side pay calls to the APMidasPayAPI payment library: it checks the server switch
 * and the login record, builds a game (recharge) or goods request, launches it, and returns the
 * result to the caller's PayListener. Every public pay call is turned into a Message on
 * mUiHandler, so request building, launching and listener notification all run on the looper from
 * YSDKSystem slot 0. init() must run first, because it creates that handler and registers the
 * login listener that triggers the library's own init after a successful login. In sandbox mode,
 * requests go through SandboxPayModule instead of the library, and a server round trip first
 * fetches the offer id and key.
 */
package com.tencent.ysdk.shell.module.pay.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.midas.api.APMidasResponse;
import com.tencent.midas.api.IAPMidasPayCallBack;
import com.tencent.midas.api.request.APMidasBaseRequest;
import com.tencent.midas.api.request.APMidasGameRequest;
import com.tencent.midas.api.request.APMidasGoodsRequest;
import com.tencent.ysdk.framework.dynamic.exception.ReflectException;
import com.tencent.ysdk.framework.dynamic.utils.Reflect;
import com.tencent.ysdk.framework.verification.YSDKSupportVersion;
import com.tencent.ysdk.libware.file.MidasLogCallbackImpl;
import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.module.pay.PayBuyGoodsPara;
import com.tencent.ysdk.module.pay.PayItem;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.external.LocalBroadcastManager;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.framework.request.YSDKServer;
import com.tencent.ysdk.shell.framework.verification.UserTips;
import com.tencent.ysdk.shell.libware.encrypt.SHA;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.CommonUtils;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.module.antiaddiction.AntiAddictionApi;
import com.tencent.ysdk.shell.module.msgbox.MsgBoxApiImpl;
import com.tencent.ysdk.shell.module.pay.PayInterface;
import com.tencent.ysdk.shell.module.sandbox.SandboxConfig;
import com.tencent.ysdk.shell.module.sandbox.SandboxPayModule;
import com.tencent.ysdk.shell.module.sandbox.business.GetMidasOfferIdRequest;
import com.tencent.ysdk.shell.module.sandbox.business.GetMidasOfferIdResponse;
import com.tencent.ysdk.shell.module.sandbox.pipe.PipeSender;
import com.tencent.ysdk.shell.module.stat.StatConstants;
import com.tencent.ysdk.shell.module.stat.StatEvent;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.user.UserApi;
import com.tencent.ysdk.shell.module.user.UserInnerLoginListener;
import com.tencent.ysdk.shell.module.user.impl.freelogin.FreeLoginUserApiImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class PayModule extends com.tencent.ysdk.shell.module.Module implements PayInterface {

  /**
   * Message "what" codes dispatched by HandlerInUI; each one carries a matching parameter object
   * in msg.obj.
   */
  private static final int MSG_INIT_PAY = 1;
  private static final int MSG_NOTIFY_PAY = 2;
  private static final int MSG_PAY_RECHARGE = 3;
  private static final int MSG_PAY_BUY_GOODS = 4;
  /**
   * Stays null until init() runs, so any pay or notify call made before init would fail when it
   * sends the message.
   */
  private Handler mUiHandler = null;
  /**
   * Server-controlled switch set by setPayEnable; when it is false, checkPayEnable blocks every
   * pay entry point and shows payMsg if that is non-null.
   */
  private boolean isPayEnable = true;
  private MsgItem payMsg = null;
  public PayModule() {
    super();
    name = "pay";
  }

  @Override
  public void init() {
    super.init();
    try {
      // Every later handler message runs on this looper, so listener callbacks arrive on that
      // thread and not on the caller's thread.
      Looper looper = YSDKSystem.getInstance().getLooper(0);
      mUiHandler = new HandlerInUI(looper);

      // Payment library init is deferred until a login succeeds (see UserInnerLoginListenerImp),
      // because the init request needs the open id and pay token.
      UserApi.setUserInnerLoginListener(new UserInnerLoginListenerImp());

      // Dev builds point the library at its test environment with logging on; setEnv and
      // setLogEnable can override both later.
      if (YSDKSystem.getInstance().isDev()) {
        Logger.d("YSDK_PAY", "YSDK Pay init to test");
        APMidasPayAPI.setLogEnable(true);
        APMidasPayAPI.setEnv("test");
      } else {
        Logger.d("YSDK_PAY", "YSDK Pay init to release");
        APMidasPayAPI.setLogEnable(false);
        APMidasPayAPI.setEnv("release");
      }

      APMidasPayAPI.setLogCallback(MidasLogCallbackImpl.class);

      // 沙盒支付
      if (SandboxConfig.isSandboxEnv()) {
        // Binds to an external service with PipeSender as the ServiceConnection, and
        // BIND_AUTO_CREATE starts it if needed, so sandbox pay requests have a channel to it.
        Intent intent = new Intent();
        intent.setAction("com.tencent.ysdk.framework.communicate.PipeService");
        intent.setPackage("com.tencent.android.qqdownloader");
        YSDKSystem.getInstance().getApplicationContext().bindService(intent, PipeSender.getInstance(), Context.BIND_AUTO_CREATE);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @YSDKSupportVersion("1.3.5")
  @Override
  public void setPayEnable(boolean isEnable,MsgItem msg) {
    // Both values are simply stored; they take effect on the next pay call through checkPayEnable.
    isPayEnable = isEnable;
    payMsg = msg;
  }

  /**
   * Returns the switch value. A disabled state is reported as YSDK_Pay_Disable and the message box
   * is shown on every blocked call, not just once.
   */
  private boolean checkPayEnable() {
    //免登录游戏开关处理
    if (!checkFreeLoginPayEnable()) {
      return false;
    }
    if (!isPayEnable) {
      reportPay("YSDK_Pay_Disable", -1, "Pay is disable by Server", null, System.currentTimeMillis());
      if (payMsg!=null) {
        MsgBoxApiImpl.getInstance().
                showMsgBoxObj(payMsg);
      }
    }
    return isPayEnable;
  }

  /**
   * Returns true unconditionally, so in practice only isPayEnable decides the result of
   * checkPayEnable.
   */
  private boolean checkFreeLoginPayEnable() {
    return true;
  }

  /**
   * Reads a comma-separated list of class names from config and reports which ones can be loaded.
   * For example, if "a.b.Foo,a.c.Bar" both load, payInfo becomes "Foo_Bar_", which is sent as
   * YSDK_Pay_Init with flag 0.
   */
  private void doctor() {
    Logger.d("YSDK_PAY", "doctor");
    String payInfo = "";
    String value = Config.readConfig("YSDK_PAY_LIST", "");

    if (YSDKTextUtils.ckIsEmpty(value)) {
      Logger.d("value is null");
      return;
    }

    // An empty value already returned above; split never yields null, so the guard only filters a
    // zero-length array.
    String[] sList = value.split(",");
    if (sList != null && sList.length > 0) {
      for (String ele : sList) {
        Class habbitClass = null;
        try {
          // Class.forName throws for a name that cannot be loaded; the exception is caught and the
          // class is skipped, so only loadable names add to payInfo.
          habbitClass = Class.forName(ele);
        } catch (Exception e) {
          e.printStackTrace();
        }

        if (habbitClass != null) {
          // Keeps only the text after the last dot; a name with no dot is used whole, because
          // lastIndexOf returns -1 and the substring starts at 0.
          payInfo += ele.substring(ele.lastIndexOf(".") + 1)+"_";
        }
      }
    }

    // Nothing is reported when none of the listed classes could be loaded.
    if (YSDKTextUtils.ckIsEmpty(payInfo)) {
      Logger.d("result is null");
    } else {
      Map<String, String> keyMap = new HashMap<String, String>();
      keyMap.put("payInfo", payInfo);
      reportPay("YSDK_Pay_Init", 0, "pay doctor bad", keyMap, System.currentTimeMillis());
    }
  }

  @Override
  public void setEnv(String env) {
    if (YSDKTextUtils.ckIsEmpty(env)) {
      Logger.d("YSDK_PAY", "YSDK Pay setEnv bad: null env");
      return;
    }
    if (env.equals("test") || env.equals("release")) {
      APMidasPayAPI.setEnv(env);
    } else {
      Logger.d("YSDK_PAY", "YSDK Pay setEnv bad: bad env," + env);
    }
  }

  @Override
  public void setLogEnable(boolean islogEnbale) {
    APMidasPayAPI.setLogEnable(islogEnbale);
  }

  @Override
  protected void selfCheck() {
    PayModuleSelfCheck.checkPermission();
    PayModuleSelfCheck.checkSDKConfig();
  }

  /**
   * Called by UserApi after each login attempt; only a successful one (ret 0 and flag 0) queues
   * MSG_INIT_PAY, so the library may be initialised again on every successful login.
   */
  private class UserInnerLoginListenerImp implements UserInnerLoginListener {

    @Override
    public void OnLoginNotify(UserLoginRet ret) {
      if (ret == null) {
        return;
      }
      if (0 == ret.ret && 0 == ret.flag) {
        Logger.d("YSDK_PAY", "PayModule init start");
        // The UserLoginRet goes along as msg.obj, and HandlerInUI checks its type before calling
        // initPayAsync.
        Message msg = Message.obtain(mUiHandler, MSG_INIT_PAY, ret);
        mUiHandler.sendMessage(msg);
        Logger.d("YSDK_PAY", "PayModule init end");
      }
    }

  }

  /**
   * Single dispatch point on the handler's looper. Each case checks the type of msg.obj and
   * reports YSDK_Pay_Error when the type does not match, instead of throwing ClassCastException.
   */
  private class HandlerInUI extends Handler {

    public HandlerInUI(Looper looper) {
      super(looper);
    }

    @Override
    public void handleMessage(Message msg) {

      switch (msg.what) {
        case MSG_INIT_PAY:
          if (msg.obj instanceof UserLoginRet) {
            initPayAsync((UserLoginRet) msg.obj);
          } else {
            Logger.e("YSDK_PAY", "initPayAsync is bad , not instanceof UserLoginRet");
            reportPay("YSDK_Pay_Error", -1, "initPayAsync is bad", null, System.currentTimeMillis());
          }
          break;

        case MSG_NOTIFY_PAY:
          if (msg.obj instanceof NotifyPayPara) {
            NotifyPayPara para = (NotifyPayPara) msg.obj;
            notifyPayAsync(para.mListener, para.mTempRet);
          } else {
            Logger.e("YSDK_PAY", "NotifyPayPara is bad , not instanceof NotifyPayPara");
            reportPay("YSDK_Pay_Error", -1, "NotifyPayPara is bad", null, System.currentTimeMillis());
          }
          break;

        case MSG_PAY_RECHARGE:
          if (msg.obj instanceof RechargePara) {
            RechargePara para = (RechargePara) msg.obj;
            rechargeAsync(
                    para.mZoneId, para.mSaveValue, para.mIsCanChange,
                    para.mResData, para.mYsdkExtInfo, para.mListener);
          } else {
            Logger.e("YSDK_PAY", "RechargePara is bad , not instanceof RechargePara");
            reportPay("YSDK_Pay_Error", -1, "RechargePara is bad", null, System.currentTimeMillis());
          }
          break;

        case MSG_PAY_BUY_GOODS:
          if (msg.obj instanceof BuyGoodsPara) {
            BuyGoodsPara para = (BuyGoodsPara) msg.obj;
            buyGoodsAsync(para.payBuyGoodsPara, para.mListener);
          } else {
            Logger.e("YSDK_PAY", "BuyGoodsPara is bad , not instanceof BuyGoodsPara");
            reportPay("YSDK_Pay_Error", -1, "BuyGoodsPara is bad", null, System.currentTimeMillis());
          }
          break;

        default:
          break;
      }
    }

  }

  /**
   * Message payloads that carry arguments across the thread hop; the handler reads their fields
   * directly.
   */
  protected class RechargePara {

    String mZoneId = "";
    String mSaveValue = "";
    boolean mIsCanChange = true;
    byte[] mResData = null;
    String mYsdkExtInfo = "";
    PayListener mListener = null;
  }

  protected class BuyGoodsPara {

    PayBuyGoodsPara payBuyGoodsPara;
    PayListener mListener = null;

  }

  protected class NotifyPayPara {

    PayListener mListener = null;
    PayRet mTempRet = null  ;
  }

  /**
   * Receives the key from requestOfferId after a sandbox offer-id fetch succeeds; it is never
   * called when the fetch fails or returns empty fields.
   */
  interface MidasKeyCallback {
    void callback (String midasKey);
  }

  /**
   * Packs the arguments into a RechargePara and posts MSG_PAY_RECHARGE, so rechargeAsync runs
   * later on the handler's looper.
   */
  private  void startRecharge(final String mZoneId, final String mSaveValue, final boolean mIsCanChange,
                              final byte[] mResData, final String mYsdkExtInfo, PayListener mListener) {
    RechargePara para = new RechargePara();
    para.mZoneId = mZoneId;
    para.mSaveValue = mSaveValue;
    para.mIsCanChange = mIsCanChange;
    para.mResData = mResData;
    para.mYsdkExtInfo = mYsdkExtInfo;
    para.mListener= mListener;
    Message msg = Message.obtain(mUiHandler, MSG_PAY_RECHARGE, para);
    mUiHandler.sendMessage(msg);
  }

  @Override
  public void recharge(final String mZoneId, final String mSaveValue,final boolean mIsCanChange,
                       final byte[] mResData, final String mYsdkExtInfo, final PayListener mListener) {

    Logger.d("YSDK_PAY", "recharge start");

    if (!checkPayEnable()){
      return;
    }

    // In sandbox mode the recharge starts only inside the callback, after SandboxConfig holds the
    // fetched offer id and key; the key itself is not passed on to startRecharge.
    if (SandboxConfig.isSandboxEnv()) {
      requestOfferId(new MidasKeyCallback() {
        @Override
        public void callback(String midasKey) {
          startRecharge(mZoneId, mSaveValue, mIsCanChange, mResData, mYsdkExtInfo, mListener);
        }
      });
    } else {
      startRecharge(mZoneId, mSaveValue, mIsCanChange, mResData, mYsdkExtInfo, mListener);
    }
  }

  /**
   * Runs on the handler thread. It validates the activity, the cloud-pay parameters and the login
   * record, then launches a game request; the outcome reaches the listener through PayCallBack or
   * notifyPay.
   */
  public void rechargeAsync(String mZoneId, String mSaveValue, boolean mIsCanChange,
                            byte[] mResData, String mYsdkExtInfo, PayListener mListener) {
    // Static shared state: reportPay reads it later, so the callbacks of an earlier purchase
    // report whichever buy type was set most recently.
    StatEvent.PayEvent.setBuyType("recharge");

    // Launching needs an activity, so without one the call ends here and the listener is never
    // notified.
    if (null == YSDKSystem.getInstance().getActivity()) {
      Logger.e("YSDK_PAY", "YSDK Activity is null");
      UserTips.showMidasYSDKActivityIsNullError();
      return;
    }

    UserTips.showRechargeTips();

    final UserLoginRet ret = UserApi.getInstance().getLoginRecord();
    Logger.d("YSDK_PAY", ret.toString());
    // When the cloud-pay check fails, the user sees a toast carrying the error code and a
    // ysdk_cloud_pay event is sent; the listener is not notified in this case either.
    Pair<Boolean, String> checkResult = isCloudPayParamValid(ret);
    if (!checkResult.first) {
      showToast(checkResult.second);
      reportCloudPayError(checkResult.second);
      return;
    }

    // Only a login record with ret 0 and flag 0 can pay; any other record gives the listener ret 1
    // and flag 3100, with the login message appended.
    if (0 == ret.ret && 0 == ret.flag) {
      APMidasGameRequest midasRequest = new APMidasGameRequest();
      setMidasBaseRequest(ret, midasRequest);
      midasRequest.zoneId = mZoneId;
      midasRequest.saveValue = mSaveValue;
      midasRequest.isCanChange = mIsCanChange;
      midasRequest.resData = mResData;

      // Same request and callback in both modes; sandbox mode sends it through SandboxPayModule
      // instead of the library's launchPay.
      if (SandboxConfig.isSandboxEnv()) {
        SandboxPayModule.getInstance().launchRemotePay(midasRequest,
                new PayCallBack(mYsdkExtInfo, mListener));
      } else {
        APMidasPayAPI.launchPay(YSDKSystem.getInstance().getActivity(),
                midasRequest,
                new PayCallBack(mYsdkExtInfo, mListener));
      }
    } else {
      PayRet tempRet = new PayRet();
      tempRet.ret = 1;
      tempRet.flag = 3100;
      tempRet.msg = "recharge check login record invalid;" + ret.msg;
      tempRet.platform = ret.platform;
      tempRet.ysdkExtInfo = mYsdkExtInfo;
      notifyPay(mListener, tempRet);
    }

    // This click event is sent in every case that gets past the checks above, including the
    // invalid-login branch, and it reports the login's flag and message rather than a pay result.
    Map<String, String> keyMap = new HashMap<String, String>();
    keyMap.put("zoneId", mZoneId);
    keyMap.put("saveValue", mSaveValue);

    reportPayEvent("YSDK_Pay_ReCharge", ret.flag, ret.msg,
            keyMap, System.currentTimeMillis(),
            StatConstants.EventType.Click, "");
  }

  @Override
  public void buyGoods(final String zoneId, final PayItem item,
                       String sessionKey,
                       final byte[] resData,
                       final boolean isCanChangae,
                       final String appMetadata,
                       final String ysdkExt,
                       final PayListener listener) {
    Logger.d("YSDK_PAY", "buyGoods with sdk order start");
    if (!checkPayEnable()) {
      return;
    }
    // The sandbox callback passes the fetched key in place of the caller's sessionKey.
    if (SandboxConfig.isSandboxEnv()) {
      requestOfferId(new MidasKeyCallback() {
        @Override
        public void callback(String midasKey) {
          buyGoodsByMidasKey(zoneId, item, midasKey, resData, isCanChangae, appMetadata, ysdkExt, listener);
        }
      });
    } else {
      buyGoodsByMidasKey(zoneId, item, sessionKey, resData, isCanChangae, appMetadata, ysdkExt, listener);
    }
  }

  /**
   * Turns a PayItem into signed goods info through getProductId and sends it as token type 3;
   * getProductId itself replaces the key with SandboxConfig's key in sandbox mode.
   */
  private void buyGoodsByMidasKey(String zoneId, PayItem item,
                                  String sessionKey,
                                  byte[] resData,
                                  boolean isCanChangae,
                                  String appMetadata,
                                  String ysdkExt,
                                  PayListener listener) {
    String producId = getProductId(isCanChangae, item, sessionKey, appMetadata);
    Logger.d("producId:" + producId);
    PayBuyGoodsPara para = new PayBuyGoodsPara();
    para.zoneId = zoneId;
    para.resData = resData;
    para.ysdkExt = ysdkExt;
    para.tokenType = 3;
    para.prodcutId = producId;
    para.isCanChange = isCanChangae;
    // item.unit is copied as given; buyGoodsAsync later replaces an empty unit with an empty
    // string.
    para.unit = item.unit;

    buyGoods(para, listener);
  }

  @Override
  public void buyGoods(String zoneId, String goodsTokenUrl,
                       boolean isCanChangae,
                       byte[] resData,
                       String ysdkExt,
                       PayListener listener) {
    Logger.d("YSDK_PAY", "buyGoods with server order start");
    Logger.d("YSDK_PAY", "url：" + goodsTokenUrl);
    if (!checkPayEnable()) {
      // This gate runs here and then again in buyGoods(PayBuyGoodsPara, ...), so a disabled state
      // is reported twice on this path.
      return;
    }
    PayBuyGoodsPara para = new PayBuyGoodsPara();
    para.zoneId = zoneId;
    para.goodsTokenUrl = goodsTokenUrl;
    para.resData = resData;
    para.ysdkExt = ysdkExt;
    para.tokenType = 1;
    para.isCanChange = isCanChangae;

    buyGoods(para, listener);
  }

  @Override
  public void buyGoods(PayBuyGoodsPara payBuyGoodsPara, PayListener mListener) {
    Logger.d("YSDK_PAY", "buyGoods send start");
    if (!checkPayEnable()) {
      return;
    }
    BuyGoodsPara para = new BuyGoodsPara();
    para.payBuyGoodsPara = payBuyGoodsPara;
    para.mListener = mListener;
    Message msg = Message.obtain(mUiHandler, MSG_PAY_BUY_GOODS, para);
    mUiHandler.sendMessage(msg);
  }

  /**
   * Same flow as rechargeAsync but builds a goods request; only fields that are present and
   * non-empty override the request's own defaults, except tokenType, goodsTokenUrl and
   * isCanChange, which are always copied.
   */
  public void buyGoodsAsync(PayBuyGoodsPara payBuyGoodsPara, PayListener mListener) {
    StatEvent.PayEvent.setBuyType("buygoods");
    Logger.d("YSDK_PAY", "buyGoodsAsync start，"
            + " zoneId：" + payBuyGoodsPara.zoneId);
    Logger.d("YSDK_PAY", "buyGoodsAsync start，"
            + " unit：" + payBuyGoodsPara.unit);
    Logger.d("YSDK_PAY", "buyGoodsAsync start，"
            + " isShowNum：" + payBuyGoodsPara.isShowNum);
    Logger.d("YSDK_PAY", "buyGoodsAsync start，"
            + " payChannel：" + payBuyGoodsPara.payChannel);
    Logger.d("YSDK_PAY", "buyGoodsAsync start，"
            + " isCanChange：" + payBuyGoodsPara.isCanChange);
    if (null == YSDKSystem.getInstance().getActivity()) {
      Logger.e("YSDK_PAY", "YSDK Activity is null");
      UserTips.showMidasYSDKActivityIsNullError();
      return;
    }

    UserTips.showRechargeTips();

    final UserLoginRet ret = UserApi.getInstance().getLoginRecord();
    Logger.d("YSDK_PAY", ret.toString());
    Pair<Boolean, String> checkResult = isCloudPayParamValid(ret);
    if (!checkResult.first) {
      showToast(checkResult.second);
      reportCloudPayError(checkResult.second);
      return;
    }

    if (0 == ret.ret && 0 == ret.flag) {
      APMidasGoodsRequest midasRequest = new APMidasGoodsRequest();
      setMidasBaseRequest(ret, midasRequest);

      midasRequest.zoneId = payBuyGoodsPara.zoneId;
      midasRequest.mallType = payBuyGoodsPara.mallType;
      midasRequest.tokenType = payBuyGoodsPara.tokenType;

      // prodcutId is set only for client-built orders (token type 3); server orders leave the
      // request's default value.
      if (!YSDKTextUtils.ckIsEmpty(payBuyGoodsPara.prodcutId)) {
        Logger.d("prodcutId:" + payBuyGoodsPara.prodcutId);
        midasRequest.prodcutId = payBuyGoodsPara.prodcutId;
      }

      midasRequest.goodsTokenUrl = payBuyGoodsPara.goodsTokenUrl;
      midasRequest.isCanChange = payBuyGoodsPara.isCanChange;

      if (payBuyGoodsPara.resData != null) {
        midasRequest.resData = payBuyGoodsPara.resData;
      } else {
        Logger.e("resData is null");
      }

      if (!YSDKTextUtils.ckIsEmpty(payBuyGoodsPara.reserv)) {
        Logger.d("reserv:" + payBuyGoodsPara.reserv);
        midasRequest.reserv = payBuyGoodsPara.reserv;
      }

      // An empty or null unit or payChannel is sent as an empty string, so the request never
      // receives null for either.
      if (YSDKTextUtils.ckIsEmpty(payBuyGoodsPara.unit)) {
        Logger.d("bad unit:" + payBuyGoodsPara.unit);
        midasRequest.setUnit("");
      } else {
        midasRequest.setUnit(payBuyGoodsPara.unit);
      }

      midasRequest.setShowNum(payBuyGoodsPara.isShowNum);

      if (YSDKTextUtils.ckIsEmpty(payBuyGoodsPara.payChannel)) {
        Logger.d("bad payChannel:" + payBuyGoodsPara.payChannel);
        midasRequest.setPayChannel("");
      } else {
        midasRequest.setPayChannel(payBuyGoodsPara.payChannel);
      }

      // Zero or a negative value means no logo, and the request's default is kept.
      if (payBuyGoodsPara.gameLogo > 0) {
        Logger.d("game logo:" + payBuyGoodsPara.gameLogo);
        midasRequest.gameLogo = payBuyGoodsPara.gameLogo;
      }

      if (SandboxConfig.isSandboxEnv()) {
        SandboxPayModule.getInstance().launchRemotePay(midasRequest,
                new PayCallBack(payBuyGoodsPara.ysdkExt, mListener));
      } else {
        APMidasPayAPI.launchPay(YSDKSystem.getInstance().getActivity(), midasRequest,
                new PayCallBack(payBuyGoodsPara.ysdkExt, mListener));
      }
    } else {
      // Same failure result as in recharge, including the "recharge" wording in the message, so a
      // listener cannot tell from it which call failed.
      PayRet tempRet = new PayRet();
      tempRet.ret = 1;
      tempRet.flag = 3100;
      tempRet.msg = "recharge check login record invalid;" + ret.msg;
      tempRet.platform = ret.platform;
      tempRet.ysdkExtInfo = payBuyGoodsPara.ysdkExt;
      notifyPay(mListener, tempRet);
    }

    // productId is null for server-ordered goods, and the report puts that null into the map as it
    // is.
    Map<String, String> keyMap = new HashMap<String, String>();
    keyMap.put("zoneId", payBuyGoodsPara.zoneId);
    keyMap.put("tokenType", String.valueOf(payBuyGoodsPara.tokenType));
    keyMap.put("productId", payBuyGoodsPara.prodcutId);

    reportPayEvent("YSDK_Pay_BuyGoods", ret.flag, ret.msg,
            keyMap, System.currentTimeMillis(),
            StatConstants.EventType.Click, "");
  }

  /**
   * Holds one purchase's listener and ysdkExt string, so each launch gets its own instance and
   * results are not mixed between concurrent purchases.
   */
  public class PayCallBack implements IAPMidasPayCallBack {

    private PayListener mPayListener;
    private String mYsdkExtInfo = "";

    protected PayCallBack(String ysdkExtInfo, PayListener mListener) {
      mPayListener = mListener;
      mYsdkExtInfo = ysdkExtInfo;
    }

    @Override
    public void MidasPayNeedLogin() {
      Log.i("YSDK_PAY", "UnipayNeedLogin");
      PayRet tempRet = new PayRet();
      tempRet.ret = 1;
      tempRet.flag = 3100;
      tempRet.msg = "MidasPayNeedLogin";
      tempRet.platform = UserApi.getInstance().getLoginRecord().platform;
      tempRet.ysdkExtInfo = mYsdkExtInfo;

      notifyPay(mPayListener, tempRet);
      reportPay("YSDK_Pay_Notify", tempRet.flag, tempRet.msg, null, System.currentTimeMillis());
      reportPay("YSDK_Pay_Fail", tempRet.flag, tempRet.msg, null, System.currentTimeMillis());
    }

    @Override
    public void MidasPayCallBack(APMidasResponse response) {
      Logger.d("YSDK_PAY", "response");

      PayRet mTempRet = new PayRet();
      mTempRet.platform = UserApi.getInstance().getLoginRecord().platform;
      String payErrorCode = "";
      // A null response yields flag -1, and the payErrorCode reported is "-2", separate from the
      // flag; the detail fields keep PayRet's defaults.
      if (response == null) {
        Logger.w("APMidasResponse is null");
        mTempRet.ret = 1;
        mTempRet.flag = -1;
        mTempRet.msg = "APMidasResponse is null";
        payErrorCode = String.valueOf(-2);
      } else {
        Logger.d("YSDK_PAY",
                "APMidasResponse\n"
                        + "resultCode = " + response.resultCode + "\n"
                        + "payChannel = " + response.payChannel + "\n"
                        + "payState = " + response.payState + "\n"
                        + "providerState = " + response.provideState + "\n"
                        + "savetype = " + response.extendInfo);
        payErrorCode = String.valueOf(response.resultCode);

        // Success broadcasts an afterPay scene locally, so other modules can react after a
        // purchase; any failure in that broadcast is only reported as a stat error.
        if (0 == response.resultCode) {
          mTempRet.ret = 0;
          mTempRet.flag = 0;
          mTempRet.msg = response.resultMsg;

          try {
            Intent it = new Intent();
            it.setAction("com.tencent.ysdk.MSG_LOCAL_BROADCAST_AFTER_PAY");
            it.putExtra("pay_scene", "afterPay");
            it.putExtra("pay_errorcode", String.valueOf(response.resultCode));
            LocalBroadcastManager.getInstance(YSDKSystem.getInstance().getApplicationContext()).sendBroadcast(it);
          } catch (Exception e) {
            StatHelper.reportStatError(null, e);
          }
        } else if (2 == response.resultCode) {
          mTempRet.ret = 1;
          mTempRet.flag = 4001;
          mTempRet.msg = response.resultMsg + ";code:" + response.resultCode;

          try {
            Intent it = new Intent();
            it.setAction("com.tencent.ysdk.MSG_LOCAL_BROADCAST_AFTER_PAY");
            it.putExtra("pay_scene", "afterPayFailed");
            it.putExtra("pay_errorcode", String.valueOf(response.resultCode));
            LocalBroadcastManager.getInstance(YSDKSystem.getInstance().getApplicationContext()).sendBroadcast(it);
          } catch (Exception e) {
            StatHelper.reportStatError(null, e);
          }
        } else if (3 == response.resultCode) {
          mTempRet.ret = 1;
          mTempRet.flag = 4002;
          mTempRet.msg = response.resultMsg + ";code:" + response.resultCode;

          try {
            Intent it = new Intent();
            it.setAction("com.tencent.ysdk.MSG_LOCAL_BROADCAST_AFTER_PAY");
            it.putExtra("pay_scene", "afterPayFailed");
            it.putExtra("pay_errorcode", String.valueOf(response.resultCode));
            LocalBroadcastManager.getInstance(YSDKSystem.getInstance().getApplicationContext()).sendBroadcast(it);
          } catch (Exception e) {
            StatHelper.reportStatError(null, e);
          }
        } else {
          mTempRet.ret = 1;
          mTempRet.flag = response.resultCode;
          mTempRet.msg = response.resultMsg + ";code:" + response.resultCode;

          try {
            Intent it = new Intent();
            it.setAction("com.tencent.ysdk.MSG_LOCAL_BROADCAST_AFTER_PAY");
            it.putExtra("pay_scene", "afterPayFailed");
            it.putExtra("pay_errorcode", String.valueOf(response.resultCode));
            LocalBroadcastManager.getInstance(YSDKSystem.getInstance().getApplicationContext()).sendBroadcast(it);
          } catch (Exception e) {
            StatHelper.reportStatError(null, e);
          }
        }

        // Detail fields are copied for every non-null response, whatever its code, so a failed
        // payment still carries channel and state data.
        mTempRet.payChannel = response.payChannel;
        mTempRet.realSaveNum = response.realSaveNum;
        mTempRet.payState = response.payState;
        mTempRet.provideState = response.provideState;
        mTempRet.extendInfo = response.extendInfo;
        mTempRet.payReserve1 = response.payReserve1;
        mTempRet.payReserve2 = response.payReserve2;
        mTempRet.payReserve3 = response.payReserve3;
      }
      // Notification goes through the handler, so the listener is called after this method
      // returns, not inside the library's callback.
      mTempRet.ysdkExtInfo = mYsdkExtInfo;
      notifyPay(mPayListener, mTempRet);

      // Dev builds show an error tip for any non-zero flag, including a user cancel (4001).
      if (YSDKSystem.getInstance().isDev() && 0 != mTempRet.flag) {
        Logger.e("YSDK_PAY", mTempRet.toString());
        UserTips.showMidasErrorTips();
      }

      Map<String, String> keyMap = new HashMap<String, String>();
      keyMap.put("payChannel", String.valueOf(mTempRet.payChannel));
      keyMap.put("saveValue", String.valueOf(mTempRet.realSaveNum));
      keyMap.put("payState", String.valueOf(mTempRet.payState));
      keyMap.put("extendInfo", mTempRet.extendInfo);
      keyMap.put("provideState", String.valueOf(mTempRet.provideState));
      keyMap.put("payErrorCode", payErrorCode);


      // YSDK_Pay_Notify is always sent first, then exactly one outcome event: Success for code 0,
      // Cancel for code 2, and Fail for every other code or for a null response.
      reportPay("YSDK_Pay_Notify", mTempRet.flag, mTempRet.msg, keyMap, System.currentTimeMillis());
      String reportEventType = "YSDK_Pay_Fail";
      if (null != response) {
        switch (response.resultCode) {
          case 0:
            reportEventType = "YSDK_Pay_Success";
            break;
          case 2:
            reportEventType = "YSDK_Pay_Cancel";
            keyMap.put("event_type", StatConstants.EventType.Click.val());
            break;
          default:
            reportEventType = "YSDK_Pay_Fail";
            break;
        }
      }

      reportPay(reportEventType, mTempRet.flag, mTempRet.msg, keyMap, System.currentTimeMillis());
    }
  }

  /**
   * 将Map中的数据转换成key1=value1&key2=value2的形式
   *
   * @param map 需要转换的Map对象
   */
  private String mapToString(HashMap<String, String> map) {
    // Entries come out in HashMap order, so the parameter order is not fixed. For example, {a=1,
    // b=2} gives "a=1&b=2" or "b=2&a=1".
    StringBuffer stringBuffer = new StringBuffer();

    for (Map.Entry<String, String> entry : map.entrySet()) {
      stringBuffer.append(entry.getKey())
              .append("=")
              .append(entry.getValue())
              .append("&");
    }

    // Removes the trailing "&" left by the loop; an empty map returns "".
    if (stringBuffer.length() > 0) {
      stringBuffer.deleteCharAt(stringBuffer.length() - 1);
    }

    return stringBuffer.toString();
  }

  /**
   * 拼装道具购买参数及签名
   *
   * @param item 道具
   */
  private String getGoodsInfo(boolean isCanChangaey,
                              PayItem item,
                              String sessionKey,
                              String appMetadata) {
    // item.price and item.num are ints, so they go into the string in decimal with no currency
    // formatting.
    String payItemId = item.id;
    int price = item.price;
    String itemName = item.name;
    String desc = item.desc;
    String num = String.valueOf(item.num);
    String appMode = "";

    // num comes from String.valueOf on an int, so for any count appMode is "1", or "2" when the
    // amount may be changed.
    if (num.length() > 0) {
      appMode = "1";
      if (isCanChangaey) {
        appMode = "2";
      }
    } else {
      num = "1";
      appMode = "2";
    }

    // For example, id "g1", price 10 and num 2 give payitem "g1*10*2", and name "Gem" with desc
    // "x" give goodsmeta "Gem*x".
    String payItem = payItemId + "*" + price + "*" + num;
    String goodsMeta = itemName + "*" + desc;
    // The five values are sorted lexicographically and joined with no separator, so the signature
    // input does not depend on parameter order; a null appMetadata or sessionKey would make
    // Arrays.sort throw.
    String[] sortStrings = {payItem, appMode, goodsMeta, appMetadata, sessionKey};
    Arrays.sort(sortStrings);
    String sig = sortStrings[0]
            + sortStrings[1]
            + sortStrings[2]
            + sortStrings[3]
            + sortStrings[4];
    HashMap<String, String> paramsMap = new HashMap<>();
    paramsMap.put("payitem", payItem);
    paramsMap.put("appmode", appMode);
    paramsMap.put("goodsmeta", goodsMeta);
    paramsMap.put("app_metadata", appMetadata);
    // Only the digest of the joined string is sent; the key itself does not appear in the
    // parameter string.
    paramsMap.put("sig", (new SHA()).digest(sig));

    return mapToString(paramsMap);
  }

  @Override
  public String getProductId(boolean isCanChange,
                             PayItem item, String sessioKey,
                             String appMetadata) {
    Logger.d("YSDK_PAY", "buyGoods getPayProductId");
    // Sandbox mode always signs with the key fetched by requestOfferId, whatever key the caller
    // passes.
    String sessionKey = SandboxConfig.isSandboxEnv() ? SandboxConfig.getMidasKey() : sessioKey;
    String serverInfo = getGoodsInfo(isCanChange, item, sessionKey, appMetadata);
    return serverInfo;
  }

  /**
   * Posts the result to the handler instead of calling the listener directly, so listener
   * callbacks always run on the handler's looper.
   */
  private void notifyPay(PayListener mListener, PayRet mTempRet) {
    Logger.d("YSDK_PAY", "notifyPay start");
    NotifyPayPara para = new NotifyPayPara();
    para.mListener = mListener;
    para.mTempRet = mTempRet;
    Message msg = Message.obtain(mUiHandler, MSG_NOTIFY_PAY, para);
    mUiHandler.sendMessage(msg);
  }

  /**
   * A listener that throws is caught and the exception is printed, so it cannot break the
   * handler's message loop; a null listener only logs a warning.
   */
  private void notifyPayAsync(PayListener listener, PayRet payRet) {
    Logger.d("YSDK_PAY", "notifyPayAsync: " + payRet.toString());
    Logger.d("YSDK_DOCTOR", "OK-notifyPayAsync");

    if (listener != null) {
      try {
        listener.OnPayNotify(payRet);
        Logger.d("YSDK_PAY", " listener.OnPayNotify");
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      Logger.w("YSDK_DOCTOR", "ERROR-listener is null");
    }
  }

  /**
   * Runs once for each successful login. It initialises the library with a base request built from
   * that login, then runs doctor().
   */
  private void initPayAsync(UserLoginRet userLoginRet) {
    Logger.d("YSDK_PAY", "PayModule init async start");

    if (null != YSDKSystem.getInstance().getActivity()) {
      Logger.d("YSDK_PAY", "Activity:" + YSDKSystem.getInstance().getActivity().toString());
    } else {
      Logger.e("YSDK_PAY", "init Pay Activity maybe wrong");
    }

    UserTips.showMidasInitTips();

    APMidasGameRequest midasGameRequest = new APMidasGameRequest();
    setMidasBaseRequest(userLoginRet, midasGameRequest);

    // The activity may be null here; that case is only logged above and the value is still passed
    // to init.
    APMidasPayAPI.init(YSDKSystem.getInstance().getActivity(), midasGameRequest);
    Logger.d("YSDK_PAY", "Midas version:" + APMidasPayAPI.getMidasPluginVersion());
    doctor();
    Logger.d("YSDK_PAY", "PayModule init async end");
  }

  /**
   * Fills the identity fields shared by every request type from the current login record; the
   * offer id comes from YSDKSystem on every call.
   */
  private void setMidasBaseRequest(UserLoginRet loginRet, APMidasBaseRequest request) {
    request.offerId = YSDKSystem.getInstance().getOfferId();
    Logger.d("YSDK_PAY", request.offerId);
    request.openId = loginRet.open_id;
    request.openKey = loginRet.getPayToken();

    // 2: 微信, 1: QQ, 7: 游客
    if (2 == loginRet.platform) {
      // A platform not listed here leaves sessionType and sessionId at the request's defaults.
      request.sessionType = "wc_actoken";
      request.sessionId = "hy_gameid";
    } else if (1 == loginRet.platform) {
      request.sessionType = "kp_actoken";
      request.sessionId = "openid";
    } else if (7 == loginRet.platform) {
      request.sessionType = "st_dummy";
      request.sessionId = "hy_gameid";
    }

    request.pf = loginRet.pf;
    request.pfKey = loginRet.pf_key;
    request.acctType = "common";
  }

  /**
   * Returns (true, "") when free auto-login is not active. Otherwise it needs a non-empty pf,
   * pf_key and pay token, a plugin version of 54 or more, and a reachable okhttp of 3.5 or later;
   * failures return codes "1", "2", "3", "5_<version>" or "4_<okhttp version>".
   */
  private Pair<Boolean, String> isCloudPayParamValid(UserLoginRet ret) {
    // Ordinary logins skip every check below.
    if (!FreeLoginUserApiImpl.getInstance().isFreeAutoLoginValid()) {
      return new Pair<>(true, "");
    }

    if (TextUtils.isEmpty(ret.pf)) {
      Logger.e("YSDK_PAY", "check cloud pay error, pf is empty");
      return new Pair<>(false, "1");
    }

    if (TextUtils.isEmpty(ret.pf_key)) {
      Logger.e("YSDK_PAY", "check cloud pay error, pfKey is empty");
      return new Pair<>(false, "2");
    }

    if (TextUtils.isEmpty(ret.getPayToken())) {
      Logger.e("YSDK_PAY", "check cloud pay error, payToken is empty");
      return new Pair<>(false, "3");
    }

    int version = FreeLoginUserApiImpl.getInstance().getYYBPluginVersion();
    // For example, a plugin version of 53 fails with code "5_53".
    if (version < 54) {
      Logger.e("YSDK_PAY", "check cloud pay error, yyb plugin framework version too low, "
              + FreeLoginUserApiImpl.getInstance().getYYBPluginVersion());
      return new Pair<>(false, "5_" + version);
    }

    String okHttpVersion = "";

    try {
      // Reads okhttp's user agent, such as "okhttp/3.12.0", through reflection; substring(7) drops
      // the "okhttp/" prefix, so "3.12.0" is compared against "3.5", and a result of zero or more
      // passes.
      okHttpVersion = (String) Reflect.on("okhttp3.internal.Version").call("userAgent").get();
      if (!TextUtils.isEmpty(okHttpVersion)
              && okHttpVersion.startsWith("okhttp")
              && CommonUtils.compareVersion(okHttpVersion.substring(7), "3.5") >= 0) {
        return new Pair<>(true, "");
      }
    } catch (ReflectException e) {
      Logger.e("YSDK_PAY", "check cloud pay error, " + e.getMessage());
      e.printStackTrace();
    }

    Logger.d("YSDK_PAY", "check cloud pay error, okHttpVersion is " + okHttpVersion);
    return new Pair<>(false, "4_" + okHttpVersion);
  }

  private void showToast(String errorCode) {
    // The text comes from config with a built-in default; the error code is added in parentheses,
    // for example "(2)".
    String toast = Config.readConfig("YSDK_FREE_LOGIN_NO_PAY_MSG", "暂不支持云游戏内充值，请下载游戏完整包体后充值");
    toast += "(" + errorCode + ")";

    MsgItem item = new MsgItem();
    item.setMessageType(3);
    item.setText(toast);
    MsgBoxApiImpl.getInstance().showMsgBoxObj(item);
  }

  /**
   * costTime here is the current timestamp, not a duration, matching the other callers in this
   * class.
   */
  private void reportCloudPayError(String errorCode) {
    StatConstants.EventType type = StatConstants.EventType.Default;
    long costTime = System.currentTimeMillis();

    HashMap<String, String> keyMap = new HashMap<>();
    keyMap.put("cloud_params_error", errorCode);
    keyMap.put("guid", FreeLoginUserApiImpl.getInstance().getGuid());

    StatHelper.reportEventData("ysdk_cloud_pay", 0, "", keyMap,
            costTime, true, type, "");
  }

  /**
   * Adds the offer id, buy type and visitor state, plus the platform and open id from the login
   * record; a null keyMap is replaced with a new map, while a map passed in is changed in place.
   */
  private void reportPay(String eventName, int flagCode, String flagMessage, Map<String, String> keyMap, long costTime) {
    UserLoginRet userLoginRet = UserApi.getInstance().getLoginRecord();
    if (null == keyMap) {
      keyMap = new HashMap<String, String>();
    }
    // Failures while filling these fields are printed and the report is still sent with whatever
    // keys were added.
    try {
      keyMap.put("offerid", YSDKSystem.getInstance().getOfferId());
      keyMap.put("buyType", StatEvent.PayEvent.getBuyType());
      keyMap.put("loginIsVisitor", AntiAddictionApi.getInstance().isVisitorState() ? "1" : "0");
    } catch (Exception e) {
      e.printStackTrace();
    }

    StatHelper.reportApiEventWithDeviceInfo(eventName, flagCode, flagMessage,
            userLoginRet.platform, userLoginRet.open_id, keyMap, costTime, true);

  }

  /**
   * Like reportPay, but without the login and visitor fields, and with an explicit event type and
   * extra string passed to StatHelper.
   */
  private void reportPayEvent(String eventName, int flagCode, String flagMessage, Map<String, String> keyMap, long costTime, StatConstants.EventType eventType, String extra) {

    if (null == keyMap) {
      keyMap = new HashMap<String, String>();
    }
    try {
      keyMap.put("offerid", YSDKSystem.getInstance().getOfferId());
      keyMap.put("buyType", StatEvent.PayEvent.getBuyType());
    } catch (Exception e) {
      e.printStackTrace();
    }
    StatHelper.reportEventData(eventName, flagCode, flagMessage, keyMap,
            costTime, true, eventType, extra);
  }

  /**
   * Does nothing outside sandbox mode. Otherwise it asks the server for an offer id and key,
   * stores both in SandboxConfig, and only then runs the callback.
   */
  private void requestOfferId(final MidasKeyCallback callback) {
    if (!SandboxConfig.isSandboxEnv()) {
      return;
    }
    GetMidasOfferIdRequest request = new GetMidasOfferIdRequest(new HttpResponseHandler<GetMidasOfferIdResponse>() {
      @Override
      public void onResponse(GetMidasOfferIdResponse response) {
        // Both fields must be non-empty; otherwise nothing is stored and the callback never runs,
        // so the pending purchase is silently dropped.
        if (!TextUtils.isEmpty(response.mMidasKey) && !TextUtils.isEmpty(response.mOfferId)) {
          SandboxConfig.setOfferId(response.mOfferId);
          SandboxConfig.setMidasKey(response.mMidasKey);
          if (callback != null) {
            callback.callback(response.mMidasKey);
          }
        }
      }
    });

    // The request is asynchronous, so recharge and buyGoods return before the purchase is queued
    // in sandbox mode.
    YSDKServer.getInstance().doRequest(request);
  }
}
