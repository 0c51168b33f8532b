/*
 * Draws an audio waveform as vertical bars from a list of amplitude strings. onDraw clears the
 * background, samples the list so the bars fit the width, and centers each bar on a baseline with
 * a height taken from the absolute amplitude. Entries before playPoint use the playing color and
 * the rest the normal color, so advancing setPlayPoint shows playback progress. rateY and baseLine
 * come from the view height on the first draw while rateY is still 0.
 */
package com.sellelor.uc.activity.chat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.sellelor.uc.R;
import com.sellelor.uc.base.util.VerifyUtil;

import java.util.ArrayList;
import java.util.List;

public class ChatRecordView extends View {

    private Context context;
    private Paint mPaint;
    private int baseLine;
    private int paintColor;
    private int paintBgColor;
    private int playingColor;
    /**
     * Amplitudes as decimal strings that must parse as a Short; setBuf keeps the given list
     * itself.
     */
    private List<String> buf = new ArrayList<>();
    /**
     * Index in buf that playback has reached.
     */
    private int playPoint = 0;
    /**
     * Bar width in pixels; together with dividerWidth it gives the 8-pixel step from one bar to
     * the next.
     */
    private int strokeWidth = 4;
    private int dividerWidth = 4;
    public int rateX = 0;
    /**
     * Divisor for each amplitude; left at 0 it is derived on the first draw. Once it is nonzero,
     * baseLine is no longer recalculated, so setBaseLine controls it.
     */
    public int rateY = 0;


    public ChatRecordView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public ChatRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * 最后一个默认样式
     *
     * @param context
     * @param attrs
     * @param defStyle
     */
    public ChatRecordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    private void init() {
        mPaint = new Paint();

        mPaint.setColor(context.getResources().getColor(R.color.chat_from_time_color));
        mPaint.setStrokeWidth(strokeWidth);

        paintColor = context.getResources().getColor(R.color.chat_from_time_color);
        paintBgColor = context.getResources().getColor(R.color.base_bg_chat);

        playingColor = context.getResources().getColor(R.color.mg_text_yellow_color);
        playPoint = 0;
    }

    /**
     * 动态更新View图片
     *
     * @param _buf -波形振幅数据缓存
     */
    private void drawWaveView(List<String> _buf, int _playPoint, Canvas canvas) {

        if (null == canvas)
            return;

        try {

            // Example: a 40-pixel view gives rateY 2, while any height above 100 gives 0, which
            // max raises to 1. Both values are kept for later draws.
            if (rateY == 0) {
                // --> 默认纵坐标倍数 = 最大振幅值 / view的高度
                rateY = Math.max(1, 100 / getHeight());
                // --> 默认基准线 = view的高度 / 2
                baseLine = getHeight() / 2;
            }

            // --> 擦掉view的背景
            canvas.drawColor(paintBgColor);

            // 开始绘制的振幅坐标点
            int firstXY = baseLine;

            if (_buf.size() > 0) {
                String firstValueStr = _buf.get(0);
                int firstValue = Short.valueOf(VerifyUtil.isNull(firstValueStr) ? "0" : firstValueStr) / rateY;
            }

            // 可以绘制的坐标点最大值
            int maxYCount = canvas.getWidth() / (dividerWidth + strokeWidth);

            // 取点间隔 = 波形振幅数据总量个数 / 可绘制的坐标点最大值（至少为1）
            int drawPointModule = (_buf.size() / maxYCount) == 0 ? 1 : (_buf.size() / maxYCount);
            // drawIndex: 数据下标, pointIndex: 已绘制的点数
            for (int drawIndex = 0, pointIndex = 0; drawIndex < _buf.size(); drawIndex += drawPointModule) {

                // --> 计算振幅点X坐标
                float xCoordinate = dividerWidth + strokeWidth;

                // x = pointIndex * 8 + 1, giving 1, 9, 17 and so on.
                xCoordinate = pointIndex * xCoordinate;
                xCoordinate++;

                // Drawing stops at the first bar that would overrun. With a width of 400, bar 49
                // would start at 393 and end past 400, so at most 49 bars appear.
                if ((xCoordinate + dividerWidth + strokeWidth) > canvas.getWidth())
                    return;

                pointIndex++;

                // --> 计算振幅点Y坐标
                String curValueStr = _buf.get(drawIndex);
                // An entry that Short.valueOf cannot parse throws, and the catch below ends
                // drawing for this frame.
                int curValue = Short.valueOf(curValueStr);
                curValue /= rateY; // --> 去波形图像的缩放比例
                if (curValue < 0) // --> 负数 -> 正数
                    curValue = -curValue;
                if (curValue < 10) // --> 当波形图像的震幅小于10时，加10
                    curValue += 10;

                // Entries before playPoint have already been played and get the playing color.
                if (drawIndex >= _playPoint) {
                    mPaint.setColor(paintColor);
                } else {
                    mPaint.setColor(playingColor);
                }

                // Example: -6 with rateY 1 becomes 6, then 16, giving a bar from baseLine-8 to
                // baseLine+8.
                canvas.drawLine(xCoordinate, firstXY - curValue / 2, xCoordinate, firstXY + curValue / 2, mPaint);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws from the current fields; the setters do not invalidate, so changes appear only on
        // the next redraw.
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
