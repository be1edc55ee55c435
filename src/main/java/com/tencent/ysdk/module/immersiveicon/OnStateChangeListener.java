package com.tencent.ysdk.module.immersiveicon;

/**
 * Implemented by the game: told when a feature's red point (new content) appears or is cleared.
 */
public interface OnStateChangeListener {

    /**
     * @param tag    the feature's desc, the same tag the game passes to performFeature
     * @param hasNew true when the feature has something new (red point)
     */
    void onStateChange(String tag, boolean hasNew);
}
