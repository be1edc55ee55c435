/*
 * Checks that MeizuNotch takes the notch rectangle's width from the fringe_width dimension and its
 * height from fringe_height. It does this by giving MeizuNotch a context whose resources return
 * fixed ids and pixel sizes.
 */
package com.tencent.ysdk.shell.libware.device.notch.brands;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The maker's notch sizes: fringe_width is the notch's width, fringe_height its height. */
@RunWith(RobolectricTestRunner.class)
public class MeizuNotchTest {

    @Test
    public void readsWidthAndHeightFromTheirOwnDimens() {
        final Context base = RuntimeEnvironment.getApplication();
        final Resources resources = new Resources(base.getAssets(), base.getResources().getDisplayMetrics(),
                base.getResources().getConfiguration()) {
            @Override
            public int getIdentifier(String name, String type, String pkg) {
                // fringe_width maps to id 1, fringe_height to id 2, and any other name to 0.
                return "fringe_width".equals(name) ? 1 : "fringe_height".equals(name) ? 2 : 0;
            }

            @Override
            public int getDimensionPixelSize(int id) {
                // Id 1 gives 200 and any other id gives 80, so reading the width from any resource
                // but fringe_width makes it 80 and fails the test.
                return id == 1 ? 200 : 80;
            }
        };
        // The wrapper keeps the real application context but hands MeizuNotch the fake resources.
        Context phone = new ContextWrapper(base) {
            @Override
            public Resources getResources() {
                return resources;
            }
        };
        Rect notch = new MeizuNotch().getNotchInfo(phone).getRect();
        assertEquals(200, notch.width());
        assertEquals(80, notch.height());
    }
}
