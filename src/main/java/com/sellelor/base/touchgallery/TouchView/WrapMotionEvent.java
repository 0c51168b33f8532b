package com.sellelor.base.touchgallery.TouchView;

import android.view.MotionEvent;

/**
 * MotionEvent seen through the pointer-indexed calls; this base form answers for a single
 * pointer, EclairMotionEvent for all of them.
 */
public class WrapMotionEvent {
    protected MotionEvent event;

    protected WrapMotionEvent(MotionEvent event) {
        this.event = event;
    }

    public static WrapMotionEvent wrap(MotionEvent event) {
        return new EclairMotionEvent(event);
    }

    public int getAction() {
        return event.getAction();
    }

    public float getX() {
        return event.getX();
    }

    public float getX(int pointerIndex) {
        return getX();
    }

    public float getY() {
        return event.getY();
    }

    public float getY(int pointerIndex) {
        return getY();
    }

    public int getPointerCount() {
        return 1;
    }

    public int getPointerId(int pointerIndex) {
        return 0;
    }
}
