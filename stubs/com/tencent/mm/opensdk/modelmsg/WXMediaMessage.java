/*
 * Stand-in for the WeChat open SDK: the message a share carries.
 */
package com.tencent.mm.opensdk.modelmsg;

public class WXMediaMessage {

    /** The shared content: an image or a web page. */
    public interface IMediaObject {
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;
    public String mediaTagName;
    public String messageExt;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
