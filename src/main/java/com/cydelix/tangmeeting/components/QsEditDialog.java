package com.cydelix.tangmeeting.components;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.util.VerifyUtil;

import java.util.regex.Pattern;

/**
 * A dialog asking for one line of text. The positive button is enabled only while the text
 * matches the pattern (and, with the email filter, is no email address).
 */
public class QsEditDialog extends Dialog {
    private String title;
    private String hint;
    private String positiveText;
    private String negativeText;
    private Pattern pattern;
    private boolean filterEmail;
    private OnClickListener listener;
    private EditText editText;
    private Button positiveButton;

    public interface OnClickListener {
        void onPositiveClick(QsEditDialog dialog, String text);

        void onNegativeClick(QsEditDialog dialog, String text);
    }

    public QsEditDialog(Context context) {
        super(context);
    }

    public QsEditDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public QsEditDialog setEditTextHint(String hint) {
        this.hint = hint;
        return this;
    }

    public QsEditDialog setPositiveButton(String text) {
        this.positiveText = text;
        return this;
    }

    public QsEditDialog setNegativeButton(String text) {
        this.negativeText = text;
        return this;
    }

    public QsEditDialog setPattern(Pattern pattern) {
        this.pattern = pattern;
        return this;
    }

    public QsEditDialog setFilterEmail(boolean filterEmail) {
        this.filterEmail = filterEmail;
        return this;
    }

    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    public String getText() {
        return editText == null ? "" : editText.getText().toString();
    }

    private boolean accepted(String text) {
        if (TextUtils.isEmpty(text.trim())) {
            return false;
        }
        if (pattern != null && !pattern.matcher(text).matches()) {
            return false;
        }
        return !(filterEmail && VerifyUtil.isEmailValid(text) == 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gnet_dialog_edit);
        ((TextView) findViewById(R.id.gnet_edit_dialog_title)).setText(title);
        editText = (EditText) findViewById(R.id.gnet_edit_dialog_input);
        editText.setHint(hint);
        positiveButton = (Button) findViewById(R.id.gnet_edit_dialog_positive);
        Button negativeButton = (Button) findViewById(R.id.gnet_edit_dialog_negative);
        positiveButton.setText(positiveText);
        negativeButton.setText(negativeText);
        positiveButton.setEnabled(false);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                positiveButton.setEnabled(accepted(s.toString()));
            }
        });
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPositiveClick(QsEditDialog.this, getText());
                } else {
                    dismiss();
                }
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNegativeClick(QsEditDialog.this, getText());
                } else {
                    dismiss();
                }
            }
        });
    }
}
