package com.sellelor.sdk.control.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * 自动补全输入框，下拉列表弹出和关闭时通知监听者
 */
public class TangAutoCompleteTextView extends AutoCompleteTextView {

    public interface OnPopupWindowStateChangeListener {
        void onStateChanged(boolean show);
    }

    private OnPopupWindowStateChangeListener stateListener;

    public TangAutoCompleteTextView(Context context) {
        super(context);
    }

    public TangAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPopupWindowStateChangeListener(OnPopupWindowStateChangeListener listener) {
        stateListener = listener;
    }

    @Override
    public void showDropDown() {
        super.showDropDown();
        if (stateListener != null) {
            stateListener.onStateChanged(true);
        }
    }

    @Override
    public void dismissDropDown() {
        super.dismissDropDown();
        if (stateListener != null) {
            stateListener.onStateChanged(false);
        }
    }
}
