package com.cydelix.tangmeeting.meeting.view;

import android.content.Context;

import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.meeting.permission.IFloatWindowCallback;

/**
 * The floating button that stops sharing the screen; a tap tells the callback.
 */
public class StopShareFloatView extends QsFloatView {
    public StopShareFloatView(Context context, IFloatWindowCallback callback) {
        super(context, callback);
        setText(R.string.gnet_float_stop_share);
        setBackgroundResource(R.drawable.gnet_float_stop_share_bg);
    }
}
