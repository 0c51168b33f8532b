/*
 * Reports whether the web content can still scroll up (negative direction) or down, using the
 * vertical offset, range and extent.
 */
package com.sellelor.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 可判断指定方向上能否继续垂直滚动的WebView
 * 
 */
public class ExtendedWebView extends WebView {

	public ExtendedWebView(Context context) {
		super(context);
	}

	public ExtendedWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean canScrollVertical(int direction) {
		int scrollY = computeVerticalScrollOffset();
		int scrollYRange  = computeVerticalScrollRange() - computeVerticalScrollExtent();
		if (scrollYRange == 0) {
			return false;
		}
		if (direction < 0) {
			return scrollY > 0;
		} else {
			// The last pixel counts as the end, so with a range of 500 scrolling down is allowed
			// only while the offset is below 499.
			return scrollY < (scrollYRange - 1);
		}
	}
	
}
