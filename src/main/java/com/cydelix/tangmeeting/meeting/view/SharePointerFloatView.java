package com.cydelix.tangmeeting.meeting.view;

import android.content.Context;

import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.meeting.permission.IFloatWindowCallback;

/**
 * The pointer shown over a shared picture; it can be dragged to point at a place.
 */
public class SharePointerFloatView extends QsFloatView {
    public SharePointerFloatView(Context context, IFloatWindowCallback callback) {
        super(context, callback);
        setText("");
        setBackgroundResource(R.drawable.gnet_float_pointer);
    }
}
