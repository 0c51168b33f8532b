/*
 * Makes a RelativeLayout square, with each side equal to the width it is given and the parent's
 * height request ignored.
 */
package com.sellelor.library.im.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareRelativeLayout extends RelativeLayout {


    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareRelativeLayout(Context context) {
        super(context);
    }


    /**
     * getDefaultSize with minimum 0 yields the spec size for AT_MOST and EXACTLY but 0 for
     * UNSPECIFIED, so an unbounded width gives 0×0. Both specs are rebuilt as EXACTLY that width,
     * and the normal pass lays children out in the square.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //按照指定的模式和尺寸进行测量
        setMeasuredDimension(
                //默认的View 默认的计算模式
                getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec)
        );

        //获取测量结果
        int childWidthSize = getMeasuredWidth();
        // 高度和宽度一样
        heightMeasureSpec = widthMeasureSpec =
                MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }
}
