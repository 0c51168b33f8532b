package com.cydelix.tangmeeting.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The date line above the chat: the day of the first message shown.
 */
public class CommonDateLineText extends TextView {
    public CommonDateLineText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
