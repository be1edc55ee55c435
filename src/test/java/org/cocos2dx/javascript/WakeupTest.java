/*
 * Tests launches from WeChat and from QQ and what they tell the game. A WeChat shared message
 * arrives through the entry activity as a wake-up with its message fields and sets the start
 * platform to WX. Two QQ accounts are logged in by changing ANDROID_ID between logins. QQ launches
 * with their tokens then return flag 3303 for an account other than the current one and 3302 for
 * the current one. switchUser and resume turn these into logins. Each wake-up is read by its index
 * in user.wakeups, so the count is taken before the launch.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.Settings;

import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.module.user.impl.wx.YSDKWXEntryActivity;
import com.tencent.ysdk.shell.module.user.UserApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class WakeupTest {
    /**
     * This action is shared by both QQ logins, which differ only in the device ID set before each
     * one.
     */
    private static final GameUser.Action QQ_LOGIN = new GameUser.Action() {
        public void run() {
            YSDKApi.login(ePlatform.QQ);
        }
    };
    private GameUser user;

    /** The QQ app opens the game with an account's tokens; returns the wake-up the game gets. */
    private WakeupRet qqLaunch(UserLoginRet account) throws Exception {
        // The count is taken before handleIntent, so nextWakeup returns the wake-up from this
        // launch and not an earlier one.
        final int seen = user.wakeups.size();
        Intent intent = new Intent();
        intent.putExtra("platform", "qq_m");
        intent.putExtra("openid", account.open_id);
        // Token indexes 1 and 2 of the account are passed as the atoken and ptoken extras.
        intent.putExtra("atoken", GameUser.token(account, 1));
        intent.putExtra("ptoken", GameUser.token(account, 2));
        YSDKApi.handleIntent(intent);
        return nextWakeup(seen);
    }

    /**
     * Polls until a wake-up exists at index seen, then returns that one.
     */
    private WakeupRet nextWakeup(final int seen) throws Exception {
        AppHost.waitFor("wake-up", new Callable<Boolean>() {
            public Boolean call() {
                return user.wakeups.size() > seen;
            }
        });
        return user.wakeups.get(seen);
    }

    /**
     * Changing ANDROID_ID before a QQ login gives a different open_id, as the assertion below
     * checks.
     */
    private static void setDeviceAccount(String id) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, id);
    }

    @Test
    public void launchesFromQQAndWeChat() throws Exception {
        user = GameUser.launch();
        user.nextLogin(0);

        // WeChat opens the game from a shared message: onReq through the entry activity. It is
        // the platform the game was started from.
        int seen = user.wakeups.size();
        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        req.message = new WXMediaMessage();
        req.message.mediaTagName = "MSG_INVITE";
        req.message.messageExt = "room=7";
        req.lang = "zh_CN";
        req.country = "CN";
        // openFromWX prepares the request, and building the entry activity delivers it, so the
        // order matters.
        WXAPIFactory.openFromWX(RuntimeEnvironment.getApplication(), req);
        Robolectric.buildActivity(YSDKWXEntryActivity.class, user.started(null, YSDKWXEntryActivity.class)).setup();
        WakeupRet wx = nextWakeup(seen);
        assertEquals(2, wx.platform);
        // Each field of the request comes back unchanged in the WakeupRet.
        assertEquals("MSG_INVITE", wx.media_tag_name);
        assertEquals("room=7", wx.message_ext);
        assertEquals("zh_CN", wx.lang);
        assertEquals("CN", wx.country);
        assertEquals(ePlatform.WX, UserApi.getInstance().getStartPlatform());

        // Two QQ accounts signed in on this device; the second one is the current login.
        setDeviceAccount("another-account");
        final UserLoginRet other = user.login(QQ_LOGIN);
        setDeviceAccount("0123456789abcdef");
        UserLoginRet current = user.login(QQ_LOGIN);
        assertNotEquals(other.open_id, current.open_id);

        // A launch with the other account: the game is told (3303) and switches with switchUser(true).
        WakeupRet differs = qqLaunch(other);
        assertEquals(1, differs.platform);
        assertEquals(3303, differs.flag);
        assertEquals(other.open_id, differs.open_id);
        UserLoginRet switched = user.login(new GameUser.Action() {
            public void run() {
                YSDKApi.switchUser(true);
            }
        });
        assertEquals(0, switched.ret);
        assertEquals(other.open_id, switched.open_id);
        List<String> checks = GameUser.calls("/auth/qq_verify_login");
        // The login that switchUser(true) makes is checked with loginType=3.
        assertTrue(checks.get(checks.size() - 1).contains("loginType=3"));

        // A launch with the account now current (3302) logs in with the launch record on resume.
        assertEquals(3302, qqLaunch(other).flag);
        // The 3302 launch does not log in on its own; the login happens on the next resume.
        UserLoginRet resumed = user.login(new GameUser.Action() {
            public void run() {
                user.resume();
            }
        });
        assertEquals(0, resumed.ret);
        assertEquals(other.open_id, resumed.open_id);

        // switchUser(false) logs in again from the stored record.
        UserLoginRet local = user.login(new GameUser.Action() {
            public void run() {
                YSDKApi.switchUser(false);
            }
        });
        assertEquals(0, local.ret);
        // Login type 1 is also what the stored-record auto login in WXLoginTest reports.
        assertEquals(1, local.getLoginType());

    }
}
