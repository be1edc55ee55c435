/*
 * Walks a WeChat account through its life: a first login, an auto login, the token-life report, a
 * user-info query, a refresh of an expiring token, a cancelled login, an expiring refresh token
 * and a logout. wxLogin mimics WeChat answering through the entry activity and then the game
 * resuming; user.login collects the UserLoginRet that the action produces. Steps depend on earlier
 * ones, because the stored row and the token atk carry forward, and
 * LoginRoutes.setNextWXAccessTokenLife must be set before the login it should affect.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.impl.wx.YSDKWXEntryActivity;
import com.tencent.ysdk.shell.module.user.impl.wx.WXUserApi;
import com.tencent.ysdk.shell.module.user.impl.wx.WXUserLoginRet;
import com.tencent.ysdk.shell.module.user.impl.wx.db.WXUserTableModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.LoginRoutes;

@RunWith(RobolectricTestRunner.class)
public class WXLoginTest {
    private GameUser user;

    /** login(WX): WeChat answers through the entry activity; the login runs on the next resume. */
    private UserLoginRet wxLogin() throws Exception {
        // The entry activity is built from the intent that the login started, and the login itself
        // only completes once user.resume() runs.
        return user.login(new GameUser.Action() {
            public void run() throws Exception {
                YSDKApi.login(ePlatform.WX);
                Robolectric.buildActivity(YSDKWXEntryActivity.class,
                        user.started(null, YSDKWXEntryActivity.class)).setup();
                user.resume();
            }
        });
    }

    @Test
    public void wxLoginAutoLoginRefreshAndUserInfo() throws Exception {
        user = GameUser.launch();
        user.nextLogin(0);

        UserLoginRet ret = wxLogin();
        assertEquals(ret.toString(), 0, ret.ret);
        assertEquals(2, ret.platform);
        assertEquals(1, ret.getUserType());
        // Token index 3 matches the stored row's access_token below, so atk is later used to tell
        // whether the token changed.
        String atk = GameUser.token(ret, 3);
        assertNotNull(atk);
        assertNotNull(GameUser.token(ret, 4));
        WXUserLoginRet row = WXUserTableModel.readLastUserLoginRet();
        assertEquals(atk, row.access_token);
        assertEquals(ret.pf_key, row.pf_key);

        UserLoginRet auto = user.login(new GameUser.Action() {
            public void run() {
                YSDKApi.autoLogin();
            }
        });
        assertEquals(0, auto.ret);
        assertEquals(1, auto.getLoginType());
        assertEquals(atk, GameUser.token(auto, 3));
        // Its report of the server's answer gives the stored token's remaining life in seconds.
        int life = Integer.MIN_VALUE;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("YSDK_STAT")) {
            Matcher m = Pattern.compile("wx_login_atk_expire_second=(-?\\d+)").matcher(item.msg);
            if (item.msg.contains("YSDK_Wx_Login_Response") && m.find()) {
                life = Math.max(life, Integer.parseInt(m.group(1)));
            }
        }
        // A token just issued with 7200 seconds of life reads at most 7200, and the lower bound of
        // 7000 leaves room for time spent during the test.
        assertTrue(String.valueOf(life), life > 7000 && life <= 7200);

        YSDKApi.queryUserInfo(ePlatform.WX, user);
        UserRelationRet info = user.nextRelation(0);
        assertEquals(0, info.ret);
        PersonInfo person = (PersonInfo) info.persons.firstElement();
        assertEquals(ret.open_id, person.openId);
        assertTrue(person.pictureLarge.endsWith("/132"));

        // An access token near its end (within 30 minutes) is refreshed when the record is read:
        // isCheckATK=0, a new token, told to the game as a local login.
        LoginRoutes.setNextWXAccessTokenLife(600);
        // seen points just past the login that wxLogin returned, so nextLogin(seen) waits for the
        // refresh login that getLoginRecord triggers rather than returning an older one.
        int seen = user.logins.indexOf(wxLogin()) + 1;
        YSDKApi.getLoginRecord();
        UserLoginRet refreshed = user.nextLogin(seen);
        assertEquals(0, refreshed.ret);
        assertEquals(1, refreshed.getLoginType());
        List<String> checks = GameUser.calls("/auth/wx_verify_login");
        assertTrue(checks.get(checks.size() - 1).contains("isCheckATK=0"));
        assertNotEquals(atk, GameUser.token(refreshed, 3));

        // The next WeChat reply is a user cancel, which the login reports as flag 2002.
        WXAPIFactory.setNextErrCode(BaseResp.ErrCode.ERR_USER_CANCEL);
        assertEquals(2002, wxLogin().flag);

        // A refresh token within a day of its end means logging in again.
        WXUserApi.getInstance().logout();
        // Setting expiry to now plus 3600 seconds puts the refresh token one hour from its end,
        // inside the one-day limit, so reading the record reports flag 3100 instead of a login.
        row.refresh_token_expire = System.currentTimeMillis() / 1000 + 3600;
        WXUserTableModel.saveUserLoginRet(row);
        assertEquals(3100, YSDKApi.getLoginRecord().flag);

        YSDKApi.logout();
        // After logout no record is left to read, and ret becomes 1.
        assertEquals(1, YSDKApi.getLoginRecord().ret);
    }
}
