package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.tencent.smtt.sdk.WebView;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.share.IShareApi;
import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;
import com.tencent.ysdk.shell.module.icon.impl.IconManager;
import com.tencent.ysdk.shell.module.share.impl.SharePanelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ShareCaptureTest {

    @Test
    public void aScreenCaptureSharedToTheCommunityPageReachesTheGame() throws Exception {
        ShareHost.launchAndLogin();
        ShareHost host = new ShareHost();
        IShareApi api = YSDKApi.getShareApiInstance();
        api.regShareCallBack(host);

        // The game's capturer's picture opens the panel, BBS shown.
        final Bitmap screen = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
        // A solid-blue bitmap, returned by the capturer on every call, so the uploaded picture is
        // known.
        screen.eraseColor(Color.BLUE);
        YSDKApi.setScreenCapturer(new IScreenImageCapturer() {
            public Bitmap caputureImage() { return screen; }
        });
        api.captureScreen();
        AppHost.waitFor("the share panel", new Callable<Boolean>() {
            public Boolean call() { return ShareHost.findInWindows(SharePanelView.class) != null; }
        });
        View bbs = ShareHost.panelButton(ShareHost.findInWindows(SharePanelView.class), "com_tencent_ysdk_bbs");
        // BBS is visible here, unlike on a panel opened by api.share, because this share started
        // from a capture.
        assertEquals(View.VISIBLE, bbs.getVisibility());

        // The BBS button opens the community page in the float menu's browser ...
        bbs.performClick();
        // (loadUrlInH5 loads the page without showing the menu, so the test reaches its browser.)
        final Field menu = IconManager.class.getDeclaredField("mFloatMenuView");
        menu.setAccessible(true);
        // A one-element array lets the anonymous Callable hand the browser it finds out of the
        // wait.
        final WebView[] browser = new WebView[1];
        AppHost.waitFor("the community page", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                browser[0] = ShareHost.find((View) menu.get(IconManager.getInstance()), WebView.class);
                // String.valueOf turns a null URL into "null", so contains is safe to call before
                // any page loads.
                return browser[0] != null && String.valueOf(shadowOf(browser[0].getView()).getLastLoadedUrl()).contains("/community/");
            }
        });
        // The upload call carries share_type=BBS and is_from_cap=1.
        assertTrue(BackendServer.get().getCalls().toString().contains("/share/upload_pic?share_type=BBS&is_from_cap=1&"));
        final ShadowWebView page = shadowOf(browser[0].getView());

        // ... whose script gets the picture through the JS bridge and answers with its result.
        page.getWebViewClient().shouldOverrideUrlLoading(browser[0].getView(), "jsb://getBBSShareInfo/1/onInfo");
        AppHost.waitFor("the share info", new Callable<Boolean>() {
            public Boolean call() { return String.valueOf(page.getLastLoadedUrl()).contains("onInfo"); }
        });
        assertTrue(page.getLastLoadedUrl().contains("\"result\":0"));
        // The data-URL prefix shows that the picture comes back as a base64 PNG.
        assertTrue(page.getLastLoadedUrl().contains("png;base64,iVBORw0KGgo")); // the PNG uploaded
        page.getWebViewClient().shouldOverrideUrlLoading(browser[0].getView(), "jsb://bbsShareResult/2/onDone?code=0");
        // The page's code=0 reaches the game as onSuccess for BBS with retCode 0, extInfo
        // SDKcaptureImg and the capture flag set.
        assertEquals("onSuccess BBS 0 SDKcaptureImg cap=true", host.next());
    }
}
