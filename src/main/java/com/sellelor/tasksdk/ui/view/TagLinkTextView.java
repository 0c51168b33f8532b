/*
 * A read-only text view that passes any non-empty text through TagUtil.highLightClickableTag with
 * the current tag listener, and uses LinkMovementClickMethod to deliver touches to the resulting
 * spans. onTouchEvent clears touchHandledByTag, lets the superclass handle the event, and while
 * returnFlagOnTouch is true returns that flag instead of the superclass result. The fields are
 * package-visible, so code in this package can mark a touch as handled while super runs. Touches
 * not marked stay unhandled and go on to parent views.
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
public class TagLinkTextView extends TextView {
    private static final String TAG = "TagLinkTextView";

    /** 点击监听 */
    private TagSpan.OnTagClickListener tagListener;

    /** 为true时以 touchHandledByTag 作为触摸事件的返回值 */
    boolean returnFlagOnTouch = true;

    /** 触摸是否已被处理，每次触摸事件开始时重置 */
    boolean touchHandledByTag = false;

    public TagLinkTextView(Context context) {
        super(context);
        init();
    }

    public TagLinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TagLinkTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reset before super so a flag set during an earlier touch can't leak into this one.
        touchHandledByTag = false;

        boolean superResult = super.onTouchEvent(event);

        if (returnFlagOnTouch) {
            return touchHandledByTag;
        } else {
            return superResult;
        }
    }

    private void init() {
        // Without a movement method, clickable spans in a TextView receive no touches.
        setMovementMethod(LinkMovementClickMethod.getInstance());
    }

    /**
     * The listener is read only when the text is set, so setTagListener must be called before
     * setText. Spans built earlier keep the listener they were given, null included.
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
     * Setting a movement method makes a text view focusable. Returning false hides this from
     * parents that check hasFocusable, such as list rows.
     */
    @Override
    public boolean hasFocusable() {
        return false;
    }
}
