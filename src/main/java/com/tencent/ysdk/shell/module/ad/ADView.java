/*
 * Shows an ad image as a full-screen panel window over the current activity. show() first builds
 * and attaches the container through initUI, then loads the picture in the background; on success
 * a countdown starts that closes the panel automatically, and on failure the panel is hidden.
 * Tapping the image opens the action and reports a click; tapping the skip text only hides. The
 * container's visibility is the shared flag that tells the delayed auto-close whether the panel
 * was already closed.
 */
package com.tencent.ysdk.shell.module.ad;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.web.router.IntentRouter;
import com.tencent.ysdk.shell.libware.ui.ViewUtils;
import com.tencent.ysdk.shell.libware.ui.res.Res;

import java.util.HashMap;
import java.util.Map;

public class ADView {
    private WindowManager mWindowManager;

    private int screenWidth;
    private int screenHeight;
    private RelativeLayout mContainer;
    private ImageView mImageView;
    private String url;
    private String action;
    private TextView jumpOverTextView;

    public ADView(String url, String action) {
        this.url = url;
        this.action = action;
    }


    /**
     * Sets GONE before detaching so the delayed close sees the panel as closed; a second call
     * finds no parent and skips removal, and any exception from removeView is caught and printed.
     */
    private synchronized void hide() {
        try {
            mContainer.setVisibility(View.GONE);
            if (mContainer.getParent() != null) {
                mWindowManager.removeView(mContainer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initUI() {
        if (mWindowManager == null) {
            mWindowManager = (WindowManager) YSDKSystem.getInstance().getActivity().getSystemService(Context.WINDOW_SERVICE);
        }
        // Inflates from the plugin context only when a view is missing, so the skip listener is
        // attached once per ADView instance.
        if (mImageView == null || mContainer == null || jumpOverTextView == null) {
            mContainer = (RelativeLayout) LayoutInflater.from(YSDKSystem.getInstance().getPluginContext()).inflate(Res.layout("com_tencent_ysdk_ad"), null);
            mImageView = (ImageView) mContainer.findViewById(Res.id("com_tencent_ysdk_ad_imageView"));
            jumpOverTextView = (TextView) mContainer.findViewById(Res.id("com_tencent_ysdk_ad_jumpover"));
            jumpOverTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide();
                }
            });
        }

        screenWidth = ViewUtils.getScreenWidth(YSDKSystem.getInstance().getApplicationContext());
        screenHeight = ViewUtils.getScreenHeight(YSDKSystem.getInstance().getApplicationContext());

        // The panel window is sized to the full screen dimensions read just above, which are read
        // again on every initUI call.
        WindowManager.LayoutParams mLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        mLayoutParams.height = screenHeight;
        mLayoutParams.width = screenWidth;
        // WindowManager rejects adding a view that is already attached, so an attached container
        // only has its layout updated.
        if (mContainer.getParent() == null) {
            mWindowManager.addView(mContainer, mLayoutParams);
        } else {
            mWindowManager.updateViewLayout(mContainer, mLayoutParams);
        }
        // Needed because hide leaves the container GONE, and the auto-close tests this flag.
        mContainer.setVisibility(View.VISIBLE);
        mImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Click order: open the action, report the click with the action as the message
                // and null parameters, then hide, which also stops the auto-close report.
                IntentRouter.commonJump(YSDKSystem.getInstance().getActivity(), action, 2);
                //上报广告点击事件

                ADManagerStat.reportIconBasicEvent(ADManagerStat.EVENT_AD_CLICK, 0, action, null);
                hide();
            }
        });
    }

    /**
     * The panel is attached and visible before the picture arrives; the countdown handlers are
     * created in onPostExecute, so they run on the main looper.
     */
    public void show() {
        initUI();
        PicLoadManager.asyncLoadImage(url, mImageView, new PicLoadManager.PicLoadListener() {
            @Override
            public void onSuccess() {
                // Countdown: the text shows 2 on load, 1 after 1000 ms and 0 after 2000 ms. At
                // 3000 ms the panel closes and a jump event is reported, unless a tap or the skip
                // button closed it already.
                jumpOverTextView.setText("跳过 2");
                // Each delay counts from the same moment, so posting 3000, 2000 and then 1000
                // still fires them in time order.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A panel already hidden by a tap or the skip button gets no second hide
                        // and no jump report.
                        if (mContainer.getVisibility() != View.VISIBLE) {
                            return;
                        }
                        hide();

                        Map<String, String> paramMap = new HashMap<String, String>();
                        paramMap.put(ADManagerStat.PARAM_AD_ACTION_URL, action);
                        paramMap.put(ADManagerStat.PARAM_AD_IMAGE_URL, url);
                        ADManagerStat.reportIconBasicEvent(ADManagerStat.EVENT_AD_JUMP, 0, "", paramMap);
                    }
                }, 3000);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        jumpOverTextView.setText("跳过 0");
                    }
                }, 2000);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        jumpOverTextView.setText("跳过 1");
                    }
                }, 1000);
            }

            @Override
            public void onError() {
                // A failed load closes the panel without reporting any event.
                hide();
            }
        });
    }
}
