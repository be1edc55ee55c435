/*
 * Checks the message box end to end. Two login messages are queued on the test backend, and a
 * guest login brings up the floating icon. After idling, the fetched tip bar and toast appear.
 * Next come a tip passed straight to the API, a bubble on the icon and a JSON toast. Last, a
 * logout and an ePlatform.QQ login show the icon, its menu and that login's message. The icon
 * view, the shared preferences and the message cache carry over between steps, so the steps must
 * run in this order.
 */
package org.cocos2dx.javascript;

import static org.cocos2dx.javascript.FloatingIconTest.idle;
import static org.cocos2dx.javascript.FloatingIconTest.waitForWindow;
import static org.cocos2dx.javascript.FloatingIconTest.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.shell.libware.ui.res.Res;
import com.tencent.ysdk.shell.libware.util.AppSharePreferenceMgr;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.FloatMenuView;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconViewInterface;
import com.tencent.ysdk.shell.module.msgbox.impl.ObjectStorageHelper;
import com.tencent.ysdk.shell.module.msgbox.impl.TipView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.concurrent.Callable;

import backend.BackendServer;
import backend.IconRoutes;

/** The message box after a login and from the API, and the icon bubble. */
@RunWith(RobolectricTestRunner.class)
public class MsgBoxTest {

    @Test
    public void messagesAfterLoginAndIconBubble() throws Exception {
        AppHost.start();
        // end_time is in epoch seconds, one hour ahead, so both messages are still valid when
        // fetched.
        long hour = System.currentTimeMillis() / 1000 + 3600;
        IconRoutes.putMessage("login", new JSONObject().put("message_id", "tip1").put("message_type", 1)
                .put("title", "Welcome").put("text", "A gift waits").put("push_button_text", "Open")
                .put("push_button_url", BackendServer.get().getBaseUrl() + "/icon/page?feature=gift")
                .put("show_delay_sec", 2).put("show_frequency", 2).put("end_time", hour)
                .put("action_after_close", new JSONObject().put("type", 1).put("text", "Gift in the menu")));
        IconRoutes.putMessage("login", new JSONObject().put("message_id", "toast1").put("message_type", 3)
                .put("text", "Server is busy tonight").put("show_frequency", 1).put("end_time", hour));
        YSDKApi.login(ePlatform.Guest);
        final View icon = waitForWindow(IconViewInterface.class);
        // Right after login no message request has gone out yet; the fetch is delayed, and the
        // idle(3) below covers that delay.
        assertFalse(BackendServer.get().getCalls().toString().contains("/msg/msg_push"));

        // Fetched 3 s after the login: the tip bar and the toast show, each with one show counted.
        idle(3);
        View tip = waitForWindow(TipView.class);
        assertEquals("Welcome", ((TextView) tip.findViewById(Res.id("ysdk_msg_box_tips_title"))).getText().toString());
        assertEquals("Server is busy tonight", ShadowToast.getTextOfLatestToast());
        // The cache key is a prefix plus the logged-in open_id, so it can only be read once the
        // login record is set.
        HashMap<?, ?> cache = (HashMap<?, ?>) ObjectStorageHelper.read("YSDK MSGBOX" + YSDKApi.getLoginRecord().open_id);
        assertEquals(1, ((MsgItem) cache.get("tip1")).getShowFrequency());

        // The tip closes itself after show_delay_sec and leaves its bubble on the icon.
        idle(3);
        assertNull(window(TipView.class));
        // Mode 1 is the icon with a bubble; later the mode returns to 0 once the bubble is gone.
        assertEquals(1, ((IconViewInterface) icon).getCurrentIconViewMode());
        // Kept so the next step can show the API tip added no bubble: the stored timestamp must
        // stay the same.
        Object shownAt = AppSharePreferenceMgr.get("key_last_show_bubble_timestamp", 0L);
        // From the API: a tip shows at once; its button opens the page and closes it; its bubble
        // comes within 5 s of the last one, so it is dropped.
        MsgItem item = new MsgItem();
        item.setMessageType(1);
        item.setTitle("Again");
        item.setPushButtonUrl("http://127.0.0.1/again");
        MsgItem.MsgAction action = new MsgItem.MsgAction();
        action.setActionType(1);
        item.setMsgAction(action);
        YSDKApi.getMsgBoxApiInstance().showMsgBoxObj(item);
        idle(1);
        tip = window(TipView.class);
        assertEquals("Again", ((TextView) tip.findViewById(Res.id("ysdk_msg_box_tips_title"))).getText().toString());
        tip.findViewById(Res.id("ysdk_msg_box_tips_button")).performClick();
        idle(1);
        assertNull(window(TipView.class));
        // Unchanged timestamp: the second tip closed less than 5 s after the first bubble, so its
        // bubble was dropped.
        assertEquals(shownAt, AppSharePreferenceMgr.get("key_last_show_bubble_timestamp", 0L));
        // Another 5 s makes about 7 s since the first bubble, and the icon is back to mode 0, so a
        // new bubble is no longer too close to the last one.
        idle(5);
        assertEquals(0, ((IconViewInterface) icon).getCurrentIconViewMode());
        // Goes through the icon API, not the message box, so only the bubble is tested here.
        YSDKApi.getIconApiInstance().showIconBubble(item);
        idle(1);
        assertEquals(1, ((IconViewInterface) icon).getCurrentIconViewMode());
        // A JSON message of the toast type is a toast.
        YSDKApi.getMsgBoxApiInstance().showMsgBoxObj(new JSONObject().put("message_type", 3)
                .put("text", "Json toast").toString());
        idle(1);
        assertEquals("Json toast", ShadowToast.getTextOfLatestToast());

        // A QQ player, whose token the QQ sign-in issued: the icon, its menu and the login messages.
        IconRoutes.putMessage("login", new JSONObject().put("message_id", "qq1").put("message_type", 3)
                .put("text", "Welcome, QQ player").put("show_frequency", 1).put("end_time", hour));
        YSDKApi.logout();
        idle(1);
        // The logout removes the icon window, so the next lookup finds the icon of the new login.
        assertNull(window(IconViewInterface.class));
        YSDKApi.login(ePlatform.QQ);
        FloatingIconTest.tap(waitForWindow(IconViewInterface.class));
        assertNotNull(window(FloatMenuView.class));
        // Covers the delayed login fetch. The toast may still arrive later, so it is polled;
        // showedToast searches all toasts, not only the latest.
        idle(3);
        AppHost.waitFor("the QQ player's message", new Callable<Boolean>() {
            public Boolean call() { return ShadowToast.showedToast("Welcome, QQ player"); }
        });
    }
}
