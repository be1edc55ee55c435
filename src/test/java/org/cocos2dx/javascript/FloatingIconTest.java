package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.immersiveicon.OnStateChangeListener;
import com.tencent.ysdk.shell.framework.web.browser.FloatWindowWebView;
import com.tencent.ysdk.shell.libware.ui.res.Res;
import com.tencent.ysdk.shell.libware.util.AppSharePreferenceMgr;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.FloatMenuBG;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.FloatMenuView;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconViewInterface;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconViewStorageHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

/** The icon after a login, drag and dock with the close dialog, the float menu, red points. */
@RunWith(RobolectricTestRunner.class)
public class FloatingIconTest {
    final List<String> states = new ArrayList<String>();

    @Test
    public void iconMenuAndRedPointsAfterLogin() throws Exception {
        ActivityController<AppActivity> app = AppHost.start();
        YSDKApi.getImmersiveIconApiInstance().regOnStateChangeListener(new OnStateChangeListener() {
            public void onStateChange(String tag, boolean hasNew) { states.add(tag + "=" + hasNew); }
        });
        YSDKApi.login(ePlatform.Guest);
        View icon = waitForWindow(IconViewInterface.class);
        String openid = YSDKApi.getLoginRecord().open_id;
        // Default place (y 92dp) docked to the left edge, half tucked; both tabs are new.
        assertEquals(-24, params(icon).x);
        assertEquals(92, params(icon).y);
        assertTrue(redDot(icon));
        assertTrue(lastMenuCall().contains("menu_tag=&"));

        // A drag shows the drop-to-close bar; the release docks the icon right, tucked.
        drag(icon, 10, 100, 200, 250);
        assertTrue(window(FloatMenuBG.class) != null);
        touch(icon, MotionEvent.ACTION_UP, 200, 250);
        assertEquals(296, params(icon).x);
        assertNull(window(FloatMenuBG.class));
        // A drop on the bar: "still use" puts it back where the drag began and keeps that place.
        Dialog dialog = dropOnBar(icon);
        assertEquals(View.GONE, dialog.findViewById(Res.id("com_tencent_ysdk_ll_close_floating_ball_not_tips")).getVisibility());
        dialog.findViewById(Res.id("com_tencent_ysdk_icon_cancel_close")).performClick();
        idle(4);
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertEquals(296, params(icon).x);
        assertEquals(272, IconViewStorageHelper.getLocationXFromStorage(openid));
        // "Close" hides it and counts; the third close offers "don't remind", which later skips the dialog.
        IconViewStorageHelper.saveIconCloseCount(openid, 2);
        dropOnBar(icon).findViewById(Res.id("com_tencent_ysdk_icon_confirm_close")).performClick();
        assertEquals(View.GONE, icon.getVisibility());
        assertEquals(3, IconViewStorageHelper.getIconCloseCount(openid));

        // hideIcon removes it; loadIcon brings it back at its stored place, sending the menu tag.
        YSDKApi.getIconApiInstance().hideIcon();
        idle(1);
        assertFalse(WindowManagerGlobal.getInstance().getWindowViews().contains(icon));
        YSDKApi.getIconApiInstance().loadIcon();
        icon = waitForWindow(IconViewInterface.class);
        assertEquals(296, params(icon).x);
        assertEquals(242, params(icon).y);
        assertFalse(lastMenuCall().contains("menu_tag=&"));
        dialog = dropOnBar(icon);
        dialog.findViewById(Res.id("com_tencent_ysdk_ll_close_floating_ball_not_tips")).performClick();
        dialog.findViewById(Res.id("com_tencent_ysdk_icon_confirm_close")).performClick();
        YSDKApi.getIconApiInstance().hideIcon();
        YSDKApi.getIconApiInstance().loadIcon();
        icon = waitForWindow(IconViewInterface.class);
        dropOnBar(icon);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, icon.getVisibility());
        YSDKApi.getIconApiInstance().hideIcon();
        YSDKApi.getIconApiInstance().loadIcon();
        icon = waitForWindow(IconViewInterface.class);

        // A tap opens the menu with the server's tabs; the first tab's page loads and
        // its red point is seen (stored per openid and tab; the game is told); the other tab's too.
        tap(icon);
        assertEquals(0f, icon.getAlpha(), 0.01f);
        FloatMenuView menu = (FloatMenuView) window(FloatMenuView.class);
        ViewGroup tabs = (ViewGroup) menu.findViewById(Res.id("com_tencent_ysdk_icon_float_view_vertical_Item"));
        assertEquals(2, tabs.getChildCount());
        assertTrue(pageUrl(menu).contains("uniq_id=gift"));
        assertTrue(states.contains("gift=false"));
        assertTrue(Long.parseLong((String) AppSharePreferenceMgr.get(openid + "red_gift", "0")) > 0);
        assertTrue(redDot(icon));
        tabs.getChildAt(1).performClick();
        idle(1);
        assertTrue(pageUrl(menu).contains("uniq_id=news"));
        assertFalse(redDot(icon));
        // Back closes it and the icon comes back; so do a tap beside the tabs and the empty area.
        menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(1);
        assertNull(window(FloatMenuView.class));
        assertEquals(1f, icon.getAlpha(), 0.01f);
        tap(icon);
        touch(menu, MotionEvent.ACTION_DOWN, 60, 200);
        touch(menu, MotionEvent.ACTION_UP, 60, 200);
        idle(1);
        assertNull(window(FloatMenuView.class));
        tap(icon);
        menu.findViewById(Res.id("com_tencent_ysdk_float_window_empty_area")).performClick();
        idle(1);
        assertNull(window(FloatMenuView.class));

        // The activity's destroy removes the icon.
        app.pause().stop().destroy();
        idle(1);
        assertFalse(WindowManagerGlobal.getInstance().getWindowViews().contains(icon));
    }

    static String lastMenuCall() {
        String last = null;
        for (String call : BackendServer.get().getCalls()) {
            if (call.startsWith("/icon/myapp_game_assist_menu?cmd=get_menu")) {
                last = call;
            }
        }
        return last;
    }

    static String pageUrl(FloatMenuView menu) {
        return ((FloatWindowWebView) menu.findViewById(Res.id("com_tencent_ysdk_icon_web_browser_view"))).getWebView().getView().getUrl();
    }

    static boolean redDot(View icon) {
        for (String id : new String[]{"l", "r", "u", "d"}) {
            if (icon.findViewById(Res.id("com_tencent_ysdk_icon_icon_red" + id)).getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    static WindowManager.LayoutParams params(View view) {
        return (WindowManager.LayoutParams) view.getLayoutParams();
    }

    static void drag(View icon, int fromX, int fromY, int toX, int toY) {
        idle(2);
        touch(icon, MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(icon, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2);
        touch(icon, MotionEvent.ACTION_MOVE, toX, toY);
    }

    /** Drags the icon onto the drop-to-close bar (bottom middle) and lets go. */
    static Dialog dropOnBar(View icon) {
        int x = params(icon).x;
        int y = params(icon).y;
        drag(icon, 200, 200, 200 + 136 - x, 200 + 380 - y);
        touch(icon, MotionEvent.ACTION_UP, 200 + 136 - x, 200 + 380 - y);
        return ShadowDialog.getLatestDialog();
    }

    static void tap(View icon) {
        idle(2);
        touch(icon, MotionEvent.ACTION_DOWN, 100, 100);
        touch(icon, MotionEvent.ACTION_UP, 100, 100);
        idle(1);
    }

    static void touch(View view, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper for that long, in steps, so that animations follow their frames. */
    static void idle(int seconds) {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
    }

    static View waitForWindow(final Class<?> type) throws Exception {
        AppHost.waitFor(type.getSimpleName() + " on screen", new Callable<Boolean>() {
            public Boolean call() { return window(type) != null; }
        });
        return window(type);
    }

    static View window(Class<?> type) {
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (type.isInstance(v) && v.getVisibility() == View.VISIBLE) {
                return v;
            }
        }
        return null;
    }
}
