/*
 * A centred dialog of fixed size that shows a message, a name field, and confirm and cancel
 * buttons. While the text contains a '#' or a space, a warning is shown and confirm stops
 * accepting clicks. Confirm dismisses the dialog and passes the typed text to OnInputListener.
 * Cancel dismisses it and forwards the click. Views exist only after onCreate has run, which
 * happens when the dialog is first shown.
 */
package com.sellelor.tasksdk.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sellelor.base.util.DimenUtil;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.util.LangUtil;

public class NameInputDialog extends AlertDialog implements View.OnClickListener {

	private Context mContext;
	private TextView mMessageTV;
	private TextView mWarnTV;
	private EditText mNameET;
	private Button mPositiveBTN;
	private Button mNegativeBTN;
	
	private OnInputListener onPositiveClickListener;
	private View.OnClickListener onNegativeClickListener;
	
	private String mMessage;
	
	/**
	 * Either listener may be null, in which case its button only dismisses the dialog. A null
	 * message keeps the layout's own title text.
	 */
	public NameInputDialog(Context context, String mMessage, OnInputListener onPositiveClickListener, View.OnClickListener onNegativeClickListener) {
		super(context, R.style.UserConfirmDialog);
		this.mContext = context;
		this.mMessage = mMessage;
		this.onPositiveClickListener = onPositiveClickListener;
		this.onNegativeClickListener = onNegativeClickListener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View layout = View.inflate(mContext, R.layout.ts_common_input_dialog, null);
		setContentView(layout);
		initView(layout);
		
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.CENTER;
		// The window is fixed at 310 by 163 dp, converted to pixels for the current screen
		// density.
		lp.height = DimenUtil.dip2px(mContext, 163);
		lp.width = DimenUtil.dip2px(mContext, 310);
		window.setAttributes(lp);
	}
	
	private void initView(View v) {
		mMessageTV = (TextView)v.findViewById(R.id.title);
		mWarnTV = (TextView)v.findViewById(R.id.ts_warn);
		mNameET = (EditText)v.findViewById(R.id.ts_input);
		mPositiveBTN = (Button)v.findViewById(R.id.ts_confirm);
		mNegativeBTN = (Button)v.findViewById(R.id.ts_cancel);
		
		if (mMessage != null) {
			mMessageTV.setText(mMessage);
		}
		mPositiveBTN.setText(R.string.ts_common_confirm);
		mNegativeBTN.setText(R.string.ts_common_cancel);
		// When LangUtil.isLunarSetting() is false, both buttons use 14sp text. Otherwise the
		// layout's size is kept.
		if (!LangUtil.isLunarSetting()){
    		mPositiveBTN.setTextSize(14);
            mNegativeBTN.setTextSize(14);
        }
		mPositiveBTN.setOnClickListener(this);
		mNegativeBTN.setOnClickListener(this);
		
		mNameET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					// An AlertDialog window can carry FLAG_ALT_FOCUSABLE_IM, which keeps the
					// keyboard from appearing. Clearing it and requesting an always-visible soft
					// input lets the keyboard open when the field gains focus.
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			}
		});
		mNameET.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				// Checked after every edit. For example, "a b" or "#a" shows the warning, while
				// "ab" hides it and enables confirm again.
				if (str.contains("#") || str.contains(" ")) {
					showWarn(true);
				} else {
					showWarn(false);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ts_confirm) {
			// The dialog is dismissed before the callback runs, and the text is still read from
			// the field afterwards.
			dismiss();
			if (onPositiveClickListener != null) {
				onPositiveClickListener.onInputResult(v, mNameET.getText().toString());
			}
		} else if (v.getId() == R.id.ts_cancel) {
			dismiss();
			if (onNegativeClickListener != null) {
				onNegativeClickListener.onClick(v);
			}
		}
	}
	
	private void showWarn(boolean isWarn) {
		if (isWarn) {
			mWarnTV.setVisibility(View.VISIBLE);
			// Setting clickable to false stops touch clicks reaching onClick, and the grey colour
			// signals this. The accent colour returns once the text is valid.
			mPositiveBTN.setClickable(false);
			mPositiveBTN.setTextColor(mContext.getResources().getColor(R.color.ts_common_button_disable));
		} else {
			mWarnTV.setVisibility(View.INVISIBLE);
			mPositiveBTN.setClickable(true);
			mPositiveBTN.setTextColor(mContext.getResources().getColor(R.color.ts_color_accent));
		}
	}
	
	/**
	 * Converts dp to pixels using the system display density and adds 0.5 so that a later int cast
	 * rounds. For example, at density 2.0 an input of 10 gives 20.5.
	 */
	public static float dip2px(float value) {
        return value * Resources.getSystem().getDisplayMetrics().density + 0.5F;
    }
	
	public interface OnInputListener {
		public void onInputResult(View view, String inputStr);
	}

}
