package com.sellelor.uc.base.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 可显示表情、可监听粘贴和删除键的输入框，即公共表情库的同名控件。
 */
public class EmojiIconEditText extends com.sellelor.base.emoji.EmojiIconEditText {
    public EmojiIconEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EmojiIconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiIconEditText(Context context) {
        super(context);
    }
}
