/*
 * Draws a circular progress indicator. A ring in roundColor is painted first, then the progress is
 * drawn over it in roundProgressColor, either as an arc starting at the top (STROKE) or as a
 * filled sector starting at the 3 o'clock position (FILL). Colours, ring width, max and style come
 * from the RoundProgressView styled attributes. setProgress stores the value and calls
 * postInvalidate, so onDraw repaints from the new value and callers can update it from any thread.
 */
package com.sellelor.uc.activity.chat;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.sellelor.uc.R;

public class CircleProgressView extends View {
	private static String TAG = CircleProgressView.class.getSimpleName();

	/**
	 * 画笔对象
	 */
	private Paint paint;

	/**
	 * 圆环的颜色
	 */
	private int roundColor;

	/**
	 * 圆环进度的颜色
	 */
	private int roundProgressColor;

	/**
	 * 圆环的宽度
	 */
	private float roundWidth;

	/**
	 * 最大进度
	 */
	private int max;

	/**
	 * 当前进度
	 */
	private int progress;

	/**
	 * 进度的风格，实心或者空心
	 */
	private int style;

	public static final int STROKE = 0;
	public static final int FILL = 1;

	public CircleProgressView(Context context) {
		this(context, null);
	}

	public CircleProgressView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Attribute defaults: colours 0, ring width 5, max 100, style 0 (STROKE).
	 */
	public CircleProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint = new Paint();

		TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressView);

		// 获取自定义属性和默认值
		roundColor = mTypedArray.getColor(R.styleable.RoundProgressView_roundColor, 0);
		roundProgressColor = mTypedArray.getColor(R.styleable.RoundProgressView_roundProgressColor, 0);
		roundWidth = mTypedArray.getDimension(R.styleable.RoundProgressView_circleWidth, 5);
		max = mTypedArray.getInteger(R.styleable.RoundProgressView_maxProgress, 100);
		style = mTypedArray.getInt(R.styleable.RoundProgressView_style, 0);
		mTypedArray.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Centre and radius come from the width alone, so the circle assumes a square view. The
		// radius is inset by half the stroke so the ring stays inside the bounds: width 100 with
		// roundWidth 10 gives centre 50 and radius 45.
		int centre = getWidth() / 2; // get center x and y
		int radius = (int) (centre - roundWidth / 2); // get circle radius
		paint.setColor(roundColor); // circle color
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth); // circle width
		canvas.drawCircle(centre, centre, radius, paint); // draw outer circle

		paint.setStrokeWidth(roundWidth); // circle width
		paint.setColor(roundProgressColor); // circle progress color
		paint.setAntiAlias(true);
		paint.setDither(true);
		RectF oval = new RectF(centre - radius, centre - radius, centre + radius, centre + radius); // inner

		switch (style) {
			case STROKE: {
				// The sweep uses integer division, so progress 25 of max 100 sweeps 90 degrees and
				// progress 1 of max 400 sweeps 0.
				paint.setStyle(Paint.Style.STROKE);
				// oval :inner circle;-90: start from top；
				// progress * 360 / max：sweep angle
				// false: no center
				canvas.drawArc(oval, -90, progress * 360 / max, false, paint); // draw arc
				break;
			}
			case FILL: {
				// Nothing is drawn at progress 0; for any other value the sector starts at 0
				// degrees and goes clockwise.
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
				// 从0度开始，顺时针画扇形
				if (progress != 0) canvas.drawArc(oval, 0, progress * 360 / max, true, paint); // draw arc
				break;
			}
		}
	}

	public synchronized int getProgress() {
		return progress;
	}

	/**
	 * A negative value throws; a value above max resets to 0, so with max 100 a call with 150
	 * clears the indicator.
	 */
	public synchronized void setProgress(int progress) {
		if (progress < 0) { throw new IllegalArgumentException("progress not less than 0"); }
		if (progress > max) {
			progress = 0;
		}
		if (progress <= max) {
			this.progress = progress;
			postInvalidate();
		}
	}

}
