package cn.dranevex.mobileoa.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows a verification code one character a box, six boxes in a row; tapping it opens the input.
 */
public class CustomTextView extends TextView {

    private static final int BOXES = 6;
    private final Paint mBoxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CustomTextView(Context context) {
        this(context, null);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBoxPaint.setStyle(Paint.Style.STROKE);
        mBoxPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        mBoxPaint.setColor(0xFFC8CDD0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float box = getWidth() / (float) BOXES;
        float gap = box / 8;
        CharSequence text = getText();
        Paint textPaint = getPaint();
        textPaint.setColor(getCurrentTextColor());
        textPaint.setTextAlign(Paint.Align.CENTER);
        float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        for (int i = 0; i < BOXES; i++) {
            canvas.drawRect(i * box + gap, gap, (i + 1) * box - gap, getHeight() - gap, mBoxPaint);
            if (i < text.length()) {
                canvas.drawText(text, i, i + 1, i * box + box / 2, baseline, textPaint);
            }
        }
    }
}
