/*
 * Checks that sign-in info passed in by a host app turns the next auto login into a free login.
 * The app is launched and its start-up login answer is taken first. FreeLoginInfoActivity then
 * receives a VIEW intent whose loginInfo query holds the JSON, and the SDK keeps that text and
 * reads its platform. autoLogin must then succeed with one server check and a login record that
 * matches its answer.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.net.Uri;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.impl.freelogin.FreeLoginInfoActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FreeLoginTest {
    @Test
    public void hostInfoThenAutoLoginIsAFreeLogin() throws Exception {
        GameUser user = GameUser.launch();
        // Takes login answer 0, from the auto login that launch starts, so that login() below
        // waits for the next answer and does not return this one.
        user.nextLogin(0);

        // The host opens tencentysdk<package>:// with the signed-in user's info.
        String info = new JSONObject().put("cloudUserID", "host-user-1").put("cloudToken", "host-token")
                .put("isAutoLogin", "1").put("loginPlatform", "2").put("hostAppid", "9001")
                .put("hostUserID", "host-user-1").toString();
        Intent open = new Intent(Intent.ACTION_VIEW,
                Uri.parse("tencentysdkorg.cocos2dx.javascript://login?loginInfo=" + Uri.encode(info)));
        // setup() runs the activity through create, start and resume, so the intent has been read
        // before the assertions run.
        Robolectric.buildActivity(FreeLoginInfoActivity.class, open).setup();
        assertEquals(info, YSDKApi.getFreeLoginUserApiInstance().getLoginInfo());
        assertEquals(ePlatform.WX, YSDKApi.getFreeLoginUserApiInstance().getLoginPlatformFormInfo());

        UserLoginRet ret = user.login(new GameUser.Action() {
            public void run() {
                YSDKApi.autoLogin();
            }
        });
        assertEquals(ret.toString(), 0, ret.ret);
        assertEquals(2, ret.platform);
        assertNotNull(ret.toString(), GameUser.token(ret, 3));
        // Exactly one call to the cloud login check must have been made by this point.
        assertEquals(1, GameUser.calls("/cmd/CloudCheckLoginV2").size());
        UserLoginRet record = YSDKApi.getLoginRecord();
        assertEquals(ret.open_id, record.open_id);
        assertEquals(GameUser.token(ret, 3), GameUser.token(record, 3));
    }
}
