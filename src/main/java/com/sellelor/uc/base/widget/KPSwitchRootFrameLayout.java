/*
 * A root FrameLayout that lets a KPSwitchRootLayoutHandler see each measured size before normal
 * measuring takes place. Every constructor creates the handler. onMeasure then gives it the width
 * and height from the incoming specs before running the standard FrameLayout measure.
 */
package com.sellelor.uc.base.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.sellelor.uc.base.handler.KPSwitchRootLayoutHandler;

/**
 * 仅处理根布局，安装分割法键盘作用于普通的View，布局文件中使用此根布局，可以自动处理测量的问题。
 */
public class KPSwitchRootFrameLayout extends FrameLayout {

    private KPSwitchRootLayoutHandler conflictHandler;

    public KPSwitchRootFrameLayout(Context context) {
        super(context);
        init();
    }

    public KPSwitchRootFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public KPSwitchRootFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public KPSwitchRootFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Called by every constructor, so conflictHandler is never null by the time onMeasure runs.
     */
    private void init() {
        conflictHandler = new KPSwitchRootLayoutHandler(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the size parts of the specs are passed on; their modes are dropped.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        conflictHandler.handleBeforeMeasure(width, height);
        // The handler always runs first, and the superclass then measures with the original,
        // unchanged specs.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
