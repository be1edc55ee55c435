package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowserManager;
import com.tencent.ysdk.shell.libware.ui.res.Res;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.concurrent.Callable;

import backend.BackendServer;

/** After a user login the SDK's ad shows over the game, counts down and closes. */
@RunWith(RobolectricTestRunner.class)
public class LoginAdTest {
    Activity activity;
    LoginRecorder logins;

    private View ad() {
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        for (View view : windows.getViews()) {
            if (view.findViewById(Res.id("com_tencent_ysdk_ad_jumpover")) != null) {
                return view;
            }
        }
        return null;
    }

    private TextView skip() {
        return (TextView) ad().findViewById(Res.id("com_tencent_ysdk_ad_jumpover"));
    }

    /** Logs in and waits for the ad with its picture. */
    private void loginAndWaitForTheAd() throws Exception {
        logins.guestLogin();
        AppHost.waitFor("the ad's picture", new Callable<Boolean>() {
            public Boolean call() { return ad() != null && "跳过 2".contentEquals(skip().getText()); }
        });
        assertNotNull(((ImageView) ad().findViewById(Res.id("com_tencent_ysdk_ad_imageView"))).getDrawable());
    }

    @Test
    public void theLoginAdShowsAfterALogin() throws Exception {
        activity = AppHost.start().get();
        logins = LoginRecorder.listen();

        // Fetched at init, it counts down after a login and closes by itself after 3 s.
        loginAndWaitForTheAd();
        assertTrue(BackendServer.get().getCalls().toString().contains("/ad/getadinfo?openappid=1000000001"));
        assertEquals(1, AppHost.events("YSDK_AD_SHOW_AD").size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("跳过 1", skip().getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("跳过 0", skip().getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(ad());
        assertEquals(1, AppHost.events("YSDK_AD_JUMP_OVER_AD").size());

        // Skip closes it.
        loginAndWaitForTheAd();
        skip().performClick();
        assertNull(ad());

        // A tap opens its action in the browser.
        loginAndWaitForTheAd();
        ad().findViewById(Res.id("com_tencent_ysdk_ad_imageView")).performClick();
        assertNull(ad());
        assertNotNull(YSDKWebBrowserManager.getInstance(YSDKWebBrowserManager.LOAD_URL_WEBVIEW_TYPE));
        // Closed by the skip or a tap, it is not also counted as jumped over.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, AppHost.events("YSDK_AD_CLICK_AD").size());
        assertEquals(1, AppHost.events("YSDK_AD_JUMP_OVER_AD").size());
    }
}
