/*
 * Runs the share API through its four URL channels and then through the JS bridge of a page in the
 * SDK's browser. Each result reaches the ShareHost registered as the share callback, and
 * host.next() reads them in order as one string: callback, channel, code, extInfo, capture flag
 * and page URL. The WeChat channels only report after ShareHost.answerFromWX() delivers WeChat's
 * reply, so that call must come between the share and host.next().
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;

import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.WebView;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.share.IShareApi;
import com.tencent.ysdk.shell.module.icon.impl.IconManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.Callable;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ShareURLTest {

    @Test
    public void urlSharesFromTheGameAndFromAPageReachTheirCallers() throws Exception {
        // Launching and logging in comes before the share API is fetched and the host is
        // registered, so no share starts before a login.
        ShareHost.launchAndLogin();
        ShareHost host = new ShareHost();
        IShareApi api = YSDKApi.getShareApiInstance();
        api.regShareCallBack(host);
        // A thumbnail the stand-in server serves (WeChat's is downloaded before the share).
        String thumb = BackendServer.get().getBaseUrl() + "/iconshare/query_icon_logo/?appid=7";
        String page = BackendServer.get().getBaseUrl() + "/event";

        // The four channels.
        api.shareURLToQQFriend(thumb, page, "title", "desc", "u_1");
        assertEquals("onSuccess QQFriendURL 0 u_1 cap=false " + page, host.next());
        api.shareURLToQZone(thumb, page, "title", "desc", "u_2");
        assertEquals("onSuccess QZoneURL 0 u_2 cap=false " + page, host.next());
        api.shareURLToWXFriend(thumb, page, "title", "desc", "u_3");
        ShareHost.answerFromWX();
        assertEquals("onSuccess WXFriendURL 0 u_3 cap=false " + page, host.next());
        // The next WeChat reply carries error code -3, which the assertion below shows surfaces as
        // onError with code 1003 rather than onSuccess.
        WXAPIFactory.setNextErrCode(-3);
        api.shareURLToWXTimeline(thumb, page, "title", "desc", "u_4");
        ShareHost.answerFromWX();
        assertEquals("onError WXTimeLineURL 1003 u_4 cap=false " + page, host.next());

        // A page in the SDK's browser shares through the JS bridge and gets the result.
        WebView browser = ShareHost.find(IconManager.getInstance().loadUrlInH5(page).getView(), WebView.class);
        final ShadowWebView script = shadowOf(browser.getView());
        script.getWebViewClient().shouldOverrideUrlLoading(browser.getView(), "jsb://shareURLToQZone/7/onShared?thumbURL="
                + Uri.encode(thumb) + "&pageURL=" + Uri.encode(page) + "&title=t&description=d&extInfo=h5");
        // The result comes back asynchronously as a URL the WebView loads, so the test polls until
        // that URL names the callback.
        AppHost.waitFor("the page's answer", new Callable<Boolean>() {
            public Boolean call() { return String.valueOf(script.getLastLoadedUrl()).contains("onShared"); }
        });
        // The JSON result sits inside a quoted script argument, so its quotes appear
        // backslash-escaped in the loaded URL.
        assertTrue(script.getLastLoadedUrl(), script.getLastLoadedUrl().contains(
                "\\\"shareType\\\":\\\"QZoneURL\\\",\\\"isFromCap\\\":false,\\\"retCode\\\":0,\\\"extInfo\\\":\\\"h5\\\""));
    }
}
