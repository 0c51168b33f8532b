/*
 * A circular progress indicator. The constructor reads the ring colors, ring width, maximum and
 * style from the RoundProgressView attributes. onDraw paints the full ring in roundColor, then a
 * progress arc of progress/max in roundProgressColor. That arc is either a stroke from the top or
 * a filled wedge from the right. setProgress is synchronized and uses postInvalidate, so it may be
 * called off the UI thread.
 */
package com.sellelor.library.im.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.sellelor.library.im.R;

/**
 * 自定义view:圆形进度条
 */
public class CircleProgressView extends View {
    private static String TAG = CircleProgressView.class.getSimpleName();

    private int roundColor;
    private int roundProgressColor;
    private float roundWidth;
    private int max;
    private int progress;
    private int style;
    private Paint paint = new Paint();

    public static final int STROKE = 0;
    public static final int FILL = 1;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressView);
        roundColor = array.getColor(R.styleable.RoundProgressView_roundColor, Color.TRANSPARENT);
        roundProgressColor = array.getColor(R.styleable.RoundProgressView_roundProgressColor, Color.TRANSPARENT);
        // Ring stroke width in pixels, 5 when the attribute is absent.
        roundWidth = array.getDimension(R.styleable.RoundProgressView_circleWidth, 5);
        // Defaults to 100 and is the denominator for the sweep in onDraw.
        max = array.getInteger(R.styleable.RoundProgressView_maxProgress, 100);
        style = array.getInt(R.styleable.RoundProgressView_style, STROKE);

        array.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Only the width is used for both centre coordinates, so the drawing assumes a square
        // view; the radius is inset by half the stroke, for example width 100 and stroke 10 give
        // centre 50 and radius 45.
        int centerPivot = getWidth() / 2;
        int radius = (int) (centerPivot - roundWidth / 2);

        painter:{
            paint.setColor(roundColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(roundWidth);
            canvas.drawCircle(centerPivot, centerPivot, radius, paint);
        }


        process:{
            paint.setStrokeWidth(roundWidth);
            paint.setColor(roundProgressColor);
            paint.setAntiAlias(true);
            paint.setDither(true);

            RectF rectF = new RectF(centerPivot - radius, centerPivot - radius, centerPivot
                    + radius, centerPivot + radius);

            switch (style) {
                case STROKE:
                    paint.setStyle(Paint.Style.STROKE);
                    // Integer sweep: 25 of 100 gives 90 degrees, drawn clockwise from -90, the
                    // top.
                    canvas.drawArc(rectF, -90, progress * 360 / max, false, paint);  //根据进度画圆弧
                    break;
                case FILL:
                    paint.setStyle(Paint.Style.FILL_AND_STROKE);
                    // The filled style draws a pie wedge from 0 degrees, the right side, and draws
                    // nothing at progress 0.
                    if (progress != 0) {
                        canvas.drawArc(rectF, 0, progress * 360 / max, true, paint);  //根据进度画圆弧
                    }
                    break;
                default:
                    break;
            }
        }
    }


    public synchronized int getProgress() {
        return progress;
    }

    /**
     * Description: 设置进度，此为线程安全控件，经常在线程中使用
     * 刷新界面调用postInvalidate()能在非UI线程刷新
     */
    public synchronized void setProgress(int progress) {
        // Negative values throw; a value above max resets to 0, so 150 with max 100 shows an empty
        // circle.
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        if (progress > max) {
            progress = 0;
        }
        // After the reset above this test always holds, so every accepted value is stored and a
        // redraw is posted.
        if (progress <= max) {
            this.progress = progress;
            postInvalidate();
        }
    }


}
