/*
 * Inflates the chat_right_new_msg_count layout into this RelativeLayout and keeps its count
 * TextView. setMsgCount fills that TextView from the chat_msg_new_count format string and makes
 * the tip visible; nothing here hides it again.
 */
package com.sellelor.uc.activity.chat;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.R;

public class ChatNewMsgCountTip extends RelativeLayout {
    private TextView msgCount;

    public ChatNewMsgCountTip(Context context) {
        super(context);
        init();
    }

    public ChatNewMsgCountTip(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChatNewMsgCountTip(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Every constructor calls this, so msgCount is set before setMsgCount can run. Inflating with
     * attachToRoot true adds the layout as children of this view, which is why findViewById finds
     * the TextView.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.chat_right_new_msg_count, this, true);
        msgCount = (TextView) findViewById(R.id.chat_msg_count_tv);
    }

    public void setMsgCount(int msgCount) {
        this.msgCount.setText(getContext().getString(R.string.chat_msg_new_count, msgCount));
        setVisibility(View.VISIBLE);
    }
}
