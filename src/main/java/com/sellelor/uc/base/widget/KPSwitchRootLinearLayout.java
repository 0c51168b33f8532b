/*
 * A LinearLayout version of the same root layout: it hands each incoming width and height to a
 * KPSwitchRootLayoutHandler before measuring. All four constructors create that handler through
 * init. onMeasure calls the handler and then the usual LinearLayout measure, in that order.
 */
package com.sellelor.uc.base.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.sellelor.uc.base.handler.KPSwitchRootLayoutHandler;

/**
 * 仅处理根布局，安装分割法键盘作用于普通的View，布局文件中使用此根布局，可以自动处理测量的问题。
 */
public class KPSwitchRootLinearLayout extends LinearLayout {

    private KPSwitchRootLayoutHandler conflictHandler;

    public KPSwitchRootLinearLayout(Context context) {
        super(context);
        init();
    }

    public KPSwitchRootLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public KPSwitchRootLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public KPSwitchRootLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Shared by all four constructors, so that onMeasure can rely on a non-null handler.
     */
    private void init() {
        conflictHandler = new KPSwitchRootLayoutHandler(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the sizes are extracted and passed on. The superclass still receives the full
        // specs, modes included.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // This call must stay ahead of super.onMeasure, so the handler sees the size before the
        // children are measured.
        conflictHandler.handleBeforeMeasure(width, height);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
