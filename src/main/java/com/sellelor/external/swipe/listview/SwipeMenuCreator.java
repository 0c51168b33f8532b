package com.sellelor.external.swipe.listview;

/**
 * Fills the swipe menu of a row.
 */
public interface SwipeMenuCreator {
    /**
     * @param item the adapter's item of the row
     */
    void create(SwipeMenu menu, Object item);
}
