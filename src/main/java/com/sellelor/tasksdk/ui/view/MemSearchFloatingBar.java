/*
 * A search bar view that inflates its own layout and holds an input field, a clear icon and a
 * cancel label, reporting typing and dismissal through its two callback interfaces. The clear
 * icon's click handler is wired at construction, but the text watcher and the cancel handler are
 * attached only when their setters are called. Until setOnTextChangedListener has run, the clear
 * icon does not follow the text. Both clear and cancel empty the field and hide the keyboard, and
 * only cancel notifies onSearchDismiss.
 */
package com.sellelor.tasksdk.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.base.util.ViewUtil;
import com.sellelor.tasksdk.R;

public class MemSearchFloatingBar extends RelativeLayout{

	/**
	 * Kept so the click handlers can hide the soft keyboard for the input field.
	 */
	private Context context;
	private LinearLayout llSearch;
	private EditText etStr;
	private ImageView ivClear;
	private TextView tvCancel;
	private onSearchEventListener eventListener;
	private onTextChangedListener textChangedListener;
	
	public MemSearchFloatingBar(Context context) {
		this(context, null);
	}
	
	public MemSearchFloatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Inflating with this bar as the root attaches the layout's children to it, which is what
		// lets initView find them by id, so initView has to run after this.
		View.inflate(context, R.layout.ts_common_member_search_floating_bar, this);
	
		initView();
	}
	
	private void initView() {
		llSearch = (LinearLayout)findViewById(R.id.search_lv);
        etStr = (EditText)findViewById(R.id.layer_search_et);
        ivClear = (ImageView) findViewById(R.id.common_search_clear_btn);
        tvCancel = (TextView)findViewById(R.id.layer_search_cancel);
        
        // Clearing empties the field, whose watcher tells the text listener, and hides the icon
        // and the keyboard.
        ivClear.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				etStr.setText(null);
		        ivClear.setVisibility(View.GONE);
		        ViewUtil.hideSoftInputPanel(context, etStr);
			}
		});
	}
	
	/**
	 * Each call adds another watcher without removing earlier ones, so calling it twice makes both
	 * listeners fire. The watcher calls the listener passed in, and it toggles the clear icon even
	 * when that listener is null.
	 */
	public void setOnTextChangedListener(final onTextChangedListener listener) {
		textChangedListener = listener;
		etStr.addTextChangedListener(new TextWatcher() {

		    @Override
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
		        // Empty text, including the result of setText(null), hides the clear icon, and any
		        // character shows it again.
		        if (TextUtils.isEmpty(s)) {
		            ivClear.setVisibility(View.GONE);
		        } else {
		            ivClear.setVisibility(View.VISIBLE);
		        }
		        if (listener != null) {
		        	listener.onTextChanged(s, start, before, count);
		        }
		    }

		    @Override
		    public void beforeTextChanged(CharSequence s, int start, int count,
		            int after) {

		    }

		@Override
		    public void afterTextChanged(Editable s) {

		    }
		});
	}
	
	/**
	 * The handler reads eventListener when the label is clicked, so a later call swaps the
	 * listener. Until this is called, tapping cancel does nothing.
	 */
	public void setOnDismissListener(onSearchEventListener listener) {
		eventListener = listener;
		tvCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Emptying the text first runs any registered watcher, so the text listener sees
				// the empty text before onSearchDismiss is called.
				etStr.setText(null);
				ViewUtil.hideSoftInputPanel(context, etStr);
				if (eventListener != null){
					eventListener.onSearchDismiss();
				}
			}
		});
	}
	
	public void setSearchTip(String tip) {
		etStr.setHint(tip);
	}
	
	/**
	 * Lets callers read the query or attach their own watchers and focus handling.
	 */
	public EditText getEditText() {
		return etStr;
	}
	
	public interface onTextChangedListener {
		void onTextChanged(CharSequence s, int start, int before, int count); 
	}
	
	public interface onSearchEventListener {
		void onSearchShow();
		void onSearchDismiss();
	}
}
