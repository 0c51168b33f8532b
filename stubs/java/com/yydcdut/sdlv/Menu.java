/*
 * Stand-in for SlideAndDragListView's Menu (com.yydcdut:sdlv, 0.5.x-style API; not served).
 * Own code written from the callers: the buttons that a row shows when it is slid open.
 */
package com.yydcdut.sdlv;

import java.util.ArrayList;
import java.util.List;

public class Menu {
    private final boolean slidable;
    private final int menuViewType;
    private final List<MenuItem> items = new ArrayList<>();

    /**
     * @param slidable      false keeps rows of this view type from sliding at all
     * @param wannaOver     true would lay the buttons over the row; every caller passes false, so
     *                      rows always slide aside to show the buttons
     * @param menuViewType  the adapter's item view type whose rows get this menu
     */
    public Menu(boolean slidable, boolean wannaOver, int menuViewType) {
        this.slidable = slidable;
        this.menuViewType = menuViewType;
    }

    public void addItem(MenuItem item) {
        items.add(item);
    }

    public int getMenuViewType() {
        return menuViewType;
    }

    boolean isSlidable() {
        return slidable;
    }

    /** Items on the given side, in the order they were added. */
    List<MenuItem> getItems(int direction) {
        List<MenuItem> side = new ArrayList<>();
        for (MenuItem item : items) {
            if (item.direction == direction) {
                side.add(item);
            }
        }
        return side;
    }

    /** Width of the buttons on one side, in pixels. */
    int getWidth(int direction) {
        int width = 0;
        for (MenuItem item : getItems(direction)) {
            width += item.width;
        }
        return width;
    }
}
