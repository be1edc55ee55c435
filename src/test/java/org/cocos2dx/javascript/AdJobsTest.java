/*
 * Robolectric tests of the game activity's ad flows: the splash screen started over the game, the
 * bottom banner, the interstitial and the reward video that reports back to the game's script.
 * Each test first builds AppActivity through launch() and then drains the main looper. The helpers
 * search the decor view tree for the ad views and their "AD" or "X" labels. The show and play
 * times of the ads are driven by moving the main looper's clock forward by SplashAD.SHOW_MILLIS or
 * RewardVideoAD.VIDEO_MILLIS. AdError.failNextLoad is armed before an ad loads so that this load
 * fails.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.comm.util.AdError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AdJobsTest {

    /**
     * Builds the activity through create, start and resume, then drains the main looper so that
     * views added by posted work are present before any assertion looks for them.
     */
    private AppActivity launch() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static ViewGroup decor(android.app.Activity activity) {
        return (ViewGroup) activity.getWindow().getDecorView();
    }

    /**
     * Copies the children into a new list, so callers can remove items from the result without
     * touching the view group; the interstitial test depends on this.
     */
    private static List<View> children(ViewGroup group) {
        List<View> views = new ArrayList<View>();
        for (int i = 0; i < group.getChildCount(); i++) {
            views.add(group.getChildAt(i));
        }
        return views;
    }

    /**
     * Depth-first search that checks a view before its children and returns the first TextView
     * whose text matches, or null when nothing matches; contentEquals compares the text as a
     * CharSequence, so styled text still matches.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (View child : children((ViewGroup) view)) {
                TextView found = findText(child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits until the engine thread has run what was posted to it before. */
    private static List<String> scriptsSentToGame(AppActivity activity) throws InterruptedException {
        // The marker runnable only counts down after the work posted earlier has run on the engine
        // thread; the five-second limit turns a stalled thread into a test failure instead of a
        // hang.
        final CountDownLatch done = new CountDownLatch(1);
        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        List<String> scripts = new ArrayList<String>();
        // Each bridge log line has the form "evalString: <script> on <thread>", so a line
        // "evalString: a() on t" yields "a()"; no line may end in " on main", which proves the
        // script ran on the engine thread.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge")) {
            assertFalse(item.msg.endsWith(" on main"));
            scripts.add(item.msg.substring("evalString: ".length(), item.msg.indexOf(" on ")));
        }
        return scripts;
    }

    /**
     * Consumes the intent that AppActivity started, so call this once per launch. The intent is
     * then built into a real SplashADActivity, which receives the same extras.
     */
    private SplashADActivity startSplash(AppActivity activity) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashADActivity.class.getName(), started.getComponent().getClassName());
        SplashADActivity splash = Robolectric.buildActivity(SplashADActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return splash;
    }

    @Test
    public void splashShowsOverTheGameAndFinishesWhenDismissed() {
        SplashADActivity splash = startSplash(launch());
        assertNotNull(findText(decor(splash), "AD"));
        assertFalse(splash.isFinishing());

        // Moves the clock past the splash's show time, and that dismissal finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashAD.SHOW_MILLIS));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashWithNoFillFinishesAtOnce() {
        AppActivity activity = launch();
        // Armed before the splash activity is built, so the splash's own load is the one that
        // fails.
        AdError.failNextLoad(5004, "no fill");
        SplashADActivity splash = startSplash(activity);
        assertTrue(splash.isFinishing());
        assertEquals(null, findText(decor(splash), "AD"));
    }

    @Test
    public void bannerSitsAtTheBottomCentreAndAValidOneIsKept() {
        AppActivity activity = launch();
        UnifiedBannerView banner = null;
        // The banner is expected as a direct child of the decor view; if several banners were
        // there, the last one would be kept.
        for (View child : children(decor(activity))) {
            if (child instanceof UnifiedBannerView) {
                banner = (UnifiedBannerView) child;
            }
        }
        assertNotNull(banner);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);

        MyBannerAd bannerAd = new MyBannerAd();
        bannerAd.initAd(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // The count taken after a second banner's init must not change on loadBanner, so loading
        // again adds no second view.
        int shown = decor(activity).getChildCount();
        bannerAd.loadBanner();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, decor(activity).getChildCount());
    }

    @Test
    public void interstitialShowsWhenReceivedAndIsDestroyedAfterAClick() {
        AppActivity activity = launch();
        List<View> before = children(decor(activity));
        AppActivity.showInterstitialAd();
        shadowOf(Looper.getMainLooper()).idle();
        List<View> after = children(decor(activity));
        // Removing the earlier children leaves only the views the interstitial added, which must
        // be exactly one root.
        after.removeAll(before);
        assertEquals(1, after.size());

        findText(after.get(0), "AD").performClick();
        // After the click, the child list must equal the one from before, in the same order, so
        // the interstitial removed all of its views.
        assertEquals(before, children(decor(activity)));
    }

    @Test
    public void rewardTellsTheGameOfSuccessOnTheEngineThread() throws Exception {
        AppActivity activity = launch();
        AppActivity.showRewardVideoAd();
        // The first idle lets the video load and show; the clock then runs for the full play time
        // before the close label is clicked, which earns the reward.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(RewardVideoAD.VIDEO_MILLIS));
        findText(decor(activity), "X").performClick();

        List<String> scripts = scriptsSentToGame(activity);
        assertEquals(1, scripts.size());
        assertEquals("ad.showVideoSuccessFunCallBack()", scripts.get(0));
    }

    @Test
    public void rewardErrorOrCloseWithoutRewardTellsTheGameOfFailure() throws Exception {
        AppActivity activity = launch();
        AdError.failNextLoad(5004, "no fill");
        AppActivity.showRewardVideoAd();
        shadowOf(Looper.getMainLooper()).idle();
        // A failed load shows no close label at all and reports a failure at once.
        assertEquals(null, findText(decor(activity), "X"));

        AppActivity.showRewardVideoAd();
        shadowOf(Looper.getMainLooper()).idle();
        // This close comes before VIDEO_MILLIS has passed, so no reward is earned and a second
        // failure script is sent after the first.
        findText(decor(activity), "X").performClick();

        List<String> scripts = scriptsSentToGame(activity);
        assertEquals(2, scripts.size());
        assertEquals("ad.showVideoFailFunCallBack()", scripts.get(0));
        assertEquals("ad.showVideoFailFunCallBack()", scripts.get(1));
    }
}
