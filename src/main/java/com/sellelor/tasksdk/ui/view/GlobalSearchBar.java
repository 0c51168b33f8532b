/*
 * Provides a search row with a text field, a clear icon, a back icon and a cancel text. Typed text
 * and the keyboard search action go to an onTextChangedListener, and back or cancel taps go to an
 * onDismissListener. The clear icon and the keyboard action are handled from initView, but the
 * text watcher and the back and cancel handlers exist only once the matching setter is called. The
 * isEditEnable flag, set by setEditEnable, is read by the clear and cancel handlers, which do
 * nothing while it is true; the back icon ignores it.
 */
package com.sellelor.tasksdk.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.base.util.ViewUtil;
import com.sellelor.tasksdk.R;

public class GlobalSearchBar extends RelativeLayout {
    private EditText etStr;
    private ImageView ivBack;
    private ImageView ivClear;
    private TextView tvCancel;
    private Context context;
    /**
     * True after setEditEnable(true); while true the text field is disabled and clear and cancel
     * taps are ignored.
     */
    private boolean isEditEnable = false;

    private onTextChangedListener textChangedListener;
    private onDismissListener dismissListener;

    public GlobalSearchBar(Context context) {
        this(context, null);
    }

    public GlobalSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        View.inflate(context, R.layout.ts_global_search_bar, this);
        this.initView();
    }

    private void initView() {
        etStr = (EditText) findViewById(R.id.et_str);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivClear = (ImageView) findViewById(R.id.iv_clear);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);

        ivClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText(null) also fires any watcher added by setOnTextChangedListener, which
                // gives the listener the empty text.
                if (!isEditEnable) {
                    etStr.setText(null);
                    ivClear.setVisibility(View.GONE);
                }
            }
        });

        etStr.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search key reports the whole current text through the same callback as
                // typing, with start, before and count all 0. It reads the field set by
                // setOnTextChangedListener, so before that call the key is consumed but reported
                // to nobody.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (textChangedListener != null) {
                        textChangedListener.onTextChanged(v.getText().toString(), 0, 0, 0);
                    }
                    return true;
                }
                // Other actions return false and are left to the default editor handling.
                return false;
            }
        });
    }

    /**
     * Each call adds another TextWatcher and never removes earlier ones, so after two calls every
     * edit reaches both listeners. The watcher also shows the clear icon for non-empty text and
     * hides it for empty text.
     */
    public void setOnTextChangedListener(final onTextChangedListener listener) {
        this.textChangedListener = listener;
        etStr.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                if (TextUtils.isEmpty(text)) {
                    ivClear.setVisibility(View.GONE);
                } else {
                    ivClear.setVisibility(View.VISIBLE);
                }
                if (listener != null) {
                    listener.onTextChanged(text, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * The cancel and back handlers exist only after this call; they hide the keyboard and then
     * call the listener given here, not the dismissListener field.
     */
    public void setOnDismissListener(final onDismissListener listener) {
        this.dismissListener = listener;

        tvCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel is ignored while isEditEnable is true.
                if(!isEditEnable) {
                    ViewUtil.hideSoftInputPanel(context, etStr);
                    if(listener != null) {
                        listener.onDismissListener();
                    }
                }
            }
        });

        ivBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back acts regardless of isEditEnable.
                ViewUtil.hideSoftInputPanel(context, etStr);
                if(listener != null) {
                    listener.onDismissListener();
                }
            }
        });
    }

    public void setSearchTip(String tip) {
        etStr.setHint(tip);
    }

    /**
     * setText runs the watchers just as typing does, so a listener set earlier receives this text.
     */
    public void setSearchText(String text) {
        etStr.setText(text);
    }

    public void setBackIconVisible(boolean visible) {
        ivBack.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public EditText getEditText() {
        return etStr;
    }

    public void setIvClearVisible(boolean isVisible){
        ivClear.setVisibility(isVisible? View.VISIBLE : View.GONE);
    }

    /**
     * true greys the cancel text with the hint color, hides the clear icon and disables the field.
     * false restores white cancel text, shows the clear icon even for an empty field, and enables
     * the field again.
     */
    public void setEditEnable(boolean enable){
        if(enable){
            isEditEnable = true;
            tvCancel.setTextColor(context.getResources().getColor(R.color.ts_common_input_hint_color));
            ivClear.setVisibility(View.GONE);
            etStr.setEnabled(false);
        }
        else{
            isEditEnable = false;
            tvCancel.setTextColor(context.getResources().getColor(R.color.white));
            ivClear.setVisibility(View.VISIBLE);
            etStr.setEnabled(true);
        }

    }

    public interface onTextChangedListener {
        void onTextChanged(CharSequence text, int start, int before, int count);
    }

    public interface onDismissListener {
        void onDismissListener();
    }
}
