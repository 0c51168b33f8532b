/*
 * Adds spacing around the cells of a RecyclerView laid out by a GridLayoutManager. getItemOffsets
 * sets each item's margins from its column: an edge column gets the full gap on its outer side and
 * half on its inner side, and adjacent halves add up to one full gap. Every item also gets the
 * full gap on top and nothing below. The constructors fix the gap width and colour and build a
 * fill Paint from them.
 */
package cn.dranevex.mobileoa.adapter.decoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class MyItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Gap width in pixels, applied in full on the top of every item and on the outer side of the
     * first and last columns.
     */
    private int space;
    private int color;
    private Paint mPaint;

    public MyItemDecoration() {
        this(1);
    }

    public MyItemDecoration(int space) {
        this(space, 0);
    }

    public MyItemDecoration(int space, int color) {
        this.space = space;
        this.color = color;

        initPaint();
    }

    private void initPaint() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(space);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The cast requires the RecyclerView to use a GridLayoutManager; any other layout manager
        // throws ClassCastException here.
        GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();

        int childCount = parent.getChildCount();
        int spanCount = layoutManager.getSpanCount();
        // Integer half of the gap: space 10 gives 5, and an odd space 3 gives 1.
        int fontSpace = space / 2;

        int childAdapterPosition = parent.getChildAdapterPosition(view);

        // 当 view 位于第一行时
        if(childAdapterPosition < spanCount) {
            // Offsets depend only on the column. With space 10 and spanCount 3, positions 0, 1 and
            // 2 get left/top/right of 10/10/5, 5/10/5 and 5/10/10. With spanCount 1, mod is always
            // 0.
            int mod = childAdapterPosition % spanCount;
            if (mod == 0) {
                outRect.set(space, space, fontSpace, 0);
            }
            else if(mod == spanCount - 1) {
                outRect.set(fontSpace, space, space, 0);
            }
            else {
                outRect.set(fontSpace, space, fontSpace, 0);
            }
        } else {
            int mod = childAdapterPosition % spanCount;
            if (mod == 0) {
                outRect.set(space, space, fontSpace, 0);
            }
            else if(mod == spanCount - 1) {
                outRect.set(fontSpace, space, space, 0);
            }
            else {
                outRect.set(fontSpace, space, fontSpace, 0);
            }
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
    }
}
