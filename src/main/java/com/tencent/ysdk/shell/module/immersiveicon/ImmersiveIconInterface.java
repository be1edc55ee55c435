package com.tencent.ysdk.shell.module.immersiveicon;

import com.tencent.ysdk.module.immersiveicon.OnStateChangeListener;

import java.util.HashMap;

/**
 * What the "immersiveIcon" module (ImmersiveIconModule) offers to ImmersiveIconApiImpl and
 * ImmersiveIconInnerAPI.
 */
public interface ImmersiveIconInterface {

    String getImmersiveIconVersion();

    /** Opens the feature whose desc is tag. */
    void performImmersiveIconAction(String tag);

    void performImmersiveIconAction(String tag, HashMap<String, String> extraData);

    void regOnStateChangeListener(OnStateChangeListener listener);

    /** A red point of the item with this inner id changed; the game's listener is told. */
    void notifyStateChange(String iconId, boolean show);
}
