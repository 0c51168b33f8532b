/*
 * Answers multi-pointer queries by forwarding each pointer index straight to the wrapped
 * MotionEvent's own getX, getY, getPointerCount and getPointerId, passing indexes through
 * unchanged.
 */
package com.sellelor.base.touchgallery.TouchView;

import android.view.MotionEvent;

public class EclairMotionEvent extends WrapMotionEvent {
    protected EclairMotionEvent(MotionEvent event) {
        super(event);
    }

    @Override
    public float getX(int pointerIndex) {
        return event.getX(pointerIndex);
    }

    @Override
    public float getY(int pointerIndex) {
        return event.getY(pointerIndex);
    }

    @Override
    public int getPointerCount() {
        return event.getPointerCount();
    }

    @Override
    public int getPointerId(int pointerIndex) {
        return event.getPointerId(pointerIndex);
    }
}
