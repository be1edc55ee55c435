package org.cocos2dx.javascript;

import static org.cocos2dx.javascript.FloatingIconTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.immersiveicon.IImmersiveIconApi;
import com.tencent.ysdk.module.immersiveicon.OnStateChangeListener;
import com.tencent.ysdk.module.launchgift.ILaunchGiftApi;
import com.tencent.ysdk.shell.framework.web.browser.WebBrowserView;
import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowserManager;
import com.tencent.ysdk.shell.module.icon.impl.IconRedPointManager;
import com.tencent.ysdk.shell.module.launchgift.LaunchGiftInnerApi;

import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconViewInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The immersive icon, the launch gift and the red-point seen rule. */
@RunWith(RobolectricTestRunner.class)
public class ImmersiveLaunchGiftTest {
    final List<String> states = new ArrayList<String>();

    @Test
    public void featuresAndLaunchGift() throws Exception {
        ActivityController<AppActivity> game = AppHost.start();
        // The app store starts the game; no launch-gift call has been made yet.
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), AppActivity.class)
                .putExtra("INTENT_LAUNCH_FROM_YYB", true).putExtra("INTENT_LAUNCH_FROM_YYB_PARAM", "guid-7");
        Robolectric.buildActivity(AppActivity.class, launch).create().start();
        IImmersiveIconApi immersive = YSDKApi.getImmersiveIconApiInstance();
        assertEquals("YSDK_1", immersive.getIconVersion());
        immersive.regOnStateChangeListener(listener(states));
        // Called before the features load: it runs when they arrive.
        immersive.performFeature("gift");
        YSDKApi.login(ePlatform.Guest);
        AppHost.waitFor("the pending feature", new Callable<Boolean>() {
            public Boolean call() { return states.contains("gift=false"); }
        });
        assertTrue(pageUrl().contains("feature=gift"));
        // The feature's red point built the icon before the menu came; the menu still puts it on screen.
        FloatingIconTest.waitForWindow(IconViewInterface.class);
        // A listener is told at once about the red features.
        List<String> later = new ArrayList<String>();
        immersive.regOnStateChangeListener(listener(later));
        assertTrue(later.toString(), later.contains("gift=false") && later.contains("launchGift=true"));

        // The launch is remembered; the gift page opens once, with the game's uid for its cookies.
        ILaunchGiftApi gift = YSDKApi.getLaunchGiftApiInstance();
        assertTrue(gift.checkLaunchGift());
        gift.setGameUID("uid-42");
        assertEquals("uid-42", LaunchGiftInnerApi.getGameUID());
        assertEquals("guid-7", LaunchGiftInnerApi.getYYB_GUID());
        gift.showLaunchGiftView();
        idle(1);
        assertTrue(pageUrl().contains("feature=launchGift"));
        assertTrue(later.contains("launchGift=false"));
        assertFalse(gift.checkLaunchGift());
        // The store brings the stopped game back with its launch intent: the gift is back.
        game.pause().stop().newIntent(launch).restart().resume();
        assertTrue(gift.checkLaunchGift());

        // The seen rule: a red point shows while its publish time is newer than the one last seen.
        assertFalse(IconRedPointManager.needShowRedPoint("red_launchGift", "1"));
        long next = System.currentTimeMillis() / 1000 + 60;
        assertTrue(IconRedPointManager.needShowRedPoint("red_launchGift", String.valueOf(next)));
        IconRedPointManager.stateUpdate("red_launchGift", String.valueOf(next));
        IconRedPointManager.stateUpdate("red_launchGift", "1");
        assertFalse(IconRedPointManager.needShowRedPoint("red_launchGift", String.valueOf(next)));
    }

    static OnStateChangeListener listener(final List<String> into) {
        return new OnStateChangeListener() {
            public void onStateChange(String tag, boolean hasNew) { into.add(tag + "=" + hasNew); }
        };
    }

    static String pageUrl() {
        WebBrowserView view = (WebBrowserView) YSDKWebBrowserManager.getInstance(YSDKWebBrowserManager.IMMERSIVE_WEBVIEW_TYPE).getView();
        return view.getWebView().getView().getUrl();
    }
}
