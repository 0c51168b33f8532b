/*
 * Draws a circular progress indicator: a full ring in roundColor, overlaid by either an arc
 * (STROKE) or a filled pie slice (FILL) in roundProgressColor, whose angle is progress out of max.
 * Colors, ring width, max and style come from the RoundProgressView styleable attributes. The
 * getter and setter both lock on the view, and the setter schedules the redraw.
 */
package com.sellelor.uc.ykwidget.progress;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.sellelor.uc.ykwidget.R;

public class CircleProgressView extends View
{
    private static String TAG = CircleProgressView.class.getSimpleName();
    /** 画笔 */
    private Paint paint;
    /** 进度条背景色 */
    private int roundColor;
    /** 进度条前景色 */
    private int roundProgressColor;
    
    /** 圆环的宽度 */
    private float roundWidth;
    
    /** 最大进度 */
    private int max;
    /** 当前进度 */
    private int progress;
    
    /** 进度条的样式 */
    private int style;
    
    /** 空心效果 */
    public static final int STROKE = 0;
    /** 实心效果 */
    public static final int FILL = 1;
    
    public CircleProgressView(Context context)
    {
        this(context, null);
    }
    
    public CircleProgressView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }
    
    public CircleProgressView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        paint = new Paint();
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressView);
        
        // 获取自定义属性和默认值
        roundColor = mTypedArray.getColor(R.styleable.RoundProgressView_roundColor, 0x00000000);
        roundProgressColor = mTypedArray.getColor(R.styleable.RoundProgressView_roundProgressColor, 0x00000000);
        // Without attributes, the ring is 5 wide, both colors are fully transparent, and max is
        // 100.
        roundWidth = mTypedArray.getDimension(R.styleable.RoundProgressView_circleWidth, 5);
        max = mTypedArray.getInteger(R.styleable.RoundProgressView_maxProgress, 100);
        style = mTypedArray.getInt(R.styleable.RoundProgressView_style, 0);
        mTypedArray.recycle();
    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        int centerX = getWidth() / 2; // 获取圆心的x坐标
        // The vertical centre reuses the width, so the circle is centred only when the view is as
        // tall as it is wide.
        int centerY = centerX;
        // The radius is pulled in by half the stroke so the ring stays inside the view. Width 100
        // and ring width 10 give radius 45, with the stroke covering 40 to 50 px from the centre.
        int radius = (int)(centerX - roundWidth / 2); // 圆环的半径
        paint.setColor(roundColor); // 设置圆环的颜色
        paint.setStyle(Paint.Style.STROKE); // 设置空心
        paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
        canvas.drawCircle(centerX, centerY, radius, paint); // 画出圆环
        
        paint.setStrokeWidth(roundWidth); // 设置进度条宽度
        paint.setColor(roundProgressColor); // 设置进度的颜色
        // The paint is reused between draws, so anti-aliasing and dithering set here also apply to
        // the background ring from the next frame on.
        paint.setAntiAlias(true); // 消除锯齿
        paint.setDither(true); // 设置抖动
        RectF oval =
                new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius); // 用于定义的圆弧的形状和大小的界限
        switch (style)
        {
        // 空心
            case STROKE:
            {
                paint.setStyle(Paint.Style.STROKE);
                // Starts at 12 o'clock. The sweep uses integer division, so 25 of 100 gives 90
                // degrees and 1 of 200 gives 1 degree.
                canvas.drawArc(oval, -90, 360 * progress / max, // 根据进度画圆弧
                        false, paint);
                break;
            }
            // 实心
            case FILL:
            {
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                if (progress != 0)
                {
                    // Starts at 3 o'clock, and with useCenter true it draws a wedge. Nothing is
                    // drawn at 0.
                    canvas.drawArc(oval, 0, 360 * progress / max, true, paint); // 根据进度画圆弧
                }
                break;
            }
        }
        
    }
    
    public synchronized int getProgress()
    {
        return progress;
    }
    
    /**
     * 设置进度，此为线程安全控件，由于考虑多线的问题，需要同步 刷新界面调用postInvalidate()能在非UI线程刷新
     */
    public synchronized void setProgress(int progress)
    {
        // Negative values throw. Values above max become 0, so with max 100 a call with 150
        // empties the ring.
        if (progress < 0)
        {
            throw new IllegalArgumentException("progress not less than 0");
        }
        if (progress > max)
        {
            progress = 0;
        }
        if (progress <= max)
        {
            this.progress = progress;
            postInvalidate();
        }
        
    }
    
}
