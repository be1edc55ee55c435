/*
 * Provides a debug panel inflated from a named layout, whose buttons all route through one click
 * handler. Some buttons call the manager's domain, clipboard and icon actions. Others build fake
 * anti-addiction instructions and pass them to the anti-addiction API. showDebugConfigView
 * refreshes the domain and info text, then either adds the panel to the manager's window manager
 * or updates its layout if it is already attached; closeDebugConfigView removes it through that
 * same stored manager. The eight simulation buttons differ only in command id (1 for the login
 * group, 2 for the duration group), type, message, modal flag, rule family and URL.
 */
package com.tencent.ysdk.shell.module.debug.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.ysdk.module.antiaddiction.impl.model.SingleInstructionModel;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.ui.res.Res;
import com.tencent.ysdk.shell.module.antiaddiction.AntiAddictionApi;
import com.tencent.ysdk.shell.module.debug.DebugViewManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view acts as its own click listener for its root and for every button, so onClick tells the
 * sources apart by reference.
 */
public class DebugConfigView extends LinearLayout implements View.OnClickListener {
    private static final String TAG = "DebugConfigView";
    /**
     * Set only in showDebugConfigView and null until the panel has been shown once, which is why
     * closeDebugConfigView checks it.
     */
    private WindowManager mWindowManager;
    private Context mContext;

    private Button   mCloseButton;
    private Button   mChangeToFormalButton;
    private Button   mChangeToTestButton;
    private Button   mClearConfigButton;
    private TextView mInfoText;
    private Button   mCopyButton;
    private TextView mRemoveIconView;

    private Button mLoginAntiaddictTipsButton;        //登录  游戏温馨提示按钮
    private Button mLoginAntiaddictLogoutButton;    //登录  强制下线按钮
    private Button mLoginAntiaddictOpenUrlOneButton;  //登录  OPENURL 为1 按钮
    private Button mLoginAntiaddictOpenUrlTwoButton;  //登录  OPENURL 为2 按钮

    private Button mTimeAntiaddictTipsButton;        //时长  游戏温馨提示按钮
    private Button mTimeAntiaddictLogoutButton;        //时长  强制下线按钮
    private Button mTimeAntiaddictOpenUrlOneButton;  //时长  OPENURL 为1 按钮
    private Button mTimeAntiaddictOpenUrlTwoButton;  //时长  OPENURL 为2 按钮

    /**
     * These names are resolved by string through Res at runtime. The constructor calls
     * setOnClickListener on every view it looks up, so each id must exist in the inflated layout.
     */
    private static final String UI_LAYOUT_DEBUG_ICON_VIEW = "com_tencent_ysdk_debug_config_view";
    private static final String UI_BUTTON_CLOSE = "com_tencent_ysdk_debug_config_close_button";
    private static final String UI_FORMAL_BUTTON = "com_tencent_ysdk_debug_config_formal_button";
    private static final String UI_TEST_BUTTON = "com_tencent_ysdk_debug_config_test_button";
    private static final String UI_CLEAR_BUTTON = "com_tencent_ysdk_debug_config_clear_button";
    private static final String UI_TEXT_CURRENT_DOMAIN = "com_tencent_ysdk_debug_config_current_domain_text";
    private static final String UI_INFO_TEXT = "com_tencent_ysdk_debug_config_info_text";
    private static final String UI_COPY_BUTTON = "com_tencent_ysdk_debug_config_copy_button";
    private static final String UI_REMOVE_BUTTON = "com_tencent_ysdk_debug_config_remove_icon";


    //登录  防沉迷
    private static final String UI_LOGINANTIADDICT_TIPS_BUTTON = "com_tencent_ysdk_debug_loginantiaddictuon_tips_button";
    private static final String UI_LOGINANTIADDICT_LOGIN_BUTTON = "com_tencent_ysdk_debug_loginantiaddictuon_logout_halfhours_button";
    private static final String UI_LOGINANTIADDICT_OPENURL_ONE_BUTTON = "com_tencent_ysdk_debug_loginantiaddictuon_openurl_one_button";
    private static final String UI_LOGINANTIADDICT_OPENURL_TWO_BUTTON = "com_tencent_ysdk_debug_loginantiaddictuon_openurl_two_button";

    //时长 防沉迷
    private static final String UI_TimeANTIADDICT_TIPS_BUTTON = "com_tencent_ysdk_debug_timeantiaddictuon_tips_button";
    private static final String UI_TIMEANTIADDICT_LOGIN_BUTTON = "com_tencent_ysdk_debug_timeantiaddictuon_logout_button";
    private static final String UI_TIMEANTIADDICT_OPENURL_ONE_BUTTON = "com_tencent_ysdk_debug_timeantiaddictuon_openurl_one_button";
    private static final String UI_TIMEANTIADDICT_OPENURL_TWO_BUTTON = "com_tencent_ysdk_debug_timeantiaddictuon_openyrl_two_button";


    public DebugConfigView(Context context) {
        super(context);
        mContext = context;
        // Inflating with this view as the root attaches the layout's children directly to it, so
        // the findViewById calls below find them.
        LayoutInflater.from(context).inflate(Res.layout(UI_LAYOUT_DEBUG_ICON_VIEW), this);
        mCloseButton = (Button) findViewById(Res.id(UI_BUTTON_CLOSE));
        mChangeToFormalButton = (Button) findViewById(Res.id(UI_FORMAL_BUTTON));
        mChangeToTestButton = (Button) findViewById(Res.id(UI_TEST_BUTTON));
        mClearConfigButton = (Button) findViewById(Res.id(UI_CLEAR_BUTTON));
        mInfoText = (TextView) findViewById(Res.id(UI_INFO_TEXT));
        mCopyButton = (Button) findViewById(Res.id(UI_COPY_BUTTON));
        mRemoveIconView = (TextView) findViewById(Res.id(UI_REMOVE_BUTTON));
        //登录  防沉迷
        mLoginAntiaddictTipsButton = (Button) findViewById(Res.id(UI_LOGINANTIADDICT_TIPS_BUTTON));
        mLoginAntiaddictLogoutButton = (Button) findViewById(Res.id(UI_LOGINANTIADDICT_LOGIN_BUTTON));
        mLoginAntiaddictOpenUrlOneButton = (Button) findViewById(Res.id(UI_LOGINANTIADDICT_OPENURL_ONE_BUTTON));
        mLoginAntiaddictOpenUrlTwoButton = (Button) findViewById(Res.id(UI_LOGINANTIADDICT_OPENURL_TWO_BUTTON));
        //时长 防沉迷
        mTimeAntiaddictTipsButton = (Button) findViewById(Res.id(UI_TimeANTIADDICT_TIPS_BUTTON));
        mTimeAntiaddictLogoutButton = (Button) findViewById(Res.id(UI_TIMEANTIADDICT_LOGIN_BUTTON));
        mTimeAntiaddictOpenUrlOneButton = (Button) findViewById(Res.id(UI_TIMEANTIADDICT_OPENURL_ONE_BUTTON));
        mTimeAntiaddictOpenUrlTwoButton = (Button) findViewById(Res.id(UI_TIMEANTIADDICT_OPENURL_TWO_BUTTON));

        // The panel root gets the listener too; a click on it matches no branch in onClick and
        // does nothing.
        this.setOnClickListener(this);
        mCloseButton.setOnClickListener(this);
        mChangeToFormalButton.setOnClickListener(this);
        mChangeToTestButton.setOnClickListener(this);
        mClearConfigButton.setOnClickListener(this);
        mCopyButton.setOnClickListener(this);
        mRemoveIconView.setOnClickListener(this);
        //登录  防沉迷
        mLoginAntiaddictTipsButton.setOnClickListener(this);
        mLoginAntiaddictLogoutButton.setOnClickListener(this);
        mLoginAntiaddictOpenUrlOneButton.setOnClickListener(this);
        mLoginAntiaddictOpenUrlTwoButton.setOnClickListener(this);
        //时长 防沉迷
        mTimeAntiaddictTipsButton.setOnClickListener(this);
        mTimeAntiaddictLogoutButton.setOnClickListener(this);
        mTimeAntiaddictOpenUrlOneButton.setOnClickListener(this);
        mTimeAntiaddictOpenUrlTwoButton.setOnClickListener(this);
        setGravity(Gravity.START);
    }

    @Override
    public void onClick(View view) {
        // Each branch compares the clicked view by identity with a stored field; a view that
        // matches none falls through without effect.
        if (view == mCloseButton) {
            closeDebugConfigView();
        } else if (view == mChangeToTestButton) {
            DebugViewManager.getInstance()
                    .switchToTestDomain();
            // Only the stored domain key changes; as the message says, the switch takes effect
            // after the app restarts.
            Toast.makeText(mContext, "已切换至沙箱环境，重启应用生效", Toast.LENGTH_LONG)
                    .show();
        } else if (view == mChangeToFormalButton) {
            DebugViewManager.getInstance()
                    .switchToFormalDomain();
            Toast.makeText(mContext, "已切换至正式环境，重启应用生效", Toast.LENGTH_LONG)
                    .show();
        } else if (view == mClearConfigButton) {
            DebugViewManager.getInstance()
                    .clearConfig();
            Toast.makeText(mContext, "已清除环境配置，以ysdkconf中配置生效，重启应用生效", Toast.LENGTH_LONG)
                    .show();
        } else if (view == mCopyButton) {
            // Newlines become commas so the copied info is a single line, e.g. "pkgName: a\nappid:
            // b" becomes "pkgName: a,appid: b".
            DebugViewManager.getInstance()
                    .setClipBoard(DebugViewManager.getInstance()
                                          .getDebugInfo()
                                          .replace("\n", ","));
            Toast.makeText(mContext, "已复制进剪切板", Toast.LENGTH_LONG)
                    .show();
        } else if (view == mRemoveIconView) {
            DebugViewManager.getInstance()
                    .closeDebugIconView();
            // Only the floating icon is removed; the toast notes that it appears again after a
            // restart.
            Toast.makeText(mContext, "已移除调试页面的悬浮球，重启应用仍会展现", Toast.LENGTH_LONG)
                    .show();
            //登录  防沉迷
        } else if (view == mLoginAntiaddictTipsButton) { //温馨提示
            // Login group, cmd_id 1, type 1 (tips per the table above the send method), modal 0.
            // The message embeds the duration that getGameTime returns at click time.
            testAntiAddictionInstructSend(1, 1, "登录-游戏温馨提示", "您今天的游戏时长为" + getGameTime()
                            + "秒(后台返回时长，每5分钟刷新一次)，为了您的健康着想，建议您适当休息，适度游戏。", 0, "xg_work_tip",
                    URL_ANTIADDICT_LOGINANTIADDICT_TIPS);
        } else if (view == mLoginAntiaddictLogoutButton) {//强制下线
            // Type 2 with modal 1 is the forced-logout case per that table. Its text is built from
            // the same current duration.
            testAntiAddictionInstructSend(1, 2, "登录-游戏温馨提示", "您今天的游戏时长为" + getGameTime()
                            + "秒(后台返回时长，每5分钟刷新一次)，根据国家防沉迷通知的相关要求和腾讯最新强化的防沉迷策略，由于您是未成年人，仅能在周"
                            + "五、周六、周日及法定节假日20时至21时进入游戏。", 1, "xg_work_noplay",
                    URL_ANTIADDICT_LOGINANTIADDICT_TIPS);
        } else if (view == mLoginAntiaddictOpenUrlOneButton) {//OpenURL1
            // Both OpenURL buttons use type 3 and differ in modal (0 here, 1 in the next branch),
            // message and rule family.
            testAntiAddictionInstructSend(1, 3, "登录-游戏温馨提示", "登录时长OPENURl==1", 0, "xg_holiday_tip",
                    URL_ANTIADDICT_LOGINANTIADDICT_TIPS);
        } else if (view == mLoginAntiaddictOpenUrlTwoButton) {//OpenURL2
            testAntiAddictionInstructSend(1, 3, "登录-游戏温馨提示", "登录时长OPENURl != 1", 1, "xg_holiday_noplay",
                    URL_ANTIADDICT_LOGINANTIADDICT_TIPS);
        }
        //时长 防沉迷
        else if (view == mTimeAntiaddictTipsButton) {//温馨提示
            // The duration group repeats the four login cases with cmd_id 2 and the duration URL
            // constant. All four share one rule family.
            testAntiAddictionInstructSend(2, 1, "时长-游戏温馨提示", "您今天的游戏时长为" + getGameTime()
                            + "秒(后台返回时长，每5分钟刷新一次)，为了您的健康着想，建议您适当休息，适度游戏。", 0, "xg_alltime_noplaytime",
                    URL_ANTIADDICT_TIMEANTIADDICT_TIPS);
        } else if (view == mTimeAntiaddictLogoutButton) {//强制下线
            testAntiAddictionInstructSend(2, 2, "时长-游戏温馨提示", "您今天的游戏时长为" + getGameTime()
                            + "秒(后台返回时长，每5分钟刷新一次)，根据国家防沉迷通知的相关要求和腾讯最新强化的防沉迷策略，由于您是未成年人，仅能在周"
                            + "五、周六、周日及法定节假日20时至21时进入游戏。", 1, "xg_alltime_noplaytime",
                    URL_ANTIADDICT_TIMEANTIADDICT_TIPS);
        } else if (view == mTimeAntiaddictOpenUrlOneButton) {//OpenURL1
            testAntiAddictionInstructSend(2, 3, "时长-游戏温馨提示", "登录时长OPENURl==1", 0, "xg_alltime_noplaytime",
                    URL_ANTIADDICT_TIMEANTIADDICT_TIPS);
        } else if (view == mTimeAntiaddictOpenUrlTwoButton) {//OpenURL2
            // Same as the OpenURL 1 duration case except that modal is 1 and the message text
            // differs.
            testAntiAddictionInstructSend(2, 3, "时长-游戏温馨提示", "登录时长OPENURl != 1", 1, "xg_alltime_noplaytime",
                    URL_ANTIADDICT_TIMEANTIADDICT_TIPS);
        }


    }

    //防沉迷 类型 1 温馨提示 2强制下线 3openurl
    private void testAntiAddictionInstructSend(int cmd_id, int type, String title, String msg, int modal,
                                               String family, String url) {
        // Builds the instruction JSON with the keys type, title, msg, modal, ruleFamily and url.
        // It wraps the JSON in SingleInstructionModel and then AntiAddictRet with an empty second
        // argument, and passes the result to antiAddictionInstruct under cmd_id.
        try {
            JSONObject result = new JSONObject();
            result.put("type", type);
            result.put("title", title);
            result.put("msg", msg);
            result.put("modal", modal);
            result.put("ruleFamily", family);
            result.put("url", url);
            SingleInstructionModel singleInstructionModel = new SingleInstructionModel(result);
            AntiAddictRet antiAddictRet = new AntiAddictRet(singleInstructionModel, "");
            AntiAddictionApi.getInstance()
                    .antiAddictionInstruct(cmd_id, antiAddictRet);
        } catch (JSONException e) {
            Logger.d(TAG, "模拟防沉迷指令下发异常");
            Logger.d(TAG, e.getLocalizedMessage());
        }
    }

    //得到当前游戏时长
    private int getGameTime() {
        // The button messages present this value as seconds, refreshed every five minutes.
        return AntiAddictionApi.getInstance()
                .getGameDuration();
    }

    public void closeDebugConfigView() {
        // With no stored manager the panel was never added, so there is nothing to remove.
        if (mWindowManager != null) {
            mWindowManager.removeView(this);
        }
    }

    public void showDebugConfigView() {
        // Both text views are refreshed on every show, so they reflect the domain, login record
        // and duration at that moment.
        TextView currentDomain = (TextView) findViewById(Res.id(UI_TEXT_CURRENT_DOMAIN));
        currentDomain.setText(DebugViewManager.getInstance()
                                      .getDomain());
        mInfoText.setText(DebugViewManager.getInstance()
                                  .getDebugInfo());
        mWindowManager = DebugViewManager.getInstance()
                .getWindowManager();
        // The single-int constructor takes the window type. Width and height wrap the content, and
        // the translucent format lets the window have alpha.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(1000);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.format = PixelFormat.TRANSLUCENT;
        // getParent is null only while the panel is detached. The first show adds the panel, and
        // later shows reapply the params instead of adding it again, which WindowManager would
        // reject.
        if (this.getParent() == null) {
            mWindowManager.addView(this, params);
        } else {
            mWindowManager.updateViewLayout(this, params);
        }
    }


    /**
     * Fixed test URL sent as the url field of every login-group instruction; the duration group
     * uses the next constant, which holds the same text.
     */
    private static final String URL_ANTIADDICT_LOGINANTIADDICT_TIPS = "https://jiazhang.qq.com///healthy///dist///faceRecognition///game_no.html?action_type=4\\u0026trace_id=HP1636619075WUBBRFGCGTNRTETCHS\\u0026authType=1203\\u0026action_expire_time=1636632000\\u0026regOpenId=YOUR_OPEN_ID\\u0026hpappid=YOUR_HP_APP_ID\\u0026adultType=1\\u0026limitStyle=\\u0026newStrategy=1\\";
    private static final String URL_ANTIADDICT_TIMEANTIADDICT_TIPS = "https://jiazhang.qq.com///healthy///dist///faceRecognition///game_no.html?action_type=4\\u0026trace_id=HP1636619075WUBBRFGCGTNRTETCHS\\u0026authType=1203\\u0026action_expire_time=1636632000\\u0026regOpenId=YOUR_OPEN_ID\\u0026hpappid=YOUR_HP_APP_ID\\u0026adultType=1\\u0026limitStyle=\\u0026newStrategy=1\\";
}
