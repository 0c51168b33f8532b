package com.cydelix.tangmeeting.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.cydelix.tangmeeting.R;

/**
 * A form field that checks itself when it loses the focus, and again on every change after
 * that. State 0: not checked yet, 1: valid, 2: invalid. The hint and input type of the layout go
 * to the edit box inside.
 */
public class QsValidateEditText extends FrameLayout {
    private final EditText editText;
    private QsValidater validater;
    private int state;
    private final boolean required;

    public interface QsValidater {
        boolean validate(EditText edt, String value);

        void afterValidate(int curState);
    }

    public QsValidateEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.QsValidateEditText);
        required = a.getBoolean(R.styleable.QsValidateEditText_gnet_required, false);
        a.recycle();
        editText = new EditText(context, attrs);
        editText.setId(View.NO_ID);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    validate();
                }
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (state != 0) {
                    validate();
                } else if (validater != null) {
                    validater.afterValidate(state);
                }
            }
        });
    }

    public void setValidater(QsValidater validater) {
        this.validater = validater;
    }

    public void validate() {
        if (validater == null) {
            return;
        }
        state = validater.validate(editText, getText()) ? 1 : 2;
        validater.afterValidate(state);
    }

    public EditText getEditText() {
        return editText;
    }

    /** The text, trimmed. */
    public String getText() {
        return editText.getText().toString().trim();
    }

    public int getState() {
        return state;
    }

    public boolean isRequired() {
        return required;
    }

    public boolean isEmpty() {
        return getText().isEmpty();
    }
}
