/*
 * Date separator view for the chat list: it inflates a layout holding a time label and a
 * background view, and shows the given text in the label.
 */
package com.sellelor.library.im.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sellelor.library.im.R;

public class ChatDateLineText extends FrameLayout {

	private static final String TAG = "CommonDateLineText";
	
	private TextView dateTextView;
	private View dateBgView;
	
	public ChatDateLineText(Context context) {
		this(context, null);
	}
	
	public ChatDateLineText(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public ChatDateLineText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.im_common_date_line, this, true);
		dateTextView = (TextView) findViewById(R.id.common_msg_time_tv);
		dateBgView = findViewById(R.id.common_msg_date_bg);
	}
	
	public void setText(CharSequence text) {
		dateTextView.setText(text);
	}
	
	/**
	 * The alpha is applied only to the background view, and super is not called, so the frame and
	 * the date text keep their own opacity.
	 */
	@Override
	public void setAlpha(float alpha) {
		dateBgView.setAlpha(alpha);
	}
}
