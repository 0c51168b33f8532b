package cn.dranevex.mobileoa.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pager of the picture dialog; it treats gestures like PackViewPager.
 */
public class HackyViewPager extends PackViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
