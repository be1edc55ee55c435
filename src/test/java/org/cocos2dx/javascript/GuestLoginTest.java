package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class GuestLoginTest {
    final List<UserLoginRet> logins = new ArrayList<UserLoginRet>();

    @Test
    public void guestLoginReachesTheGame() throws Exception {
        AppHost.start();
        YSDKApi.setUserListener(new UserListener() {
            public void OnLoginNotify(UserLoginRet ret) { logins.add(ret); }
            public void OnWakeupNotify(WakeupRet ret) { }
            public void OnRelationNotify(UserRelationRet ret) { }
        });
        logins.clear();
        YSDKApi.login(ePlatform.Guest);
        AppHost.waitFor("guest login", new Callable<Boolean>() {
            public Boolean call() { return !logins.isEmpty() && logins.get(logins.size() - 1).platform != 0; }
        });
        UserLoginRet ret = logins.get(logins.size() - 1);
        assertEquals(ret.toString(), 0, ret.ret);
        assertEquals(7, ret.platform);
    }
}
