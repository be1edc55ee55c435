package com.tencent.ysdk.module.icon;

/**
 * An action run when a message-box tip closes: shows the message as a bubble on the floating
 * icon (see BubbleCommandImpl).
 */
public interface IBubbleCommand {
    void execute();
}
