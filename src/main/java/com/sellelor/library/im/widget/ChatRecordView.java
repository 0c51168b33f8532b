/*
 * Draws an audio waveform as vertical bars from a list of numeric strings. Bars before playPoint
 * are painted in the playing color and the rest in the normal color. Callers supply samples with
 * setBuf and progress with setPlayPoint, then trigger a redraw; each onDraw repaints the
 * background and every bar. Samples are skipped evenly so the bars roughly fit the width.
 */
package com.sellelor.library.im.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.sellelor.base.util.TxtUtil;
import com.sellelor.library.im.R;

import java.util.ArrayList;
import java.util.List;

public class ChatRecordView extends View {
    private Context context;
    private Paint mPaint;

    /**
     * Each entry is parsed with Short.valueOf, so it must be an integer in short range; a bad
     * entry throws, and the catch stops drawing at that bar.
     */
    private List<String> buf = new ArrayList<>();

    private int paintColor;
    private int paintBgColor;
    private int playingColor;
    /**
     * The vertical centre of the bars, computed on the first draw while rateY is 0, which
     * overrides any earlier setBaseLine.
     */
    private int baseLine;

    private int playPoint = 0;
    private int strokeWidth = 4;
    private int dividerWidth = 4;
    public int rateX = 0;
    /**
     * Divisor for sample values; 0 means it and baseLine are computed on the next draw.
     */
    public int rateY = 0;


    public ChatRecordView(Context context) {
        super(context);
        this.context = context;
        this.init();
    }

    public ChatRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.init();
    }

    public ChatRecordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setColor(this.context.getResources().getColor(R.color.chat_from_time_color));
        mPaint.setStrokeWidth(strokeWidth);

        paintColor = context.getResources().getColor(R.color.chat_from_time_color);
        paintBgColor = context.getResources().getColor(R.color.base_bg_chat);
        playingColor = context.getResources().getColor(R.color.mg_text_yellow_color);
        playPoint = 0;
    }


    private void drawWaveView(List<String> buf, int playPosition, Canvas canvas) {
        if (canvas == null) {
            return;
        }
        try {
            int i;
            if (rateY == 0) {
                // Integer division: a height of 50 gives 2, and a height of 200 gives 0, raised to
                // 1. A height of 0 throws before anything is painted, and the catch swallows it.
                rateY = Math.max(1, 100 / this.getHeight());
                baseLine = this.getHeight() / 2;
            }
            canvas.drawColor(paintBgColor);

            int baseValue = buf.size() > 0 ? Short.valueOf(TxtUtil.isEmpty(buf.get(0)) ? "0" : buf.get(0)) / rateY : 0;

            // Each bar takes 8 px; a width of 400 gives 50 slots, and 120 samples give a step of
            // 2. The loop then returns at the first bar whose right edge would pass 400.
            int voiceMsgFrameNum = (canvas.getWidth() / (dividerWidth + strokeWidth));
            int msgFrameStep = buf.size() / voiceMsgFrameNum;
            if (msgFrameStep == 0) {
                msgFrameStep = 1;
            }
            int k = 0;
            for (i = 0; i < buf.size(); i += msgFrameStep, k++) {
                float startX = (float) ((1 + (dividerWidth + strokeWidth) * k));
                float stopX = startX + strokeWidth + dividerWidth;
                if (stopX > canvas.getWidth()) {
                    return;
                }
                int value = Short.valueOf(buf.get(i)) / rateY;
                if (value < 0) {
                    value = -value;
                }
                // The absolute value is taken and 10 px is added to small values so quiet samples
                // still show; -6 becomes 6, then 16.
                if (value < 10) {
                    value += 10;
                }
                // Sample indexes below playPosition count as already played.
                if (i >= playPosition) {
                    mPaint.setColor(paintColor);
                } else {
                    mPaint.setColor(playingColor);
                }
                // The bar is centred on baseLine, using integer halving of value.
                float startY = (float) (baseLine - value / 2);
                float stopY = (float) (baseLine + value / 2);
                canvas.drawLine(startX, startY, startX, stopY, mPaint);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawWaveView(buf, playPoint, canvas);
    }


    public void setmPaint(Paint mPaint) {
        this.mPaint = mPaint;
    }

    public void setPaintBgColor(int paintBgColor) {
        this.paintBgColor = paintBgColor;
    }

    public void setPaintColor(int paintColor) {
        this.paintColor = paintColor;
    }

    public void setPlayingColor(int playingColor) {
        this.playingColor = playingColor;
    }

    public void setBaseLine(int baseLine) {
        this.baseLine = baseLine;
    }

    public void setBuf(List<String> buf) {
        this.buf = buf;
    }

    public void setPlayPoint(int playPoint) {
        this.playPoint = playPoint;
    }
}
