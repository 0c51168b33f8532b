/*
 * Punch-clock dial that draws a green, shadowed circle at the centre of the view, with a label
 * above the current time in HH:mm:ss. The time is read on each draw, so it shows the moment of the
 * latest redraw. Nothing in this class schedules a redraw.
 */
package cn.dranevex.mobileoa.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import java.text.SimpleDateFormat;

/**
 * 打卡时钟
 */

public class CustomCircle extends View {

    private static final int RADIUS = 170;

    private int w;
    private int h;

    private Paint paint;
    private Paint txtPaint;
    private Paint timePaint;

    public CustomCircle(Context context) {
        super(context);
        init(context);
    }

    public CustomCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    public CustomCircle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        // Software rendering is needed for the shadow that setShadowLayer adds to the circle's
        // paint.
        setLayerType(LAYER_TYPE_SOFTWARE, null);//关掉硬件加速
        paint = new Paint();
        paint.setColor(Color.parseColor("#7ED321"));
        paint.setShadowLayer(20.0f, 1, 1, Color.BLACK);
        txtPaint = new Paint();
        txtPaint.setColor(Color.WHITE);
        txtPaint.setTextSize(40);
        timePaint = new Paint();
        timePaint.setColor(Color.WHITE);
        timePaint.setTextSize(60);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.w = w;
        this.h = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Moving the origin to the centre lets the circle and both texts be placed as offsets from
        // 0,0. The radius of 170 is in pixels and is not scaled by density.
        canvas.translate(w/2,h/2);
        canvas.drawCircle(0,0,RADIUS,paint);
        // Shifting x left by half the text width centres the label, and its baseline sits its own
        // height plus 20 pixels above the centre.
        canvas.drawText("打卡",-getWordWith("打卡",txtPaint)/2,-getWordHeight("打卡",txtPaint)-20,txtPaint);
        timePaint.setTypeface(Typeface.DEFAULT_BOLD);
        // A baseline half the text height below the centre places the time roughly on the middle
        // line.
        canvas.drawText(getCurTime(),-getWordWith(getCurTime(),timePaint)/2,getWordHeight(getCurTime(),timePaint)/2,timePaint);
    }


    //得到当前的时间
    private String getCurTime(){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
        return simpleDateFormat.format(System.currentTimeMillis());
    }


    /**
     * Measures the bounding box of the drawn glyphs, which can differ from the text's advance
     * width.
     */
    private int getWordWith(String text,Paint paint){
        Rect rect = new Rect();
        paint.getTextBounds(text,0,text.length(),rect);//得到Word的长度
        return rect.width();
    }

    private int getWordHeight(String text,Paint paint){
        Rect rect = new Rect();
        paint.getTextBounds(text,0,text.length(),rect);//得到Word的高度
        return rect.height();

    }
}
