package com.sellelor.sdk.control.view.BubbleSeekBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * 拖动时在滑块上方以气泡显示当前值的进度条
 */
public class BubbleSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {

    public interface OnSeekBarListener {
        void onSeekBarProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

        void onSeekBarStartTrackingTouch(SeekBar seekBar);

        void onSeekBarStopTrackingTouch(SeekBar seekBar);
    }

    private final Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSeekBarListener listener;
    private boolean tracking;

    public BubbleSeekBar(Context context) {
        this(context, null);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        bubblePaint.setColor(Color.rgb(0xff, 0x99, 0x00));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        super.setOnSeekBarChangeListener(this);
    }

    public void setSeekBarListener(OnSeekBarListener listener) {
        this.listener = listener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        invalidate();
        if (listener != null) {
            listener.onSeekBarProgressChanged(seekBar, progress, fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        tracking = true;
        if (listener != null) {
            listener.onSeekBarStartTrackingTouch(seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        tracking = false;
        invalidate();
        if (listener != null) {
            listener.onSeekBarStopTrackingTouch(seekBar);
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tracking && getMax() > 0) {
            int available = getWidth() - getPaddingLeft() - getPaddingRight();
            float x = getPaddingLeft() + available * getProgress() / (float) getMax();
            float radius = textPaint.getTextSize();
            canvas.drawCircle(x, radius, radius, bubblePaint);
            canvas.drawText(String.valueOf(getProgress()), x, radius + textPaint.getTextSize() / 3, textPaint);
        }
    }
}
