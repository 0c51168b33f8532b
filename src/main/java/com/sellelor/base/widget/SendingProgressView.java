package com.sellelor.base.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The IM library's sending progress ring, under the name the chat kit's layouts use.
 */
public class SendingProgressView extends com.sellelor.uc.base.widget.SendingProgressView {

    public SendingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
