/*
 * A read-only text view that, whenever its text is non-empty, passes it through
 * TagUtil.highLightClickableTag with the current tag listener. Touch handling matches
 * TagLinkTextView: touchHandledByTag is cleared before super runs and returned in place of super's
 * result while returnFlagOnTouch is true. Unlike TagLinkTextView it sets no movement method, so
 * span clicks reach the listener only if one is set on the view.
 */
package com.sellelor.tasksdk.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.sellelor.tasksdk.util.TagUtil;

/**
 * 标签文本控件
 */
public class TagTextView extends TextView {
    private static final String TAG = "TagTextView";

    /** 标签点击监听 */
    private TagSpan.OnTagClickListener tagListener;

    /** 为true时以 touchHandledByTag 作为触摸事件的返回值 */
    boolean returnFlagOnTouch = true;

    /** 触摸是否已被处理，每次触摸事件开始时重置 */
    boolean touchHandledByTag = false;

    public TagTextView(Context context) {
        super(context);
    }

    public TagTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchHandledByTag = false;

        boolean superResult = super.onTouchEvent(event);

        if (returnFlagOnTouch) {
            return touchHandledByTag;
        } else {
            return superResult;
        }
    }

    /**
     * The listener is read at this point, so it must be set before setText. Text set earlier keeps
     * the old listener.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        if (!TextUtils.isEmpty(text)) {
            text = TagUtil.highLightClickableTag(getContext(), text, tagListener);
        }
        super.setText(text, type);
    }

    public TagSpan.OnTagClickListener getTagListener() {
        return tagListener;
    }

    public void setTagListener(TagSpan.OnTagClickListener tagListener) {
        this.tagListener = tagListener;
    }

    /**
     * Returning false keeps parents that check hasFocusable from treating this view as holding
     * focusable content.
     */
    @Override
    public boolean hasFocusable() {
        return false;
    }
}
