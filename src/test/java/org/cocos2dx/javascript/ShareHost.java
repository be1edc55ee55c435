package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.share.ShareCallBack;
import com.tencent.ysdk.module.share.impl.ShareRet;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.impl.wx.YSDKWXEntryActivity;
import com.tencent.ysdk.shell.libware.ui.res.Res;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The share tests' host part: a guest login, the game's share callback, the panel, WeChat's answer. */
class ShareHost implements ShareCallBack {
    /** Each answer as "onSuccess QQFriend 0 extInfo cap=false". */
    final List<String> answers = new ArrayList<String>();

    /** Launches the app and logs in as a guest. */
    static void launchAndLogin() throws Exception {
        GameUser user = GameUser.launch();
        user.nextLogin(0); // the auto login: no record yet
        UserLoginRet login = user.login(new GameUser.Action() {
            public void run() { YSDKApi.login(ePlatform.Guest); }
        });
        assertEquals(login.toString(), 0, login.ret);
    }

    public void onSuccess(ShareRet ret) { add("onSuccess", ret); }
    public void onError(ShareRet ret) { add("onError", ret); }
    public void onCancel(ShareRet ret) { add("onCancel", ret); }

    private synchronized void add(String how, ShareRet ret) {
        answers.add(how + " " + ret.shareType + " " + ret.retCode + " " + ret.extInfo + " cap=" + ret.isFromCap
                + (ret.url.isEmpty() ? "" : " " + ret.url));
    }

    private int taken;

    /** Waits for the game's callback's next answer not yet taken and returns it. */
    String next() throws Exception {
        AppHost.waitFor("a share answer", new Callable<Boolean>() {
            public Boolean call() { return answers.size() > taken; }
        });
        return answers.get(taken++);
    }

    /** The views that float over the game in windows of their own. */
    static List<View> windows() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    /** The first view of the type in the floating windows, or null. */
    static <T extends View> T findInWindows(Class<T> type) {
        for (View window : ShareHost.windows()) {
            T found = find(window, type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static <T extends View> T find(View view, Class<T> type) {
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

    static View panelButton(View panel, String id) {
        return panel.findViewById(Res.id(id));
    }

    /** Runs the clock until the messaging app stand-in starts the entry activity; then launches it. */
    static void answerFromWX() throws Exception {
        AppHost.waitFor("the WeChat entry activity", new Callable<Boolean>() {
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Intent started;
                while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                    if (YSDKWXEntryActivity.class.getName().equals(started.getComponent().getClassName())) {
                        Robolectric.buildActivity(YSDKWXEntryActivity.class, started).create();
                        return true;
                    }
                }
                return false;
            }
        });
    }
}
