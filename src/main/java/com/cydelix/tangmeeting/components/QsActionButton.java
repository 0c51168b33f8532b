package com.cydelix.tangmeeting.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A button that stays pressed: a tap switches it between normal (0) and chosen (1).
 */
public class QsActionButton extends TextView {
    private int state;
    private OnStateChangeListener listener;

    public interface OnStateChangeListener {
        void onStateChanged(int state);
    }

    public QsActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setState(state == 0 ? 1 : 0);
            }
        });
    }

    private void setState(int newState) {
        state = newState;
        setSelected(state == 1);
        if (listener != null) {
            listener.onStateChanged(state);
        }
    }

    public int getState() {
        return state;
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    /** Back to normal, without telling the listener. */
    public void setNormalState() {
        state = 0;
        setSelected(false);
    }
}
