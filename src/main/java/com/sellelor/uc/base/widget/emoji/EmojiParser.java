package com.sellelor.uc.base.widget.emoji;

/**
 * 表情名与字符、图片的对应以及文字中表情的解析，即公共表情库的同名工具。
 */
public class EmojiParser extends com.sellelor.base.emoji.EmojiParser {
}
