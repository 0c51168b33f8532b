/*
 * Stand-in for SlideAndDragListView's DragExpandableListView (com.yydcdut:sdlv; not served).
 * Own code written from the callers: an ExpandableListView in which a row whose drag the caller
 * starts (setDragPosition) follows the finger, moved through the raw adapter as it allows; on
 * release it is combined with the row under it, or dropped where it stands. Positions are
 * {group, child}, child -1 for a group row.
 */
package com.yydcdut.sdlv.expand;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

import java.util.Arrays;

public class DragExpandableListView extends ExpandableListView {

    public interface OnDragListener {
        void onDragViewStart(int[] startPosition);

        void onDragViewMoving(int[] position, int moveDirection);

        void onDragViewDown(int[] dropPosition, int velocity);

        void onDragViewEnd(int[] previousPosition, int groupCount);

        void onItemsCombine(int[] dragPosition, int[] dropPosition);

        void onExpandItem(int[] position);
    }

    private DragExpandableListAdapter<?> rawAdapter;
    private OnDragListener dragListener;
    private boolean canWrapContent;
    private int[] dragStart;
    private int[] dragCurrent;
    private int[] combineTarget;
    private float lastY;

    public DragExpandableListView(Context context) {
        super(context);
    }

    public DragExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragExpandableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRawAdapter(DragExpandableListAdapter<?> adapter) {
        this.rawAdapter = adapter;
    }

    public void setOnDragListener(OnDragListener listener) {
        this.dragListener = listener;
    }

    public void setCanWrapContent(boolean canWrapContent) {
        this.canWrapContent = canWrapContent;
        requestLayout();
    }

    /** Starts (dragging true) or stops a drag of the row at position. */
    public void setDragPosition(int[] position, boolean dragging) {
        if (dragging && position != null) {
            dragStart = position.clone();
            dragCurrent = position.clone();
            combineTarget = null;
            if (dragListener != null) {
                dragListener.onDragViewStart(dragStart);
            }
        } else {
            dragStart = dragCurrent = null;
        }
    }

    /** Flat list position of a {group, child} position. */
    public int getFlatPosition(int[] position) {
        long packed = position[1] < 0 ? getPackedPositionForGroup(position[0])
                : getPackedPositionForChild(position[0], position[1]);
        return getFlatListPosition(packed);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (canWrapContent) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragStart != null || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragStart == null || dragListener == null || rawAdapter == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                int[] target = positionAt(ev.getX(), ev.getY());
                if (target != null && !Arrays.equals(target, dragCurrent)) {
                    combineTarget = null;
                    if (target[1] < 0 && !isGroupExpanded(target[0]) && rawAdapter.isSupportExpand(dragCurrent, target)) {
                        dragListener.onExpandItem(target);
                    }
                    if (rawAdapter.isSupportCombine(dragCurrent, target)) {
                        combineTarget = target;
                    } else if ((target[1] < 0 || rawAdapter.isSupportDragInto(dragCurrent, target))
                            && rawAdapter.move(dragCurrent, target)) {
                        dragCurrent = target;
                        rawAdapter.notifyDataSetChanged();
                    }
                    dragListener.onDragViewMoving(dragCurrent, ev.getY() > lastY ? 1 : -1);
                }
                lastY = ev.getY();
                break;
            }
            case MotionEvent.ACTION_UP: {
                int[] current = dragCurrent;
                dragStart = null;
                if (combineTarget != null) {
                    dragListener.onItemsCombine(current, combineTarget);
                } else {
                    dragListener.onDragViewDown(current, 0);
                }
                dragListener.onDragViewEnd(current, rawAdapter.getGroupCount());
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                dragStart = null;
                dragListener.onDragViewEnd(dragCurrent, rawAdapter.getGroupCount());
                break;
            }
            default:
                break;
        }
        return true;
    }

    private int[] positionAt(float x, float y) {
        int flat = pointToPosition((int) x, (int) y);
        if (flat == INVALID_POSITION) {
            return null;
        }
        long packed = getExpandableListPosition(flat);
        if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_NULL) {
            return null;
        }
        return new int[]{getPackedPositionGroup(packed), getPackedPositionChild(packed)};
    }
}
