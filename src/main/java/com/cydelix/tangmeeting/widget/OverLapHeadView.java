package com.cydelix.tangmeeting.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cydelix.tangmeeting.R;

/**
 * The avatars of an invitation record: the first letters of up to two invitees, one over the
 * other.
 */
public class OverLapHeadView extends FrameLayout {
    private final TextView front;
    private final TextView back;

    public OverLapHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int size = (int) (32 * getResources().getDisplayMetrics().density);
        back = head(context, size);
        front = head(context, size);
        LayoutParams backParams = new LayoutParams(size, size, Gravity.START | Gravity.TOP);
        LayoutParams frontParams = new LayoutParams(size, size, Gravity.START | Gravity.TOP);
        frontParams.leftMargin = size / 2;
        frontParams.topMargin = size / 4;
        addView(back, backParams);
        addView(front, frontParams);
    }

    private static TextView head(Context context, int size) {
        TextView v = new TextView(context);
        v.setGravity(Gravity.CENTER);
        v.setBackgroundResource(R.drawable.gnet_head_circle_bg);
        v.setTextColor(0xffffffff);
        return v;
    }

    /** Shows the heads of the first two names; one name shows one head. */
    public void setTwoIv(String[] names) {
        back.setText(first(names, 0));
        back.setVisibility(names.length > 0 ? VISIBLE : GONE);
        front.setText(first(names, 1));
        front.setVisibility(names.length > 1 ? VISIBLE : GONE);
    }

    private static String first(String[] names, int i) {
        if (i >= names.length || names[i] == null || names[i].trim().isEmpty()) {
            return "";
        }
        return names[i].trim().substring(0, 1);
    }
}
