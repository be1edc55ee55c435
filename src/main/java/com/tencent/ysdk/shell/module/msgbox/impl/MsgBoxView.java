package com.tencent.ysdk.shell.module.msgbox.impl;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.tencent.ysdk.module.icon.IBubbleCommand;
import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.web.WebViewStatHelper;
import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowser;
import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowserManager;
import com.tencent.ysdk.shell.framework.web.router.IntentRouter;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.module.icon.IconApiImpl;

import java.util.LinkedList;

/**
 * Shows messages over the game; every method must run on the UI thread (MsgBoxPresenter posts
 * there). The tip bar (TipView) is a panel at the top of the current activity; tips arriving
 * while one shows wait and follow one after another. H5 messages open in the SDK browser, as a
 * pop-up window or as a push page.
 */
public class MsgBoxView {

    private static final String TAG = MsgBoxModule.TAG;

    /** A toast stays long when the message asks for at least this many seconds. */
    private static final int TOAST_LONG_SEC = 3;

    private final LinkedList<MsgItem> mPendingTips = new LinkedList<MsgItem>();
    private TipView mCurrentTip;

    public MsgBoxView() {
    }

    /**
     * 顶部提示条：icon, title, text and a button that opens push_button_url.
     */
    public void showTips(MsgItem item) {
        if (mCurrentTip != null && mCurrentTip.getParent() != null) {
            mPendingTips.add(item);
            return;
        }
        Activity activity = YSDKSystem.getInstance().getActivity();
        if (activity == null || activity.isFinishing()) {
            Logger.w(TAG, "no activity for tips " + item.getMessageId());
            return;
        }
        TipView tipView = new TipView(activity);
        tipView.updateViewContent(item);
        tipView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (v == mCurrentTip) {
                    mCurrentTip = null;
                    showNextTip();
                }
            }
        });

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        params.format = PixelFormat.TRANSLUCENT;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        try {
            WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            windowManager.addView(tipView, params);
            mCurrentTip = tipView;
            MsgBoxModuleStat.reportMsgBoxShowEvent(MsgBoxModuleStat.EVENT_TIPS_SHOW, 0, "show tips",
                    item.getMessageId(), item.getPushButtonUrl());
        } catch (Exception e) {
            Logger.e(TAG, "show tips failed: " + e);
        }
    }

    private void showNextTip() {
        MsgItem next = mPendingTips.poll();
        if (next != null) {
            showTips(next);
        }
    }

    /**
     * 文字提示：the text (or the title when there is no text) as a toast.
     */
    public void showToast(MsgItem item) {
        String text = YSDKTextUtils.ckIsEmpty(item.getText()) ? item.getTitle() : item.getText();
        if (YSDKTextUtils.ckIsEmpty(text)) {
            Logger.w(TAG, "empty toast " + item.getMessageId());
            return;
        }
        int duration = item.getShowDelaySec() >= TOAST_LONG_SEC ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        Toast.makeText(YSDKSystem.getInstance().getApplicationContext(), text, duration).show();
        MsgBoxModuleStat.reportMsgBoxShowEvent(MsgBoxModuleStat.EVENT_TOAST_SHOW, 0, "show toast",
                item.getMessageId(), "");
        runBubbleCommand(item);
    }

    /**
     * Opens h5_url (with the push and business ids appended) in the SDK browser.
     *
     * @param asPopWindow true: a pop-up window sized by the URL; false: the push-message page
     */
    public void showH5(final MsgItem item, boolean asPopWindow) {
        if (YSDKTextUtils.ckIsEmpty(item.getH5Url())) {
            Logger.w(TAG, "no h5_url in " + item.getMessageId());
            return;
        }
        String url = WebViewStatHelper.appendPushID(item.getH5Url(), item.getMessageId(), item.getBussinessId());
        int browserType = asPopWindow ? YSDKWebBrowserManager.POP_WINDOW_WEBVIEW_TYPE
                : YSDKWebBrowserManager.PUSH_MSG_WEBVIEW_TYPE;
        IntentRouter.commonJump(YSDKSystem.getInstance().getApplicationContext(), url, null, browserType, null,
                new YSDKWebBrowser.OnBrowserStateChangeListener() {
                    @Override
                    public void onPageStart() {
                    }

                    @Override
                    public void onPageFinish() {
                    }

                    @Override
                    public void onClose(int reason) {
                        runBubbleCommand(item);
                    }
                });
        MsgBoxModuleStat.reportMsgBoxShowEvent(
                asPopWindow ? MsgBoxModuleStat.EVENT_POP_SHOW : MsgBoxModuleStat.EVENT_H5_SHOW,
                0, asPopWindow ? "show pop" : "show h5", item.getMessageId(), url);
    }

    /**
     * 悬浮球气泡：the message as a bubble on the floating icon.
     */
    public void showIconBubble(MsgItem item) {
        IconApiImpl.getInstance().showIconBubble(item);
    }

    private void runBubbleCommand(MsgItem item) {
        IBubbleCommand command = item.getBubbleCommand();
        if (command != null) {
            command.execute();
        }
    }
}
