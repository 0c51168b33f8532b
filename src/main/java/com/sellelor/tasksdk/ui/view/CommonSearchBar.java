/*
 * A search bar with two states: a collapsed tip row and an expanded input row. Tapping the tip
 * swaps to the input row and opens the soft keyboard. Tapping cancel, once setOnDismissListener
 * has wired it, empties the input, swaps back, closes the keyboard and notifies the listener. The
 * clear icon follows the text only after setOnTextChangedListener adds its watcher, and
 * setSearchTip uses one string for both the tip label and the input hint.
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

public class CommonSearchBar extends RelativeLayout {

    private LinearLayout llTip;
    private TextView tvTip;

    private LinearLayout llSearch;
    private EditText etStr;
    private ImageView ivClear;
    private TextView tvCancel;

    private onTextChangedListener textChangedListener;
    private onDismissListener dismissListener;

    /**
     * Kept for the keyboard helpers. It is the same context passed to super.
     */
    private Context context;

    public CommonSearchBar(Context context) {
        this(context, null);
    }

    public CommonSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        View.inflate(context, R.layout.ts_common_search_bar, this);
        initView();
    }

    private void initView() {
        llTip = (LinearLayout) findViewById(R.id.ll_tip);
        tvTip = (TextView) findViewById(R.id.tv_tip);

        llSearch = (LinearLayout) findViewById(R.id.ll_search);
        etStr = (EditText) findViewById(R.id.et_str);
        ivClear = (ImageView) findViewById(R.id.iv_clear);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);

        // Expands the bar: the tip row gives way to the input row, and focus goes to the field
        // with the keyboard.
        llTip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                llTip.setVisibility(GONE);
                llSearch.setVisibility(VISIBLE);
                ViewUtil.showSoftInputPanel(context, etStr);
            }
        });
        ivClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing empties the text and closes the keyboard but leaves the input row open,
                // unlike cancel.
                etStr.setText(null);
                ivClear.setVisibility(GONE);
                ViewUtil.hideSoftInputPanel(context, etStr);
            }
        });
    }

    /**
     * Each change toggles the clear icon from the text length and then forwards the change to the
     * listener, if there is one.
     */
    public void setOnTextChangedListener(final onTextChangedListener listener) {
        this.textChangedListener = listener;
        etStr.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    ivClear.setVisibility(GONE);
                } else {
                    ivClear.setVisibility(VISIBLE);
                }

                if (listener != null) {
                    listener.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public void setOnDismissListener(final onDismissListener listener) {
        this.dismissListener = listener;
        // The cancel behaviour is attached only here, together with the listener.
        tvCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing first fires the text watcher with empty text, so the text listener sees
                // the query emptied before onDismissListener runs.
                etStr.setText(null);
                llTip.setVisibility(VISIBLE);
                llSearch.setVisibility(GONE);
                ViewUtil.hideSoftInputPanel(context, etStr);
                if (listener != null) {
                    listener.onDismissListener();
                }
            }
        });
    }

    public void setSearchTip(String tip) {
        tvTip.setText(tip);
        // The same prompt appears collapsed as the tip and expanded as the hint.
        etStr.setHint(tip);
    }


    public interface onTextChangedListener {
        void onTextChanged(CharSequence s, int start, int before, int count);
    }

    public interface onDismissListener {
        void onDismissListener();
    }
}
