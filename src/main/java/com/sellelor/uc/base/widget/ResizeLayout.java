/*
 * A LinearLayout that passes each size change, with the new and old width and height, to one
 * optional listener after the normal handling in super.onSizeChanged.
 */
package com.sellelor.uc.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ResizeLayout extends LinearLayout
{
    private OnResizeListener mListener;

    public void setOnResizeListener(OnResizeListener l)
    {
        mListener = l;
    }

    public interface OnResizeListener
    {
        void OnResize(int w, int h, int oldw, int oldh);
    }

    public ResizeLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mListener != null)
        {
            mListener.OnResize(w, h, oldw, oldh);
        }
    }
}
