package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.user.UserLoginRet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.AntiAddictRoutes;

/** The login rules that the server sends for an account decide the login. */
@RunWith(RobolectricTestRunner.class)
public class AntiAddictLoginTest {
    /**
     * Filled by the anonymous listener from onLoginInstruction, so its size counts the login
     * instructions that reached the game.
     */
    final List<AntiAddictRet> instructions = new ArrayList<AntiAddictRet>();

    @Test
    public void loginRulesDecideTheLogin() throws Exception {
        AppHost.start();
        LoginRecorder logins = LoginRecorder.listen();
        logins.guestLogin();
        UserLoginRet noRules = logins.answer();
        assertEquals(0, noRules.flag);
        String openId = noRules.open_id;

        // A minor with time left: the game's listener gets the tip and the login goes on.
        AntiAddictRoutes.markMinor(openId, 3600);
        // Set after the first login, so the single instruction that is expected comes from the
        // second login only.
        YSDKApi.setAntiAddictListener(new AntiAddictListener() {
            public void onLoginInstruction(AntiAddictRet ret) { instructions.add(ret); }
            public void onPlayTimeInstruction(AntiAddictRet ret) { }
        });
        logins.guestLogin();
        assertEquals(0, logins.answer().flag);
        assertEquals(1, instructions.size());
        assertEquals(AntiAddictRet.TYPE_TIPS, instructions.get(0).type);
        // The value 3600 given to markMinor has to appear in the tip's text.
        assertTrue(instructions.get(0).content, instructions.get(0).content.contains("3600"));

        // No time left and no listener of the game: the SDK shows the forced logout, and the login
        // fails once the user has confirmed it.
        YSDKApi.setAntiAddictListener(null);
        AntiAddictRoutes.markMinor(openId, 0);
        logins.guestLogin();
        // The dialog is raised from the SDK's own threads, so the test waits for it while the main
        // looper is pumped.
        AppHost.waitFor("the forced-logout dialog", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
            }
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Pressing back must leave the dialog up, and the recorder must still hold no answer.
        assertTrue("a modal dialog stays until confirmed", dialog.isShowing() && logins.answers.isEmpty());
        // Confirming the dialog is what releases the refused login answer, with ret 1 and flag
        // 3101, and it also clears the visitor state.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        UserLoginRet refused = logins.answer();
        assertEquals(1, refused.ret);
        assertEquals(3101, refused.flag);
        assertFalse(YSDKApi.isVisitorState());
    }
}
