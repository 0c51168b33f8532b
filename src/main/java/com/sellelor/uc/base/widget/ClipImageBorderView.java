/*
 * Draws the circular crop frame over an image by erasing a circle from its own canvas and then
 * outlining that circle in white. The circle is centred, and its radius leaves a 20 px gap to the
 * nearer pair of edges.
 */
package com.sellelor.uc.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class ClipImageBorderView extends View {
	/**
	 * 边框颜色
	 */
	private int mBorderColor = Color.parseColor("#FFFFFF");
	/**
	 * 边框宽度
	 */
	private int mBorderWidth = 1;
	private Paint mPaint;
	private int mWidth;

	public ClipImageBorderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The 1 dp border width is converted to pixels once here; at a density of 3 it becomes 3
		// px.
		mBorderWidth = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, mBorderWidth, getResources()
						.getDisplayMetrics());
		mPaint = new Paint();
	}

	public ClipImageBorderView(Context context) {
		this(context, null);
	}

	public ClipImageBorderView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mPaint.setColor(mBorderColor);
		mPaint.setStrokeWidth(mBorderWidth);
		mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		// CLEAR erases the canvas pixels under the filled circle, removing the background drawn
		// beneath it in this view.
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		float radius = 0 ;
		// Radius is half the shorter side minus 20 px, in integer arithmetic: a 1080 by 1920 view
		// gives (1080 - 40) / 2 = 520.
		if (getWidth() > getHeight()) {
			radius = (getHeight() - 40) / 2;
		} else if (getWidth() < getHeight()) {
			radius = (getWidth() - 40) / 2;
		} else {
			radius = (getWidth() - 40) / 2;
		}
		canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, mPaint);
		mPaint.setStyle(Paint.Style.STROKE);
		// Removing the transfer mode lets the second pass draw the visible white ring.
		mPaint.setXfermode(null);
		canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, mPaint);
		
	}
}
