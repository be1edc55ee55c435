/*
 * Shows and moves a draggable floating icon, its expandable float menu and a bottom drop-target
 * background, all added directly to the current Activity's WindowManager. One lazily built
 * singleton owns these views, and initIconView wires the icon view, its touch strategy and its
 * animators exactly once. A single LayoutParams object from getIconViewLayoutParams is shared by
 * this class, the touch strategy and the animators, so a change to x or y made by any of them
 * moves the same window. Touch gestures arrive through mIconViewTouchCallback: down records the
 * start point, move drags the icon and shows the background, and up either drops the icon onto the
 * background to hide it or snaps it to a screen edge. A click shrinks the icon back to its base
 * size, hides it and opens the float menu; closeAllView detaches everything and clears the
 * singleton, so the next getInstance starts fresh.
 */
package com.tencent.ysdk.shell.module.icon.impl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowser;
import com.tencent.ysdk.shell.libware.file.Closer;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;
import com.tencent.ysdk.shell.libware.ui.ViewUtils;
import com.tencent.ysdk.shell.libware.util.DialogUtils;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.FloatMenu;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.FloatMenuBG;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.FloatMenuView;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.MenuItem;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IHideIconViewAnimator;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconView;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconViewInterface;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconViewStorageHelper;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconViewTouchStrategy;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconViewTouchStrategyFactory;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.OnIconCloseTipClickCallback;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.ShowHideIconBubbleAnimatorImpl;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.bubble.IconViewBubbleWrapper;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.update.IconCloseDialog;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.update.PopShowIconViewAnimatorImpl;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.update.SmoothHideIconViewAnimatorImpl;
import com.tencent.ysdk.shell.module.icon.util.IconViewUtils;
import com.tencent.ysdk.shell.module.stat.StatConstants;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.user.UserApi;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Icon Manager managed all about the Icon
 */

public class IconManager {
	private static final String TAG = "YSDK MyWindowManager";
	private static final String URL_PARA_YSDK_VERSION = "YSDKVersion";
	private static final String URL_PARA_ICON_VERSION = "version";
	private static final String URL_PARA_PKG_NAME = "pkgname";
	private static final String URL_PARA_GAME_SCREEN_DIR = "gameScreenDir";
	private static final String URL_PARA_MYAPP_REPORT_ID = "scene";
	private static final String URL_PARA_MYAPP_REPORT_ID_VALUE = "20180701";
	/**
	 * Volatile so the double-checked locking in getInstance publishes a fully built manager;
	 * closeAllView sets it back to null.
	 */
	private volatile static IconManager instance;
	private Context mPluginContext;
	private Context mAppContext;
	private WindowManager mWindowManager;
	/**
	 * Built once by getIconViewLayoutParams and handed by reference to the animators and the touch
	 * strategy in initIconView, so it must never be replaced while those objects are alive.
	 */
	private WindowManager.LayoutParams mIconWindowParams;
	private IconViewInterface mIconView;
	private FloatMenuView mFloatMenuView;
	/**
	 * Guards initIconView so the view and animators are built once; closeAllView resets it
	 * together with mIconView.
	 */
	private boolean mIsIconViewInit;
	private View mEmptyCloseButton;
	private FloatMenuBG mBackGround;
	private IHideIconViewAnimator hideIconViewAnimator;
	private YSDKThreadManager mThreadManager;

	/**
	 * In dp, used only when no stored y exists; on a density-2 screen it becomes 184 px.
	 */
	private final static int DEFAULT_FLOATING_BALL_LOCATION_Y = 92;
	/**
	 * Seeded in the constructor from SDK level 28 or above, then overridden by the notch config in
	 * initIconView or by setNotchSupport.
	 */
	private static boolean sIsSupportNotch;

	//用于计算伸缩时，起始点
	private Point mDownLocation = new Point();

	private int mBubbleSourceSize = ViewUtils.dip2px(YSDKSystem.getInstance().getPluginContext(), 44);
	private IconViewTouchStrategy mIconViewTouchStrategy;
	/**
	 * The touch strategy built in initIconView turns raw touches into these callbacks, so they can
	 * only fire after initialisation.
	 */
	private IconViewTouchStrategy.IconViewTouchCallback mIconViewTouchCallback = new IconViewTouchStrategy.IconViewTouchCallback() {
		@Override
		public void onCancel() {
			mIconView.clearViewAnimation();
			// A cancelled drag must also take the drop-target background off the screen.
			changeVisibility(mBackGround, false);

		}

		@Override
		public void onClick(View view) {
			Logger.d(TAG, "onClick");

			// Ignores clicks while the icon's view animation is still running, so a second tap
			// cannot start the menu twice.
			if (view.getAnimation() != null && view.getAnimation().hasStarted()){
				return;
			}

			// Stops any running hide animation first, because it shares the icon's LayoutParams
			// and would keep moving the window after the menu opens.
			hideIconViewAnimator.clearAnimator(mIconView.getIconView());

			// A bubble may have enlarged the window; it is shrunk back before hiding so the icon
			// reappears at normal size.
			handleIconViewSizeByMode();

			hideIconWindow();
			showFloatWindow();
			if (mIconView != null) {
				Map<String, String> params = new HashMap();
				params.put("icon_source", String.valueOf(FloatMenu.getMenuInstance().getIconPicSource()));
				IconModuleStat.reportIconEvent("YSDK_Icon_CLICK_ICON", 0, "onClick", params, StatConstants.EventType.Click, "icon");
			}
		}

		@Override
		public void onTouchDown() {
			if (mIconView != null) {
				// These are the shared params, so x and y are the window's current position when
				// the finger goes down.
				WindowManager.LayoutParams layoutParams = getIconViewLayoutParams();
				mDownLocation.x = layoutParams.x;
				mDownLocation.y = layoutParams.y;
			}
		}

		@Override
		public void onTouchMove(int x, int y) {
			if (null != mIconView) {
				mIconView.onTouchMove();
			}
			// The icon is moved first so that the overlap test in updateFloatMenuBg sees its new
			// position.
			updateIconViewLocation(x, y);
			updateFloatMenuBg(x, y);
		}

		@Override
		public void onTouchUp(int x, int y, int edge) {
			if (mIconView == null) {
				return;
			}

			mIconView.onTouchUp();

			mIconView.clearViewAnimation();

			// Releasing the icon over the background counts as a request to hide it.
			if (mBackGround.isInRange(mIconView.getIconView())) {
				hideIconWindow();
				handleShowCloseIconTipsOrHide();
			} else {
				// 如果没有消失的话，会判断和边界的距离，来决定最终停靠位置
				updateIconViewLocation(x, y);
				// The edge comes from the touch strategy; moveToEdge then animates the icon to
				// rest against it.
				mIconView.setEdge(edge);
				mIconView.moveToEdge(false, mIconView);
			}

			// Reported whether or not the icon was hidden, comparing mDownLocation with the final
			// params.
			reportIconMoveEvent();

			changeVisibility(mBackGround, false);
		}
	};

	/**
	 * Receives the choice made in IconCloseDialog after the icon is dropped on the background.
	 */
	private OnIconCloseTipClickCallback mIconCloseTipClickCallback = new OnIconCloseTipClickCallback() {
		@Override
		public void onCloseClick() {
			hideIconWindow();
			if (mIconView != null) {
				mIconView.getIconView().setVisibility(View.GONE);
			}
		}

		@Override
		public void onNoCloseClick() {
			Logger.d(TAG, "onNoCloseClick");

			// Declining the close puts the icon back where the drag began.
			mIconView.clearIconLayoutAnimation();
			mIconView.clearViewAnimation();

			// Must precede the position update, since updateIconViewLocation ignores a view that
			// is not VISIBLE.
			mIconView.getIconView().setVisibility(View.VISIBLE);
			// Passes true for the cache flag, so the restored position is also saved for the
			// logged-in user.
			updateIconViewLocation(mDownLocation.x, mDownLocation.y, true, false);
			mIconView.moveToEdge(false, mIconView);
		}
	};

	/**
	 * Lazily creates the shared params and then always returns the same object; the first call
	 * needs mIconView to be non-null because it reads the view's size.
	 */
	private WindowManager.LayoutParams getIconViewLayoutParams() {
		if (null != mIconWindowParams) {
			return mIconWindowParams;
		}

		mIconWindowParams = getBasicWindowManagerLayoutParams();

		mIconWindowParams.width = mIconView.getLayoutViewWidth();
		mIconWindowParams.height = mIconView.getLayoutViewHeight();

		// 获取浮标坐标
		int x = IconViewStorageHelper.getLocationXFromStorage(
				UserApi.getInstance().getLoginRecord().open_id);

		int y = IconViewStorageHelper.getLocationYFromStorage(
				UserApi.getInstance().getLoginRecord().open_id);
		// A stored y of zero or less is treated as "never saved"; x is used as stored, even when
		// it is zero.
		if (y <= 0) {
			y = ViewUtils.dip2px(YSDKSystem.getInstance().getPluginContext(), DEFAULT_FLOATING_BALL_LOCATION_Y);
		}

		Point mShowIconPoint = new Point(x, y);

		mIconWindowParams.x = mShowIconPoint.x;
		mIconWindowParams.y = mShowIconPoint.y;
		Logger.d(TAG, "init x : " + mShowIconPoint.x + " , y : " + mShowIconPoint.y + " , locationXFromStorage : " + x + " , locationYFromStorage : " + y);
		mIconWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

		return mIconWindowParams;
	}

	/**
	 * Time at which the float menu was last shown, set in showFloatWindow; -1 until then.
	 */
	private static long mFloatShowTime = -1;

	/**
	 * changeVisibility
	 * <p>
	 * 显示隐藏某个View
	 * </p>
	 *
	 * @param view
	 * @param visible true the view should be visible.
	 *                false the view should be gone.
	 */
	public void changeVisibility(View view, boolean visible) {
		// A view with no parent is taken to be detached, so it is added; one with a parent is
		// removed. The view's own LayoutParams are used, so callers must set them beforehand.
		// WindowManager exceptions are only logged.
		if (view == null) {
			return;
		}

		try {
			if (visible) {
				if (view.getParent() == null) {
					getWindowManager().addView(view, view.getLayoutParams());
				}
			} else {
				if (view.getParent() != null) {
					getWindowManager().removeView(view);
				}
			}
		} catch (Exception e) {
			Logger.e(TAG, e);
		}
	}

	/**
	 * Each removal is wrapped because a view may never have been attached. Clearing
	 * mIsIconViewInit and instance makes the next getInstance build new views and call
	 * initIconView again.
	 */
	public void closeAllView() {
		Logger.d(TAG, "closeAllView");

		if (null != mIconView) {
			mIconView.getIconView().setVisibility(View.GONE);
			mIconView.clearViewAnimation();
			try {
				getWindowManager().removeView(mIconView.getIconView());
			} catch (Exception e) {
				/**no-op**/
			}
			mIconView = null;
			mIsIconViewInit = false;
		}

		if (null != mFloatMenuView) {
			mFloatMenuView.setVisibility(View.GONE);
			mFloatMenuView.removeView();
			try {
				getWindowManager().removeView(mFloatMenuView);
			} catch (Exception e) {
				/**no-op**/
			}
			mFloatMenuView = null;
		}

		if (null != mBackGround) {
			mBackGround.setVisibility(View.GONE);
			try {
				getWindowManager().removeView(mBackGround);
			} catch (Exception e) {
				/**no-op**/
			}
			mBackGround = null;
		}

		instance = null;
	}

	public WindowManager.LayoutParams getBasicWindowManagerLayoutParams() {
		// Gravity LEFT|TOP below makes x and y offsets from the top-left corner. Cutout mode is
		// set only above SDK 28, so from API 29 on.
		WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
		if (Build.VERSION.SDK_INT > 28) {
			wmParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
		}

		wmParams.format = PixelFormat.TRANSLUCENT;
		wmParams.gravity = Gravity.LEFT | Gravity.TOP;
		return wmParams;
	}

	public WindowManager getWindowManager() {
		if (null == mWindowManager) {
			// Taken from whichever Activity is current on the first call and cached after that.
			mWindowManager = (WindowManager) YSDKSystem.getInstance().getActivity().getSystemService(Context.WINDOW_SERVICE);
		}
		return mWindowManager;
	}

	public void hideFloatWindow() {
		Logger.d(TAG, "hideFloatWindow");
		if (mFloatMenuView != null) {
			changeVisibility(mFloatMenuView, false);
		}
	}

	public void hideIconWindow() {
		Logger.d(TAG, "hideIconWindow");
		if (mIconView != null) {
			mIconView.fade();
		}
		// The remove event is reported even when there is no icon view.
		Map<String, String> params = new HashMap();
		params.put("icon_source", String.valueOf(FloatMenu.getMenuInstance().getIconPicSource()));
		IconModuleStat.reportIconEvent("YSDK_Icon_REMOVE_ICON", 0, "removeGameAssistantAsync", params, StatConstants.EventType.Click, "icon");
	}

	public YSDKWebBrowser loadUrlInH5(String url) {
		Logger.d(TAG, "loadUrlInH5Async");
		initIconView();
		return mFloatMenuView.loadUrl(url);
	}

	public void onPause() {
		Logger.d(TAG, "onPause");
	}

	public void onResume() {
		Logger.d(TAG, "onResume");
	}

	/**
	 * Assumes the icon params already exist, which means the icon has been shown at least once.
	 */
	public void resetAndShowIconWindow() {
		mIconWindowParams.x = mDownLocation.x;
		mIconWindowParams.y = mDownLocation.y;
		showIconWindow(null);
	}

	public void setNotchSupport(boolean support) {
		sIsSupportNotch = support;
		if (mIconViewTouchStrategy != null) {
			mIconViewTouchStrategy.setAppNotchSupport(support);
		}
	}

	public void showErrorPage(boolean isOnlineError) {
		initIconView();
		mFloatMenuView.showErrorPage(isOnlineError);
	}

	public void showFloatWindow() {
		Logger.d(TAG, "showFloatWindow");
		// Both the normal and the sandbox config gates must pass before anything is built or
		// shown.
		if (!FloatMenu.getMenuInstance().isIconCanBeShowed()) {
			Logger.d(TAG, "float menu can't be showed by config ");
			return;
		}

		if (!FloatMenu.getMenuInstance().isSandboxIconCanBeShowed()) {
			Logger.d(TAG, "float menu can't be showed by sandbox config ");
			return;
		}

		initIconView();
		// 更新悬浮窗渲染
		mFloatMenuView.updateViewContent();

		// 如果是刘海屏还需要做特殊处理
		WindowManager.LayoutParams windowParams = getBasicWindowManagerLayoutParams();

		// Starts from (0,0) and lets the touch strategy correct it; the result feeds the notch
		// adjustment of the menu window.
		Point location = new Point(0, 0);
		mIconViewTouchStrategy.forceCorrectLocation(mFloatMenuView, location);
		Logger.d(TAG, location.toString());

		mFloatMenuView.adjustNotchIfExist(windowParams, location);

		// Overrides the basic top-left gravity so the menu sits at the start edge, centred
		// vertically.
		windowParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
		windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		mFloatMenuView.setLayoutParams(windowParams);

		mFloatMenuView.showView(isLandScape(YSDKSystem.getInstance().getActivity()));
		mFloatShowTime = System.currentTimeMillis();
		mFloatMenuView.hasBenAdded = true;
		changeVisibility(mFloatMenuView, true);

		// 上报
		String pvId = UUID.randomUUID().toString().replace("-", "");
		IconModuleStat.IconEventParams params = new IconModuleStat.IconEventParams();
		params.setEventName("YSDK_Icon_FLOAT_SHOW");
		params.setFlag(0);
		params.setRetDetail("showFloatWindow");
		params.setPageType(StatConstants.PageType.FloatWindow);
		params.setPageId("1");
		params.setPvId(pvId);
		params.setEventType(StatConstants.EventType.Show);
		params.setEventTarget("floatWindow");
		List<MenuItem> menuItems = FloatMenu.getMenuInstance().getMenuItems();
		// The first menu item is reported as the default tab; with no items, no event params are
		// attached.
		if (null != menuItems && menuItems.size() > 0) {
			MenuItem defaultMenu = menuItems.get(0);
			Map<String, String> eventParams = new HashMap();
			eventParams.put("iconName", defaultMenu.getTitle());
			eventParams.put("tab_source", String.valueOf(defaultMenu.getPicUrlSource()));
			params.setEventParams(eventParams);
		}

		IconModuleStat.reportIconPageEvent(params);
	}

	/**
	 * Saves the current position before the bubble enlarges the icon, so it can be restored later;
	 * needs mIconWindowParams to exist.
	 */
	public void showIconBubble(MsgItem msgItem) {
		if (mIconView instanceof IconViewBubbleWrapper) {
			mDownLocation.x = mIconWindowParams.x;
			mDownLocation.y = mIconWindowParams.y;
			((IconViewBubbleWrapper) mIconView).showBubble(msgItem);
		}
	}

	public synchronized void showIconWindow(String iconImageUrl) {

		Logger.d(TAG, "showIconWindow");

		// An icon already on screen is only pop-shown. The config checks, layout and image loading
		// below run until it is added (a red-point change may have built it before).
		if (mIconView != null && mIconView.getIconView().getParent() != null) {
			mIconView.popShow();
			return;
		}

		// Builds the views before the config checks, so a config refusal still leaves an
		// initialised but unattached icon.
		initIconView();

		if (!FloatMenu.getMenuInstance().isIconCanBeShowed()) {
			Logger.d(TAG, "icon can't be showed by config ");
			return;
		}

		if (!FloatMenu.getMenuInstance().isSandboxIconCanBeShowed()) {
			Logger.d(TAG, "icon can't be showed by sandbox config ");
			return;
		}

		mFloatMenuView.updateLayoutByCloudConfig();

		// The background is full-width at the bottom; here it only gets params, and it is attached
		// later by updateFloatMenuBg while the icon is dragged.
		WindowManager.LayoutParams backgroundLayoutParam = getBasicWindowManagerLayoutParams();

		backgroundLayoutParam.gravity = Gravity.BOTTOM;
		backgroundLayoutParam.width = WindowManager.LayoutParams.MATCH_PARENT;
		backgroundLayoutParam.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mBackGround.setLayoutParams(backgroundLayoutParam);
		mBackGround.isAdded = true;

		WindowManager.LayoutParams windowParams = getIconViewLayoutParams();

		// The edge is worked out from the stored position, then iconViewLocationInitCorrect snaps
		// the icon to that edge.
		int edge = IconViewUtils.getIconViewEdgeByLocation(mIconView.getIconView(),
				windowParams.x,
				windowParams.y,
				mIconViewTouchStrategy.getScreenRect());
		mIconView.setEdge(edge);

		Point location = new Point(windowParams.x, windowParams.y);
		iconViewLocationInitCorrect(location);
		windowParams.x = location.x;
		windowParams.y = location.y;
		mIconView.getIconView().setLayoutParams(windowParams);

		// Updates the layout if the view is already attached and adds it otherwise.
		if (null != mIconView.getIconView().getParent()) {
			getWindowManager().updateViewLayout(mIconView.getIconView(), windowParams);
		} else {
			getWindowManager().addView(mIconView.getIconView(), windowParams);
		}

		// Loads the image asynchronously; a null or empty URL leaves the current image.
		updateIconImage(iconImageUrl);

		boolean showNew = FloatMenu.getMenuInstance().getIconIsNew();
		mIconView.updateViewContent(showNew);

		mIconView.getIconView().setVisibility(View.VISIBLE);

		mIconView.enter();

		Map<String, String> params = new HashMap();
		params.put("icon_source", String.valueOf(FloatMenu.getMenuInstance().getIconPicSource()));
		IconModuleStat.reportIconEvent("YSDK_Icon_SHOW_ICON", 0, "showIconWindow", params, StatConstants.EventType.Show, "icon");
	}

	/**
	 * Refreshes the red point without attaching the icon; this is how the icon can exist but be
	 * unadded when showIconWindow runs.
	 */
	public void updateIconViewRedPoint() {
		initIconView();
		if (mIconView != null) {
			Log.d(IconRedPointManager.TAG, "Icon notifyStateChange updateViewRed point");
			boolean showNew = FloatMenu.getMenuInstance().getIconIsNew();
			mIconView.updateViewContent(showNew);
		} else {
			Log.d(IconRedPointManager.TAG, "Icon notifyStateChange has no Icon to be show");
		}
	}

	/**
	 * The menu and background views are built here, while the icon view waits for initIconView.
	 */
	private IconManager() {
		sIsSupportNotch = Build.VERSION.SDK_INT >= 28;

		mPluginContext = YSDKSystem.getInstance().getPluginContext();
		mAppContext = YSDKSystem.getInstance().getApplicationContext();
		mThreadManager = YSDKThreadManager.getInstance();
		mFloatMenuView = new FloatMenuView(mPluginContext);
		mBackGround = new FloatMenuBG(mPluginContext);
	}

	public static IconManager getInstance() {
		if (instance == null) {
			synchronized (IconManager.class) {
				if (instance == null) {
					instance = new IconManager();
				}
			}
		}
		return instance;
	}


	/**
	 * A mode other than 0 means the bubble has enlarged the icon; both the window params and the
	 * view params return to the base size. Returns whether a resize happened.
	 */
	private boolean handleIconViewSizeByMode() {
		boolean isSizeBubble = mIconView.getCurrentIconViewMode() != 0;

		//将iconView更改到原来大小
		if (isSizeBubble) {
			WindowManager.LayoutParams layoutParams = getIconViewLayoutParams();
			layoutParams.width = mIconView.getLayoutViewWidth();
			layoutParams.height = mIconView.getLayoutViewHeight();

			ViewGroup.LayoutParams bubbleSourceLayParams = mIconView.getIconView().getLayoutParams();
			bubbleSourceLayParams.width = mIconView.getLayoutViewWidth();
			bubbleSourceLayParams.height = mIconView.getLayoutViewHeight();
			mIconView.getIconView().setLayoutParams(bubbleSourceLayParams);
			getWindowManager().updateViewLayout(mIconView.getIconView(), layoutParams);
		}
		return isSizeBubble;
	}


	//检测是否显示取消操作的提示
	private void handleShowCloseIconTipsOrHide() {
		if (IconCloseDialog.isNeedShowCloseIconTipsView()) {
			DialogUtils.showSelf(new IconCloseDialog(YSDKSystem.getInstance().getActivity(), mIconCloseTipClickCallback));
		} else if (mIconView != null) {
			mIconView.getIconView().setVisibility(View.GONE);
		}
	}

	/**
	 * Edge codes are 1 right, 2 top, 3 bottom and anything else left. The coordinate on that axis
	 * is pinned to the edge, corrected by the strategy, then pushed out by half the icon. Example:
	 * screen width 1080, icon width 100, no navigation bar, right edge: x = 980, then 1030 if the
	 * correction leaves it. The compound += truncates the float half, so a 101 px width shifts by
	 * 50.
	 */
	private void iconViewLocationInitCorrect(Point point) {
		//按停靠边重新微调悬浮球的初始位置

		int windowWidth = ViewUtils.getScreenWindowWidth(YSDKSystem.getInstance().getActivity());
		int windowHeight = ViewUtils.getScreenWindowHeightByActivity(YSDKSystem.getInstance().getActivity());
		int navigationBarHeight = ViewUtils.getNavigationBarHeight(YSDKSystem.getInstance().getActivity());

		int edge = mIconView.getEdge();

		Logger.d(TAG, "iconViewLocationInitCorrect edge = " + edge);

		if (edge == 1) {//右
			// The navigation bar height is subtracted only on the right edge.
			point.x = windowWidth - mIconView.getLayoutViewWidth() - navigationBarHeight;
			correctLocation(mIconView.getIconView(), point);
			point.x += mIconView.getLayoutViewWidth() / 2f;
		} else if (edge == 2) {//上
			point.y = 0;
			correctLocation(mIconView.getIconView(), point);
			point.y -= mIconView.getLayoutViewHeight() / 2f;
		} else if (edge == 3) {//下
			point.y = windowHeight - mIconView.getLayoutViewHeight();
			correctLocation(mIconView.getIconView(), point);
			point.y += mIconView.getLayoutViewHeight() / 2f;
		} else {//左
			point.x = 0;
			correctLocation(mIconView.getIconView(), point);
			point.x -= mIconView.getLayoutViewWidth() / 2f;
		}

		Logger.d(TAG, "iconViewLocationInitCorrect location = " + point.toString());

	}

	private void correctLocation(View iconView, Point point) {
		// Before initIconView has built the strategy the point is left unchanged.
		if (null == mIconViewTouchStrategy) {
			return;
		}

		mIconViewTouchStrategy.correctLocation(iconView, point);
	}

	/**
	 * Order matters: the touch strategy is built first because the icon view and every animator
	 * take it; mIconView must exist before the first getIconViewLayoutParams call, which reads its
	 * size.
	 */
	private void initIconView() {
		if (mIsIconViewInit) {
			return;
		}

		mIconViewTouchStrategy = IconViewTouchStrategyFactory.getCommonTouchStrategy(
				YSDKSystem.getInstance(), mIconViewTouchCallback);

		// Config "1" forces notch support on and "2" forces it off; the default "0", or any other
		// value, keeps the current flag.
		String value = Config.readConfig("YSDK_ICON_NOTCH_SUPPORT_STATUS", "0");
		if ("1".equals(value)) {
			sIsSupportNotch = true;
		} else if ("2".equals(value)) {
			sIsSupportNotch = false;
		}

		mIconViewTouchStrategy.setAppNotchSupport(sIsSupportNotch);
		mIconView = new IconViewBubbleWrapper(mPluginContext, mIconViewTouchStrategy);
		// The icon starts partly transparent at 0.35 alpha.
		mIconView.getIconView().setAlpha(0.35f);

		if (mIconView instanceof IconViewBubbleWrapper) {
			ShowHideIconBubbleAnimatorImpl showHideIconAnimator =
					new ShowHideIconBubbleAnimatorImpl(getIconViewLayoutParams());
			((IconViewBubbleWrapper) mIconView).setShowIconBubbleAnimator(showHideIconAnimator);
		}

		// Each animator receives the same shared params object and window manager, so they all
		// move the one icon window.
		hideIconViewAnimator = new SmoothHideIconViewAnimatorImpl(mIconViewTouchStrategy,
				getIconViewLayoutParams(), getWindowManager());

		PopShowIconViewAnimatorImpl iconAnimator = new PopShowIconViewAnimatorImpl(getIconViewLayoutParams(),
				getWindowManager(),
				mIconViewTouchStrategy);

		mIconView.setPopShowIconAnimator(iconAnimator);
		mIconView.setHideIconViewAnimator(hideIconViewAnimator);

		mIconViewTouchStrategy.setLayoutParams(getIconViewLayoutParams());

		mIsIconViewInit = true;

	}

	private boolean isLandScape(Activity activity) {
		return mFloatMenuView.isLandScape(activity);
	}

	private void reportIconMoveEvent() {
		Map<String, String> params = getMoveEventMap();
		StatHelper.reportApiEventWithDeviceInfo("YSDK_Icon_Move_Icon", 0, "icon move", params, System.currentTimeMillis(), true);
	}

	private Map<String, String> getMoveEventMap() {
		Map<String, String> params = new HashMap<String, String>();
		// Positions are formatted as "{x,y}", for example "{120,300}".
		params.put("iconPrePosition", "{" + mDownLocation.x + "," + mDownLocation.y + "}");

		WindowManager.LayoutParams layoutParams = getIconViewLayoutParams();
		params.put("iconAftPosition", "{" + layoutParams.x + "," + layoutParams.y + "}");
		params.put("icon_source", String.valueOf(FloatMenu.getMenuInstance().getIconPicSource()));
		return params;
	}

	/**
	 * 更新底部的BG
	 */
	private void updateFloatMenuBg(int x, int y) {
		if (mBackGround == null) {
			return;
		}

		// Attaches the background on the first move; later calls find it already has a parent and
		// do nothing.
		changeVisibility(mBackGround, true);

		getIconViewLayoutParams();
		// Highlights the background while the icon overlaps it, matching the hide test in
		// onTouchUp.
		mBackGround.changeFocus(mBackGround.isInRange(mIconView.getIconView()));

		changeVisibility(mEmptyCloseButton, true);
	}

	private void updateIconImage(final String url) {

		// An empty URL is logged and skipped before any initialisation is done.
		if (TextUtils.isEmpty(url)) {
			Logger.e(TAG, "Icon URL is Empty can`t update");
			return;
		}
		initIconView();

		if (!TextUtils.isEmpty(url)) {
			// Downloading and decoding run on a worker thread. mIconView is read again when the
			// image is ready because closeAllView may have cleared it, and a stream that cannot be
			// decoded gives a null bitmap and is ignored.
			mThreadManager.start(new Runnable() {
				@Override
				public void run() {
					InputStream in = null;
					try {
						in = new URL(url).openStream();
						Bitmap bitmap = BitmapFactory.decodeStream(in);
						if (bitmap != null) {
							if (mIconView != null) {
								mIconView.updateIconImage(bitmap);
							}
						}

					} catch (Exception e) {
						Logger.e(TAG, e);
					} finally {
						// Closed in finally so the stream is released even when opening or
						// decoding fails.
						Closer.closeStream(in);
					}
				}
			});
		}
	}


	private void updateIconViewLocation(int x, int y) {
		// Used while dragging: the position is not saved, and the window stays within screen
		// limits.
		updateIconViewLocation(x, y, false, false);
	}

	private void updateIconViewLocation(int x, int y, boolean needUpdateCache, boolean ignoreScreen) {
		// A hidden or missing icon is never moved.
		if (mIconView == null || mIconView.getIconView().getVisibility() != View.VISIBLE) {
			return;
		}

		WindowManager.LayoutParams layoutParams = getIconViewLayoutParams();

		layoutParams.x = x;
		layoutParams.y = y;

		// Only with ignoreScreen is FLAG_LAYOUT_NO_LIMITS kept, letting the window extend past the
		// screen; otherwise the system keeps it within the display.
		if (ignoreScreen) {
			layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
					| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		} else {
			layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
					| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		}


		// The edge is recomputed from the new coordinates so that a later moveToEdge uses the
		// nearest side.
		int edge = IconViewUtils.getIconViewEdgeByLocation(mIconView.getIconView(),
				layoutParams.x,
				layoutParams.y,
				mIconViewTouchStrategy.getScreenRect());

		getWindowManager().updateViewLayout(mIconView.getIconView(), layoutParams);
		mIconView.setEdge(edge);

		// Saved per open_id, so each logged-in user keeps their own icon position.
		if (needUpdateCache) {
			IconViewStorageHelper.updateIconViewLocation(
					UserApi.getInstance().getLoginRecord().open_id, layoutParams.x, layoutParams.y);
		}

	}

}
