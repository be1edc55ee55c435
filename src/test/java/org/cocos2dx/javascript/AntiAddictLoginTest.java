package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.AntiAddictRoutes;

/** Job 1: the login rules that the server sends for an account decide the login. */
@RunWith(RobolectricTestRunner.class)
public class AntiAddictLoginTest {
    final List<UserLoginRet> logins = new ArrayList<UserLoginRet>();
    final List<AntiAddictRet> instructions = new ArrayList<AntiAddictRet>();

    private void startGuestLogin() {
        logins.clear();
        YSDKApi.login(ePlatform.Guest);
    }

    /** Waits for the login's answer, then makes sure no second answer follows. */
    private UserLoginRet answer() throws Exception {
        AppHost.waitFor("login answer", new Callable<Boolean>() {
            public Boolean call() { return !logins.isEmpty(); }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, logins.size());
        return logins.get(0);
    }

    @Test
    public void loginRulesDecideTheLogin() throws Exception {
        AppHost.start();
        YSDKApi.setUserListener(new UserListener() {
            public void OnLoginNotify(UserLoginRet ret) { logins.add(ret); }
            public void OnWakeupNotify(WakeupRet ret) { }
            public void OnRelationNotify(UserRelationRet ret) { }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        startGuestLogin();
        String openId = answer().open_id;
        assertEquals(0, logins.get(0).flag);

        // A minor with time left: the game's listener gets the tip and the login goes on.
        AntiAddictRoutes.markMinor(openId, 3600);
        YSDKApi.setAntiAddictListener(new AntiAddictListener() {
            public void onLoginInstruction(AntiAddictRet ret) { instructions.add(ret); }
            public void onPlayTimeInstruction(AntiAddictRet ret) { }
        });
        startGuestLogin();
        assertEquals(0, answer().flag);
        assertEquals(1, instructions.size());
        assertEquals(AntiAddictRet.TYPE_TIPS, instructions.get(0).type);
        assertTrue(instructions.get(0).content, instructions.get(0).content.contains("3600"));

        // No time left and no listener of the game: the SDK shows the forced logout, and the login
        // fails once the user has confirmed it.
        YSDKApi.setAntiAddictListener(null);
        AntiAddictRoutes.markMinor(openId, 0);
        startGuestLogin();
        AppHost.waitFor("the forced-logout dialog", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
            }
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("a modal dialog stays until confirmed", dialog.isShowing() && logins.isEmpty());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        UserLoginRet refused = answer();
        assertEquals(1, refused.ret);
        assertEquals(3101, refused.flag);
        assertFalse(YSDKApi.isVisitorState());
    }
}
