/*
 * Builds and runs a slide-in floating menu panel. It inflates a landscape or portrait layout,
 * shows the player's avatar and nickname, creates one tab view per menu item, and loads the
 * selected tab's page into an embedded web view. Cloud settings from the FloatMenu singleton set
 * the dark or light colours, the background picture and an optional idle-time preload of the first
 * tab. A static flag limits this to once until removeView clears it. Touches, the back key, close
 * buttons and browser callbacks end in hideView or closeFloatWindow, which hide the float window
 * through IconManager and show the icon again. The index and last-shown fields are shared by tab
 * clicks, stat reports and showView.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.shell.framework.YSDKPlayer;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.floatingwindow.RoundCornerImageView;
import com.tencent.ysdk.shell.framework.web.browser.FloatWindowWebView;
import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowser;
import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowserManager;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;
import com.tencent.ysdk.shell.libware.ui.ViewUtils;
import com.tencent.ysdk.shell.libware.ui.res.Res;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.libware.util.YSDKURLUtils;
import com.tencent.ysdk.shell.module.icon.IconApiImpl;
import com.tencent.ysdk.shell.module.icon.impl.IconManager;
import com.tencent.ysdk.shell.module.icon.impl.IconModuleStat;
import com.tencent.ysdk.shell.module.icon.impl.IconRedPointManager;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconViewStorageHelper;
import com.tencent.ysdk.shell.module.stat.StatConstants;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.user.UserApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The panel is also its own touch listener, so a swipe or a tap outside the tab column can dismiss
 * it.
 */
public class FloatMenuView extends RelativeLayout implements View.OnTouchListener {
    public static final int DEFAULT_MAX_NUM = 10;
    public static final String TAG = "YSDK FloatMenuView";
    /**
     * Static, so all instances share it. updateLayoutByCloudConfig sets it after applying colours,
     * pictures and preload, and removeView clears it, so a later instance applies the config
     * again.
     */
    private static boolean mHasInitConfig = false;
    @ColorInt
    private static final int MENU_BACKGROUND_WHITE = Color.parseColor("#F5F6F9");
    @ColorInt
    private static final int MENU_BACKGROUND_DARK = Color.parseColor("#202127");
    @ColorInt
    private static final int NICK_NAME_TEXT_WHITE = Color.parseColor("#A6000000");
    @ColorInt
    private static final int NICK_NAME_TEXT_DARK = Color.parseColor("#A6FFFFFF");
    private static final String UI_ID_SCREEN_ICON = "com_tencent_ysdk_icon_float_view_screen_capture";
    private static final String UI_ID_XIAOXI_ICON = "com_tencent_ysdk_icon_xiaoxi_icon";
    private static final String UI_ID_NICK_NAME = "com_tencent_ysdk_float_window_nick_name";
    private static final String UI_ID_SIDE_BAR_LAYOUT = "com_tencent_ysdk_icon_sidebar";
    private static final String UI_ID_SIDE_BAR_BACKGROUND = "com_tencent_ysdk_float_window_sidebar_background";
    private static final String UI_ID_SIDE_BAR_BACKGROUND_BLACK = "com_tencent_ysdk_float_window_background_gradient_black";
    private static final String UI_ID_SIDE_BAR_BACKGROUND_WHITE = "com_tencent_ysdk_float_window_background_gradient_white";
    private static final String UI_ID_VERTICAL_ITEM = "com_tencent_ysdk_icon_float_view_vertical_Item";
    private static final String UI_ID_FLOAT_WEB_VIEW = "com_tencent_ysdk_icon_web_browser_view";
    private static final String UI_ID_FLOAT_WINDOW = "com_tencent_ysdk_icon_floatwindow";
    private static final String UI_ID_BUFU_LEVEL_IMAGEVIEW = "com_tencent_ysdk_float_window_bafu_image";
    private static final String UI_ID_CLOSE_BUTTONG = "com_tencent_ysdk_float_window_close_button";
    private static final String UI_ID_EMPTY_AREA = "com_tencent_ysdk_float_window_empty_area";
    private static final String UI_LAYOUT_VIEW_LANDSCAPE = "com_tencent_ysdk_icon_float_menu_view_landscape";
    private static final String UI_LAYOUT_VIEW_PORTRAIT = "com_tencent_ysdk_icon_float_menu_view_portrait";
    private static final String UI_STRING_RELEASE_MEMORY_RESULT_TIPS = "floating_window_result_release_memory_tips";
    private static final String UI_COLOR_RELEASE_MEMORY_RESULT_TIPS_TEXT_HIGHLIGHT_COLOR = "floating_winddow_result_text_color_highlight";
    private static final String URL_PARA_ICON_VERSION = "version";
    private static final String URL_PARA_PKG_NAME = "pkgname";
    private static final String URL_PARA_GAME_SCREEN_DIR = "gameScreenDir";
    private static final String URL_PARA_MYAPP_REPORT_ID = "scene";
    private static final String URL_PARA_MYAPP_REPORT_ID_VALUE = "20180701";
    private static final String URL_PARA_YSDK_VERSION = "YSDKVersion";
    private static final String URL_PARA_IS_PRELOAD = "isPreloadUrl";
    private static final String URL_PARA_TAB_NAME = "tabName";
    private static final String URL_PARA_IS_DARK_MODE = "isDarkMode";
    private static final long TIME_SHOW_JS_RESULT = 3000;
    private static final float XDISMIN = 10f;//触发关闭的滑动多少像素
    /**
     * Velocity threshold in pixels per second, because getScrollVelocity computes over 1000 ms.
     * onTouch closes only on an X velocity below -100, a leftward fling.
     */
    private static final float XSPEED = 100f;
    private boolean mIsLandScape;
    private Context mPluginContext;
    private Context mApplication;
    private VelocityTracker mVelocityTracker;
    /**
     * Touch-down position in this view's coordinates, kept until ACTION_UP for the distance and
     * inside-rectangle checks.
     */
    private int xInView;
    private int yInView;
    /**
     * X of the latest ACTION_MOVE, compared with xInView on release.
     */
    private int xMove;
    /**
     * Index of the tab whose page is shown. Exposure and close stats use it to pick the menu item
     * to report.
     */
    private int currentIndex = 0;
    /**
     * -1 means no tab has been selected yet. setButtonState then skips the deselect step.
     */
    private int lastClickIndex = -1;
    private RelativeLayout mSideBarLayout;
    private RelativeLayout mSideBarBackGround;
    private RoundCornerImageView mXiaoxiIcon;
    private TextView mNickName;
    private FloatWindowWebView mFloatWebView;
    private YSDKWebBrowser mFloatWebBrowser;
    private Button mCloseButton;
    private RelativeLayout mFloatWindow;
    private LinearLayout mEmptyArea;
    private ImageView mBufuLevelImageView;
    private boolean needShowFirstItem = false;
    public volatile boolean hasBenAdded = false;
    /**
     * Title of the tab whose display time is running. Empty means no timing is active, so
     * reportFloatTabDuration sends nothing.
     */
    private String mLastShowIconName = "";
    /**
     * Wall-clock milliseconds when the current tab started showing.
     */
    private long mLastShowIconTime = 0;
    /**
     * Full URL of the shown tab, including the isPreloadUrl=0, uniq_id and tabName parameters.
     * showView reloads it when the slide-in starts.
     */
    private String mLastShowIconUrl = "";
    /**
     * Sent as needShowFirstIcon in tab-duration stats. updateVercialItem sets it once the item
     * list exists.
     */
    private boolean mStatNeedShowFirstItem = false;
    /**
     * Defaults to dark until cloud config says otherwise. It drives the palette, the tab selection
     * style and the isDarkMode=1/0 URL parameter.
     */
    private boolean mIsDarkMode = true;
    /**
     * Spacer that keeps content clear of a display notch. It stays hidden until adjustNotchIfExist
     * sizes it.
     */
    private View mNotchMarginView;
    /**
     * Once true, the idle preload handler loads nothing. updateVercialItem sets it when tab 0 is
     * selected, and removeView resets it.
     */
    private boolean mHasClickUrl = false;

    /**
     * The order matters. initParameter sets mIsLandScape, which initView needs to pick the layout.
     * initView must find the views before initOnclick attaches listeners. Portrait sizing reads
     * mSideBarLayout's layout params.
     */
    public FloatMenuView(Context context) {
        super(context);
        initParameter(context);
        initView(context);
        initOnclick();
        initLayoutSizeInPortrait(YSDKSystem.getInstance().getActivity(), mIsLandScape);
    }

    /**
     * Applies one palette to the sidebar, the notch spacer, the sidebar gradient, the nickname
     * text and the web view, so the spacer and page background match the sidebar.
     */
    private void initLayoutColor(boolean isDarkMode) {
        mSideBarLayout.setBackgroundColor(isDarkMode ? MENU_BACKGROUND_DARK : MENU_BACKGROUND_WHITE);
        mNotchMarginView.setBackgroundColor(isDarkMode ? MENU_BACKGROUND_DARK : MENU_BACKGROUND_WHITE);
        mSideBarBackGround.setBackgroundResource(Res.drawable(isDarkMode ? UI_ID_SIDE_BAR_BACKGROUND_BLACK : UI_ID_SIDE_BAR_BACKGROUND_WHITE));
        mNickName.setTextColor(isDarkMode ? NICK_NAME_TEXT_DARK : NICK_NAME_TEXT_WHITE);
        mFloatWebView.getWebView().setBackgroundColor(isDarkMode ? MENU_BACKGROUND_DARK : MENU_BACKGROUND_WHITE);
    }

    /**
     * Gets the browser bound to this web view from the manager and tags it with the float-menu
     * scene. It runs at construction and again on every tab rebuild. Each run registers a new
     * listener that reports exposure when a page finishes and closes the panel when the page asks
     * to close.
     */
    private void buildFloatWebBrowser(FloatWindowWebView floatWebView) {
        mFloatWebBrowser = YSDKWebBrowserManager.getInstance(1, floatWebView);
        mFloatWebBrowser.setScene(YSDKWebBrowser.BrowserScene.FLOAT_MENU);
        mFloatWebBrowser.regOnBrowserStateChangeListener(new YSDKWebBrowser.OnBrowserStateChangeListener() {
            @Override
            public void onPageStart() {

            }

            @Override
            public void onPageFinish() {
                reportFloatExposure();
            }

            @Override
            public void onClose(int closeType) {
                // Maps 3 to "3" and 2 to "2". Any other value, 1 included, becomes "1", the same
                // type the close button sends.
                String closeTypeStr = "1";
                if (closeType == 3) {
                    closeTypeStr = "3";
                } else if (closeType == 2) {
                    closeTypeStr = "2";
                }
                closeFloatWindow(closeTypeStr);
            }
        });
    }

    /**
     * Reports a show event for page id "1". The icon name and tab source are attached only when
     * currentIndex falls inside the item list. Otherwise the event has no event parameters. It is
     * sent on the calling thread.
     */
    private void reportFloatExposure() {
        IconModuleStat.IconEventParams params = new IconModuleStat.IconEventParams();
        params.setEventName("YSDK_Icon_FLOAT_EXPOSURE");
        params.setFlag(0);
        params.setRetDetail("exposureFloatWindow");
        params.setPageType(StatConstants.PageType.FloatWindow);
        params.setPageId("1");
        params.setEventType(StatConstants.EventType.Show);
        params.setEventTarget("floatWindow");
        List<MenuItem> menuItems = FloatMenu.getMenuInstance().getMenuItems();
        if (menuItems != null && menuItems.size() > currentIndex) {
            MenuItem item = menuItems.get(currentIndex);
            Map<String, String> eventParams = new HashMap<>();
            params.setEventParams(eventParams);
            eventParams.put("iconName", item.getTitle());
            eventParams.put("tab_source", String.valueOf(item.getPicUrlSource()));
        }
        IconModuleStat.reportIconPageEvent(params);
    }

    /**
     * Reports a click-type close event. closeType is always included, even when no item matches
     * currentIndex. The send runs on a worker thread from the thread manager, so closing does not
     * wait on it.
     */
    private void reportFloatClose(String closeType) {
        IconModuleStat.IconEventParams params = new IconModuleStat.IconEventParams();
        params.setEventName("YSDK_Icon_FLOAT_CLOSE");
        params.setFlag(0);
        params.setRetDetail("closeFloatWindow");
        params.setPageType(StatConstants.PageType.FloatWindow);
        params.setPageId("1");
        params.setEventType(StatConstants.EventType.Click);
        params.setEventTarget("floatWindow");
        List<MenuItem> menuItems = FloatMenu.getMenuInstance().getMenuItems();
        Map<String, String> eventParams = new HashMap<>();
        if (menuItems != null && menuItems.size() > currentIndex) {
            MenuItem item = menuItems.get(currentIndex);
            eventParams.put("iconName", item.getTitle());
            eventParams.put("tab_source", String.valueOf(item.getPicUrlSource()));
        }
        eventParams.put("closeType", closeType);
        params.setEventParams(eventParams);
        YSDKThreadManager.getInstance().start(new Runnable() {
            @Override
            public void run() {
                IconModuleStat.reportIconPageEvent(params);
            }
        });
    }

    /**
     * Sends how long the current tab was visible. For example, a tab shown at 1000 ms and reported
     * at 4500 ms gives showDuration "3500". firstIconName comes from the first entry of the
     * menuItems field.
     */
    private void reportFloatTabDuration() {
        if (!TextUtils.isEmpty(mLastShowIconName)) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("iconName", mLastShowIconName);
            map.put("showDuration", String.valueOf(System.currentTimeMillis() - mLastShowIconTime));
            map.put("firstIconName", menuItems.get(0).getTitle());
            map.put("needShowFirstIcon", String.valueOf(mStatNeedShowFirstItem));
            map.put("loadH5", mLastShowIconUrl);
            IconModuleStat.reportIconBasicEvent("YSDK_Icon_FLOAT_TAB_DURATION", 0, "tabShowDuration", map);

        }
    }

    /**
     * Only portrait needs this. The web view gets 70% of the activity window height minus the
     * sidebar's declared height. Example: a 2000 px window with a 300 px sidebar gives 1400 - 300
     * = 1100 px. The declared value is used because nothing has been measured yet in the
     * constructor. A result of zero or less leaves the XML height.
     */
    private void initLayoutSizeInPortrait(Activity activity, boolean isLandScape) {
        if (isLandScape) {
            return;
        }
        double height = ViewUtils.getScreenWindowHeightByActivity(activity)*0.7;
        int leftLayout = (int) height - mSideBarLayout.getLayoutParams().height;
        if(leftLayout>0){
            ViewGroup.LayoutParams layoutParams = mFloatWebView.getLayoutParams();
            layoutParams.height = leftLayout;
            mFloatWebView.setLayoutParams(layoutParams);
        }

        //竖屏top return button
        if (mFloatWebView != null) {
            // Portrait uses the layout's own close button, so the web view's built-in one is
            // hidden to avoid two buttons.
            mFloatWebView.hideCloseButton();
        }

        mCloseButton = (Button) findViewById(Res.id(UI_ID_CLOSE_BUTTONG));
        mCloseButton.setVisibility(VISIBLE);
        mCloseButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Dims the button as press feedback. closeFloatWindow sets the alpha back to 1.
                mCloseButton.setAlpha(0.6F);
                closeFloatWindow("1");

            }
        });
    }

    /**
     * Orientation comes from the system's current activity, not from the context passed in.
     */
    private void initParameter(Context activity) {
        mPluginContext = activity;
        mIsLandScape = isLandScape(YSDKSystem.getInstance().getActivity());
        mApplication = YSDKSystem.getInstance().getApplicationContext();
    }

    /**
     * Anything other than portrait, including an undefined orientation, is treated as landscape.
     */
    public boolean isLandScape(Activity activity) {
        return DeviceUtils.getOrientation(activity) != Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Both the landscape and portrait layouts must define every looked-up id, because the results
     * are cast and used without null checks.
     */
    private void initView(Context activity) {
        LayoutInflater inflater;
        if (mIsLandScape) {
            inflater = LayoutInflater.from(activity);
            inflater.inflate(Res.layout(UI_LAYOUT_VIEW_LANDSCAPE), this);

        } else {
            inflater = LayoutInflater.from(activity);
            inflater.inflate(Res.layout(UI_LAYOUT_VIEW_PORTRAIT), this);
        }
        mFloatWindow = (RelativeLayout) findViewById(Res.id(UI_ID_FLOAT_WINDOW));
        mXiaoxiIcon = (RoundCornerImageView) findViewById(Res.id(UI_ID_XIAOXI_ICON));
        mNickName = (TextView) findViewById(Res.id(UI_ID_NICK_NAME));
        mSideBarLayout = (RelativeLayout) findViewById(Res.id(UI_ID_SIDE_BAR_LAYOUT));
        mSideBarBackGround = (RelativeLayout) findViewById(Res.id(UI_ID_SIDE_BAR_BACKGROUND));
        mFloatWebView = (FloatWindowWebView) findViewById(Res.id(UI_ID_FLOAT_WEB_VIEW));
        buildFloatWebBrowser(mFloatWebView);
        mBufuLevelImageView = (ImageView) findViewById(Res.id(UI_ID_BUFU_LEVEL_IMAGEVIEW));
        mEmptyArea = (LinearLayout) findViewById(Res.id(UI_ID_EMPTY_AREA));

        //适配高刘海
        mNotchMarginView = new View(activity);
        LayoutParams lp = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        mNotchMarginView.setLayoutParams(lp);
        mNotchMarginView.setVisibility(GONE);
        addView(mNotchMarginView, 0);

    }

    /**
     * Refreshes the avatar and nickname first, then rebuilds the tabs. The rebuild always
     * reselects tab 0 and restarts its timing.
     */
    public void updateViewContent() {
        updateUserIcon();
        updateVercialItem();
    }

    @SuppressWarnings("deprecation")
    private void initPic() {
        try {
            String menuBufuPicUrl = FloatMenu.getMenuInstance().getMenuBufuPicUrl();
            ViewUtils.setBitmapToImageView(mBufuLevelImageView, menuBufuPicUrl);
            final String backgroundPicUrl = FloatMenu.getMenuInstance().getMenuBackgroundPicUrl();
            String menuBackgroundColor = FloatMenu.getMenuInstance().getMenuBackgroundColor();
            if (!TextUtils.isEmpty(backgroundPicUrl)) {
                YSDKThreadManager.getInstance().start(new Runnable() {
                    @Override
                    public void run() {
                        ViewUtils.downloadBitmap(backgroundPicUrl, new ViewUtils.DownloadBitmapListener() {

                            @Override
                            public void onBitmapDownloadSuccess(final Bitmap bitmap) {
                                // Posted so the drawable is set on the view's UI thread rather
                                // than the download thread.
                                mSideBarBackGround.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mSideBarBackGround.setBackgroundDrawable(new BitmapDrawable(YSDKSystem.getInstance().getPluginContext().getResources(),bitmap));
                                    }
                                });
                            }

                            @Override
                            public void onBitmapDownloadFail() {

                            }
                        });
                    }
                });
            } else if (!TextUtils.isEmpty(menuBackgroundColor)) {
                mSideBarBackGround.setBackgroundColor(Color.parseColor(menuBackgroundColor));
            }
        } catch (Exception e) {
            StatHelper.reportStatError(null, e);
        }
    }

    /**
     * The head icon click only reports a stat. A tap on the empty area closes the panel with type
     * "2", which tells it apart from the close button's "1".
     */
    private void initOnclick() {
        setOnTouchListener(this);
        mXiaoxiIcon.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                IconModuleStat.reportIconEvent("YSDK_Icon_HEAD_ONCLICK", 0, "head icon click", null, StatConstants.EventType.Click, "floatHead");
            }
        });

        mEmptyArea.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                closeFloatWindow("2");
            }
        });
    }

    /**
     * Display height minus the status bar, which getStatusBarHeight reports as 0 in fullscreen
     * windows.
     */
    private int getScreenHeight() {
        return getResources().getDisplayMetrics().heightPixels - getStatusBarHeight();
    }

    public int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    private void closeFloatWindow() {
        closeFloatWindow("1");
    }

    /**
     * Closes at once, unlike the 400 ms animation in hideView. It hides the float window, shows
     * the icon again, resets the close button's pressed alpha, ends tab timing and reports the
     * close type.
     */
    private void closeFloatWindow(String closeType) {
        IconManager.getInstance().hideFloatWindow();
        IconManager.getInstance().showIconWindow(null);
        if (mCloseButton != null) {
            mCloseButton.setAlpha(1f);
        }
        onFloatMenuClose();
        reportFloatClose(closeType);
    }

    /**
     * Rebuilds the tab column from the current menu items and recreates the browser binding. It
     * resets the index and selection state so tab 0 is selected and timed. Tab 0's page is not
     * loaded here. showView loads mLastShowIconUrl when the slide-in starts.
     */
    private void updateVercialItem() {
        mVerticalItemLayout = (LinearLayout) findViewById(Res.id(UI_ID_VERTICAL_ITEM));
        mVerticalItemLayout.removeAllViews();
        menuItems = FloatMenu.getMenuInstance().getMenuItems();
        menuItemViews = new ArrayList<MenuItemView>();
        buildFloatWebBrowser(mFloatWebView);
        if (menuItems != null) {
            needShowFirstItem = true;
            mStatNeedShowFirstItem = true;
            int len = menuItems.size();
            for (int i = 0; i < len; i++) {
                final MenuItem item = menuItems.get(i);
                final int index = i;
                String title = item.getTitle();
                final MenuItemView menuItemView = new MenuItemView(mPluginContext, mIsLandScape);
                menuItemViews.add(menuItemView);
                menuItemView.itemWord.setText(title);
                if (i == 0) {
                    mHasClickUrl = true; //依然标记上第一步Idlehandler不会再执行了
                    // Both indexes start at 0, so a later click on tab 0 is a no-op in
                    // setButtonState, but the click handler still reloads the page and reports the
                    // click.
                    currentIndex = i;
                    lastClickIndex = i;
                    item.setSelected(menuItemView, true, mIsDarkMode);
                    item.setIsNew(false);
                    // Showing tab 0 counts as viewing it, so its red point state is updated with
                    // its id and timestamp.
                    IconRedPointManager.stateUpdate(item.getIconID(), item.getTs());
                    String jumpUrl = item.getJumpUrl();
                    if (!TextUtils.isEmpty(jumpUrl)) {
                        jumpUrl = jumpUrl.trim();
                    }
                    // Appends query parameters such as "isPreloadUrl=0&uniq_id=7&tabName=Gift",
                    // with the title URL-encoded. isPreloadUrl=0 marks a page the user actually
                    // opened, while preloadUrl sends 1.
                    mLastShowIconUrl = YSDKURLUtils.marge(jumpUrl, URL_PARA_IS_PRELOAD + "=0" + "&" + "uniq_id" + "=" + item.getUniqId() + "&" + URL_PARA_TAB_NAME + "=" + YSDKURLUtils.encode(item.getTitle()));
                    mLastShowIconName = item.getTitle();
                    mLastShowIconTime = System.currentTimeMillis();
                } else {
                    item.setSelected(menuItemView, false, mIsDarkMode);
                }
                menuItemView.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        // currentIndex changes before setButtonState, and lastClickIndex only
                        // after it, so the old tab can still be deselected. Example: with tab 0
                        // shown, clicking tab 2 calls setButtonState(view2, 2, 0), which selects 2
                        // and deselects 0, and then lastClickIndex becomes 2.
                        currentIndex = index;
                        setButtonState(menuItemView, currentIndex, lastClickIndex);
                        lastClickIndex = index;
                        item.setIsNew(false);
                        IconRedPointManager.stateUpdate(item.getIconID(), item.getTs());

                        String jumpUrl = item.getJumpUrl();
                        if (!TextUtils.isEmpty(jumpUrl)) {
                            jumpUrl = jumpUrl.trim();
                        }

                        String loadUrl = YSDKURLUtils.marge(jumpUrl, URL_PARA_IS_PRELOAD + "=0" + "&" + "uniq_id" + "=" + item.getUniqId() + "&" + URL_PARA_TAB_NAME + "=" + YSDKURLUtils.encode(item.getTitle()));
                        mLastShowIconUrl = loadUrl;
                        // loadUrl adds the shared version, package, screen direction, scene and
                        // dark-mode parameters before loading.
                        loadUrl(loadUrl);

                        //上报Item点击、tab展示时长
                        IconModuleStat.IconEventParams params = new IconModuleStat.IconEventParams();
                        params.setEventName("YSDK_Icon_ITEM_ONCLICK");
                        params.setFlag(0);
                        params.setRetDetail("click");
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("iconName", item.getTitle());
                        map.put("loadH5", String.valueOf(loadUrl));
                        map.put("tab_source", String.valueOf(item.getPicUrlSource()));
                        params.setEventParams(map);
                        params.setPageType(StatConstants.PageType.FloatWindow);
                        params.setPageId(String.valueOf(index));
                        // A fresh page-view id for each click: a random UUID with its dashes
                        // removed, which gives 32 hex characters.
                        params.setPvId(UUID.randomUUID().toString().replace("-", ""));
                        params.setEventType(StatConstants.EventType.Click);
                        params.setEventTarget("floatTab");
                        IconModuleStat.reportIconPageEvent(params);
                        // Duration is reported only when switching to a different title, and
                        // always for the previous tab before its name and time are replaced.
                        // Clicking the same tab again keeps its timer running.
                        if (!mLastShowIconName.equals(item.getTitle())) {
                            reportFloatTabDuration();
                            mLastShowIconName = item.getTitle();
                            mLastShowIconTime = System.currentTimeMillis();
                        }
                    }
                });

                // Inserted at position i, so view order and menuItemViews indexes match the menu
                // item list.
                mVerticalItemLayout.addView(menuItemView, i);
            }
        }
    }

    /**
     * Registers a one-shot idle handler on the calling thread's looper, so it must be called on a
     * thread that has one. Returning false removes the handler after it runs. When the queue goes
     * idle, it loads the first item's page with isPreloadUrl=1. It does nothing if a tab has
     * already been selected or the browser was released. The list is captured at registration
     * time.
     */
    private void preloadUrl() {
        menuItems = FloatMenu.getMenuInstance().getMenuItems();
        final List<MenuItem> items = menuItems;
        if (items != null && !items.isEmpty()) {
            MessageQueue.IdleHandler idleHandler = new MessageQueue.IdleHandler() {
                public boolean queueIdle() {
                    if (mHasClickUrl || mFloatWebBrowser == null) {
                        return false;
                    }
                    String urlHasPra = items.get(0).getJumpUrl();
                    String url = YSDKURLUtils.marge(urlHasPra, URL_PARA_IS_PRELOAD + "=1" + "&" + "uniq_id" + "=" + items.get(0).getUniqId() + "&"
                            + URL_PARA_TAB_NAME + "=" + YSDKURLUtils.encode(items.get(0).getTitle()));
                    loadUrl(url);
                    return false;
                }
            };
            Looper.myQueue().addIdleHandler(idleHandler);
        }
    }

    /**
     * Needs the browser, which removeView sets to null.
     */
    public void showErrorPage(boolean showProgressIcon) {
        mFloatWebBrowser.showErrorPage(showProgressIcon);
    }

    /**
     * With a cached picture URL for the logged-in open id, the avatar and nickname come straight
     * from the player cache. Otherwise user info is queried and applied later by
     * UserRelationListenerImpl.
     */
    private void updateUserIcon() {
        UserLoginRet record = UserApi.getInstance().getLoginRecord();
        String url = YSDKPlayer.getInstance().getPictureUrl(record.open_id);
        if (YSDKTextUtils.ckIsEmpty(url)) {
            ePlatform platform = ePlatform.getEnum(record.platform);
            UserApi.getInstance().queryUserInfo(platform, new UserRelationListenerImpl());
        } else {
            YSDKPlayer.getInstance().setHeadBitmapToImgView(mXiaoxiIcon);
            mNickName.setText(YSDKPlayer.getInstance().getNickname());
        }
    }

    private LinearLayout mVerticalItemLayout;

    /**
     * Accepts only ret 0 with info_type 1. It caches the first person's open id, nickname and
     * middle picture, then fills the avatar and nickname. Any exception while doing so is caught
     * and printed.
     */
    private class UserRelationListenerImpl implements UserRelationListener {
        @Override
        public void OnRelationNotify(UserRelationRet userRelationRet) {
            if (userRelationRet.ret == 0 && 1 == userRelationRet.info_type) {
                try {
                    PersonInfo playerInfo = userRelationRet.persons.firstElement();
                    //set username and url picture
                    YSDKPlayer.getInstance().setPlayerInfo(playerInfo.openId, playerInfo.nickName, playerInfo.pictureMiddle);
                    //set head icon
                    YSDKPlayer.getInstance().setHeadBitmapToImgView(mXiaoxiIcon);
                    mNickName.setText(playerInfo.nickName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Logger.e("query user info is bad");
            }
        }
    }

    /**
     * Reads the platform's status_bar_height dimension, or returns 0 if that lookup throws. A
     * window flagged FLAG_FULLSCREEN (bit 0x400) then gets 0. If mPluginContext cannot be cast to
     * an Activity, the dimension value is returned unchanged.
     */
    private int getStatusBarHeight() {
        int statusBarHeight;
        try {
            Resources res = getContext().getResources();
            int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
            statusBarHeight = res.getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            Logger.e("Browser", e.toString());
            return 0;
        }
        try {
            int flag = ((Activity) mPluginContext).getWindow().getAttributes().flags;
            // 全屏时没有状态栏
            if ((flag & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
                statusBarHeight = 0;
            }
        } catch (Exception e) {
            Logger.e("Browser", e.toString());
            return statusBarHeight;
        }

        Logger.w("Browser", "status_bar_height:" + statusBarHeight);
        return statusBarHeight;
    }

    private int getScrollVelocity() {
        // 1000 ms units give pixels per second. The float is truncated to int. The tracker must
        // exist, which onTouch ensures before this runs.
        mVelocityTracker.computeCurrentVelocity(1000);
        int fling = (int) mVelocityTracker.getXVelocity();
        return fling;
    }

    /**
     * Slides the panel out toward the side where the icon sits. Example: with a 1080 px wide
     * screen and a stored icon x of 300, 300 < 540, so it slides left by its own width. Tab clicks
     * are disabled first so taps during the slide do nothing. isMenuMoving blocks repeat closes
     * until the animation ends, when the float window is hidden and the icon is shown if
     * requested.
     */
    private void hideView(final boolean isShowIcon) {

        //默认往右滑
        boolean toLeft = IconViewStorageHelper.getLocationXFromStorage(UserApi.getInstance().getLoginRecord().open_id) < ViewUtils.getScreenWidth(mPluginContext) / 2;

        //关闭的时候要让图标点击失效
        for (int i = 0; i < mVerticalItemLayout.getChildCount(); i++) {
            View itemView = mVerticalItemLayout.getChildAt(i);
            itemView.setClickable(false);
        }
        TranslateAnimation anim;
        if (toLeft) {
            anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        } else {
            anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        }
        anim.setDuration(400);
        anim.setRepeatCount(0);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
                isMenuMoving = true;
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                IconManager.getInstance().hideFloatWindow();
                isMenuMoving = false;
                if (isShowIcon) {
                    IconManager.getInstance().showIconWindow(null); //关了个view 要显示新的icon
                }
            }
        });
        mFloatWindow.startAnimation(anim);
    }

    private boolean isMenuMoving = false;

    /**
     * toLeft slides in horizontally from one width off to the left. Otherwise it rises from one
     * height below. It takes 300 ms. The stored tab URL is loaded at animation start. An empty URL
     * makes loadUrl log and return null.
     */
    public void showView(final boolean toLeft) {
        TranslateAnimation anim;
        if (toLeft) {
            anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        } else {
            anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        }
        anim.setDuration(300);
        anim.setRepeatCount(0);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationStart(Animation arg0) {
                loadUrl(mLastShowIconUrl);

            }
        });

        mFloatWindow.startAnimation(anim);
    }

    //这里重写dispatchKeyEvent是为了解决返回键取消掉关的动画  并且只处理Up事件
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back-key down events and any back event during an animation go to the default dispatch.
        // An up event while idle starts the animated hide, which shows the icon afterwards, and is
        // consumed.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (!isMenuMoving) {
                    hideView(true);
                    return true;
                }
            }

        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onTouch(View view, MotionEvent ev) {
        Rect iconMenuInsideRect = new Rect();
        mVerticalItemLayout.getGlobalVisibleRect(iconMenuInsideRect);
        createVelocityTracker(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                xInView = (int) ev.getX();
                yInView = (int) ev.getY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                xMove = (int) ev.getX();
                mSpeed = getScrollVelocity();
                break;
            }
            case MotionEvent.ACTION_UP: {
                boolean toRightToClose = (Math.abs(xMove - xInView) > XDISMIN) && mSpeed < -XSPEED;
                boolean outsideTouchToClose = !iconMenuInsideRect.contains(xInView, yInView);
                if (!isMenuMoving && (toRightToClose || outsideTouchToClose)) {
                    hideView(true);
                }
                recycleVelocityTracker();
                break;
            }
        }
        return false;
    }

    /**
     * X velocity from the latest ACTION_MOVE, read on ACTION_UP.
     */
    private float mSpeed;

    /**
     * A tracker is obtained lazily and fed every event of the gesture, so the velocity covers the
     * whole swipe.
     */
    private void createVelocityTracker(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
    }


    /**
     * Runs only on ACTION_UP. Nulling the field makes the next gesture obtain a fresh tracker.
     */
    private void recycleVelocityTracker() {
        mVelocityTracker.recycle();
        mVelocityTracker = null;
    }


    /**
     * Set by updateVercialItem and preloadUrl and cleared by removeView. setButtonState and the
     * duration stat index into it.
     */
    List<MenuItem> menuItems;
    /**
     * Index-aligned with menuItems, so setButtonState can find the view of the previously selected
     * tab.
     */
    List<MenuItemView> menuItemViews;

    /**
     * Changes only which item the stats report. Selection styling and the loaded page stay as they
     * are.
     */
    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Reports the shown tab's duration, then clears the name and time, so a second call before
     * another tab shows reports nothing.
     */
    public void onFloatMenuClose() {
        reportFloatTabDuration();
        mLastShowIconName = "";
        mLastShowIconTime = 0;
    }

    /**
     * Empty input logs and returns null. Otherwise the icon version, package name, game screen
     * direction, fixed scene value, SDK version and isDarkMode (1 or 0) are merged into the URL as
     * "version=…&pkgname=…&gameScreenDir=…&scene=…&YSDKVersion=…&isDarkMode=1", and the page is
     * loaded. Returns the browser, which must not have been released by removeView.
     */
    public YSDKWebBrowser loadUrl(String url) {
        if (YSDKTextUtils.ckIsEmpty(url)) {
            Logger.e(TAG, "jumpUrl is null");
            return null;
        }

        StringBuilder jssb = new StringBuilder();
        jssb.append(URL_PARA_ICON_VERSION)
                .append("=")
                .append(IconApiImpl.getInstance().getIconVersion())
                .append("&")
                .append(URL_PARA_PKG_NAME)
                .append("=")
                .append(YSDKSystem.getInstance().getPluginContext().getPackageName()).append("&").append(URL_PARA_GAME_SCREEN_DIR)
                .append("=")
                .append(YSDKSystem.getInstance().getGameScreenDir().val())
                .append("&")
                .append(URL_PARA_MYAPP_REPORT_ID).append("=").append(URL_PARA_MYAPP_REPORT_ID_VALUE)
                .append("&")
                .append(URL_PARA_YSDK_VERSION).append("=").append(YSDKSystem.getInstance().getVersion())
                .append("&")
                .append(URL_PARA_IS_DARK_MODE).append("=").append(mIsDarkMode ? "1" : "0")
        ;
        String method = jssb.toString();
        url = YSDKURLUtils.marge(url, method);
        Logger.d(TAG, "loadUrlInH5Async" + url);
        mFloatWebBrowser.loadURL(url);
        return mFloatWebBrowser;
    }

    /**
     * Runs once while the static flag is set. Dark mode is read before initLayoutColor so the
     * palette and later URLs agree. Preload is registered only if the config allows it. The flag
     * is set last.
     */
    public void updateLayoutByCloudConfig() {
        if (mHasInitConfig) {
            return;
        }
        mIsDarkMode = FloatMenu.getMenuInstance().isMenuDarkMode();
        initLayoutColor(mIsDarkMode);
        initPic();
        if (FloatMenu.getMenuInstance().isMenuCanBePreload()) {
            preloadUrl();
        }
        mHasInitConfig = true;
    }

    /**
     * Detaches the browser listener, releases the web view and clears both references. The static
     * config flag and the click flag are reset so a new panel reapplies the config and can preload
     * again. After this, loadUrl and showErrorPage need a new binding.
     */
    public void removeView() {
        if (mFloatWebBrowser != null) {
            mFloatWebBrowser.regOnBrowserStateChangeListener(null);
            mFloatWebBrowser = null;
        }

        if (mFloatWebView != null) {
            mFloatWebView.removeView();
            mFloatWebView = null;
        }
        mHasInitConfig = false;
        mHasClickUrl = false;
        menuItems = null;
    }

    /**
     * Landscape widens the spacer to the notch's x size. Portrait sets its height to the notch's y
     * size, and its width stays at the 0 set at creation. Other orientations leave the spacer as
     * it was.
     */
    public void adjustNotchIfExist(WindowManager.LayoutParams mLayoutParams, Point notchSize) {
        int orientation = DeviceUtils.getOrientation(getContext());

        switch (orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                mNotchMarginView.setVisibility(VISIBLE);
                ViewGroup.LayoutParams landscapeLayouyParam = mNotchMarginView.getLayoutParams();
                landscapeLayouyParam.width = notchSize.x;
                mNotchMarginView.setLayoutParams(landscapeLayouyParam);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                mNotchMarginView.setVisibility(VISIBLE);
                ViewGroup.LayoutParams portLayouyParam = mNotchMarginView.getLayoutParams();
                portLayouyParam.height = notchSize.y;
                mNotchMarginView.setLayoutParams(portLayouyParam);
            default:
                break;
        }
    }

    /**
     * Does nothing when the index did not change or the lists are not built. Otherwise it selects
     * the new tab and deselects the previous one, unless the previous index is negative, which
     * means nothing was selected before.
     */
    private void setButtonState(MenuItemView newButton, int currentIndex, int lastClickIndex) {
        if (currentIndex == lastClickIndex) {
            return;
        }
        if (menuItems == null || menuItemViews == null) {
            return;
        }
        menuItems.get(currentIndex).setSelected(newButton, true, mIsDarkMode);
        if (lastClickIndex < 0) {
            return;
        }
        menuItems.get(lastClickIndex).setSelected(menuItemViews.get(lastClickIndex), false, mIsDarkMode);
    }
}
