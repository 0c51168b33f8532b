/*
 * Lets the whole layout slide up by maxUpScrollDis pixels when a mostly vertical drag starts below
 * the reference view, and slides it back with scrollOrigin. Interception decides when to take the
 * gesture. onTouchEvent starts a single 500 ms OverScroller animation on the first move it
 * receives, and computeScroll applies each animated step. The scrollable and dragging flags tie
 * these together: scrollTop stops further interception, reaching offset 0 re-enables it, and
 * reaching maxUpScrollDis clears dragging.
 */
package com.sellelor.uc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import com.sellelor.uc.base.log.LogUtil;

public class ScrollLinearLayout extends LinearLayout {

    private String TAG = ScrollLinearLayout.class.getSimpleName();

    private OverScroller mScroller;
    public int mTouchSlop;
    public View view;

    private int startY;

    private int maxUpScrollDis;
    private int boundary;
    private boolean scrollable = true;
    private boolean selfScroll;
    boolean dragging;

    private OnScrollListener onScrollListener;

    private int InterceptDownY, InterceptDownX;

    public interface OnScrollListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    public ScrollLinearLayout(Context context) {
        super(context);
        init(context);
    }

    public ScrollLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScrollLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Integer math rounds at each step: a system slop of 24 gives 24 / 3 * 2 = 16, and one of
        // 8 gives 2 * 2 = 4.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop() / 3 * 2;
        mScroller = new OverScroller(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        LogUtil.d(TAG, " onInterceptTouchEvent-> action = %d", action);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                InterceptDownX = (int) ev.getX();
                InterceptDownY = startY = (int) ev.getY();

                dragging = false;
                break;

            case MotionEvent.ACTION_MOVE:
                if (!scrollable) {
                    return false;
                }

                // Once fully scrolled up, child views keep the gesture. While maxUpScrollDis is
                // still 0 this holds at rest, so nothing is intercepted until setMaxUpScrollDis is
                // called.
                if (hasScrollToTop()) {
                    return false;
                }

                // view has to be set before a move arrives. The gesture is taken only if it
                // started below view's bottom, moved sideways less than the slop, and moved
                // vertically more than the slop, up or down.
                if (InterceptDownY > view.getBottom()) {
                    boolean flag = Math.abs(ev.getX() - InterceptDownX) < mTouchSlop;
                    flag = flag && Math.abs(ev.getY() - InterceptDownY) > mTouchSlop;
                    return flag;
                }
                break;

            default:
                break;
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        LogUtil.d(TAG, " onTouchEvent-> action = %d", action);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                InterceptDownY = (int) event.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                // dragging lets only the first move of a gesture start the animation; later moves
                // are ignored.
                if (!dragging) {
                    dragging = true;
                    scrollTop();
                }
                break;

            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    public void scrollTop() {
        int startX = 0;
        int startY = this.getScrollY();
        int dx = 0;
        // Distance is measured from the current offset; for example, scrollY 120 with a maximum of
        // 300 animates 180 pixels up over 500 ms.
        int dy = maxUpScrollDis - startY;

        mScroller.startScroll(startX, startY, dx, dy, 500);
        postInvalidate();

        // Stops interception until onScrollChanged sees offset 0 again.
        setScrollable(false);
    }

    public void scrollOrigin() {
        int startX = 0;
        int startY = this.getScrollY();
        int dx = 0;
        int dy = -startY;

        mScroller.startScroll(startX, startY, dx, dy, 500);
        postInvalidate();

        setScrollable(true);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // These are exact comparisons, so offsets passed mid-animation change neither flag.
        if (t == 0) {
            setScrollable(true);
        } else if (t == maxUpScrollDis) {
            dragging = false;
        }

        if (onScrollListener != null) {
            onScrollListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    @Override
    public void computeScroll() {
        // Each frame moves to the scroller's current Y and asks for another frame until the
        // animation ends.
        if (mScroller.computeScrollOffset()) {
            scrollTo(0, mScroller.getCurrY());
            postInvalidate();
        }
    }

    public OnScrollListener getOnScrollListener() {
        return onScrollListener;
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    public boolean isScrollable() {
        return scrollable;
    }

    public int getMaxUpScrollDis() {
        return maxUpScrollDis;
    }

    public void setMaxUpScrollDis(int maxUpScrollDis) {
        this.maxUpScrollDis = maxUpScrollDis;
    }

    public int getBoundary() {
        return boundary;
    }

    /**
     * boundary is only stored and returned here.
     */
    public void setBoundary(int boundary) {
        this.boundary = boundary;
    }

    public boolean hasScrollToTop() {
        // True only at the exact maximum offset, not while an animation is still on its way there.
        return maxUpScrollDis == getScrollY();
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    public void setDrag(boolean needScroll) {
        dragging = needScroll;
    }
}
