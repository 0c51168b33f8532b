// Stand-in for the lockpattern library (com.star.lockpattern, not served): a small 3 x 3 grid that
// shows which dots the first drawing of a new pattern used.
package com.star.lockpattern.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class LockPatternIndicator extends View {

    private final List<LockPatternView.Cell> mCells = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LockPatternIndicator(Context context) {
        super(context);
    }

    public LockPatternIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndicator(List<LockPatternView.Cell> cells) {
        mCells.clear();
        mCells.addAll(cells);
        invalidate();
    }

    public void setDefaultIndicator() {
        mCells.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight()) / 3f;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                boolean on = mCells.contains(new LockPatternView.Cell(row, column));
                mPaint.setColor(on ? Color.rgb(0x00, 0x99, 0xe6) : Color.LTGRAY);
                canvas.drawCircle((column + 0.5f) * size, (row + 0.5f) * size, size / 5, mPaint);
            }
        }
    }
}
