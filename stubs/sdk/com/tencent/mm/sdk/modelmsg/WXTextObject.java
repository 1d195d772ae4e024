/*
 * Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelmsg.WXTextObject (old libammsdk, not served
 * by any registry): a text to share.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {
    public String text;
}
