/*
 * Wraps an inflated footer label so callers can set its text, color, size, background, margins and
 * height. Every setter acts on the inner root view or on the title TextView found in init, not on
 * this layout itself.
 */
package com.sellelor.tasksdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellelor.tasksdk.R;

public class LoadMoreBar extends LinearLayout {
    private static final String TAG = LoadMoreBar.class.getSimpleName();
    private View rootView;
    private TextView titleTV;

    public LoadMoreBar(Context context) {
        this(context, null);
    }

    public LoadMoreBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadMoreBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.ts_common_footer_label, this, true);
        init();
    }

    private void init() {
        rootView = findViewById(R.id.ts_common_item_root);
        titleTV = (TextView) findViewById(R.id.ts_common_item_title_tv);

    }

    public void setTitle(CharSequence text) {
        titleTV.setText(text);
    }

    public void setTitleColor(int color) {
        titleTV.setTextColor(color);
    }

    /**
     * The size is in raw pixels, not sp, so callers must convert scaled sizes first.
     */
    public void setTitleSize(float pixelSize) {
        titleTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, pixelSize);
    }

    /**
     * Overridden to color the inner root view instead of this LinearLayout; setBackgroundResource
     * does the same.
     */
    @Override
    public void setBackgroundColor(int color) {
        rootView.setBackgroundColor(color);
    }

    @Override
    public void setBackgroundResource(int resid) {
        rootView.setBackgroundResource(resid);
    }

    /**
     * Values are in pixels. The cast needs rootView's layout params to be
     * LinearLayout.LayoutParams, and requestLayout is called because changing the params object
     * does not by itself trigger a new layout.
     */
    public void setMargin(int left, int top, int right, int bottom) {
        LayoutParams params = (LayoutParams) rootView.getLayoutParams();
        params.setMargins(left, top, right, bottom);
        requestLayout();
    }

    /**
     * The height is in pixels and is applied the same way as in setMargin.
     */
    public void setHeight(int heightPx) {
        LayoutParams params = (LayoutParams) rootView.getLayoutParams();
        params.height = heightPx;
        requestLayout();
    }
}
