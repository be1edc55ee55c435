package com.tencent.ysdk.shell.module.icon.impl.request;

/**
 * Told by FlipSensorManager when the phone is flipped face down and back within 1.5 s.
 */
public interface FlipListener {
    void onFlip();
}
