/*
 * Checks the billing self-check that runs at startup. billingActivity registers an activity in
 * Robolectric's package manager with a translucent theme, orientation, screen-size and
 * keyboard-hidden config changes, export enabled and a given launch mode. The test points the
 * cloud URL at a test domain, declares three of the billing activities (the wallet one single-top
 * with a browsable VIEW filter), then starts the host. It collects the check's errors about midas
 * or permissions and expects only the one for the undeclared web bridge activity.
 */
package com.tencent.ysdk.shell.module.pay.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;

import com.tencent.ysdk.shell.framework.YSDKSystem;

import org.cocos2dx.javascript.AppHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PaySelfCheckTest {
    private static ActivityInfo billingActivity(Application app, String name, int launchMode) {
        ActivityInfo info = new ActivityInfo();
        info.packageName = app.getPackageName();
        info.name = name;
        info.applicationInfo = app.getApplicationInfo();
        info.theme = android.R.style.Theme_Translucent_NoTitleBar;
        info.configChanges = ActivityInfo.CONFIG_ORIENTATION | ActivityInfo.CONFIG_SCREEN_SIZE
                | ActivityInfo.CONFIG_KEYBOARD_HIDDEN;
        info.exported = true;
        info.launchMode = launchMode;
        shadowOf(app.getPackageManager()).addOrUpdateActivity(info);
        return info;
    }

    @Test
    public void selfCheckPassesACorrectBillingSetupInTheTestDomain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A cloud setting names a test domain that still points at this machine's server.
        app.getSharedPreferences("YSDK_CONFIG", 0).edit()
                .putString("YSDK_URL", "http://test@127.0.0.1:18390").commit();
        // The billing activities declared as the billing service asks, except the web bridge one.
        billingActivity(app, "com.tencent.midas.proxyactivity.APMidasPayProxyActivity", 0);
        billingActivity(app, "com.tencent.midas.wx.APMidasWXPayActivity", 0);
        ActivityInfo wallet = billingActivity(app, "com.tencent.midas.qq.APMidasQQWalletActivity",
                ActivityInfo.LAUNCH_SINGLE_TOP);
        // The wallet activity is given a VIEW filter with DEFAULT and BROWSABLE categories on its
        // own data scheme.
        IntentFilter filter = new IntentFilter("android.intent.action.VIEW");
        filter.addCategory("android.intent.category.DEFAULT");
        filter.addCategory("android.intent.category.BROWSABLE");
        filter.addDataScheme("qwallet1000000001");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(
                new ComponentName(app.getPackageName(), wallet.name), filter);

        AppHost.start();
        assertTrue(YSDKSystem.getInstance().isDev());
        List<String> errors = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Keeps only error lines under the check tag that mention midas or Permission; the
            // parentheses make both words subject to the tag and prefix test.
            if ("YSDK_CHECK".equals(item.tag) && item.msg.startsWith("YSDK Error: ")
                    && (item.msg.contains("midas") || item.msg.contains("Permission"))) {
                errors.add(item.msg);
            }
        }
        // The whole list is compared, so any further billing or permission error fails the test,
        // and the expected message must match the check's log text character for character.
        assertEquals("[YSDK Error: AndroidMainfest: activity: com.tencent.midas.jsbridge.APWebJSBridgeActivity"
                + "has not been declared in AndroidMainfest.xml !]", errors.toString());
    }
}
