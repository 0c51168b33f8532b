package com.sellelor.base.emoji;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The IM library's emoji text view (emoji characters shown as images) under the name the chat
 * kit uses.
 */
public class EmojiTextView extends com.sellelor.uc.base.widget.EmojiTextView {

    public EmojiTextView(Context context) {
        super(context);
    }

    public EmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
