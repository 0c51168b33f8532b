package com.sellelor.sdk.control.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 首次使用引导：半透明遮罩上挖出目标控件的位置，点击后隐藏并通知监听者
 */
public class ShowcaseView extends View {

    public interface OnShowcaseEventListener {
        void onShowcaseViewHide(ShowcaseView showcaseView);

        void onShowcaseViewShow(ShowcaseView showcaseView);
    }

    private final Paint maskPaint = new Paint();
    private final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View target;
    private int drawType;
    private int shotType;
    private boolean blockTouches;
    private OnShowcaseEventListener listener;

    public ShowcaseView(Context context) {
        this(context, null);
    }

    public ShowcaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setColor(Color.argb(0xb0, 0, 0, 0));
        holePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        setVisibility(GONE);
    }

    public void setShowcaseView(View target, int drawType) {
        this.target = target;
        this.drawType = drawType;
        invalidate();
    }

    public int getDrawType() {
        return drawType;
    }

    public void setShotType(int shotType) {
        this.shotType = shotType;
    }

    public int getShotType() {
        return shotType;
    }

    public void blockNonShowcasedTouches(boolean block) {
        blockTouches = block;
    }

    public void setOnShowcaseEventListener(OnShowcaseEventListener listener) {
        this.listener = listener;
    }

    public void show() {
        setVisibility(VISIBLE);
        if (listener != null) {
            listener.onShowcaseViewShow(this);
        }
    }

    public void hide() {
        setVisibility(GONE);
        if (listener != null) {
            listener.onShowcaseViewHide(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), maskPaint);
        if (target != null && target.getWidth() > 0) {
            int[] self = new int[2];
            int[] other = new int[2];
            getLocationInWindow(self);
            target.getLocationInWindow(other);
            float cx = other[0] - self[0] + target.getWidth() / 2f;
            float cy = other[1] - self[1] + target.getHeight() / 2f;
            canvas.drawCircle(cx, cy, Math.max(target.getWidth(), target.getHeight()) / 2f, holePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            hide();
        }
        return blockTouches || isClickable();
    }
}
