/*
 * One long test drives the SDK's web browser panels, which YSDKWebBrowserManager holds one per
 * integer type once AppHost.start has run. The helpers look up a type's view and its children by
 * resource name. They read stat events from the YSDK_STAT log tag and poll through AppHost.waitFor
 * until a stat line appears or a panel is gone. The steps go in order: the hidden preload page,
 * four panels and their sizes, load callbacks, the error page, link handling, four ways of
 * closing, and the float menu's page. The shadow WebView does not run page loads, so the test
 * calls the WebViewClient callbacks itself.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowser;
import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowserManager;
import com.tencent.ysdk.shell.framework.web.router.IntentRouter;
import com.tencent.ysdk.shell.libware.ui.ViewUtils;
import com.tencent.ysdk.shell.libware.ui.res.Res;
import com.tencent.ysdk.shell.module.icon.impl.IconManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

/** Pop-up pages, the float-menu page, the preload page, page stats. */
@RunWith(RobolectricTestRunner.class)
public class BrowserPopupTest {

    /**
     * getInstance returns null once a type has closed, so this works only while the panel is open.
     */
    private static View view(int type) {
        return YSDKWebBrowserManager.getInstance(type).getView();
    }

    /**
     * Res.id turns a resource name into its id at run time.
     */
    private static View find(int type, String id) {
        return view(type).findViewById(Res.id(id));
    }

    /** The stat events sent so far whose line starts with the event's name. */
    private static List<String> stats(String event) {
        // The space after the name keeps prefixes apart: "event=ysdkMsgBoxLoad " does not match a
        // line that starts "event=ysdkMsgBoxLoadStart ".
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("YSDK_STAT")) {
            if (item.msg.startsWith("event=" + event + " ")) {
                lines.add(item.msg);
            }
        }
        return lines;
    }

    /**
     * Stats are logged from the SDK's threads, so this polls until any line of the event contains
     * the part; a part such as "id=5," with its comma does not match "id=50".
     */
    static void waitForStat(final String event, final String part) throws Exception {
        AppHost.waitFor(event + " " + part, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (String line : stats(event)) {
                    if (line.contains(part)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Closing finishes asynchronously, and the type counts as closed once its instance is gone
     * from the manager.
     */
    static void waitClosed(final int type) throws Exception {
        AppHost.waitFor("browser " + type + " closed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return YSDKWebBrowserManager.getInstance(type) == null;
            }
        });
    }

    @Test
    public void pagesOpenOverTheGameAndClose() throws Exception {
        Activity activity = AppHost.start().get();
        Application app = RuntimeEnvironment.getApplication();
        // Starting the app must log no ClassCastException under the Browser tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Browser")) {
            assertFalse(item.msg, item.msg.contains("ClassCastException"));
        }

        // After the engine's init, a hidden page preloads the service-worker page.
        WebView preload = JsBridgeTest.page(YSDKWebBrowserManager.PUSH_PRE_WEBVIEW_TYPE);
        assertEquals("https://qzs.qq.com/open/yyb/halo-sw-page/preload.html", shadowOf(preload).getLastLoadedUrl());
        // The preload page has no parent, so it is loaded but never shown.
        assertNull(view(YSDKWebBrowserManager.PUSH_PRE_WEBVIEW_TYPE).getParent());

        // One panel per type over the game, sized from the URL, the extra data or the presets.
        HashMap<String, String> head = new HashMap<String, String>();
        head.put("act_id", "77");
        HashMap<String, String> keepOpen = new HashMap<String, String>();
        keepOpen.put("webview_portrait_width", "60");
        keepOpen.put("webview_portrait_height", "30");
        keepOpen.put("webview_outer_close", "false");
        // The four calls use different overloads: an activity or the application as the context, a
        // map whose entries become cookies, and extra data that sets the size and keeps the panel
        // open when the user taps outside it.
        IntentRouter.commonJump(activity, "https://act.qq.com/a?portrait_width=50&portrait_height=40", head, 2);
        IntentRouter.commonJump(app, "https://act.qq.com/b", null, 4, keepOpen);
        IntentRouter.commonJump(app, "https://act.qq.com/c?pushId=5", 8);
        IntentRouter.commonJump(app, "https://act.qq.com/d?alpha=0", 32);
        int screenW = ViewUtils.getScreenWindowWidth(activity);
        int screenH = ViewUtils.getScreenWindowHeightByActivity(activity);
        // Each row holds a type, a width percent and a height percent; types 2 and 4 take theirs
        // from the URL and the extra data, while types 8 and 32 take the presets.
        int[][] sizes = {{2, 50, 40}, {4, 60, 30}, {8, 90, 70}, {32, 100, 100}};
        final List<Integer> closes = new ArrayList<Integer>();
        for (int[] size : sizes) {
            View container = find(size[0], "com_tencent_ysdk_icon_h5_container");
            assertNotNull(view(size[0]).getParent());
            // The size is the screen size times the percent over 100, with integer division, so a
            // width of 321 at 50 percent gives 160.
            assertEquals(screenW * size[1] / 100, container.getLayoutParams().width);
            assertEquals(screenH * size[2] / 100, container.getLayoutParams().height);
            // Registered after the panels open, so the listener records the close reason of each
            // panel in the order the panels close.
            YSDKWebBrowserManager.getInstance(size[0]).regOnBrowserStateChangeListener(new YSDKWebBrowser.OnBrowserStateChangeListener() {
                public void onPageStart() {
                }

                public void onPageFinish() {
                }

                public void onClose(int reason) {
                    closes.add(reason);
                }
            });
        }
        WebView page = JsBridgeTest.page(2);
        // The header map's act_id, the identity fields and the package and app id must all be set
        // as cookies for the page's URL.
        String cookies = CookieManager.getInstance().getCookie("https://act.qq.com/a");
        assertTrue(cookies, cookies.contains("act_id=77") && cookies.contains("game_uid=") && cookies.contains("yyb_guid=")
                && cookies.contains("pkg_name=" + app.getPackageName()) && cookies.contains("appid=" + YSDKSystem.getInstance().getQQAppId()));
        assertTrue(page.getSettings().getUserAgentString().endsWith("YSDKVersion/" + YSDKSystem.getInstance().getVersion()
                + "/GameIcon/" + com.tencent.ysdk.shell.module.icon.IconApiImpl.getInstance().getIconVersion() + "/JVersion/1.1.0"));

        // Load start and load time are reported; a message page (type 8) shows once loaded.
        assertEquals(View.GONE, view(8).getVisibility());
        // The message page stays GONE until onPageFinished has run, and both callbacks also send
        // the load stats tagged with the pushId.
        WebView message = JsBridgeTest.page(8);
        shadowOf(message).getWebViewClient().onPageStarted(message, "https://act.qq.com/c?pushId=5", null);
        shadowOf(message).getWebViewClient().onPageFinished(message, "https://act.qq.com/c?pushId=5");
        assertEquals(View.VISIBLE, view(8).getVisibility());
        waitForStat("ysdkMsgBoxLoadStart", "id=5,");
        waitForStat("ysdkMsgBoxLoadDuration", "id=5,");

        // A load error shows the error page, whose retry loads the page again; the error is reported with its fields.
        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "host lookup", "https://act.qq.com/a?portrait_width=50&portrait_height=40");
        assertEquals(View.VISIBLE, find(2, "com_tencent_ysdk_icon_errorpage").getVisibility());
        waitForStat("YSDK_WEBVIEW_LOAD_ERROR", "type=3");
        // Loading another URL first lets the next assertion prove that retry reloaded the original
        // page, and did not just keep the last URL.
        page.loadUrl("about:blank");
        ((android.view.ViewGroup) find(2, "com_tencent_ysdk_icon_errorpage")).getChildAt(1).performClick();
        assertEquals(View.GONE, find(2, "com_tencent_ysdk_icon_errorpage").getVisibility());
        assertEquals("https://act.qq.com/a?portrait_width=50&portrait_height=40", shadowOf(page).getLastLoadedUrl());

        // A non-http link opens the app that takes it, else the store page with a toast.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tmast://appdetails?pname=x"));
        // With no app that takes the scheme, the store page opens over http and the toast is
        // shown.
        assertEquals("http://app.qq.com/#id=detail&appid=1101070898", shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals("请下载应用宝后重试", ShadowToast.getTextOfLatestToast());
        // Registering a resolver for this exact intent makes the next link start that intent
        // itself.
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.tencent.android.qqdownloader";
        store.activityInfo.name = "Store";
        Intent tmast = new Intent(Intent.ACTION_VIEW, Uri.parse("tmast://appdetails?pname=y"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(tmast, store);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tmast://appdetails?pname=y");
        assertEquals("tmast://appdetails?pname=y", shadowOf(app).getNextStartedActivity().getDataString());

        // Closing by the button (1), outside tap (2, unless the extra data keeps it open), back (3), from outside (4).
        find(2, "com_tencent_ysdk_icon_h5_xx").performClick();
        waitClosed(2);
        // The extra data of type 4 turned off the outside-tap close, so this tap leaves it open,
        // while the same tap closes type 8 with reason 2.
        view(4).performClick();
        view(8).performClick();
        waitClosed(8);
        assertNotNull(YSDKWebBrowserManager.getInstance(4));
        view(4).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitClosed(4);
        // closeForOut closes type 32 from outside the panel, with reason 4.
        YSDKWebBrowserManager.closeForOut(32);
        AppHost.waitFor("four closes", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return closes.size() == 4;
            }
        });
        // Each close is awaited before the next one starts, so the reasons arrive in the order 1,
        // 2, 3, 4.
        assertEquals("[1, 2, 3, 4]", closes.toString());
        waitForStat("ysdkMsgBoxExposure", "closeType=1");
        waitForStat("ysdkMsgBoxDuration", "id=5,");

        // The float menu's page (type 1) loads a URL with the menu's parameters and reports no load start.
        IconManager.getInstance().loadUrlInH5("https://act.qq.com/tab");
        WebView tab = JsBridgeTest.page(YSDKWebBrowserManager.FLOAT_MENU_WEBVIEW_TYPE);
        assertTrue(shadowOf(tab).getLastLoadedUrl().startsWith("https://act.qq.com/tab?"));
        // The count is taken before the callbacks run, so an equal count afterwards shows that the
        // float menu's page sends no load-start stat.
        int starts = stats("ysdkMsgBoxLoadStart").size();
        shadowOf(tab).getWebViewClient().onPageStarted(tab, shadowOf(tab).getLastLoadedUrl(), null);
        shadowOf(tab).getWebViewClient().onPageFinished(tab, shadowOf(tab).getLastLoadedUrl());
        assertEquals(starts, stats("ysdkMsgBoxLoadStart").size());
    }
}
