package com.sellelor.sdk.control.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 带图标（compound drawable）的按钮
 */
public class IconButton extends Button {

    public IconButton(Context context) {
        super(context);
    }

    public IconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IconButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
