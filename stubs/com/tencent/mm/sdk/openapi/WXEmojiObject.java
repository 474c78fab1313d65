// Stand-in for the WeChat SDK's emoji (GIF) media object.
package com.tencent.mm.sdk.openapi;

public class WXEmojiObject {
    public String emojiPath;

    @Override
    public String toString() {
        return "emoji:" + emojiPath;
    }
}
