/*
 * A popup view for a pushed message, added to the activity's WindowManager. It is built by
 * inflating a layout by name, filled from a MsgItem by updateViewContent, and removed either by
 * its button or by a delayed auto-close. updateViewContent must run before a click can act,
 * because it sets the button URL and the message ids that the report methods read. The icon bitmap
 * is downloaded on a separate thread and then posted back to the UI thread. After the view is
 * removed, close runs the item's bubble command.
 */
package com.tencent.ysdk.shell.module.msgbox.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.ysdk.module.icon.IBubbleCommand;
import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.web.WebViewStatHelper;
import com.tencent.ysdk.shell.framework.web.router.IntentRouter;
import com.tencent.ysdk.shell.libware.ui.res.Res;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * description:
 * 1. 后台msgbox推送的提示框
 * 2. 显示框需要：icon, 标题、描述、按钮
 * 3. 按钮打开预定的url
 */

public class TipView extends RelativeLayout implements View.OnClickListener {
    /**
     * Layout and view ids are resolved at runtime by resource name through Res, not through
     * compile-time constants.
     */
    private static final String UI_LAYOUT = "com_tencent_ysdk_msgbox_tips_view";
    private static final String UI_ID_CONTENT = "ysdk_msg_box_tips_msg";
    private static final String UI_ID_BUTTON = "ysdk_msg_box_tips_button";
    private static final String UI_ID_ICON = "ysdk_msg_box_tips_icon";
    private static final String UI_ID_TITLE = "ysdk_msg_box_tips_title";
    /**
     * These values go out as click_type: CLICK_TYPE_MORE when the button is pressed,
     * CLICK_TYPE_CLOSE when the popup closes itself.
     */
    private static final int CLICK_TYPE_CLOSE = 1;
    private static final int CLICK_TYPE_MORE = 2;
    private ImageView mIcon;
    private TextView mTitle;
    private TextView mContent;
    private Button mConfirmBtn;
    /**
     * Stays null until an item with a non-empty button URL arrives; while it is empty, button
     * clicks are ignored.
     */
    private String mConfirmBtnUrl;
    private String mPopInfoID;
    private String mPopInfoBussinessId;
    private String mIconURL;
    /**
     * Taken from the MsgItem and executed at most once per attachment, right after the view is
     * removed.
     */
    private IBubbleCommand mBubbleCommand;

    /**
     * The layout is inflated with this view as root, so its children attach directly. initView
     * must run before initEvents, which needs mConfirmBtn.
     */
    public TipView(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(Res.layout(UI_LAYOUT), this);
        initView();
        initEvents();
    }

    /**
     * Returns true only when the view was attached, detected by a non-null parent. A second call
     * therefore returns false and neither removes the view again nor reruns the bubble command.
     * This keeps the auto-close timer from acting after a button close. It assumes the view was
     * added through the WindowManager of YSDKSystem's current activity.
     */
    private boolean close() {
        if (getParent() != null) {
            WindowManager windowManager = (WindowManager) YSDKSystem.getInstance().getActivity().getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeView(this);
            if (mBubbleCommand != null) {
                mBubbleCommand.execute();
            }
            return true;
        }
        return false;
    }

    private void initEvents() {
        mConfirmBtn.setOnClickListener(this);
    }

    private void initView() {
        mIcon = (ImageView) findViewById(Res.id(UI_ID_ICON));
        mTitle = (TextView) findViewById(Res.id(UI_ID_TITLE));
        mContent = (TextView) findViewById(Res.id(UI_ID_CONTENT));
        mConfirmBtn = (Button) findViewById(Res.id(UI_ID_BUTTON));
    }

    @Override
    public void onClick(View v) {
        if (v == mConfirmBtn) {
            // With no configured URL, nothing happens and the popup stays open.
            if (!YSDKTextUtils.ckIsEmpty(mConfirmBtnUrl)) {
                //点击按钮关闭浮层并跳转至配置的页面
                IntentRouter.commonJump(YSDKSystem.getInstance().getApplicationContext(), mConfirmBtnUrl, 8);
                // The jump starts first, then the view closes, and only then are close code 1 and
                // CLICK_TYPE_MORE reported.
                close();
                reportClose(1);
                reportPopClickEvent(CLICK_TYPE_MORE);
            }
        }
    }

    /**
     * 上报浮层关闭
     *
     * @param actionType 关闭方式
     */
    private void reportClose(int actionType) {
        // The button URL is tagged with the message and business ids, even when the close came
        // from the timer.
        String appendPushID2 = WebViewStatHelper.appendPushID(mConfirmBtnUrl, mPopInfoID, mPopInfoBussinessId);
        WebViewStatHelper.reportOtherWindowClose(appendPushID2, actionType, "4");
    }

    /**
     * 上报浮层点击事件
     */
    public void reportPopClickEvent(int clickType) {
        Map<String, String> additionMap = new HashMap<>();
        additionMap.put("click_type", String.valueOf(clickType));
        // String.valueOf turns an unset message id into the text "null" rather than failing.
        additionMap.put("pushId", String.valueOf(mPopInfoID));
        MsgBoxModuleStat.reportMsgBoxBasicEvent("YSDK_MsgBox_TIP_CLICK", 0, "tips click", additionMap);
    }

    /**
     * Each field changes only when the item supplies a non-empty value. Otherwise the layout
     * default, or the value from an earlier call, stays in place.
     */
    public void updateViewContent(final MsgItem pushInfo) {
        if (!YSDKTextUtils.ckIsEmpty(pushInfo.getTitle())) {
            mTitle.setText(pushInfo.getTitle());
        }
        if (!YSDKTextUtils.ckIsEmpty(pushInfo.getText())) {
            mContent.setText(pushInfo.getText());
        }
        if (!YSDKTextUtils.ckIsEmpty(pushInfo.getPushButtonText())) {
            mConfirmBtn.setText(pushInfo.getPushButtonText());
        }
        if (!YSDKTextUtils.ckIsEmpty(pushInfo.getPushButtonUrl())) {
            mConfirmBtnUrl = pushInfo.getPushButtonUrl();
        }
        if (!YSDKTextUtils.ckIsEmpty(pushInfo.getBgPicUrl())) {
            mIconURL = pushInfo.getBgPicUrl();
            // A new thread is started on each call so the network download stays off the UI
            // thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        URL url = new URL(mIconURL);
                        // The measured time covers both opening the connection and decoding the
                        // bitmap.
                        long sTime = SystemClock.elapsedRealtime();
                        InputStream in = url.openStream();
                        final Bitmap bitmap;
                        try {
                            bitmap = BitmapFactory.decodeStream(in);
                        } finally {
                            // The stream is closed even when decoding throws.
                            in.close();
                        }
                        long eTime = SystemClock.elapsedRealtime();
                        long usedTime = eTime - sTime;

                        //web图片加载时间上报
                        if (bitmap != null) {
                            String appendPushID = WebViewStatHelper.appendPushID(mIconURL, pushInfo.getMessageId(), pushInfo.getBussinessId());
                            WebViewStatHelper.reportOtherWindowLoadTime(usedTime, appendPushID, "4");
                        } else {
                            return;
                        }
                        // Views may only be changed on the UI thread, so the bitmap is handed over
                        // through mIcon.post.
                        mIcon.post(new Runnable() {
                            @Override
                            public void run() {
                                mIcon.setImageBitmap(bitmap);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }

        // The delay is given in seconds and becomes milliseconds, for example 5 → 5000 ms. Zero or
        // a negative value means no auto-close.
        if (pushInfo.getShowDelaySec() > 0) {  //处理n秒后自动关闭
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    //自动关闭浮层
                    if (close()) {
                        reportClose(4);
                        reportPopClickEvent(CLICK_TYPE_CLOSE);
                    }
                }
            }, pushInfo.getShowDelaySec() * 1000); // 转化为毫秒数
        }
        // These are set after the timer is scheduled, but they are read only later, on click or
        // timer, so they are in place by then.
        mPopInfoID = pushInfo.getMessageId();
        mPopInfoBussinessId = pushInfo.getBussinessId();
        mBubbleCommand = pushInfo.getBubbleCommand();

    }
}
