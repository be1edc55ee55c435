package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.module.user.impl.guest.GuestUserLoginRet;
import com.tencent.ysdk.shell.module.user.impl.guest.db.GuestUserTableModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class GuestLoginTest {
    private static final GameUser.Action GUEST_LOGIN = new GameUser.Action() {
        public void run() {
            YSDKApi.login(ePlatform.Guest);
        }
    };

    @Test
    public void guestLoginRecordAndLogout() throws Exception {
        GameUser user = GameUser.launch();
        // No stored record: the auto login that setUserListener starts says so, as does the record.
        UserLoginRet auto = user.nextLogin(0);
        assertEquals(1, auto.ret);
        assertEquals(3100, auto.flag);
        assertEquals(3100, YSDKApi.getLoginRecord().flag);

        UserLoginRet first = user.login(GUEST_LOGIN);
        assertEquals(first.toString(), 0, first.ret);
        assertEquals(7, first.platform);
        assertNotNull(GameUser.token(first, 5));
        assertEquals(1, first.getUserType());
        assertFalse(first.open_id.isEmpty());

        // The record: the current login, its pf and pf key, and the channel it registered with.
        UserLoginRet record = YSDKApi.getLoginRecord();
        assertEquals(0, record.ret);
        assertEquals(first.open_id, record.open_id);
        assertEquals(first.pf, YSDKApi.getPf());
        assertEquals(first.pf_key, YSDKApi.getPfKey());
        assertEquals(first.getRegChannel(), YSDKApi.getRegisterChannelId());

        // Saved in the GuestUser database (encrypted columns read back) and reused next time.
        GuestUserLoginRet row = GuestUserTableModel.readLastUserLoginRet();
        assertEquals(first.open_id, row.open_id);
        assertEquals(first.pf, row.pf);
        UserLoginRet second = user.login(GUEST_LOGIN);
        assertEquals(0, second.ret);
        assertEquals(first.open_id, second.open_id);
        assertEquals(0, second.getUserType());

        YSDKApi.logout();
        assertEquals(1, YSDKApi.getLoginRecord().ret);
        assertEquals("", GuestUserTableModel.readLastUserLoginRet().pf);

        // A server answer with an empty body still answers the login, as a failure.
        BackendServer.get().route("/auth/guest_verify_login", new BackendServer.Route() {
            public Object answer(BackendServer.Call call) {
                return new byte[0];
            }
        });
        assertEquals(1, user.login(GUEST_LOGIN).ret);
    }
}
