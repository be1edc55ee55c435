/*
 * Detects shakes from the accelerometer. The constructor fetches the vibrator and calls start,
 * which registers for the default accelerometer at game rate. Each event is processed at most once
 * every 50 ms, and the change in the reading is turned into a rate of change. At the threshold it
 * calls the listener and vibrates for 500 ms. The listener must be set before the first strong
 * movement, because it is invoked directly.
 */
package com.tencent.ysdk.shell.framework.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Vibrator;

public class SensorManagerHelper implements SensorEventListener {
    private Context context;
    private SensorManager sensorManager;
    private Sensor sensor;
    private OnShakeListener onShakeListener;
    private Vibrator vibrator;

    /**
     * Minimum milliseconds between processed samples; events arriving sooner are dropped without
     * updating the stored reading.
     */
    private static final int UPTATE_INTERVAL_TIME = 50;
    private static final int SPEED_SHRESHOLD = 5000;
    private long lastUpdateTime;
    private float lastX;
    private float lastY;
    private float lastZ;

    public SensorManagerHelper(Context context) {
        super();
        this.context = context;
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        start();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @SuppressLint("MissingPermission")
    @Override
    public void onSensorChanged(SensorEvent event) {
        long currentUpdateTime = System.currentTimeMillis();
        // On the first event lastUpdateTime is 0, so the interval is the whole epoch time and the
        // computed speed is near zero.
        long timeInterval = currentUpdateTime - lastUpdateTime;
        if (timeInterval < UPTATE_INTERVAL_TIME) {
            return;
        }
        lastUpdateTime = currentUpdateTime;
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        float deltaX = x - lastX;
        float deltaY = y - lastY;
        float deltaZ = z - lastZ;
        lastX = x;
        lastY = y;
        lastZ = z;
        // Worked case: a delta of (3, 4, 0) over 50 ms gives 5 / 50 * 10000 = 1000, below 5000, so
        // over 50 ms the delta magnitude must reach 25.
        double speed = Math.sqrt((deltaX * deltaX + deltaY * deltaY + deltaZ
                * deltaZ))
                / timeInterval * 10000;
        if (speed >= SPEED_SHRESHOLD) {
            onShakeListener.onShake();
            try {
                vibrator.vibrate(500);
            } catch (Exception e) {
                // vibration is best-effort
            }
        }
    }

    public void setOnShakeListener(OnShakeListener listener) {
        onShakeListener = listener;
    }

    public void start() {
        sensorManager = (SensorManager) context
                .getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        if (sensor != null) {
            // If the sensor service or the accelerometer is missing, nothing is registered and no
            // events arrive.
            sensorManager.registerListener(this, sensor,
                    SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void stop() {
        // Unregisters this listener from every sensor it was registered for on this manager.
        sensorManager.unregisterListener(this);
    }

    public interface OnShakeListener {
        public void onShake();
    }
}
