package com.tencent.ysdk.shell.module.icon;

import com.tencent.ysdk.module.msgbox.MsgItem;

/**
 * What the "icon" module (IconModule) offers to IconApiImpl and IconInnerAPI.
 */
public interface IconInterface {

    String getIconVersion();

    /** Requests the menu and shows the icon when the server allows it. */
    void createGameAssistant();

    /** Removes the icon, its menu and the drop-to-close bar. */
    void removeGameAssistant();

    void onResume();

    void onPause();

    void onDestroy();

    void showIconBubble(MsgItem item);

    void showForcePopWindow(int action);

    /** A red point of item iconId changed; the icon redraws its dot. */
    void notifyStateChange(String iconId, boolean show);
}
