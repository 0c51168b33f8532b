/*
 * Stand-in for SlideAndDragListView's DragListView (com.yydcdut:sdlv, 0.5.x-style API; not served).
 * Own code written from the callers: a ListView whose rows can be dragged to a new place after a
 * long press. The dragged row moves inside the data list handed in with setOnDragListener, and the
 * listener hears each step.
 */
package com.yydcdut.sdlv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.List;

public class DragListView<T> extends ListView {

    public interface OnDragListener {
        /** Whether the row at this data position may be dragged. */
        boolean isSupportDrag(int position);

        /** A drag begins. */
        void onDragViewStart();

        /** A drag begins at this data position. */
        void onDragViewStart(int position);

        /** Whether the dragged row may move from one data position to another; y is the finger's top in the parent. */
        boolean canDragTo(int fromPosition, int toPosition, int y);

        /** The dragged row now stands at this data position. */
        void onDragViewMoving(int position, int y);

        /** The finger let go with the row at this data position. */
        void onDragViewDown(int position, int y);

        /** The drag is over. */
        void onDragViewEnd(int position, int y);
    }

    private OnDragListener dragListener;
    private List<T> dataList;
    private int dragFrom = INVALID_POSITION;
    private int dragCurrent = INVALID_POSITION;

    public DragListView(Context context) {
        super(context);
    }

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnDragListener(OnDragListener listener, List<T> dataList) {
        this.dragListener = listener;
        this.dataList = dataList;
    }

    /** Starts a drag from a list position if the listener allows it; true when it started. */
    protected boolean startDrag(int listPosition) {
        int position = listPosition - getHeaderViewsCount();
        if (dragListener == null || dataList == null || position < 0 || position >= dataList.size()
                || !dragListener.isSupportDrag(position)) {
            return false;
        }
        dragFrom = dragCurrent = position;
        dragListener.onDragViewStart();
        dragListener.onDragViewStart(position);
        return true;
    }

    protected boolean isDragging() {
        return dragFrom != INVALID_POSITION;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isDragging() || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isDragging()) {
            return super.onTouchEvent(ev);
        }
        int y = (int) ev.getY() + getTop();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                int to = pointToPosition((int) ev.getX(), (int) ev.getY()) - getHeaderViewsCount();
                if (to >= 0 && to < dataList.size() && to != dragCurrent
                        && dragListener.canDragTo(dragFrom, to, y)) {
                    dataList.add(to, dataList.remove(dragCurrent));
                    dragCurrent = to;
                    notifyAdapter();
                }
                dragListener.onDragViewMoving(dragCurrent, y);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                int at = dragCurrent;
                dragFrom = dragCurrent = INVALID_POSITION;
                dragListener.onDragViewDown(at, y);
                dragListener.onDragViewEnd(at, y);
                break;
            }
            default:
                break;
        }
        return true;
    }

    private void notifyAdapter() {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        if (adapter instanceof BaseAdapter) {
            ((BaseAdapter) adapter).notifyDataSetChanged();
        }
    }

    /** Long presses start drags; the subclass chains its own long-click handling behind this. */
    protected boolean onRowLongClick(AdapterView<?> parent, int position) {
        return startDrag(position);
    }
}
