/*
 * A TextView that turns emoji codes in its text into image spans by passing a copy of each new
 * text through EmojiParser.decodeEmoji, unless system-default rendering is switched on. Emoji
 * size, alignment, text start and length come from the EmojiIcon styled attributes, with fallbacks
 * of the text size, baseline alignment, 0 and -1. init reads these attributes and then sets the
 * current text again, so that it is decoded with them.
 */
package com.sellelor.uc.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.base.widget.emoji.EmojiParser;

public class EmojiTextView extends TextView {
    private int mEmojiIconSize;
    private int mEmojiIconTextSize;
    private int mEmojiIconAlignment;
    private int mTextStart = 0;
    /**
     * -1 is the fallback when no length attribute is given, and it is passed to EmojiParser
     * unchanged.
     */
    private int mTextLength = -1;
    private boolean mUseSystemDefault = false;

    public EmojiTextView(Context context) {
        super(context);
        init(null);
    }

    public EmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public EmojiTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // This is read from the text size once, at construction, so later text size changes do not
        // update it.
        mEmojiIconTextSize = (int) getTextSize();
        if (attrs == null) {
            mEmojiIconSize = (int) getTextSize();
        } else {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.EmojiIcon);
            mEmojiIconSize = (int) a.getDimension(R.styleable.EmojiIcon_emojiIconSize, getTextSize());
            mEmojiIconAlignment = a.getInt(R.styleable.EmojiIcon_emojiIconAlignment, DynamicDrawableSpan.ALIGN_BASELINE);
            mTextStart = a.getInteger(R.styleable.EmojiIcon_emojiIconTextStart, 0);
            mTextLength = a.getInteger(R.styleable.EmojiIcon_emojiIconTextLength, -1);
            mUseSystemDefault = a.getBoolean(R.styleable.EmojiIcon_emojiIconUseSystemDefault, false);
            a.recycle();
        }
        // 重新设置一次文本，使其中的表情按当前属性解析
        setText(getText());
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Null or empty text, and system-default mode, skip decoding, so TextView gets the text
        // exactly as given.
        if (!TextUtils.isEmpty(text) && !mUseSystemDefault) {
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder(text);
            EmojiParser.decodeEmoji(getContext(), stringBuilder, mEmojiIconSize, mEmojiIconAlignment, mEmojiIconTextSize, mTextStart, mTextLength);
            text = stringBuilder;
        }
        super.setText(text, type);
    }

    public void setEmojiIconSize(int size) {
        this.mEmojiIconSize = size;
        // super.setText(CharSequence) still ends in the overridden setText(CharSequence,
        // BufferType), so the current text is decoded again with the new size.
        super.setText(getText());
    }

    public void setUseSystemDefault(boolean systemDefault) {
        // The flag is only stored here, so text already shown keeps its spans until setText is
        // called again.
        this.mUseSystemDefault = systemDefault;
    }

}
