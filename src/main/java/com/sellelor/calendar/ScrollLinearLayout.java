/*
 * Lets a vertical drag move the whole layout up toward maxUpScrollDis before any child sees the
 * gesture. onInterceptTouchEvent takes over a drag that starts below the bottom of `view` while
 * the layout is not yet at the top. The first move in onTouchEvent then starts a 500 ms
 * OverScroller animation. computeScroll steps that animation frame by frame. onScrollChanged turns
 * interception back on at offset 0, clears dragging at the top and forwards every change to the
 * listener. `view` and maxUpScrollDis must be set before any move arrives.
 */
package com.sellelor.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import com.sellelor.base.log.LogUtil;

/**
 * 解决日历中ListView的上滑动下滑滑动冲突问题
 *
 */
public class ScrollLinearLayout extends LinearLayout {
	
	private String TAG = ScrollLinearLayout.class.getSimpleName();
	public int mTouchSlop;
	public View view; // listView 即将移动到的最高处
	
	private int InterceptDownX; // 按下时事件的X值
	private int InterceptDownY; // 按下时事件的Y值
	private int startY;
	private OverScroller mScroller;
	boolean dragging; // 是否拖动
	private OnScrollListener onScrollListener;
	private boolean scrollable = true; //标记view是否可滚动
	private boolean selfScroll;
	private int boundary;
	private int maxUpScrollDis; 
	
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
		ViewConfiguration mConfiguration = ViewConfiguration.get(context);
		// The slop is cut to two thirds with integer division: a slop of 16 gives 16 / 3 * 2 = 10.
		mTouchSlop = mConfiguration.getScaledTouchSlop() / 3 * 2; //根据当前设备的分辨率获取最小允许滚动偏差量
		mScroller = new OverScroller(context);
	}
	
	 @Override
	 public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercept = false;
		final int action = ev.getAction();
		LogUtil.d(TAG, " onInterceptTouchEvent-> action = %d", action);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			InterceptDownX = (int) ev.getX();
			InterceptDownY = (int) ev.getY();
			startY = (int) ev.getY();
			// Each new gesture starts undragged, so its first handled move can start scrollTop
			// again.
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (scrollable) {
				// Takes the gesture only if the layout is not yet at maxUpScrollDis, the finger
				// went down below `view`, it drifted less than the slop sideways and it moved more
				// than the slop vertically. Up and down drags both qualify because absolute values
				// are used.
				if (!hasScrollToTop() && InterceptDownY > view.getBottom() 
						&& Math.abs(ev.getX() - InterceptDownX) < mTouchSlop
						&& Math.abs(ev.getY() - InterceptDownY) > mTouchSlop) {
					//手指朝y轴方向移动的距离大于系统允许的最小偏移量，即不上下拖动列表时scrollList可拦截触摸事件
					intercept = true;
				}
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			break;
		}
		     
		// Returning false leaves the event with the children.
		return intercept;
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
			// Only the first move of a drag starts the animation; later moves fall through to the
			// superclass.
			if (!dragging) {
				dragging = true;
				scrollTop();
			}
			break;
			
		case MotionEvent.ACTION_UP:
			break;
		}
		return super.onTouchEvent(event);
	}
	
	/**
	 * 向上滚动至view处
	 */
	public void scrollTop() {
		int curY = getScrollY();
		// The distance is measured from the current offset, so the animation always ends exactly
		// at maxUpScrollDis: curY 40 and max 300 give dy 260.
		mScroller.startScroll(0, curY, 0, maxUpScrollDis - curY, 500);
		// The invalidate triggers a draw, and drawing calls computeScroll, which pulls positions
		// from the scroller.
		postInvalidate();
		// Interception stays off until the offset returns to 0.
		setScrollable(false);
	}
	
	/**
	 * 向下滚动至起点
	 */
	public void scrollOrigin() {
		int scrollY = getScrollY();
		// Moving by -scrollY always lands on offset 0.
		mScroller.startScroll(0, scrollY, 0, -scrollY, 500);
		postInvalidate();
		setScrollable(true);
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		
		// Reaching 0 by any means, not just scrollOrigin, turns interception back on.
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
		// While the animation runs, each frame jumps to its current Y and asks for another frame;
		// when it finishes, the loop stops.
		if (mScroller.computeScrollOffset()) {
			scrollTo(0, mScroller.getCurrY());
			postInvalidate();
		}
	}

	public interface OnScrollListener {
		void onScrollChanged(int l, int t, int oldl, int oldt);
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

	public void setBoundary(int boundary) {
		this.boundary = boundary;
	}

	
	public boolean hasScrollToTop() {
		// Exact equality, so any offset part way through the animation counts as not at the top.
		return getScrollY() == maxUpScrollDis;
	}
	
	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

	public void setDrag(boolean drag) {
		this.dragging = drag;
	}
	
}
