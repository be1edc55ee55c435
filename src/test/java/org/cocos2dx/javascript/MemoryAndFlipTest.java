/*
 * Runs the memory scan-and-clean and the flip detector against Robolectric's ActivityManager and
 * SensorManager shadows. A made-up process list is given to the shadow, and the clean runs off the
 * test thread while its listener appends to reports. The test waits until the shadow records a
 * killed background package. Then an accelerometer is added and the flip listener registered, and
 * a sequence of z values is sent straight to the sensor listeners. The flip lands in the same
 * reports list.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.tencent.ysdk.shell.module.icon.impl.memclean.MemCleanAppInfo;
import com.tencent.ysdk.shell.module.icon.impl.memclean.MemCleanListener;
import com.tencent.ysdk.shell.module.icon.impl.memclean.MemoryAccelerateManager;
import com.tencent.ysdk.shell.module.icon.impl.request.FlipListener;
import com.tencent.ysdk.shell.module.icon.impl.request.FlipSensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** The memory scan and clean, and the phone-flip detector. */
@RunWith(RobolectricTestRunner.class)
public class MemoryAndFlipTest {
    /**
     * Both listeners write here in call order; the clean's entries must come first, because the
     * first assert compares the whole string before any flip is added.
     */
    final List<String> reports = new ArrayList<String>();

    @Test
    public void memoryCleanAndFlip() throws Exception {
        AppHost.start();
        Context app = RuntimeEnvironment.getApplication();
        // Android grants this install-time permission from the manifest; Robolectric needs telling.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.KILL_BACKGROUND_PROCESSES);
        final ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // Importance 100 is Android's foreground value, so the music app is left alone. This app's
        // own process is excluded even at 400, which leaves only the chat app's two processes to
        // count.
        shadowOf(am).setProcesses(Arrays.asList(
                process("com.example.chat", 300), process("com.example.chat:push", 400),
                process("com.example.music", 100), process(app.getPackageName(), 400)));
        MemoryAccelerateManager.getInstance().startMemoryScanAndClean(new MemCleanListener() {
            public void onScanFinished(ArrayList<MemCleanAppInfo> apps) { reports.add("scanned " + apps.size()); }
            public void onCleanFinished(long bytes) { reports.add("freed " + bytes); }
        });
        // The clean finishes asynchronously, so this polls until the shadow records a package
        // passed to killBackgroundProcesses.
        AppHost.waitFor("the clean", new Callable<Boolean>() {
            public Boolean call() { return shadowOf(am).getBackgroundPackage() != null; }
        });
        // The foreground app and this app are left alone; both processes of the chat app count once,
        // and are killed. (The host reports no process memory, so the bytes freed are 0 here.)
        assertEquals("[scanned 1, freed 0]", reports.toString());
        // The shadow keeps only the last killed package, so this shows chat was killed. That music
        // was spared rests on the scan count of 1.
        assertEquals("com.example.chat", shadowOf(am).getBackgroundPackage());

        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Added before regFlipListener so an accelerometer exists when the detector registers; the
        // events sent below reach only registered listeners.
        shadowOf(sensors).addSensor(accelerometer);
        FlipSensorManager.getInstance().regFlipListener(new FlipListener() {
            public void onFlip() { reports.add("flip"); }
        });
        // Face down, then face up again, within 1.5 s.
        for (float z : new float[]{9.8f, -9.6f, -9.6f, 9.7f}) {
            shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{0f, 0f, z}).build());
        }
        // Checked as the last entry because reports still holds the two clean entries before it.
        assertEquals("flip", reports.get(reports.size() - 1));
    }

    static ActivityManager.RunningAppProcessInfo process(String name, int importance) {
        // The uid and pid come from the name's length, so the two chat processes differ: 16
        // characters give 10016 and 21 give 10021. They are still counted as one app.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(name, 10000 + name.length(), null);
        info.importance = importance;
        info.uid = 10000 + name.length();
        return info;
    }
}
