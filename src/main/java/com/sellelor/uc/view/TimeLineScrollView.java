/*
 * Scrolls a TimeLineView that must be its first child. On layout it jumps to the hour of the
 * child's original time when that falls on today's day of month. As the user scrolls past the
 * child's drawn edges, it widens the child's drawing range.
 */
package com.sellelor.uc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import java.util.Calendar;

public class TimeLineScrollView extends HorizontalScrollView {
    public TimeLineView customView;

    public TimeLineScrollView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The child is looked up again on each changed layout, and the jump to the current time
        // repeats each time.
        if (changed) {
            customView = (TimeLineView) getChildAt(0);

            // 更新当前时间
            moveToCurrentTime();
        }
    }

    /**
     * <ul>
     * <strong>Description</strong>
     * <li>移动光标到当前时间。</li>
     * </ul>
     */
    private void moveToCurrentTime() {
        Calendar cal = Calendar.getInstance();
        int currentDay = cal.get(Calendar.DAY_OF_MONTH);

        // Only the DAY_OF_MONTH fields of now and of the original time are compared.
        cal.setTimeInMillis(customView.getOriginalTime());
        int originalDay = cal.get(Calendar.DAY_OF_MONTH);

        if (currentDay == originalDay) {
            // HOUR_OF_DAY is the 24-hour field (0–23) of the original time. For example, 15:00 scrolls to
            // originalX + 15 * title_width.
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            scrollTo(customView.originalX + hour * customView.title_width, 0);
        } else {
            scrollTo(customView.originalX, 0);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // customView is only set in onLayout, so scroll events rely on a layout having happened
        // first. Scrolling left of leftX extends the range from nextLeftDrawX() to twelve title
        // widths past leftX. Scrolling right past nextRightDrawX() moves the range there. Each
        // change triggers refresh.
        if (l < customView.leftX) {
            customView.setDrawRangeX(customView.nextLeftDrawX(), customView.leftX
                            + customView.title_width * 12);

            customView.refresh();
        } else {
            int right = customView.nextRightDrawX();
            if (l > right) {
                customView.setDrawRangeX(right);
                customView.refresh();
            }
        }
    }
}
