/*
 * Detects the phone being flipped over from accelerometer z readings and calls the registered
 * FlipListener. FlipSensorListener filters raw events for a z change above 10 within 2 seconds and
 * passes the new z to judgeIsFlip, which counts a sign change of z as a flip and fires the
 * listener only when two such flips come within 1500 ms. The sensor is registered only while a
 * listener is set, and onPause and onResume follow the host lifecycle.
 */
package com.tencent.ysdk.shell.module.icon.impl.request;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.framework.YSDKSystem;

/**
 * 姿态变化检测，用来处理是否翻转手机
 */

public final class FlipSensorManager {
    private static final String TAG = "FlipSensorManager";

    /**
     * z value at the last detected sign change; it starts at 0, which matches either sign.
     */
    private float mZValue;
    /**
     * Time of the last detected sign change; it starts at 0, so the first detected flip never
     * fires the listener.
     */
    private long mLastTime;
    private SensorManager mSensorManager;
    private FlipSensorListener mFlipSensorListener;
    /**
     * Tracks registration so that registering and unregistering each happen at most once in a row.
     */
    private boolean mIsSensorReged;
    private FlipListener mOuterFlipListener;
    private static volatile FlipSensorManager instance = null;

    private FlipSensorManager() {
        mIsSensorReged = false;
        mLastTime = 0;
        // The sensor service is taken from the activity YSDKSystem holds when the singleton is
        // first created.
        mSensorManager = (SensorManager) YSDKSystem.getInstance()
                .getActivity().getSystemService(Context.SENSOR_SERVICE);
        mFlipSensorListener = new FlipSensorListener();
    }


    /**
     * 手机翻转的传感器监听器
     */
    class FlipSensorListener implements SensorEventListener {

        // 保存上一次z轴重力感应数据及时间
        private float lastZLocation;
        private long lastSensorTime;

        public FlipSensorListener() {
            lastZLocation = 0;
            lastSensorTime = 0;
        }

        @Override
        public void onSensorChanged(SensorEvent ev) {
            // Only accelerometer events are used; values[2] is acceleration along the z axis,
            // about +9.8 face up and -9.8 face down.
            if (ev.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                float zValue = ev.values[2];
                // 0 means no baseline yet, so the first reading only sets the baseline and time.
                if (lastZLocation == 0) {
                    lastZLocation = zValue;
                    lastSensorTime = System.currentTimeMillis();
                } else {
                    long currSensorTime = System.currentTimeMillis();
                    // Example: a baseline of 9.8 and a reading of -9.6 one second later differ by
                    // 19.4, above 10 within 2000 ms, so judgeIsFlip runs and the baseline resets
                    // to 0; smaller or slower changes just become the new baseline.
                    if (!(Math.abs(lastZLocation - zValue) <= 10) && currSensorTime - lastSensorTime <= 2000) {
                        //z轴短时间内变化较大，判断是否翻转
                        judgeIsFlip(zValue);
                        lastZLocation = 0;
                        lastSensorTime = 0;
                    } else {
                        lastZLocation = zValue;
                        lastSensorTime = currSensorTime;
                    }

                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

    }

    public static FlipSensorManager getInstance() {
        if (instance == null) {
            synchronized (FlipSensorManager.class) {
                if (instance == null) {
                    instance = new FlipSensorManager();
                }
            }
        }
        return instance;
    }

    /**
     * Needs two sign changes of z within 1500 ms: turning the phone face down and quickly back up
     * fires onFlip on the second change. Every sign change updates mZValue and mLastTime even when
     * nothing fires.
     */
    private void judgeIsFlip(float zValue) {

        long currentTime = System.currentTimeMillis();
        if (mZValue >= 0 && zValue < 0 || mZValue <= 0 && zValue > 0) {
            //监听到移动
            Logger.d(TAG, "Phone Flipped");
            if (currentTime - mLastTime < 1500) {
                //翻转开始控制悬浮球变化
                if (mOuterFlipListener != null) {
                    Logger.d(TAG, "Phone Flipped active listener");
                    mOuterFlipListener.onFlip();
                }
            }

            mLastTime = currentTime;
            mZValue = zValue;

        }
    }

    private void regSensor() {
        if (!mIsSensorReged) {
            mSensorManager.registerListener(mFlipSensorListener,
                    mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_NORMAL);
            mIsSensorReged = true;
        }
    }

    private void removeSensor() {
        if (mIsSensorReged) {
            mSensorManager.unregisterListener(mFlipSensorListener);
            mIsSensorReged = false;
        }
    }

    /**
     * 设置悬浮球菜单的外部翻转监听器，非空时打开传感器监听
     */
    public void regFlipListener(FlipListener listener) {
        mOuterFlipListener = listener;
        if (mOuterFlipListener != null) {
            regSensor();
        }
    }

    /**
     * Unregisters the sensor but keeps the listener, so a later onResume registers again.
     */
    public void removeFlipListener() {
        removeSensor();
    }

    /**
     * Also clears the listener, so after onPause, onResume does nothing until regFlipListener is
     * called again.
     */
    public void onPause() {
        if (mOuterFlipListener != null) {
            removeSensor();
            mOuterFlipListener = null;
        }
    }

    public void onResume() {
        if (mOuterFlipListener != null) {
            regSensor();
        }
    }
}
