/*
 * A compound view that inflates a date-line layout into itself and keeps its text and background
 * views. setText forwards to the inner text, and setAlpha fades only the background.
 */
package com.sellelor.uc.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sellelor.uc.R;

public class CommonDateLineText extends FrameLayout {

    /** 日期分隔线TextView */
    private TextView dateTextView;
    /** 背景View */
    private View dateBgView;

    public CommonDateLineText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public CommonDateLineText(Context context, AttributeSet attrs){
        // Every constructor ends in the three-argument one, so init runs exactly once.
        this(context, attrs, 0);
    }

    public CommonDateLineText(Context context){
        this(context, null);
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // attachToRoot is true, so the inflated views become children of this FrameLayout, and the
        // findViewById calls below search them.
        inflater.inflate(R.layout.common_date_line, this, true);
        dateTextView = (TextView)findViewById(R.id.common_msg_time_tv);
        dateBgView = findViewById(R.id.common_date_bg);
    }

    public void setText(CharSequence text){
        dateTextView.setText(text);
    }

    @Override
    public void setAlpha(float value) {
        // super.setAlpha is not called, so the text and the frame itself keep full opacity while
        // only the background view fades.
        dateBgView.setAlpha(value);
    }
}
