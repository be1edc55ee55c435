package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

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

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static <T extends View> T findInWindows(Class<T> type) {
        for (View window : ShareHost.windows()) {
            T found = find(window, type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aScreenCaptureSharedToTheCommunityPageReachesTheGame() throws Exception {
        ShareHost.launchAndLogin();
        ShareHost host = new ShareHost();
        IShareApi api = YSDKApi.getShareApiInstance();
        api.regShareCallBack(host);

        // Job 5: the game's capturer's picture opens the panel, BBS shown.
        final Bitmap screen = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
        screen.eraseColor(Color.BLUE);
        YSDKApi.setScreenCapturer(new IScreenImageCapturer() {
            public Bitmap caputureImage() { return screen; }
        });
        api.captureScreen();
        AppHost.waitFor("the share panel", new Callable<Boolean>() {
            public Boolean call() { return findInWindows(SharePanelView.class) != null; }
        });
        View bbs = ShareHost.panelButton(findInWindows(SharePanelView.class), "com_tencent_ysdk_bbs");
        assertEquals(View.VISIBLE, bbs.getVisibility());

        // Job 3: the BBS button opens the community page in the float menu's browser ...
        bbs.performClick();
        // (loadUrlInH5 loads the page without showing the menu, so the test reaches its browser.)
        final Field menu = IconManager.class.getDeclaredField("mFloatMenuView");
        menu.setAccessible(true);
        final WebView[] browser = new WebView[1];
        AppHost.waitFor("the community page", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                browser[0] = find((View) menu.get(IconManager.getInstance()), WebView.class);
                return browser[0] != null && String.valueOf(shadowOf(browser[0].getView()).getLastLoadedUrl()).contains("/community/");
            }
        });
        assertTrue(BackendServer.get().getCalls().toString().contains("/share/upload_pic?share_type=BBS&is_from_cap=1&"));
        final ShadowWebView page = shadowOf(browser[0].getView());

        // ... whose script gets the picture through the JS bridge and answers with its result.
        page.getWebViewClient().shouldOverrideUrlLoading(browser[0].getView(), "jsb://getBBSShareInfo/1/onInfo");
        AppHost.waitFor("the share info", new Callable<Boolean>() {
            public Boolean call() { return String.valueOf(page.getLastLoadedUrl()).contains("onInfo"); }
        });
        assertTrue(page.getLastLoadedUrl().contains("\"result\":0"));
        assertTrue(page.getLastLoadedUrl().contains("png;base64,iVBORw0KGgo")); // the PNG uploaded
        page.getWebViewClient().shouldOverrideUrlLoading(browser[0].getView(), "jsb://bbsShareResult/2/onDone?code=0");
        assertEquals("onSuccess BBS 0 SDKcaptureImg cap=true", host.next());
    }
}
