package com.cydelix.tangmeeting.meeting.view;

import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.cydelix.tangmeeting.R;

/**
 * The tip shown over other apps while the screen is shared.
 */
public class QsTipFloatView extends TextView {
    private WindowManager.LayoutParams params;

    public QsTipFloatView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setText(R.string.gnet_float_share_tip);
        setTextColor(0xffffffff);
        setBackgroundResource(R.drawable.gnet_float_tip_bg);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
    }

    public void setParams(WindowManager.LayoutParams params) {
        this.params = params;
    }

    public WindowManager.LayoutParams getParams() {
        return params;
    }
}
