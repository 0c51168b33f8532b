/*
 * Implements WrapMotionEvent's pointer-indexed accessors by passing each call straight to the
 * wrapped MotionEvent, which gives callers multi-touch coordinates and pointer ids.
 */
package com.sellelor.external.touchgallery.TouchView;

import android.view.MotionEvent;

public class EclairMotionEvent extends WrapMotionEvent
{

    protected EclairMotionEvent(MotionEvent event)
    {
        super(event);
    }

    @Override
    public float getX(int pointerIndex)
    {
        return event.getX(pointerIndex);
    }

    @Override
    public float getY(int pointerIndex)
    {
        return event.getY(pointerIndex);
    }

    @Override
    public int getPointerCount()
    {
        return event.getPointerCount();
    }

    @Override
    public int getPointerId(int pointerIndex)
    {
        return event.getPointerId(pointerIndex);
    }
}
