/*
 * Checks how SDK settings are layered and read: a cloud value pulled at start-up and replaced by a
 * later pull; the login-time openid, plat and all layers over the ini file and the caller's
 * default; the strict reading of switches; and the md5 of the native library. waitForSetting polls
 * Config.readConfig with an empty default until the key holds the value.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.framework.config.ConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private static void waitForSetting(final String key, final String value) throws Exception {
        AppHost.waitFor(key + "=" + value, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return value.equals(Config.readConfig(key, ""));
            }
        });
    }

    @Test
    public void cloudLayersComeBeforeTheIniAndSwitchesReadOnlyTrueOrFalse() throws Exception {
        AppHost.server().putCloudConfig("all", "YSDK_PAY_LIST", "first");
        AppHost.start();
        waitForSetting("YSDK_PAY_LIST", "first");

        // sendConfigRequest pulls again and the new answer replaces the old.
        AppHost.server().putCloudConfig("all", "YSDK_PAY_LIST", "second");
        YSDKApi.sendConfigRequest();
        waitForSetting("YSDK_PAY_LIST", "second");

        // The layers as a login's answer fills them: openid before plat before all before the ini.
        ConfigManager.getInstance().initSpecialConfig(1, "openid1");
        // Each layer is a JSON string that holds a JSON array of key maps, hence the doubled
        // escapes. O appears in three layers and P in two, so reading them shows the order.
        // OFFER_ID is empty in "all", and the read below returns a non-empty value, so an empty
        // cloud value is passed over.
        ConfigManager.getInstance().parseCloudConf("{\"all\":\"[{\\\"A\\\":\\\"all\\\",\\\"P\\\":\\\"all\\\","
                + "\\\"O\\\":\\\"all\\\",\\\"OFFER_ID\\\":\\\"\\\"}]\",\"plat\":\"[{\\\"P\\\":\\\"plat\\\",\\\"O\\\":\\\"plat\\\"}]\","
                + "\"openid\":\"[{\\\"O\\\":\\\"openid\\\",\\\"S1\\\":\\\"TRUE\\\",\\\"S2\\\":\\\"1\\\",\\\"S3\\\":\\\"false\\\"}]\"}");
        assertEquals("openid", Config.readConfig("O", ""));
        assertEquals("plat", Config.readConfig("P", ""));
        assertEquals("all", Config.readConfig("A", ""));
        assertEquals("1000000001", Config.readConfig("OFFER_ID", ""));
        assertEquals("none", Config.readConfig("YSDK_NOT_SET", "none"));
        // A switch is on for "TRUE" but not for "1", and "false" turns it off even when the
        // default is true.
        assertTrue(Config.isSwitchEnabled("S1", false));
        assertFalse(Config.isSwitchEnabled("S2", false));
        assertFalse(Config.isSwitchEnabled("S3", true));

        // A new login's layers replace the last one's.
        ConfigManager.getInstance().initSpecialConfig(2, "openid2");
        // The second login's layers start empty, so O falls back to the caller's default.
        assertEquals("", Config.readConfig("O", ""));

        // The SDK's native library, when the app ships one, is reported by its md5.
        File so = new File(RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir, "libYSDK.so");
        // Creates the library directory if needed and writes two known bytes, so the reported md5
        // has a fixed expected value.
        so.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(so);
        out.write("so".getBytes("UTF-8"));
        out.close();
        // The reported md5 is compared in lower case.
        assertEquals("b807023f87e63b8ada92f79f546ff9cc", YSDKApi.getCloudSettingApiInstance().getSoMd5().toLowerCase());
    }
}
