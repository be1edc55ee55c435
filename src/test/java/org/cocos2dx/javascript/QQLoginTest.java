/*
 * Runs a QQ login end to end through the SDK and a local backend, then checks what follows from
 * it: the stored database row, the timed silent re-check, auto-login from the stored record,
 * user-info queries during a server failure, cancel and error answers from the sign-in app, expiry
 * flags of a stored record, and logout. GameUser launches the app and records each login and
 * relation answer. The Tencent class's next answer is set before a login to steer the sign-in
 * app's reply. storedRecordFlag rewrites the saved row's expiry times and reads the login record
 * built from it.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.tauth.Tencent;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.shell.module.user.impl.qq.QQUserApi;
import com.tencent.ysdk.shell.module.user.impl.qq.QQUserLoginRet;
import com.tencent.ysdk.shell.module.user.impl.qq.db.QQUserTableModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.Callable;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class QQLoginTest {
    /**
     * Shared action, used for the first login and again for the cancel and error cases.
     */
    private static final GameUser.Action QQ_LOGIN = new GameUser.Action() {
        public void run() {
            YSDKApi.login(ePlatform.QQ);
        }
    };

    @Test
    public void qqLoginAutoLoginUserInfoAndExpiry() throws Exception {
        final GameUser user = GameUser.launch();
        // Takes the start-up auto-login answer first, so that the next login call returns the QQ
        // login's own answer.
        user.nextLogin(0);

        UserLoginRet ret = user.login(QQ_LOGIN);
        assertEquals(ret.toString(), 0, ret.ret);
        assertEquals(1, ret.platform);
        // Token type 1 is the access token, as the row check below compares it with access_token.
        assertNotNull(GameUser.token(ret, 1));
        assertNotNull(GameUser.token(ret, 2));
        assertTrue(ret.pf.length() > 0 && ret.pf_key.length() > 0);
        // Saved in the QQUser database: encrypted columns and update_at read back.
        QQUserLoginRet row = QQUserTableModel.readLastUserLoginRet();
        assertEquals(GameUser.token(ret, 1), row.access_token);
        assertEquals(ret.pf_key, row.pf_key);
        // A positive update_timestamp shows that the write time was stored and read back.
        assertTrue(row.update_timestamp > 0);

        // The auto-login task re-checks silently after YSDK_LOGIN_INTERVAL (30 s by default).
        final int checks = GameUser.calls("/auth/qq_verify_login").size();
        // 31 s is one second past the 30 s interval, so the timer task is due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        AppHost.waitFor("timer check", new Callable<Boolean>() {
            public Boolean call() {
                return GameUser.calls("/auth/qq_verify_login").size() > checks;
            }
        });
        // The timer's check carries loginType=2, unlike the auto-login's type 1 below.
        assertTrue(GameUser.calls("/auth/qq_verify_login").get(checks).contains("loginType=2"));

        // Auto login from the stored record: the server checks it (loginType 1).
        UserLoginRet auto = user.login(new GameUser.Action() {
            public void run() {
                YSDKApi.autoLogin();
            }
        });
        assertEquals(0, auto.ret);
        assertEquals(1, auto.getLoginType());
        assertEquals(ret.open_id, auto.open_id);
        // The auto-login answer must be the last login recorded.
        assertEquals(user.logins.size(), user.logins.indexOf(auto) + 1);

        // User info, saved and used when the server fails.
        YSDKApi.queryUserInfo(ePlatform.QQ, user);
        UserRelationRet info = user.nextRelation(0);
        assertEquals(0, info.ret);
        PersonInfo person = (PersonInfo) info.persons.firstElement();
        // The expected nickname is "QQ" followed by the first six characters of the open id.
        assertEquals("QQ" + ret.open_id.substring(0, 6), person.nickName);
        assertTrue(person.pictureMiddle.endsWith("/50"));
        // A route that throws makes the next query fail at the server, so the nickname returned
        // must be the saved one.
        BackendServer.get().route("/relation/qq_userinfo", new BackendServer.Route() {
            public Object answer(BackendServer.Call call) throws Exception {
                throw new Exception("server down");
            }
        });
        YSDKApi.queryUserInfo(ePlatform.QQ, user);
        assertEquals(person.nickName, ((PersonInfo) user.nextRelation(1).persons.firstElement()).nickName);

        // Cancel and error from the sign-in app.
        Tencent.setNextAnswer(Tencent.ANSWER_CANCEL);
        assertEquals(1001, user.login(QQ_LOGIN).flag);
        Tencent.setNextAnswer(Tencent.ANSWER_ERROR);
        assertEquals(1002, user.login(QQ_LOGIN).flag);

        // Expiry rules: an access token within a day of its end is 101001, a pay token within
        // 12 hours 101002; both read as "log in again" (3100) to the game.
        long now = System.currentTimeMillis() / 1000;
        // With the access end at now+80000 s, under a day (86400 s), the flag is 101001. With the
        // access end at now+100000 s, over a day, and the pay end at now+40000 s, under 12 hours
        // (43200 s), the flag is 101002.
        assertEquals(101001, storedRecordFlag(row, now + 80000, now + 500000));
        assertEquals(101002, storedRecordFlag(row, now + 100000, now + 40000));
        // The row saved last still has its pay token near its end, so the game-facing record reads
        // 3100.
        assertEquals(3100, YSDKApi.getLoginRecord().flag);

        YSDKApi.logout();
        // After logout, the record's ret is 1 and the stored access token is emptied.
        assertEquals(1, YSDKApi.getLoginRecord().ret);
        assertEquals("", QQUserTableModel.readLastUserLoginRet().access_token);
    }

    /**
     * Logs out, sets both expiry times in seconds (matching now above), saves the row, and returns
     * the flag of the record that QQUserApi builds from it.
     */
    private static int storedRecordFlag(QQUserLoginRet row, long accessEnd, long payEnd) {
        QQUserApi.getInstance().logout();
        row.access_token_expire = accessEnd;
        row.pay_token_expire = payEnd;
        QQUserTableModel.saveUserLoginRet(row);
        return QQUserApi.getInstance().getLoginRecord().flag;
    }
}
