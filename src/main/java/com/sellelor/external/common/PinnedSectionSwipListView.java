package com.sellelor.external.common;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.sellelor.external.swipe.listview.SwipeMenuListView;

/**
 * Swipe-menu list whose section rows (the view types the adapter marks as pinned) stay at the top
 * while the rows of their section scroll under them; the next section pushes the pinned one up.
 */
public class PinnedSectionSwipListView extends SwipeMenuListView {

    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    public interface OnPinnedSectionCreatedListener {
        /**
         * @param pinnedPosition list position (headers counted) of the section row now pinned
         */
        void onPinnedCreate(int pinnedPosition);
    }

    private PinnedSectionListAdapter sectionAdapter;
    private OnScrollListener userScrollListener;
    private OnPinnedSectionCreatedListener pinnedListener;
    private View pinnedView;
    private int pinnedPosition = -1;

    public PinnedSectionSwipListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (userScrollListener != null) {
                    userScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                updatePinnedSection(firstVisibleItem);
                if (userScrollListener != null) {
                    userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        userScrollListener = listener;
    }

    public void setOnPinnedSectionCreatedListener(OnPinnedSectionCreatedListener listener) {
        this.pinnedListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        sectionAdapter = adapter instanceof PinnedSectionListAdapter ? (PinnedSectionListAdapter) adapter : null;
        pinnedView = null;
        pinnedPosition = -1;
        super.setAdapter(adapter);
    }

    private boolean isPinned(int position) {
        return sectionAdapter.isItemViewTypePinned(sectionAdapter.getItemViewType(position));
    }

    private void updatePinnedSection(int firstVisibleItem) {
        if (sectionAdapter == null) {
            return;
        }
        int position = Math.min(firstVisibleItem - getHeaderViewsCount(), sectionAdapter.getCount() - 1);
        int section = -1;
        for (int i = position; i >= 0; i--) {
            if (isPinned(i)) {
                section = i;
                break;
            }
        }
        if (section < 0) {
            pinnedView = null;
            pinnedPosition = -1;
        } else if (section != pinnedPosition) {
            pinnedView = sectionAdapter.getView(section, null, this);
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            pinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            pinnedView.layout(0, 0, pinnedView.getMeasuredWidth(), pinnedView.getMeasuredHeight());
            pinnedPosition = section;
            if (pinnedListener != null) {
                pinnedListener.onPinnedCreate(section + getHeaderViewsCount());
            }
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (pinnedView == null) {
            return;
        }
        int top = 0;
        // the next section row pushes the pinned one up
        for (int i = 1; i < getChildCount(); i++) {
            int position = getFirstVisiblePosition() + i - getHeaderViewsCount();
            if (position > pinnedPosition && position < sectionAdapter.getCount() && isPinned(position)) {
                top = Math.min(0, getChildAt(i).getTop() - pinnedView.getHeight());
                break;
            }
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), top);
        pinnedView.draw(canvas);
        canvas.restore();
    }
}
