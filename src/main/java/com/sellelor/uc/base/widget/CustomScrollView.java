/*
 * ScrollView that intercepts touch events only while a drag stays mostly vertical, so horizontally
 * scrolling children keep their gestures. Interception needs both the ScrollView's own decision
 * and the gesture detector's onScroll verdict; the shared canScroll flag latches to false once a
 * gesture turns horizontal and is reset on ACTION_UP.
 */
package com.sellelor.uc.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {
    private GestureDetector mGestureDetector;
    private boolean canScroll = true;

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(
                new YScrollDetector());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Reset before delegating so the next gesture starts with vertical scrolling allowed
        // again.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            canScroll = true;
        }
        return super.onInterceptTouchEvent(ev)
                && mGestureDetector.onTouchEvent(ev);
    }

    class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            // Once false, the flag stays false until ACTION_UP, so a later vertical move in the
            // same gesture does not resume interception; e.g. distanceX 12 and distanceY 5 set it
            // false.
            if (canScroll) {
                if (Math.abs(distanceY) >= Math.abs(distanceX)) {
                    canScroll = true;
                } else {
                    canScroll = false;
                }
            }
            return canScroll;
        }
    }
}
