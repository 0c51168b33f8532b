/*
 * Draws a progress ring as a stroked arc centred in the view, starting at twelve o'clock and
 * sweeping clockwise in proportion to progress out of 100. The constructor reads radius, colour
 * and stroke width from XML attributes and then builds the paint from them. setProgress stores the
 * value and schedules a redraw, and onDraw turns that value into the arc.
 */
package com.sellelor.uc.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.sellelor.uc.R;

public class SendingProgressView extends View {
    private Paint ringPaint;
    private int centerX;
    private int centerY;
    private int progress;
    private final int maxProgress = 100;
    private float ringRadius;
    private int ringColor;
    private float strokeWidth;

    public SendingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
        // Must run after initAttrs, because the paint takes ringColor and strokeWidth from the
        // fields that initAttrs fills.
        initVariable();
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.SendingProgressView, 0, 0);
        // Defaults of 16 and 2 are raw pixels, since getDimension returns fallback values
        // unscaled.
        ringRadius = typedArray.getDimension(R.styleable.SendingProgressView_ring_radius, 16);
        ringColor = typedArray.getColor(R.styleable.SendingProgressView_ring_color, 0XFFFFFFFF);
        strokeWidth = typedArray.getDimension(R.styleable.SendingProgressView_ring_stroke_width, 2);
        typedArray.recycle();
    }

    private void initVariable() {
        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setColor(ringColor);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        centerX = getWidth() / 2;
        centerY = getHeight() / 2;

        // Zero or negative progress draws nothing, so the ring only appears once sending has
        // started.
        if (progress > 0) {
            RectF oval = new RectF();
            oval.left = centerX - ringRadius;
            oval.top = centerY - ringRadius;
            oval.right = centerX + ringRadius;
            oval.bottom = centerY + ringRadius;
            // The sweep is progress/100 of 360 degrees, starting at -90, which is the top of the
            // circle; for example, progress 25 gives a 90 degree arc ending at three o'clock.
            canvas.drawArc(oval, -90, ((float) progress / maxProgress) * 360, false, ringPaint);
        }
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // postInvalidate may be called from any thread, so progress updates can come from
        // background work.
        this.postInvalidate();
    }
}
