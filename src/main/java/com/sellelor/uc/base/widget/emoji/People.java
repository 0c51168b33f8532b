package com.sellelor.uc.base.widget.emoji;

/**
 * “人物”表情组，即公共表情库的同名数据。
 */
public class People extends com.sellelor.base.emoji.People {
}
