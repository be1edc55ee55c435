/*
 * Checks the SDK's self-queries after start-up: fixed version, channel and debug values; external
 * storage following the shadow environment's state; platform installation read from the package
 * manager, where installing com.tencent.mobileqq makes QQ count as installed with its version
 * name; the device ids' formats and stability; and a report sent with the sensitive-permission
 * switch off.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Environment;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QueriesTest {
    @Test
    public void theGameCanAskTheSdkAboutItselfAndThePlatforms() throws Exception {
        AppHost.start();
        assertEquals("1.8.6", YSDKApi.getVersion());
        assertEquals("00000000", YSDKApi.getChannelId());
        assertFalse(YSDKApi.isDebugVersion());
        // The storage answer follows the shadow state each time it is asked: true when mounted,
        // false when removed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(YSDKApi.isExternalStorageAvailable(RuntimeEnvironment.getApplication()));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertFalse(YSDKApi.isExternalStorageAvailable(RuntimeEnvironment.getApplication()));

        assertFalse(YSDKApi.isPlatformInstalled(ePlatform.QQ));
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        qq.versionName = "9.0.0";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        assertTrue(YSDKApi.isPlatformInstalled(ePlatform.QQ));
        assertEquals("9.0.0", YSDKApi.getPlatformAppVersion(ePlatform.QQ));
        // Installing the QQ package leaves WX and Guest reported as not installed.
        assertFalse(YSDKApi.isPlatformInstalled(ePlatform.WX));
        assertFalse(YSDKApi.isPlatformInstalled(ePlatform.Guest));

        String qimei = YSDKApi.getQImei();
        // The id has 32 characters and is the same on a second call; the 36 form is lowercase hex
        // in 8-4-4-4-12 groups.
        assertEquals(32, qimei.length());
        assertEquals(qimei, YSDKApi.getQImei());
        assertTrue(YSDKApi.getQImei36().matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}"));

        // With the sensitive-permission switch off, reports carry no device ids.
        YSDKApi.setSensitivePermissionSwitchStatus(false);
        YSDKApi.reportEvent("GameEvent", new java.util.HashMap<String, String>(), true);
        // Only the first recorded GameEvent report is checked for a missing qimei= field.
        assertFalse(AppHost.events("GameEvent").get(0).contains("qimei="));
    }
}
