/*
 * Shows a full-screen translucent overlay of share buttons in the activity's window manager and
 * passes a tap on any button to a registered OnShareClickListener. The constructor inflates the
 * layout and wires the clicks. A caller then registers the listener, sets the screenshot flag and
 * preview, and calls showSharePanel, which adds or updates the window, sizes the icons and loads
 * the BBS icon. With a listener set, any tap on a button or on the background removes the panel
 * again.
 */
package com.tencent.ysdk.shell.module.share.impl;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.libware.file.Closer;
import com.tencent.ysdk.shell.libware.ui.ViewUtils;
import com.tencent.ysdk.shell.libware.ui.res.Res;

import java.io.InputStream;
import java.net.URL;

/**
 * 分享选择界面
 */
public class SharePanelView extends RelativeLayout implements View.OnClickListener
{
    private static final String UI_LAYOUT_VIEW = "com_tencent_ysdk_share_panel_view";
    private static final String UI_LAYOUT_VIEW_LAND = "com_tencent_ysdk_share_panel_view_land";

    private static final String UI_VIEW_CONTAINER = "com_tencent_ysdk_container";

    private static final String UI_ID_BBS_VIEW = "com_tencent_ysdk_bbs";
    private static final String UI_ID_WX_VIEW = "com_tencent_ysdk_wx";
    private static final String UI_ID_WXTimeLine_VIEW = "com_tencent_ysdk_wx_time_line";
    private static final String UI_ID_QQ_VIEW = "com_tencent_ysdk_qq";
    private static final String UI_ID_QZONE_VIEW = "com_tencent_ysdk_qzone";

    private static final String UI_ID_VIEW_SCREENSHOT = "com_tencent_ysdk_screenshot";

    private WindowManager mWindowManager;
    private TextView mTvBbsShare;
    private TextView mTvWxShare;
    private TextView mTvWxTimeLineShare;
    private TextView mTvQQShare;
    private TextView mTvQZoneShare;
    private LinearLayout mContainer;

    /**
     * True between showSharePanel and hideSharePanel; it stops a second showSharePanel call from
     * setting up the window again.
     */
    private boolean isShowed = false;

    private Context mContext;
    private OnShareClickListener listener;
    /**
     * Set by setIsScreenCap and read only there, to decide whether the BBS button is visible.
     */
    private boolean isFromScreenCapture;

    /**
     * initView must run before initClickEvent, because the click wiring uses the button fields
     * that initView looks up.
     */
    public SharePanelView(Context context)
    {
        super(context);
        mContext = context;
        initView();
        initClickEvent();
    }

    /**
     * Taken once from the SDK's current activity rather than from mContext, so an activity must
     * exist the first time the panel is shown or hidden.
     */
    private WindowManager getWindowManager()
    {
        if (mWindowManager == null)
        {
            Activity activity = YSDKSystem.getInstance().getActivity();
            mWindowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        }
        return mWindowManager;
    }

    private void initClickEvent()
    {
        mTvBbsShare.setOnClickListener(this);
        mTvWxShare.setOnClickListener(this);
        mTvWxTimeLineShare.setOnClickListener(this);
        mTvQQShare.setOnClickListener(this);
        mTvQZoneShare.setOnClickListener(this);
        // The root view also listens, so a tap outside the buttons reaches onClick with v == this
        // and closes the panel.
        this.setOnClickListener(this);
    }

    private void initView()
    {
        // The landscape layout is inflated whatever the orientation; every id looked up below must
        // exist in it, or the setOnClickListener calls throw.
        LayoutInflater.from(mContext).inflate(Res.layout(UI_LAYOUT_VIEW_LAND), this);// 加载布局文件
        mContainer = (LinearLayout) findViewById(Res.id(UI_VIEW_CONTAINER));
        mTvBbsShare = (TextView) findViewById(Res.id(UI_ID_BBS_VIEW));
        mTvWxShare = (TextView) findViewById(Res.id(UI_ID_WX_VIEW));
        mTvWxTimeLineShare = (TextView) findViewById(Res.id(UI_ID_WXTimeLine_VIEW));
        mTvQQShare = (TextView) findViewById(Res.id(UI_ID_QQ_VIEW));
        mTvQZoneShare = (TextView) findViewById(Res.id(UI_ID_QZONE_VIEW));
    }

    /**
     * Icon for the BBS button, downloaded once and reused on later showings; it is written on a
     * background thread and read on the UI thread through post.
     */
    private Bitmap mIconCacheShareToBBS = null;

    private void loadIconImageView()
    {
        if (mTvBbsShare != null)
        {
            // With the icon cached, it is set at once; setCompoundDrawables needs explicit bounds,
            // hence the 54 dp square.
            if (mIconCacheShareToBBS != null)
            {
                Drawable d = new BitmapDrawable(mIconCacheShareToBBS);
                int width = ViewUtils.dip2px(mTvBbsShare.getContext(), 54);
                d.setBounds(new Rect(0, 0, width, width));
                mTvBbsShare.setCompoundDrawables(null, d, null, null);
            }
            else
            {
                // The network read runs on its own thread, off the UI thread; the views are
                // updated only back on the UI thread, through post.
                new Thread(new Runnable()
                {
                    public void run()
                    {
                        Bitmap bmp = null;
                        InputStream is = null;
                        try
                        {
                            // The icon host is a setting, so that a test run points it at this machine.
                            String url = Config.readConfig("YSDK_SHARE_ICON_URL",
                                    "https://share-icons.example/iconshare/query_icon_logo/?appid=")
                                    + YSDKSystem.getInstance().getQQAppId();

                            URL picurl = new URL(url);
                            // 获得连接
                            is = picurl.openStream();
                            bmp = BitmapFactory.decodeStream(is);
                            // A null decode result leaves the cache empty, so the next
                            // showSharePanel tries the download again; a caught exception has the
                            // same effect.
                            if (bmp != null)
                            {
                                mIconCacheShareToBBS = bmp;
                                mTvBbsShare.post(new Runnable()
                                {
                                    public void run()
                                    {
                                        Drawable d = new BitmapDrawable(mIconCacheShareToBBS);
                                        int width = ViewUtils.dip2px(mTvBbsShare.getContext(), 54);
                                        d.setBounds(new Rect(0, 0, width, width));
                                        mTvBbsShare.setCompoundDrawables(null, d, null, null);
                                    }
                                });
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        finally
                        {
                            Closer.closeStream(is);
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Sets each of the five buttons' top drawable to 54 dp square; index 1 of getCompoundDrawables
     * is the top slot, in the order left, top, right, bottom.
     */
    private void reSizeIcon()
    {
        try
        {
            Drawable d = null;
            int width = ViewUtils.dip2px(getContext(), 54);

            Rect rc = new Rect(0, 0, width, width);

            // If a button has no top drawable, d is null and the caught exception leaves this
            // button and all later ones at their old size.
            d = mTvBbsShare.getCompoundDrawables()[1];
            d.setBounds(rc);
            mTvBbsShare.setCompoundDrawables(null, d, null, null);

            d = mTvWxShare.getCompoundDrawables()[1];
            d.setBounds(rc);
            mTvWxShare.setCompoundDrawables(null, d, null, null);

            d = mTvWxTimeLineShare.getCompoundDrawables()[1];
            d.setBounds(rc);
            mTvWxTimeLineShare.setCompoundDrawables(null, d, null, null);

            d = mTvQQShare.getCompoundDrawables()[1];
            d.setBounds(rc);
            mTvQQShare.setCompoundDrawables(null, d, null, null);

            d = mTvQZoneShare.getCompoundDrawables()[1];
            d.setBounds(rc);
            mTvQZoneShare.setCompoundDrawables(null, d, null, null);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    private void showToast()
    {
        Toast.makeText(mContext,
                "正在分享...",
                Toast.LENGTH_LONG).show();
    }

    public void hideSharePanel()
    {
        mWindowManager = getWindowManager();
        mWindowManager.removeView(this);
        isShowed = false;
    }

    @Override
    public void onClick(View v)
    {
        // Without a listener every tap, including a tap on the background, is ignored and the
        // panel stays open.
        if (listener == null)
            return;
        if (v == mTvBbsShare)
            listener.onShareBBS();
        else if (v == mTvWxShare)
            listener.onShareWX();
        else if (v == mTvWxTimeLineShare)
            listener.onShareWX_Timeline();
        else if (v == mTvQQShare)
            listener.onShareQQ();
        else if (v == mTvQZoneShare)
            listener.onShareQZone();

        // Background taps close the panel with no toast; button taps show the toast first.
        if (v != this)
        {
            showToast();
        }

        hideSharePanel();
    }

    public void regShareClickListener(OnShareClickListener listener)
    {
        this.listener = listener;

    }

    public void setIsScreenCap(boolean isScreenCap)
    {
        this.isFromScreenCapture = isScreenCap;

        // The BBS button appears only for screenshot shares; otherwise it is GONE and takes no
        // space.
        if (!this.isFromScreenCapture)
        {
            mTvBbsShare.setVisibility(View.GONE);
        }
        else
        {
            mTvBbsShare.setVisibility(View.VISIBLE);
        }
    }

    public void setScreenCap(Bitmap map)
    {
        try
        {
            ImageView savedScreenShow = (ImageView) findViewById(Res.id(UI_ID_VIEW_SCREENSHOT));
            // A null or recycled bitmap leaves the preview unchanged; any exception, such as a
            // missing view or other layout params, is printed and ignored.
            if (map != null && !map.isRecycled())
            {
                savedScreenShow.setImageBitmap(map);

                int height = map.getHeight();
                int width = map.getWidth();

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) savedScreenShow.getLayoutParams();

                Configuration mConfiguration = mContext.getResources().getConfiguration(); // 获取设置的配置信息

                // The preview shrinks by 1.5 in portrait and by 2.5 otherwise: a 1080x1920 capture
                // becomes 720x1280, and a 1920x1080 one becomes 768x432.
                if (mConfiguration
                        .orientation == Configuration.ORIENTATION_PORTRAIT)
                {
                    params.height = (int) (height / 1.5);
                    params.width = (int) (width / 1.5);
                }
                else
                {
                    params.height = (int) (height / 2.5);
                    params.width = (int) (width / 2.5);
                }

                savedScreenShow.setLayoutParams(params);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    public void showSharePanel()
    {
        if (isShowed)
            return;
        mWindowManager = getWindowManager();

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL);
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.format = PixelFormat.TRANSLUCENT;

        // The view is added only when detached; if it is already attached, only the window params
        // are refreshed, so the view is never added twice.
        if (getParent() == null)
            mWindowManager.addView(this, params);
        else
            mWindowManager.updateViewLayout(this, params);

        // 调整图标大小
        reSizeIcon();
        // 加载分享到论坛的图标
        loadIconImageView();

        // Setting the container's own params back on it requests a new layout pass without
        // changing any value.
        RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) mContainer.getLayoutParams();
        mContainer.setLayoutParams(lParams);
        this.setVisibility(View.VISIBLE);

        // Focus and clickability let the overlay take touches, so background taps reach onClick.
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.requestFocus();
        this.setClickable(true);

        isShowed = true;
    }

    /**
     * One callback per button; onClick calls at most one of them per tap and then hides the panel.
     */
    public interface OnShareClickListener
    {
        void onShareBBS();

        void onShareWX();

        void onShareWX_Timeline();

        void onShareQQ();

        void onShareQZone();
    }

}
