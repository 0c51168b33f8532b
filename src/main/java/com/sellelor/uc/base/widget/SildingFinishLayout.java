package com.sellelor.uc.base.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * 右滑关闭页面的根布局：attachToActivity 把页面内容包进来，向右滑过一半宽度时滑出并回调
 * onSildingFinish，否则回到原位。
 */
public class SildingFinishLayout extends FrameLayout {

    public interface OnSildingFinishListener {
        void onSildingFinish();
    }

    private final Scroller scroller;
    private final int touchSlop;
    private OnSildingFinishListener onSildingFinishListener;
    private int downX;
    private int downY;
    private int lastX;
    private boolean isSilding;
    private boolean isFinish;

    public SildingFinishLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SildingFinishLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new Scroller(context);
    }

    /** 把页面的内容视图移入本布局，再把本布局放回窗口 */
    public void attachToActivity(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View content = decor.getChildAt(0);
        if (content == null || content == this) {
            return;
        }
        decor.removeView(content);
        addView(content);
        decor.addView(this);
    }

    public void setOnSildingFinishListener(OnSildingFinishListener listener) {
        this.onSildingFinishListener = listener;
    }

    public void setFinish(boolean finish) {
        this.isFinish = finish;
    }

    /** 回到原位 */
    public void scrollOrigin() {
        int delta = getScrollX();
        scroller.startScroll(getScrollX(), 0, -delta, 0, Math.abs(delta));
        postInvalidate();
    }

    private void scrollRight() {
        int delta = getWidth() + getScrollX();
        scroller.startScroll(getScrollX(), 0, -delta + 1, 0, Math.abs(delta));
        postInvalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = (int) ev.getRawX();
                downY = (int) ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                int dx = (int) ev.getRawX() - downX;
                if (dx > touchSlop && Math.abs((int) ev.getRawY() - downY) < touchSlop) {
                    isSilding = true;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                int moveX = (int) event.getRawX();
                int deltaX = lastX - moveX;
                lastX = moveX;
                if (isSilding && getScrollX() + deltaX <= 0) {
                    scrollBy(deltaX, 0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isSilding = false;
                if (getScrollX() <= -getWidth() / 2) {
                    isFinish = true;
                    scrollRight();
                } else {
                    isFinish = false;
                    scrollOrigin();
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
            if (scroller.isFinished() && isFinish && onSildingFinishListener != null) {
                onSildingFinishListener.onSildingFinish();
            }
        }
    }
}
