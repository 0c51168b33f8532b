package com.sellelor.uc.base.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 横向列表（已选联系人、已选图片条），即公共控件库的同名控件。
 */
public class HorizontalListView extends com.sellelor.base.widget.HorizontalListView {
    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
