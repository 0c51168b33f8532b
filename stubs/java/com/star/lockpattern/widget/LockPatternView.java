// Stand-in for the lockpattern library (com.star.lockpattern, not served): a 3 x 3 grid of dots.
// A finger drawn over the dots links them; on lifting the finger the listener gets the cells in
// the order they were drawn. The drawing shows in the DEFAULT or ERROR colours until it is cleared.
package com.star.lockpattern.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class LockPatternView extends View {

    public enum DisplayMode {
        DEFAULT, ERROR
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternComplete(List<Cell> pattern);
    }

    /** One dot of the grid; cells are equal when row and column are. */
    public static class Cell {
        private final int row;
        private final int column;

        public Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Cell && ((Cell) o).row == row && ((Cell) o).column == column;
        }

        @Override
        public int hashCode() {
            return row * 3 + column;
        }

        @Override
        public String toString() {
            return "(" + row + "," + column + ")";
        }
    }

    private final List<Cell> mPattern = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DisplayMode mMode = DisplayMode.DEFAULT;
    private OnPatternListener mListener;
    private float mFingerX = -1;
    private float mFingerY = -1;

    private final Runnable mClearRunnable = new Runnable() {
        @Override
        public void run() {
            clearPattern();
        }
    };

    public LockPatternView(Context context) {
        super(context);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        mListener = listener;
    }

    /** Shows the current drawing in the colours of mode. */
    public void setPattern(DisplayMode mode) {
        mMode = mode;
        invalidate();
    }

    public void clearPattern() {
        mPattern.clear();
        mMode = DisplayMode.DEFAULT;
        invalidate();
    }

    public void postClearPatternRunnable(long delay) {
        removeCallbacks(mClearRunnable);
        postDelayed(mClearRunnable, delay);
    }

    public void removePostClearPatternRunnable() {
        removeCallbacks(mClearRunnable);
    }

    private float cellSize() {
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private Cell hit(float x, float y) {
        float size = cellSize();
        if (size <= 0) {
            return null;
        }
        int column = (int) (x / size);
        int row = (int) (y / size);
        if (row < 0 || row > 2 || column < 0 || column > 2) {
            return null;
        }
        float cx = (column + 0.5f) * size;
        float cy = (row + 0.5f) * size;
        // the finger must come within a third of a cell of the dot's centre
        if (Math.hypot(x - cx, y - cy) > size / 3) {
            return null;
        }
        return new Cell(row, column);
    }

    private void add(float x, float y) {
        Cell cell = hit(x, y);
        if (cell != null && !mPattern.contains(cell)) {
            mPattern.add(cell);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                removePostClearPatternRunnable();
                mPattern.clear();
                mMode = DisplayMode.DEFAULT;
                if (mListener != null) {
                    mListener.onPatternStart();
                }
                add(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getHistorySize(); i++) {
                    add(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                add(event.getX(), event.getY());
                mFingerX = event.getX();
                mFingerY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                add(event.getX(), event.getY());
                mFingerX = -1;
                if (mListener != null && !mPattern.isEmpty()) {
                    mListener.onPatternComplete(new ArrayList<>(mPattern));
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mFingerX = -1;
                clearPattern();
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = cellSize();
        int active = mMode == DisplayMode.ERROR ? Color.rgb(0xe6, 0x17, 0x5c) : Color.rgb(0x00, 0x99, 0xe6);
        mPaint.setStrokeWidth(size / 20);
        mPaint.setColor(active);
        for (int i = 1; i < mPattern.size(); i++) {
            Cell a = mPattern.get(i - 1);
            Cell b = mPattern.get(i);
            canvas.drawLine((a.column + 0.5f) * size, (a.row + 0.5f) * size,
                    (b.column + 0.5f) * size, (b.row + 0.5f) * size, mPaint);
        }
        if (mFingerX >= 0 && !mPattern.isEmpty()) {
            Cell last = mPattern.get(mPattern.size() - 1);
            canvas.drawLine((last.column + 0.5f) * size, (last.row + 0.5f) * size, mFingerX, mFingerY, mPaint);
        }
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                boolean on = mPattern.contains(new Cell(row, column));
                mPaint.setColor(on ? active : Color.LTGRAY);
                canvas.drawCircle((column + 0.5f) * size, (row + 0.5f) * size, size / (on ? 6 : 8), mPaint);
            }
        }
    }
}
