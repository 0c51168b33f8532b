package com.sellelor.sdk.control.scan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 取景框：居中的正方形框，框外半透明遮罩，框内画出解码时找到的可能特征点
 */
public class CaptureView extends View {
    private static final int MAX_POINTS = 20;

    private final Paint maskPaint = new Paint();
    private final Paint framePaint = new Paint();
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<ResultPoint> possiblePoints = new ArrayList<ResultPoint>();

    public CaptureView(Context context) {
        this(context, null);
    }

    public CaptureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setColor(Color.argb(0x60, 0, 0, 0));
        framePaint.setColor(Color.rgb(0xff, 0x99, 0x00));
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4);
        pointPaint.setColor(Color.YELLOW);
    }

    /**
     * 取景框在本视图中的位置：宽度的3/5，水平、垂直居中
     */
    public Rect getFrameRect() {
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        int height = getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
        int side = Math.min(width, height) * 3 / 5;
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }

    public synchronized void addPossibleResultPoint(ResultPoint point) {
        possiblePoints.add(point);
        if (possiblePoints.size() > MAX_POINTS) {
            possiblePoints.remove(0);
        }
        postInvalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        Rect frame = getFrameRect();
        canvas.drawRect(0, 0, getWidth(), frame.top, maskPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, maskPaint);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, maskPaint);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), maskPaint);
        canvas.drawRect(frame, framePaint);
        for (ResultPoint point : possiblePoints) {
            canvas.drawCircle(frame.left + point.getY() * frame.width() / Math.max(1f, frame.height()),
                    frame.top + point.getX() * frame.height() / Math.max(1f, frame.width()), 4, pointPaint);
        }
    }
}
