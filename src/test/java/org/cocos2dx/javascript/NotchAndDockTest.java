package org.cocos2dx.javascript;

import static org.cocos2dx.javascript.FloatingIconTest.idle;
import static org.cocos2dx.javascript.FloatingIconTest.params;
import static org.cocos2dx.javascript.FloatingIconTest.tap;
import static org.cocos2dx.javascript.FloatingIconTest.waitForWindow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.libware.device.notch.INotch;
import com.tencent.ysdk.shell.libware.device.notch.NotchFactory;
import com.tencent.ysdk.shell.libware.device.notch.NotchInfo;
import com.tencent.ysdk.shell.libware.device.notch.brands.AndroidPNotch;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.FloatMenuView;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconViewInterface;
import com.tencent.ysdk.shell.module.icon.util.IconViewUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/** The notch and the dock-edge rule, on a landscape screen (470 x 320). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class NotchAndDockTest {

    @Test
    public void iconAndMenuKeepClearOfTheCutout() throws Exception {
        AppActivity activity = AppHost.start().get();
        // The system's cutout API on a screen without one: no notch.
        assertFalse(new AndroidPNotch().getNotchInfo(activity).hasNotch());
        // The device's cutout, as the system reports it: 30 px on the left side.
        Map<String, INotch> notches = ReflectionHelpers.getStaticField(NotchFactory.class, "sINotchMap");
        notches.put(AndroidPNotch.class.getName(), new INotch() {
            public NotchInfo getNotchInfo(Context context) { return new NotchInfo(new Rect(0, 100, 30, 220)); }
        });
        YSDKApi.setNotchSupport(false);
        YSDKApi.login(ePlatform.Guest);
        View icon = waitForWindow(IconViewInterface.class);
        assertEquals(-24, params(icon).x);
        tap(icon);
        assertEquals(0, ((FloatMenuView) waitForWindow(FloatMenuView.class)).getChildAt(0).getLayoutParams().width);
        YSDKApi.getIconApiInstance().hideIcon();
        idle(1);

        // With notch support the tucked icon sits half past the cutout, and the menu is padded by it.
        YSDKApi.setNotchSupport(true);
        YSDKApi.getIconApiInstance().loadIcon();
        icon = waitForWindow(IconViewInterface.class);
        assertEquals(30 - 24, params(icon).x);
        tap(icon);
        FloatMenuView menu = (FloatMenuView) waitForWindow(FloatMenuView.class);
        assertEquals(30, menu.getChildAt(0).getLayoutParams().width);

        // The dock-edge rule: the nearest side, top or bottom only when nearer than both sides.
        Rect screen = new Rect(0, 0, 470, 320);
        assertEquals(0, IconViewUtils.getIconViewEdgeByLocation(icon, 40, 150, screen));
        assertEquals(1, IconViewUtils.getIconViewEdgeByLocation(icon, 400, 150, screen));
        assertEquals(2, IconViewUtils.getIconViewEdgeByLocation(icon, 200, 10, screen));
        assertEquals(3, IconViewUtils.getIconViewEdgeByLocation(icon, 200, 260, screen));
    }
}
