package com.tencent.ysdk.shell.module.msgbox.impl;

import android.os.Handler;
import android.os.Looper;

import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.module.icon.impl.bubble.BubbleCommandImpl;

/**
 * Decides whether, when and how a message shows. Rules:
 * <ul>
 * <li>end_time (epoch seconds, 0 = none): an expired message is dropped, also when it expires
 * while waiting;</li>
 * <li>show_frequency: the data source has already counted this show, so a count below 0 means
 * no shows are left;</li>
 * <li>show_after_sec: the message shows that many seconds later;</li>
 * <li>message_type picks the view (1 tip bar, 2 H5, 3 toast, 4 icon bubble); for H5, show_type 1
 * is a pop-up window, any other value the push page. A message of another type is an H5 page when
 * it has h5_url, a toast when it has only text, else a tip bar;</li>
 * <li>action_after_close.type != 0: a BubbleCommandImpl is attached, run when the message
 * closes.</li>
 * </ul>
 * onNewData may be called on any thread; the views are shown on the UI thread.
 */
public class MsgBoxPresenter implements MsgBoxDataSource.OnNewDataListener {

    private static final String TAG = MsgBoxModule.TAG;

    private static final int MESSAGE_TYPE_TIPS = 1;
    private static final int MESSAGE_TYPE_H5 = 2;
    private static final int MESSAGE_TYPE_TOAST = 3;
    private static final int MESSAGE_TYPE_BUBBLE = 4;

    private static final int SHOW_TYPE_POP = 1;

    private final MsgBoxView mView;
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());

    public MsgBoxPresenter(MsgBoxView view) {
        mView = view;
    }

    @Override
    public void onNewData(final MsgItem data) {
        if (data == null) {
            return;
        }
        if (isExpired(data)) {
            Logger.d(TAG, "msg expired " + data.getMessageId());
            return;
        }
        if (data.getShowFrequency() < 0) {
            Logger.d(TAG, "msg has no shows left " + data.getMessageId());
            return;
        }
        if (data.getMessageType() != MESSAGE_TYPE_BUBBLE && data.getMsgAction() != null
                && data.getMsgAction().getActionType() != 0 && data.getBubbleCommand() == null) {
            data.setBubbleCommand(new BubbleCommandImpl(data));
        }
        long delayMs = Math.max(0L, data.getShowAfterSec()) * 1000L;
        mUiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isExpired(data)) {
                    Logger.d(TAG, "msg expired while waiting " + data.getMessageId());
                    return;
                }
                show(data);
            }
        }, delayMs);
    }

    private static boolean isExpired(MsgItem item) {
        return item.getEndTime() > 0 && item.getEndTime() <= System.currentTimeMillis() / 1000L;
    }

    private void show(MsgItem item) {
        Logger.d(TAG, "show msg " + item);
        try {
            switch (item.getMessageType()) {
                case MESSAGE_TYPE_TIPS:
                    mView.showTips(item);
                    break;
                case MESSAGE_TYPE_H5:
                    mView.showH5(item, item.getShowType() == SHOW_TYPE_POP);
                    break;
                case MESSAGE_TYPE_TOAST:
                    mView.showToast(item);
                    break;
                case MESSAGE_TYPE_BUBBLE:
                    mView.showIconBubble(item);
                    break;
                default:
                    if (!YSDKTextUtils.ckIsEmpty(item.getH5Url())) {
                        mView.showH5(item, item.getShowType() == SHOW_TYPE_POP);
                    } else if (YSDKTextUtils.ckIsEmpty(item.getTitle())
                            && YSDKTextUtils.ckIsEmpty(item.getPushButtonText())) {
                        mView.showToast(item);
                    } else {
                        mView.showTips(item);
                    }
                    break;
            }
        } catch (Exception e) {
            Logger.e(TAG, "show msg failed: " + e);
        }
    }
}
