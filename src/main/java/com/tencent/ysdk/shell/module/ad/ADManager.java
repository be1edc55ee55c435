/*
 * Fetches ad content from the server in the background and shows it after the user logs in. initAD
 * sends the request; a reply with ret 0 and a non-empty action and picture URL is stored in info,
 * and the first such reply also creates ADLoginListener, which registers itself with UserApi. A
 * successful login of type 0 queues a floating-window command whose execute runs showAD on the UI
 * thread. showAD opens an ADView only inside the ad's time window and reports either a show or a
 * cache event. If initAD's reply has not arrived when login is notified, nothing is queued.
 */
package com.tencent.ysdk.shell.module.ad;

import android.text.TextUtils;

import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.floatingwindow.FloatingWindowManager;
import com.tencent.ysdk.shell.framework.floatingwindow.IShowFloatingWindowCommand;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.framework.request.YSDKServer;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.ad.request.ADInfo;
import com.tencent.ysdk.shell.module.ad.request.GetADInfoRequest;
import com.tencent.ysdk.shell.module.ad.request.GetADinfoResponse;
import com.tencent.ysdk.shell.module.user.UserApi;
import com.tencent.ysdk.shell.module.user.UserInnerLoginListener;

import java.util.HashMap;

/**
 * 广告的管理类
 * 采用异步形式向服务器请求广告展示的内容，当用户真正调用showAD时才展示
 */
public class ADManager {
    private static final String TAG = "AD_Module";
    private static ADManager instance;
    private ADInfo info;
    private ADLoginListener adLoginListener;

    private ADManager() {
    }

    /**
     * Synchronized lazy singleton: the first call creates the instance and every later call
     * returns that same object.
     */
    public synchronized static ADManager getInstance() {
        if (instance == null) {
            instance = new ADManager();
        }
        return instance;
    }

    /**
     * ADView adds a window, so showAD is posted to the activity's UI thread; runOnUiThread runs it
     * at once if already on that thread.
     */
    private void showADOnUiThread() {
        YSDKSystem.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showAD();
            }
        });
    }

    /**
     * 初始化广告ADInfo 用来判断是否需要拉起广告
     */
    public void initAD() {
        //判断是否需要拉起广告
        Logger.d(TAG, "load ADinfo ");
        YSDKServer.getInstance().doRequest(new GetADInfoRequest(new HttpResponseHandler<GetADinfoResponse>() {

            @Override
            public void onResponse(GetADinfoResponse response) {
                Logger.d(response.toString());
                // On a nonzero ret nothing is stored, so any info from an earlier successful reply
                // stays in use.
                if (response.ret == 0) {
                    ADInfo adInfo = response.adInfo;
                    // Both fields are required because showAD needs the picture to display and the
                    // action for the click; returning here also leaves the previous info
                    // untouched.
                    if (TextUtils.isEmpty(adInfo.getAction()) || TextUtils.isEmpty(adInfo.getPicUrl())) {
                        Logger.e(TAG, "load ad get null response, can't show ad");
                        return;
                    }
                    info = adInfo;
                    // Created once only; its constructor does the registration with UserApi, so
                    // later replies just replace info.
                    if (adLoginListener == null) {
                        adLoginListener = new ADLoginListener();
                    }
                } else {
                    Logger.w(TAG, "load ad get bad response, don't show ad");
                }

            }

        }));

    }

    /**
     * 显示广告信息
     */
    public void showAD() {
        // Rechecked because showAD is public and can run before initAD's reply arrives, while info
        // is still null.
        if (info == null || TextUtils.isEmpty(info.getPicUrl()) || TextUtils.isEmpty(info.getAction())) {
            Logger.e(TAG, "ADinfo not find");
            //如果info或者广告信息为空则弹出
        } else {
            long currentTimeMillis = System.currentTimeMillis();
            // Both bounds are exclusive and compared with epoch milliseconds: with start 1000 and
            // end 2000, a time of 1500 shows the ad, while 1000 or 2000 falls to the cache branch.
            if (currentTimeMillis > info.getStartTime() && currentTimeMillis < info.getEndTime()) {
                ADView adView = new ADView(info.getPicUrl(), info.getAction());
                adView.show();
                HashMap<String, String> paramMap = new HashMap<String, String>();
                paramMap.put(ADManagerStat.PARAM_AD_ACTION_URL, info.getAction());
                paramMap.put(ADManagerStat.PARAM_AD_IMAGE_URL, info.getPicUrl());
                ADManagerStat.reportIconBasicEvent(ADManagerStat.EVENT_AD_SHOW, 0, "", paramMap);
                Logger.d(TAG, "show ADinfo ");
            } else {
                HashMap<String, String> paramMap = new HashMap<String, String>();
                paramMap.put(ADManagerStat.PARAM_AD_ACTION_URL, info.getAction());
                paramMap.put(ADManagerStat.PARAM_AD_IMAGE_URL, info.getPicUrl());
                ADManagerStat.reportIconBasicEvent(ADManagerStat.EVENT_AD_CACHE, 0, "", paramMap);
                Logger.d(TAG, "cache ADinfo ");
            }
        }
    }

    /**
     * 广告登陆监听
     */
    class ADLoginListener implements UserInnerLoginListener {

        ADLoginListener() {
            UserApi.setUserInnerLoginListener(this);
        }

        @Override
        public void OnLoginNotify(UserLoginRet ret) {
            if (ret != null) {
                // Only ret 0 together with flag 0 counts as success; any other combination,
                // including ret 0 with a nonzero flag, is logged as a failure.
                if (ret.ret == 0 && ret.flag == 0) {
                    Logger.d(TAG, "ADinfo login Type" + ret.getLoginType());
                    // Successful logins of any other type end here silently, with no command
                    // queued.
                    if (ret.getLoginType() == 0) {
                        IShowFloatingWindowCommand command = new IShowFloatingWindowCommand() {

                            @Override
                            public void execute() {
                                showADOnUiThread();
                            }

                            @Override
                            public int getFloatingWindowType() {
                                return 3;
                            }
                        };
                        // The command is only queued; showADOnUiThread runs when the manager calls
                        // execute.
                        FloatingWindowManager.getInstance().addCommand(command);
                    }
                } else {
                    Logger.e(TAG, "ADinfo login Fail");
                }

            }
        }

    }
}
