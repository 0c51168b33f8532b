package com.sellelor.uc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 带上传进度的图片：未完成部分蒙上半透明灰色，中间显示百分比。
 */
public class ProImageView extends ImageView {
    private final Paint maskPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;
    private boolean showProgress = true;

    public ProImageView(Context context) {
        this(context, null);
    }

    public ProImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setColor(Color.argb(140, 0, 0, 0));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    /** @param progress 0-100 */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        postInvalidate();
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showProgress && progress < 100) {
            canvas.drawRect(0, 0, getWidth(), getHeight() * (100 - progress) / 100f, maskPaint);
            canvas.drawText(progress + "%", getWidth() / 2f, getHeight() / 2f, textPaint);
        }
    }
}
