/*
 * Stand-in for SlideAndDragListView's DragExpandableListAdapter (com.yydcdut:sdlv; not served).
 * Own code written from the callers: the adapter base of a DragExpandableListView, which asks it
 * what a dragged group or child may do. Positions are {group, child}, child -1 for a group row.
 */
package com.yydcdut.sdlv.expand;

import android.widget.BaseExpandableListAdapter;

import java.util.Collection;

public abstract class DragExpandableListAdapter<T> extends BaseExpandableListAdapter {

    public abstract void setDataSet(Collection<? extends T> list);

    public abstract void addAll(Collection<? extends T> list);

    /** Whether the row at this position may be dragged. */
    public boolean isSupportDragSort(int[] position) {
        return false;
    }

    /** Whether the dragged row may be dropped into the group at end. */
    public boolean isSupportDragInto(int[] start, int[] end) {
        return false;
    }

    /** Whether dropping the dragged row onto the row at end joins the two. */
    public boolean isSupportCombine(int[] start, int[] end) {
        return false;
    }

    /** Moves the row at start to end; the list calls it while a row is dragged. */
    public boolean move(int[] start, int[] end) {
        return false;
    }

    /** Whether hovering the dragged row over the group at end opens that group. */
    public boolean isSupportExpand(int[] start, int[] end) {
        return false;
    }
}
