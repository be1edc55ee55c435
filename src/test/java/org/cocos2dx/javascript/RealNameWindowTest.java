package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import com.tencent.smtt.sdk.WebView;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowser;
import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowserManager;
import com.tencent.ysdk.shell.libware.ui.res.Res;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import backend.AntiAddictRoutes;

/** The real-name window and its page, and the login's real-name and visitor rules. */
@RunWith(RobolectricTestRunner.class)
public class RealNameWindowTest {
    LoginRecorder logins;
    int windowCloses;

    /** Logs in and waits for the real-name page; the login waits for the user. */
    private YSDKWebBrowser loginToThePage(String openId) throws Exception {
        logins.guestLogin();
        AppHost.waitFor("the real-name page", new Callable<Boolean>() {
            public Boolean call() { return YSDKWebBrowserManager.getInstance(YSDKWebBrowserManager.POP_WINDOW_WEBVIEW_TYPE) != null; }
        });
        YSDKWebBrowser page = YSDKWebBrowserManager.getInstance(YSDKWebBrowserManager.POP_WINDOW_WEBVIEW_TYPE);
        assertTrue(shadowOf(webView(page.getView())).getLastLoadedUrl().endsWith("/hope/realname?openid=" + openId));
        assertTrue(logins.answers.isEmpty());
        return page;
    }

    private static android.webkit.WebView webView(View view) {
        if (view instanceof WebView) {
            return ((WebView) view).getView();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            android.webkit.WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The page calls the SDK's JS bridge, as its script would. */
    private static void pageCalls(YSDKWebBrowser page, String method) {
        android.webkit.WebView view = webView(page.getView());
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "jsb://" + method + "/1/cb");
    }

    @Test
    public void theRealNameWindowDrivesTheLogin() throws Exception {
        AppHost.start();
        logins = LoginRecorder.listen();
        YSDKApi.setRegisterWindowCloseListener(new AntiRegisterWindowCloseListener() {
            public void onWindowClose() { windowCloses++; }
        });
        logins.guestLogin();
        String openId = logins.answer().open_id;
        AntiAddictRoutes.markUnverified(openId);

        // The user closes the page: the login ends as still needing a real name.
        YSDKWebBrowser page = loginToThePage(openId);
        page.getView().findViewById(Res.id("com_tencent_ysdk_icon_h5_xx")).performClick();
        UserLoginRet closed = logins.answer();
        assertEquals(1, closed.ret);
        assertEquals(3103, closed.flag);
        assertEquals(1, windowCloses);

        // The page picks the visitor login: checked again as a visitor, the login goes on.
        page = loginToThePage(openId);
        pageCalls(page, "visitorLogin");
        assertEquals(0, logins.answer().flag);
        assertTrue(YSDKApi.isVisitorState());
        assertEquals(2, windowCloses);
        assertNull(YSDKWebBrowserManager.getInstance(YSDKWebBrowserManager.POP_WINDOW_WEBVIEW_TYPE));

        // The user gives a real name on the page, which tells the SDK: checked again, the login goes on.
        page = loginToThePage(openId);
        AntiAddictRoutes.markAdult(openId);
        pageCalls(page, "registerRealName");
        assertEquals(0, logins.answer().flag);
        assertFalse(YSDKApi.isVisitorState());
        assertEquals(3, windowCloses);
    }
}
