package com.sellelor.uc.base.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆形头像，即公共控件库的同名控件。
 */
public class CircleImageView extends com.sellelor.base.widget.CircleImageView {
    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
