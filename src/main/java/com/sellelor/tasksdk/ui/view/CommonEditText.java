/*
 * A single-line text field with a clear button, inflated from a layout into this view. Tapping the
 * clear button empties the field, hides the button and closes the soft keyboard. The button is
 * shown or hidden as the text changes only after setOnTextChangedListener has attached its
 * watcher. Until then, only setIvClearVisible changes it.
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
import android.widget.RelativeLayout;

import com.sellelor.base.util.ViewUtil;
import com.sellelor.tasksdk.R;

public class CommonEditText extends RelativeLayout {

    private EditText textET;
    private ImageView clearBtn;
    /**
     * Only stored. The watcher calls the final parameter captured in setOnTextChangedListener.
     */
    private onTextChangedListener textChangedListener;

    public CommonEditText(Context context) {
        this(context, null);
    }

    public CommonEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.ts_singleline_edit_text, this);
        initView();
    }

    private void initView() {
        textET = (EditText) findViewById(R.id.ts_common_input_et);
        clearBtn = (ImageView) findViewById(R.id.ts_common_clear_btn);
        clearBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting null text also fires any attached watcher, so the listener sees the
                // field emptied.
                textET.setText(null);
                clearBtn.setVisibility(GONE);
                ViewUtil.hideSoftInputPanel(getContext(), textET);
            }
        });
    }

    public void setOnTextChangedListener(final onTextChangedListener listener) {
        this.textChangedListener = listener;
        // The watcher both keeps the clear button in step with the text and forwards each change
        // to the listener. A null listener still gets the button behaviour.
        textET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // isEmpty is true for both null and zero-length text, so the button hides once the
                // last character is deleted.
                if (TextUtils.isEmpty(s)) {
                    clearBtn.setVisibility(GONE);
                } else {
                    clearBtn.setVisibility(VISIBLE);
                }
                if (listener != null) {
                    listener.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });
    }

    public void setTextHint(String s) {
        textET.setHint(s);
    }

    /**
     * Programmatic text also goes through the watcher, so the clear button updates as if the user
     * had typed.
     */
    public void setText(String s) {
        textET.setText(s);
    }

    public void setTextColor(int color){
        textET.setTextColor(color);
    }

    public String getText() {
        return textET.getText().toString();
    }

    public EditText getEditText() {
        return textET;
    }

    public void setIvClearVisible(boolean visible) {
        // Manual override. The next text change, once a watcher is attached, sets the visibility
        // again from the text.
        clearBtn.setVisibility(visible ? VISIBLE : GONE);
    }

    public interface onTextChangedListener {
        void onTextChanged(CharSequence s, int start, int before, int count);
    }
}
