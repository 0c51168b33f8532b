package com.sellelor.uc.base.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 听筒/扬声器模式提示条，即 IM 库的同名控件。
 */
public class VoiceModeBar extends com.sellelor.library.im.widget.VoiceModeBar {
    public VoiceModeBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VoiceModeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VoiceModeBar(Context context) {
        super(context);
    }
}
