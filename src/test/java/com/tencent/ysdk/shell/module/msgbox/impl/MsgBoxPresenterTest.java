/*
 * Feeds message items into a MsgBoxPresenter whose view is a fake that appends "kind id" to shown
 * for each display, then advances Robolectric's main looper so that delayed displays can fire. The
 * item helper sets the id, message type, shows left, end time in epoch seconds and delay in
 * seconds, and idle moves the simulated looper clock. The tests check which items reach the view
 * and when, which view method each message type picks, and when a bubble command is attached.
 */
package com.tencent.ysdk.shell.module.msgbox.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.shell.module.icon.impl.bubble.BubbleCommandImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The message rules: shows left, end time, delay, the view by type, the bubble after close. */
@RunWith(RobolectricTestRunner.class)
public class MsgBoxPresenterTest {
    final List<String> shown = new ArrayList<String>();
    /**
     * Each view method records its kind, and showH5 records "pop" when its flag is true and "h5"
     * otherwise, so the order and choice of calls can be compared as one string.
     */
    final MsgBoxPresenter presenter = new MsgBoxPresenter(new MsgBoxView() {
        public void showTips(MsgItem item) { shown.add("tips " + item.getMessageId()); }
        public void showToast(MsgItem item) { shown.add("toast " + item.getMessageId()); }
        public void showH5(MsgItem item, boolean pop) { shown.add((pop ? "pop " : "h5 ") + item.getMessageId()); }
        public void showIconBubble(MsgItem item) { shown.add("bubble " + item.getMessageId()); }
    });

    @Test
    public void showsLeftAndEndTime() throws Exception {
        // Whole epoch seconds, the unit that item() passes to setEndTime.
        long now = System.currentTimeMillis() / 1000;
        // An item with -1 shows left is never shown, while the "now" item below does show with 0
        // shows left and end time 0.
        presenter.onNewData(item("used", 1, -1, 0, 0));
        presenter.onNewData(item("expired", 1, 0, now - 1, 0));
        presenter.onNewData(item("expiresWhileWaiting", 1, 0, now + 1, 5));
        presenter.onNewData(item("later", 1, 0, now + 60, 3));
        presenter.onNewData(item("now", 1, 0, 0, 0));
        // After 2 simulated seconds only the undelayed item has fired; "later" waits 3 seconds.
        idle(2);
        assertEquals("[tips now]", shown.toString());
        // idleFor moves only simulated time, so this waits on the real clock until it reaches
        // now+1, which is the end time of the item delayed 5 seconds.
        while (System.currentTimeMillis() / 1000 <= now) {
            Thread.sleep(50);
        }
        // Six simulated seconds in total: "later" (3 s) shows, while the 5 s item fires after its
        // end time and is dropped.
        idle(4);
        assertEquals("[tips now, tips later]", shown.toString());
    }

    @Test
    public void viewByMessageAndShowType() {
        presenter.onNewData(item("a", 1, 0, 0, 0));
        // Message type 1 goes to tips, 2 to H5 (as a popup when the show type is 1), 3 to toast
        // and 4 to the icon bubble.
        MsgItem h5 = item("b", 2, 0, 0, 0);
        h5.setShowType(1);
        presenter.onNewData(h5);
        presenter.onNewData(item("c", 2, 0, 0, 0));
        presenter.onNewData(item("d", 3, 0, 0, 0));
        presenter.onNewData(item("e", 4, 0, 0, 0));
        // Every item here has zero delay, so one second of idling is enough for all of them.
        idle(1);
        assertEquals("[tips a, pop b, h5 c, toast d, bubble e]", shown.toString());
    }

    @Test
    public void bubbleOnlyWhenTheActionAfterCloseAsks() {
        MsgItem plain = item("plain", 1, 0, 0, 0);
        MsgItem.MsgAction none = new MsgItem.MsgAction();
        plain.setMsgAction(none);
        MsgItem withBubble = item("bubble", 1, 0, 0, 0);
        MsgItem.MsgAction action = new MsgItem.MsgAction();
        // Action type 1 asks for the icon bubble after close, and the default action in plain does
        // not.
        action.setActionType(1);
        withBubble.setMsgAction(action);
        presenter.onNewData(plain);
        presenter.onNewData(withBubble);
        // These are checked straight after onNewData without idling, so the bubble command is
        // attached when the item arrives, not when it is displayed.
        assertNull(plain.getBubbleCommand());
        assertTrue(withBubble.getBubbleCommand() instanceof BubbleCommandImpl);
    }

    static MsgItem item(String id, int type, int showsLeft, long endTime, long afterSec) {
        MsgItem item = new MsgItem();
        item.setMessageId(id);
        item.setMessageType(type);
        item.setShowFrequency(showsLeft);
        item.setEndTime(endTime);
        item.setShowAfterSec(afterSec);
        return item;
    }

    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }
}
