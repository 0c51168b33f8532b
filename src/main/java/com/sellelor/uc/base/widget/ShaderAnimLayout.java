package com.sellelor.uc.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 成员列表行左侧的删除区域容器。
 */
public class ShaderAnimLayout extends RelativeLayout {
    public ShaderAnimLayout(Context context) {
        super(context);
    }

    public ShaderAnimLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
