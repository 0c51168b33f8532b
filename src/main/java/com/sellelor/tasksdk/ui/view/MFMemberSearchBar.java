/*
 * Switches between a collapsed tip row and an expanded search row with a text field, a clear icon
 * and a cancel text. Tapping the tip row expands it, opens the keyboard and calls onSearchShow.
 * Cancel empties the text, collapses back to the tip row, hides the keyboard and calls
 * onSearchDismiss. Typed text reaches the onTextChangedListener through a watcher added by
 * setOnTextChangedListener.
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

public class MFMemberSearchBar extends RelativeLayout {
    private Context context;
    private LinearLayout llTip;
    private TextView tvTip;
    private LinearLayout llSearch;
    private EditText etStr;
    private ImageView ivClear;
    private TextView tvCancel;

    private onTextChangedListener textChangedListener;
    /**
     * Receives both show and dismiss events; setOnDismissListener sets it.
     */
    private onSearchEventListener eventListener;

    public MFMemberSearchBar(Context context) {
        this(context, null);
    }

    public MFMemberSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        View.inflate(context, R.layout.ts_mf_mem_search_bar, this);
        this.initView();
    }

    private void initView() {
        llTip = (LinearLayout) findViewById(R.id.ll_tip);
        tvTip = (TextView) findViewById(R.id.tv_tip);
        llSearch = (LinearLayout) findViewById(R.id.ll_search);
        etStr = (EditText) findViewById(R.id.et_str);
        ivClear = (ImageView) findViewById(R.id.iv_clear);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);

        llTip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // llTip and llSearch are kept in opposite visibility: this shows the search row,
                // and cancel reverses it.
                llTip.setVisibility(GONE);
                llSearch.setVisibility(VISIBLE);
                ViewUtil.showSoftInputPanel(context, etStr);

                if(eventListener != null){
                    eventListener.onSearchShow();
                }
            }
        });

        ivClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText(null) also fires any watcher from setOnTextChangedListener, which tells
                // the listener of the empty text.
                etStr.setText(null);
                // Unlike cancel, clear keeps the search row open and calls no event listener; it
                // only empties the text and hides the keyboard.
                ivClear.setVisibility(View.GONE);
                ViewUtil.hideSoftInputPanel(context, etStr);
            }
        });

        tvCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is emptied first, so the text listener hears the empty text before
                // onSearchDismiss is called.
                etStr.setText(null);
                llTip.setVisibility(VISIBLE);
                llSearch.setVisibility(GONE);
                ViewUtil.hideSoftInputPanel(context, etStr);
                if(eventListener != null){
                    eventListener.onSearchDismiss();
                }
            }
        });


    }

    /**
     * Each call adds another watcher without removing earlier ones. The watcher hides the clear
     * icon for empty text, shows it otherwise, then forwards the change.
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

    public void setOnDismissListener(final onSearchEventListener listener) {
        this.eventListener = listener;
    }

    /**
     * The same tip goes to the collapsed label and to the field's hint, so both states show it.
     */
    public void setSearchTip(String tip){
        tvTip.setText(tip);
        etStr.setHint(tip);
    }

    public EditText getEditText() {
        return etStr;
    }

    public interface onTextChangedListener {
        void onTextChanged(CharSequence text, int start, int before, int count);
    }

    public interface onSearchEventListener {
        void onSearchShow();
        void onSearchDismiss();
    }

}
