/*
 * Tests the WeChat login through a QR code, used when WeChat is reported as not installed.
 * openQRPage starts the login and builds the QRActivity it opened. The test then polls for the
 * code image and for the page to finish before user.resume() delivers the login. A second run
 * presses back on the page and expects a cancel.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.impl.wx.qrcode.QRActivity;
import com.tencent.ysdk.shell.libware.ui.res.Res;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class WXQRLoginTest {
    private GameUser user;
    private ActivityController<QRActivity> page;

    /** With WeChat not installed, login(WX) opens the QR page over the game. */
    private void openQRPage() throws Exception {
        YSDKApi.login(ePlatform.WX);
        // The activity is built from the intent started on the app, so it receives the extras that
        // the login put there.
        page = Robolectric.buildActivity(QRActivity.class,
                user.started(user.app.get(), QRActivity.class)).setup();
    }

    @Test
    public void qrCodeLoginAndCancel() throws Exception {
        user = GameUser.launch();
        user.nextLogin(0);
        // This makes login(WX) take the QR path instead of calling WeChat.
        WXAPIFactory.setWXAppInstalled(false);

        UserLoginRet ret = user.login(new GameUser.Action() {
            public void run() throws Exception {
                openQRPage();
                final ImageView code = (ImageView) page.get().findViewById(Res.id("com_tencent_ysdk_qrCodeIm"));
                AppHost.waitFor("the QR code", new Callable<Boolean>() {
                    public Boolean call() {
                        // Every poll lets 100 pass before it checks, so the page's timed work can
                        // move forward between checks.
                        GameUser.pass(100);
                        return code.getVisibility() == View.VISIBLE;
                    }
                });
                assertNotNull(code.getDrawable());
                TextView tips = (TextView) page.get().findViewById(Res.id("com_tencent_ysdk_tipsTv"));
                assertTrue(tips.getText().length() > 0);
                AppHost.waitFor("the page to end", new Callable<Boolean>() {
                    public Boolean call() {
                        GameUser.pass(100);
                        // The page finishes itself once the scan login is done, and only then can
                        // resume hand the result to the game.
                        return page.get().isFinishing();
                    }
                });
                user.resume();
            }
        });
        assertEquals(ret.toString(), 0, ret.ret);
        assertEquals(2, ret.platform);
        assertNotNull(GameUser.token(ret, 3));
        // Exactly one scan-code login reached the backend, so the poll loop did not log in twice.
        assertTrue(GameUser.calls("/auth/wx_scan_code_login").size() == 1);

        // Backing out of the QR page is a cancel.
        UserLoginRet cancel = user.login(new GameUser.Action() {
            public void run() throws Exception {
                openQRPage();
                page.get().onBackPressed();
                user.resume();
            }
        });
        assertEquals(1, cancel.ret);
        // Backing out gives ret 1 with flag 2002, the same flag a cancel in the WeChat app gives.
        assertEquals(2002, cancel.flag);
    }
}
