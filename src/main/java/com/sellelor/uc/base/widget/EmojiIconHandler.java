package com.sellelor.uc.base.widget;

/**
 * 单个码位表情的图片资源，即公共表情库的同名工具。
 */
public class EmojiIconHandler extends com.sellelor.base.emoji.EmojiIconHandler {
}
