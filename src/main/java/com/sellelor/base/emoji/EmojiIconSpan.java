package com.sellelor.base.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

/**
 * Span that shows one emoji drawable of a given size in place of the emoji characters.
 */
public class EmojiIconSpan extends DynamicDrawableSpan {
    private final Context context;
    private final int resourceId;
    private final int size;
    private Drawable drawable;

    public EmojiIconSpan(Context context, int resourceId, int size, int alignment) {
        super(alignment);
        this.context = context;
        this.resourceId = resourceId;
        this.size = size;
    }

    @Override
    public Drawable getDrawable() {
        if (drawable == null) {
            drawable = context.getResources().getDrawable(resourceId);
            drawable.setBounds(0, 0, size, size);
        }
        return drawable;
    }
}
