package com.sellelor.uc.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 群设置等页面的滚动容器，滑到顶部或底部时通知页面。
 */
public class OverScrollView extends ScrollView {

    public interface OverScrollListener {
        void headerScroll();

        void footerScroll();
    }

    private OverScrollListener overScrollListener;

    public OverScrollView(Context context) {
        super(context);
    }

    public OverScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (context instanceof OverScrollListener) {
            overScrollListener = (OverScrollListener) context;
        }
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        if (clampedY && overScrollListener != null) {
            if (scrollY == 0) {
                overScrollListener.headerScroll();
            } else {
                overScrollListener.footerScroll();
            }
        }
    }
}
