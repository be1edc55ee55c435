package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.ui.res.Res;
import com.tencent.ysdk.shell.libware.util.AppSharePreferenceMgr;
import com.tencent.ysdk.shell.module.debug.view.DebugConfigView;
import com.tencent.ysdk.shell.module.debug.view.DebugIconView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/** The debug icon opens the debug panel, whose buttons do their work. */
@RunWith(RobolectricTestRunner.class)
public class DebugPanelTest {
    Activity activity;
    /**
     * Each instruction is stored as its kind, its type and its modal value, so the order and the
     * values can be checked as one string.
     */
    final List<String> instructions = new ArrayList<String>();

    /**
     * Returns the first added window view of the given class, or null when there is none; the
     * removal checks at the end depend on that null.
     */
    private View window(Class<?> type) {
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        for (View view : windows.getViews()) {
            if (type.isInstance(view)) {
                return view;
            }
        }
        return null;
    }

    /**
     * A tap only works while the panel is open. The main looper is idled after it so the work
     * posted by the click has run.
     */
    private void tap(String id) {
        window(DebugConfigView.class).findViewById(Res.id(id)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theDebugPanelWorks() throws Exception {
        activity = AppHost.start().get();
        YSDKApi.showDebugIcon(activity);
        // The clock is moved forward three seconds before the icon window is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        window(DebugIconView.class).performClick();
        View panel = window(DebugConfigView.class);
        assertNotNull(panel);
        String domain = BackendServer.get().getBaseUrl();
        assertEquals(domain, ((TextView) panel.findViewById(Res.id("com_tencent_ysdk_debug_config_current_domain_text"))).getText().toString());
        String info = ((TextView) panel.findViewById(Res.id("com_tencent_ysdk_debug_config_info_text"))).getText().toString();
        // The info text has to begin with the package and app id lines and end with "：0", with its
        // full-width colon.
        assertTrue(info, info.startsWith("pkgName: org.cocos2dx.javascript\nappid: 1000000001\n") && info.endsWith("：0"));

        // The domain buttons store the domain for the next start; this run keeps its own server.
        tap("com_tencent_ysdk_debug_config_test_button");
        assertEquals("https://ysdktest.qq.com", AppSharePreferenceMgr.get("key_debug_http_domain", ""));
        tap("com_tencent_ysdk_debug_config_formal_button");
        assertEquals("https://ysdk.qq.com", AppSharePreferenceMgr.get("key_debug_http_domain", ""));
        tap("com_tencent_ysdk_debug_config_clear_button");
        assertEquals("", AppSharePreferenceMgr.get("key_debug_http_domain", ""));
        assertEquals(domain, YSDKSystem.getInstance().getDomain());

        tap("com_tencent_ysdk_debug_config_copy_button");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard holds the info text with each line break turned into a comma, so "a\nb"
        // becomes "a,b".
        assertEquals(info.replace("\n", ","), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The eight simulated instructions reach the game's listener.
        YSDKApi.setAntiAddictListener(new AntiAddictListener() {
            public void onLoginInstruction(AntiAddictRet ret) { instructions.add("login " + ret.type + " " + ret.modal); }
            public void onPlayTimeInstruction(AntiAddictRet ret) { instructions.add("time " + ret.type + " " + ret.modal); }
        });
        // The button ids are spelled exactly as they are defined in the resources, and each tap
        // sends one instruction.
        for (String button : new String[] {"loginantiaddictuon_tips_button", "loginantiaddictuon_logout_halfhours_button",
                "loginantiaddictuon_openurl_one_button", "loginantiaddictuon_openurl_two_button", "timeantiaddictuon_tips_button",
                "timeantiaddictuon_logout_button", "timeantiaddictuon_openurl_one_button", "timeantiaddictuon_openyrl_two_button"}) {
            tap("com_tencent_ysdk_debug_" + button);
        }
        // One instruction per button, in the order of the taps: four login instructions and then
        // four play-time ones, with types 1, 2, 3, 3 and modal values 0, 1, 0, 1.
        assertEquals("[login 1 0, login 2 1, login 3 0, login 3 1, time 1 0, time 2 1, time 3 0, time 3 1]", instructions.toString());

        tap("com_tencent_ysdk_debug_config_remove_icon");
        // Removing the icon takes its window away, so the lookup now returns null.
        assertNull(window(DebugIconView.class));
        tap("com_tencent_ysdk_debug_config_close_button");
        assertNull(window(DebugConfigView.class));
    }
}
