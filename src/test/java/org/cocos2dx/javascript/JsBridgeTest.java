package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.web.browser.WebBrowserView;
import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowserManager;
import com.tencent.ysdk.shell.framework.web.browser.extention.fullscreenpic.FullScreenPicView;
import com.tencent.ysdk.shell.framework.web.router.IntentRouter;
import com.tencent.ysdk.shell.libware.apk.LocalApkInfo;
import com.tencent.ysdk.shell.libware.ui.res.Res;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

/** A page's bridge calls and what the app sends to open pages. */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {

    /**
     * Static and only incremented, so every seqid within one test run is distinct; the first call
     * gets 1.
     */
    private static int sSeqid;

    /**
     * Casts the manager's view to WebBrowserView, so the type must already have a browser view
     * open.
     */
    static WebView page(int type) {
        return ((WebBrowserView) YSDKWebBrowserManager.getInstance(type).getView()).getWebView().getView();
    }

    /** The page's last answer to callback, once its text holds marker. */
    static JSONObject answer(final WebView page, final String callback, final String marker) throws Exception {
        // Answers arrive as a load of "javascript:" + callback + "(" + JSON + ")"; head is that
        // prefix.
        final String head = "javascript:" + callback + "(";
        AppHost.waitFor(callback + " " + marker, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the last loaded URL is examined, so the wait succeeds only while this
                // answer is still the latest load on the page.
                String url = shadowOf(page).getLastLoadedUrl();
                return url.startsWith(head) && url.contains(marker);
            }
        });
        String url = shadowOf(page).getLastLoadedUrl();
        // Drops head and the closing parenthesis, so "javascript:cb({"seqid":3,…})" parses as
        // {"seqid":3,…}.
        return new JSONObject(url.substring(head.length(), url.length() - 1));
    }

    /** A page's bridge call as the page makes it, and the answer it gets. */
    static JSONObject call(WebView page, String method, String query) throws Exception {
        int seqid = ++sSeqid;
        // The request path is method/seqid/callback followed by the query; a true return means the
        // client handled the URL instead of loading it.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "jsb://" + method + "/" + seqid + "/cb" + query));
        // The trailing comma in the marker keeps seqid 1 from matching an answer for seqid 10 or
        // 12.
        JSONObject answer = answer(page, "cb", "\"seqid\":" + seqid + ",");
        // The answer must echo the method that was called.
        assertEquals(method, answer.getString("method"));
        return answer;
    }

    private static void waitVisibility(final View view, final int visibility) throws Exception {
        AppHost.waitFor("visibility " + visibility, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.getVisibility() == visibility;
            }
        });
    }

    /**
     * Sends two accelerometer readings about 60 ms apart, the first at rest and the second with
     * 300 on every axis. Both real time and looper time move forward between them.
     */
    private static void shake(SensorManager sensors, Sensor sensor) throws Exception {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(new float[] {0f, 0f, 0f}).build());
        Thread.sleep(60);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(new float[] {300f, 300f, 300f}).build());
    }

    /**
     * Searches only the direct children of the activity's decor root; null means no picture view
     * is showing.
     */
    private static FullScreenPicView pictures(Activity activity) {
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView().getRootView();
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof FullScreenPicView) {
                return (FullScreenPicView) root.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void pagesCallTheAppAndHearFromIt() throws Exception {
        final Activity activity = AppHost.start().get();
        // Opens a URL page of the LOAD_URL type; the bridge calls below are made from this page.
        IntentRouter.commonJump(activity, "https://act.qq.com/page", YSDKWebBrowserManager.LOAD_URL_WEBVIEW_TYPE);
        WebView page = page(YSDKWebBrowserManager.LOAD_URL_WEBVIEW_TYPE);

        // The bridge's methods answer the page's callback.
        JSONObject channel = call(page, "getChannel", "");
        assertEquals(0, channel.getInt("result"));
        assertEquals(YSDKSystem.getInstance().getChannelId(), channel.getString("data"));
        assertEquals(YSDKSystem.getInstance().getVersion(), call(page, "getYSDKVersion", "").getString("data"));
        assertEquals("0", call(page, "isMyAPPInstalled", "").getString("data"));
        // The query is URL-decoded, so %20 comes back as a space in "copied text".
        assertEquals(0, call(page, "setClipboard", "?content=copied%20text").getInt("result"));
        assertEquals("copied text", new JSONObject(call(page, "getClipboard", "").getString("data")).getString("content"));
        // Counting reloads before the call lets the assertion require exactly one reload from
        // pageControl type 0.
        int reloads = shadowOf(page).getReloadInvocations();
        call(page, "pageControl", "?type=0");
        assertEquals(reloads + 1, shadowOf(page).getReloadInvocations());
        // A method the bridge doesn't know answers with result -2.
        assertEquals(-2, call(page, "noSuchMethod", "").getInt("result"));
        // callBatch carries a JSON array of calls, each naming its own seqid and callback, so this
        // answer goes to batchCb with seqid 900 and not to cb.
        String batch = "[{\"method\":\"getYSDKVersion\",\"seqid\":900,\"callback\":\"batchCb\"}]";
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "jsb://callBatch/0/?param=" + Uri.encode(batch));
        assertEquals(900, answer(page, "batchCb", "\"seqid\":900,").getInt("seqid"));

        // No callback segment is given, so nothing is awaited on the page; the effect is checked
        // through the latest toast instead.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "jsb://toast/0/?text=hello");
        AppHost.waitFor("toast", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "hello".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        View closeButton = YSDKWebBrowserManager.getInstance(YSDKWebBrowserManager.LOAD_URL_WEBVIEW_TYPE)
                .getView().findViewById(Res.id("com_tencent_ysdk_icon_h5_xx"));
        assertEquals(View.VISIBLE, closeButton.getVisibility());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "jsb://hideH5CloseBtn/0/");
        waitVisibility(closeButton, View.GONE);

        // The error page checked here belongs to the float-menu browser, not to the page that made
        // the call.
        View menuError = YSDKWebBrowserManager.getInstance(YSDKWebBrowserManager.FLOAT_MENU_WEBVIEW_TYPE)
                .getView().findViewById(Res.id("com_tencent_ysdk_icon_errorpage"));
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "jsb://showErrorPage/0/?flag=1");
        waitVisibility(menuError, View.VISIBLE);

        // The bridge's device answers: the installed apps (this one among them), network, storage.
        JSONArray apps = new JSONArray(call(page, "getAppList", "").getString("data"));
        Set<String> packages = new HashSet<String>();
        for (int i = 0; i < apps.length(); i++) {
            packages.add(apps.getJSONObject(i).getString("packageName"));
        }
        assertTrue(packages.contains(activity.getPackageName()));
        assertTrue(new JSONObject(call(page, "getNetInfo", "").getString("data")).has("apn"));
        assertTrue(new JSONObject(call(page, "getStorageInfo", "").getString("data")).has("totalInternalStorage"));
        // Round-trips a one-element LocalApkInfo array through a Parcel; rewinding to position 0
        // is what lets createTypedArray read back what was written.
        Parcel parcel = Parcel.obtain();
        parcel.writeTypedArray(new LocalApkInfo[] {new LocalApkInfo()}, 0);
        parcel.setDataPosition(0);
        assertEquals(1, parcel.createTypedArray(LocalApkInfo.CREATOR).length);
        parcel.recycle();

        // The game's pause and resume reach every open page, the hidden preload page too.
        WebView preload = page(YSDKWebBrowserManager.PUSH_PRE_WEBVIEW_TYPE);
        YSDKApi.onPause(activity);
        assertEquals("onPause", answer(page, "activityStateCallback", "onPause").getString("data"));
        assertEquals("onPause", answer(preload, "activityStateCallback", "onPause").getString("data"));
        YSDKApi.onResume(activity);
        // The resume answer is checked through its state field, "1", rather than through its data.
        assertEquals("1", answer(page, "activityStateCallback", "onResume").getString("state"));

        // A shake answers onShakeCallback while the page has it enabled.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Registering the accelerometer with the shadow manager lets the SDK find a sensor when
        // shake is enabled.
        shadowOf(sensors).addSensor(accelerometer);
        assertEquals("true", call(page, "setShake", "?enable=true").getString("data"));
        shake(sensors, accelerometer);
        assertEquals("onShake", answer(page, "onShakeCallback", "onShake").getString("data"));
        assertEquals("false", call(page, "setShake", "?enable=false").getString("data"));
        shake(sensors, accelerometer);
        // With shake disabled, the second shake must leave no onShakeCallback as the page's last
        // load.
        assertFalse(shadowOf(page).getLastLoadedUrl().startsWith("javascript:onShakeCallback"));

        // The page's file chooser starts the picker, and the chosen file comes back to it.
        final Uri[][] chosen = new Uri[1][];
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                chosen[0] = value;
            }
        }, null);
        // The chooser is started for a result with request code 51426, and the result must carry
        // that same intent back.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(51426, picker.requestCode);
        // An OK result with a data URI is passed on to the page's ValueCallback as a one-element
        // array.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://files/photo.png")));
        assertEquals("content://files/photo.png", chosen[0][0].toString());

        // Full-screen pictures over the game, each page with its own counter; tap or back closes.
        String urls = Uri.encode("[\"http://127.0.0.1:1/a.png\",\"http://127.0.0.1:1/b.png\",\"http://127.0.0.1:1/c.png\"]");
        // index=1 opens the pager on the second of the three pictures.
        assertEquals(0, call(page, "showFullScreenPic", "?index=1&urls=" + urls).getInt("result"));
        // Lets the main looper run so the picture view is attached before it is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        FullScreenPicView pictures = pictures(activity);
        ViewPager pager = (ViewPager) pictures.findViewById(Res.id("fullscreenpic_viewpager"));
        assertEquals(1, pager.getCurrentItem());
        assertEquals(3, pager.getChildCount());
        Set<String> counters = new HashSet<String>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            counters.add(((TextView) pager.getChildAt(i).findViewById(Res.id("com_tencent_ysdk_fullscreenpic_textView"))).getText().toString());
        }
        // Each of the three pager children shows its own position over the total.
        assertEquals(new HashSet<String>(Arrays.asList("1/3", "2/3", "3/3")), counters);
        // A tap on a picture removes the whole view from the decor root.
        pager.getChildAt(0).findViewById(Res.id("com_tencent_ysdk_fullscreenpic_imageView")).performClick();
        assertNull(pictures(activity));
        // Without an index the pictures open again; this time the back key closes them.
        call(page, "showFullScreenPic", "?urls=" + urls);
        shadowOf(Looper.getMainLooper()).idle();
        pictures(activity).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(pictures(activity));

        // The page logs the user out, then closes its own window.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "jsb://userLogout/0/");
        // Waits for the logout statistic, which BrowserPopupTest's helper watches for.
        BrowserPopupTest.waitForStat("YSDK_User_Logout", "");
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "jsb://closeWebView/0/");
        // Only the LOAD_URL page closes; the preload page's manager instance must still exist
        // afterwards.
        BrowserPopupTest.waitClosed(YSDKWebBrowserManager.LOAD_URL_WEBVIEW_TYPE);
        assertNotNull(YSDKWebBrowserManager.getInstance(YSDKWebBrowserManager.PUSH_PRE_WEBVIEW_TYPE));
    }
}
