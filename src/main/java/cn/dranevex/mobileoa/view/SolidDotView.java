package cn.dranevex.mobileoa.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The filled dot of an approval step; its colour tells the step's state: 0 waiting (grey),
 * 1 agreed (green), 2 rejected (red), others in progress (blue).
 */
public class SolidDotView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SolidDotView(Context context) {
        this(context, null);
    }

    public SolidDotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        changeColor(0);
    }

    public void changeColor(int state) {
        switch (state) {
            case 0:
                mPaint.setColor(0xFFB4BCC0);
                break;
            case 1:
                mPaint.setColor(0xFF2DB87D);
                break;
            case 2:
                mPaint.setColor(0xFFE6175C);
                break;
            default:
                mPaint.setColor(0xFF0099E6);
                break;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, mPaint);
    }
}
