package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.antiaddiction.listener.QueryCertificationCallback;
import com.tencent.ysdk.module.antiaddiction.model.CertificationRect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.AntiAddictRoutes;

/** The certification of the logged-in account comes from the server. */
@RunWith(RobolectricTestRunner.class)
public class CertificationTest {
    /**
     * Cleared at the start of each query, so get(0) is always the answer to the latest query.
     */
    final List<CertificationRect> answers = new ArrayList<CertificationRect>();

    private CertificationRect query() throws Exception {
        answers.clear();
        YSDKApi.queryCertification(new QueryCertificationCallback() {
            public void onQueryCertification(CertificationRect rect) { answers.add(rect); }
        });
        // The callback arrives on the SDK's threads, so the main looper is pumped until the list
        // fills.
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

        LoginRecorder logins = LoginRecorder.listen();
        logins.guestLogin();
        AntiAddictRoutes.markMinor(logins.answer().open_id, 3600);
        CertificationRect minor = query();
        assertEquals(AntiAddictRoutes.MINOR, minor.status);
        assertEquals("minor", minor.msg);
    }
}
