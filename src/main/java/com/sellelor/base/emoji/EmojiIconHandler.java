package com.sellelor.base.emoji;

/**
 * Drawable of a single-code-point emoji (drawable "emoji_<hex>", hex padded to 4 digits).
 */
public class EmojiIconHandler {

    public static int getEmojiResource(int codePoint) {
        return EmojiParser.getEmojiResource(Integer.toHexString(0x10000 | codePoint).substring(
                codePoint > 0xffff ? 0 : 1));
    }
}
