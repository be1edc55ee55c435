/*
 * Shares one red picture through every channel of the share panel and through the direct API, and
 * checks what reaches the game's callback. For each of the four channel buttons it opens the
 * panel, checks the preview and buttons, clicks the channel, lets WeChat answer where needed, and
 * expects a success answer plus an upload call for that channel. It then checks a cancelled QZone
 * share answered through onActivityResult and a WeChat error answered through the entry activity,
 * with the extInfo rule applied to both.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.connect.common.Constants;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.share.IShareApi;
import com.tencent.ysdk.shell.module.share.impl.SharePanelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ShareImageTest {

    @Test
    public void imageSharesReachTheGameFromThePanelAndTheApi() throws Exception {
        ShareHost.launchAndLogin();
        ShareHost host = new ShareHost();
        IShareApi api = YSDKApi.getShareApiInstance();
        api.regShareCallBack(host);
        Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);

        // The panel over the game, with the picture and a button per channel (no BBS
        // outside a screen capture); each button runs its share, the picture uploaded first.
        String[][] buttons = {{"com_tencent_ysdk_qq", "QQFriend"}, {"com_tencent_ysdk_qzone", "QZone"},
                {"com_tencent_ysdk_wx", "WXFriend"}, {"com_tencent_ysdk_wx_time_line", "WXTimeLine"}};
        for (String[] button : buttons) {
            // " lvl_3 " is trimmed to lvl_3 and kept, since only letters, digits and _ remain.
            api.share(picture, "title", "desc", " lvl_3 ");
            // Runs the queued main-looper tasks so that the panel's window is added before the
            // lookup.
            shadowOf(Looper.getMainLooper()).idle();
            SharePanelView panel = ShareHost.findInWindows(SharePanelView.class);
            assertNotNull("share panel shown", panel);
            ImageView shot = (ImageView) ShareHost.panelButton(panel, "com_tencent_ysdk_screenshot");
            // The preview must hold the very bitmap passed in, not a copy.
            assertSame(picture, ((BitmapDrawable) shot.getDrawable()).getBitmap());
            assertEquals(View.GONE, ShareHost.panelButton(panel, "com_tencent_ysdk_bbs").getVisibility());
            TextView channel = (TextView) ShareHost.panelButton(panel, button[0]);
            assertEquals(View.VISIBLE, channel.getVisibility());
            // Index 1 of getCompoundDrawables is the top drawable, so each channel shows an icon
            // above its label.
            assertNotNull(channel.getCompoundDrawables()[1]);

            channel.performClick();
            // Clicking a channel removes the panel's window.
            assertFalse("panel closed", ShareHost.windows().contains(panel));
            // WeChat channels answer only once the entry activity runs, so the test launches it;
            // QQ channels answer without it.
            if (button[1].startsWith("WX")) {
                ShareHost.answerFromWX();
            }
            // The channel's answer reaches the game with the ShareRet fields.
            assertEquals("onSuccess " + button[1] + " 0 lvl_3 cap=false", host.next());
            assertTrue(BackendServer.get().getCalls().toString(), BackendServer.get().getCalls().toString()
                    .contains("/share/upload_pic?share_type=" + button[1] + "&is_from_cap=0&"));
        }

        // A QQ answer the player cancelled comes back through the game's onActivityResult.
        Tencent.setNextAnswer(Tencent.ANSWER_CANCEL);
        api.shareToQZone(picture, "title", "desc", "lvl-3");
        boolean throughResult = false;
        // Loops for up to 10 s, running one main-looper task at a time and sleeping 20 ms while
        // idle. After each step it feeds onActivityResult with the QZone request code, until a
        // fifth answer arrives; the panel loop gave the first four.
        for (long end = System.currentTimeMillis() + 10000; host.answers.size() < 5 && System.currentTimeMillis() < end; ) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(20);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            YSDKApi.onActivityResult(Constants.REQUEST_QZONE_SHARE, Activity.RESULT_OK, new Intent());
            throughResult = host.answers.size() == 5;
        }
        assertTrue("answer through onActivityResult", throughResult);
        // The extInfo rule: trimmed, and dropped when anything but letters, digits or _ is left.
        assertEquals("onCancel QZone 2001  cap=false", host.next());

        // A WeChat answer with an error code comes back through the entry activity.
        WXAPIFactory.setNextErrCode(-2);
        api.shareToWXTimeline(picture, "title", "desc", "");
        ShareHost.answerFromWX();
        assertEquals("onCancel WXTimeLine 1002  cap=false", host.next());
    }
}
