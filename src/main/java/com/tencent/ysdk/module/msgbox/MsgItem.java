/*
 * Carries one message-box message between the server parser, the game, the per-account cache and
 * the presenter. Strings start as empty strings and numbers as 0, so an item built with only a few
 * setters still prints without null checks, though each setter accepts null. MsgAction is a nested
 * serialisable value. The bubble command is transient, so an item read back from the cache has it
 * null.
 */
package com.tencent.ysdk.module.msgbox;

import com.tencent.ysdk.module.icon.IBubbleCommand;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One message-box message, as the server sends it (msg_push) or the game builds it. It is cached
 * per account through Java serialisation, so every field except the bubble command is
 * serialisable. Times: end_time is in epoch seconds, show_after_sec and show_delay_sec in seconds.
 */
public class MsgItem implements Serializable {

    /**
     * Changing this makes items cached earlier fail to deserialise with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private String messageId = "";
    /**
     * The spelling is used as it stands by its getter and setter; renaming the field makes cached
     * items read it back as null.
     */
    private String bussinessId = "";
    private int messageType;
    private int showType;
    private String title = "";
    private String text = "";
    private String bgPicUrl = "";
    private String h5Url = "";
    private String pushButtonText = "";
    private String pushButtonUrl = "";
    private int showDelaySec;
    private int showFrequency;
    private long showAfterSec;
    private long endTime;
    private long duration;
    /**
     * May stay null, in which case toString prints action_after_close=null.
     */
    private MsgAction msgAction;
    /** Runs when the tip closes; set by the presenter, never cached. */
    private transient IBubbleCommand bubbleCommand;

    /**
     * The field initialisers run only when an item is constructed; deserialisation restores fields
     * from the stream instead, so a field missing from an old cached item comes back as null or 0,
     * not an empty string.
     */
    public MsgItem() {
    }

    /**
     * What to do after the message closes (action_after_close): type 0 nothing, any other type
     * leaves a bubble with text on the floating icon.
     */
    public static class MsgAction implements Serializable {
        /**
         * Has its own version id because it is serialised inside each cached MsgItem.
         */
        private static final long serialVersionUID = 1L;

        /**
         * Defaults to 0, the do-nothing action.
         */
        private int actionType;
        private String text = "";

        public MsgAction() {
        }

        public int getActionType() {
            return actionType;
        }

        public void setActionType(int actionType) {
            this.actionType = actionType;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return "{type=" + actionType + ", text=" + text + "}";
        }
    }

    /**
     * One line per message, for logs and reports: "id:{...};id2:{...};".
     */
    public static String printMsgItemMap(HashMap<String, MsgItem> msgs) {
        // A null map prints as the word null, and an empty map as an empty string.
        if (msgs == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        // Entries follow HashMap order, not insertion order; one entry with key a gives
        // a:{message_id=a, ...};
        for (Map.Entry<String, MsgItem> entry : msgs.entrySet()) {
            sb.append(entry.getKey()).append(':').append(entry.getValue()).append(';');
        }
        return sb.toString();
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getBussinessId() {
        return bussinessId;
    }

    public void setBussinessId(String bussinessId) {
        this.bussinessId = bussinessId;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getBgPicUrl() {
        return bgPicUrl;
    }

    public void setBgPicUrl(String bgPicUrl) {
        this.bgPicUrl = bgPicUrl;
    }

    public String getH5Url() {
        return h5Url;
    }

    public void setH5Url(String h5Url) {
        this.h5Url = h5Url;
    }

    public String getPushButtonText() {
        return pushButtonText;
    }

    public void setPushButtonText(String pushButtonText) {
        this.pushButtonText = pushButtonText;
    }

    public String getPushButtonUrl() {
        return pushButtonUrl;
    }

    public void setPushButtonUrl(String pushButtonUrl) {
        this.pushButtonUrl = pushButtonUrl;
    }

    public int getShowDelaySec() {
        return showDelaySec;
    }

    public void setShowDelaySec(int showDelaySec) {
        this.showDelaySec = showDelaySec;
    }

    public int getShowFrequency() {
        return showFrequency;
    }

    public void setShowFrequency(int showFrequency) {
        this.showFrequency = showFrequency;
    }

    public long getShowAfterSec() {
        return showAfterSec;
    }

    public void setShowAfterSec(long showAfterSec) {
        this.showAfterSec = showAfterSec;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public MsgAction getMsgAction() {
        return msgAction;
    }

    /**
     * Null is allowed and means no action after close.
     */
    public void setMsgAction(MsgAction msgAction) {
        this.msgAction = msgAction;
    }

    public IBubbleCommand getBubbleCommand() {
        return bubbleCommand;
    }

    /**
     * Kept only in memory; after a round trip through the cache the getter returns null until this
     * is called again.
     */
    public void setBubbleCommand(IBubbleCommand bubbleCommand) {
        this.bubbleCommand = bubbleCommand;
    }

    @Override
    public String toString() {
        // Leaves out text, urls, button text, business id, delay and duration, so logs show only
        // ids, types, timing and the close action.
        return "{message_id=" + messageId + ", message_type=" + messageType + ", show_type=" + showType
                + ", title=" + title + ", show_frequency=" + showFrequency + ", show_after_sec=" + showAfterSec
                + ", end_time=" + endTime + ", action_after_close=" + msgAction + "}";
    }
}
