package com.sellelor.uc.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 日历的竖向翻页，即日历库的同名控件；getSpeciaHeight 给出月视图（6 行）的高度。
 */
public class VerticalViewPager extends com.sellelor.calendar.VerticalViewPager {
    public VerticalViewPager(Context context) {
        super(context);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 月视图高度：已布局时为本控件高度，否则按正方形日期格（一周 7 格、6 行）由屏幕宽度算出 */
    public int getSpeciaHeight() {
        if (getHeight() > 0) {
            return getHeight();
        }
        return getResources().getDisplayMetrics().widthPixels * 6 / 7;
    }
}
