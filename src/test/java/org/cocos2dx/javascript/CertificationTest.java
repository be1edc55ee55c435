package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.listener.QueryCertificationCallback;
import com.tencent.ysdk.module.antiaddiction.model.CertificationRect;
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

import backend.AntiAddictRoutes;

/** Job 3: the certification of the logged-in account comes from the server. */
@RunWith(RobolectricTestRunner.class)
public class CertificationTest {
    final List<UserLoginRet> logins = new ArrayList<UserLoginRet>();
    final List<CertificationRect> answers = new ArrayList<CertificationRect>();

    private CertificationRect query() throws Exception {
        answers.clear();
        YSDKApi.queryCertification(new QueryCertificationCallback() {
            public void onQueryCertification(CertificationRect rect) { answers.add(rect); }
        });
        AppHost.waitFor("the certification", new Callable<Boolean>() {
            public Boolean call() { return !answers.isEmpty(); }
        });
        return answers.get(0);
    }

    @Test
    public void certificationIsQueried() throws Exception {
        AppHost.start();
        CertificationRect noLogin = query();
        assertEquals(-1, noLogin.status);
        assertEquals("query certification fail", noLogin.msg);

        YSDKApi.setUserListener(new UserListener() {
            public void OnLoginNotify(UserLoginRet ret) { logins.add(ret); }
            public void OnWakeupNotify(WakeupRet ret) { }
            public void OnRelationNotify(UserRelationRet ret) { }
        });
        YSDKApi.login(ePlatform.Guest);
        AppHost.waitFor("login", new Callable<Boolean>() {
            public Boolean call() { return !logins.isEmpty() && logins.get(logins.size() - 1).platform == 7; }
        });
        AntiAddictRoutes.markMinor(logins.get(logins.size() - 1).open_id, 3600);
        CertificationRect minor = query();
        assertEquals(AntiAddictRoutes.MINOR, minor.status);
        assertEquals("minor", minor.msg);
    }
}
