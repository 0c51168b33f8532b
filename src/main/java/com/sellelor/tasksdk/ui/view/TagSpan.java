/*
 * A span that colors tag text with ts_tag_highlight_color and sends its clicks to an
 * OnTagClickListener. A plain click calls onNameClick, which carries no tag name. A long click
 * passes the tag name as a String, but only when a listener is set and the name is non-empty.
 */
package com.sellelor.tasksdk.ui.view;

import android.content.Context;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import com.sellelor.base.log.LogUtil;
import com.sellelor.tasksdk.R;

/**
 * 可点击的标签文本样式
 */
public class TagSpan extends LongClickableSpan {
    private static final String TAG = "TagSpan";

    /**
     * Used only to look up the highlight color each time the span is drawn.
     */
    private Context context;
    private CharSequence tagName;
    /** 点击回调 */
    private OnTagClickListener listener;

    public TagSpan(Context context, CharSequence tagName, OnTagClickListener l) {
        this.context = context;
        this.tagName = tagName;
        this.listener = l;
    }

    @Override
    public void onClick(View widget) {
        LogUtil.i(TAG, "click name");
        if (listener != null) {
            listener.onNameClick();
        }
    }

    @Override
    public void onLongClick(View widget) {
        LogUtil.i(TAG, "long click tag: %s", tagName);
        if (listener != null && !TextUtils.isEmpty(tagName)) {
            listener.onTagLongClick(String.valueOf(tagName));
        }
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        // Only the color is set; the paint's other settings are left as they arrive.
        tp.setColor(context.getResources().getColor(R.color.ts_tag_highlight_color));
    }

    public interface OnTagClickListener {

        void onNameClick();

        void onTagLongClick(String tagName);
    }
}
