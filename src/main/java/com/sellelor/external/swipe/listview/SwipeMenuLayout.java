package com.sellelor.external.swipe.listview;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A list row: the content view, with its swipe menu lying under its right edge. Swiping left
 * slides the content over to uncover the menu.
 */
class SwipeMenuLayout extends FrameLayout {
    private final View contentView;
    private final SwipeMenuView menuView;
    private int offset;

    SwipeMenuLayout(Context context, View contentView, SwipeMenuView menuView) {
        super(context);
        this.contentView = contentView;
        this.menuView = menuView;
        addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                android.view.Gravity.END));
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    View getContentView() {
        return contentView;
    }

    SwipeMenuView getMenuView() {
        return menuView;
    }

    boolean hasMenu() {
        return menuView.getMenuWidth() > 0;
    }

    boolean isOpen() {
        return offset > 0;
    }

    /**
     * @param offset how far the content is slid left, kept within the menu's width
     */
    void setOffset(int offset) {
        this.offset = Math.max(0, Math.min(offset, menuView.getMenuWidth()));
        contentView.setTranslationX(-this.offset);
    }

    int getOffset() {
        return offset;
    }

    void open() {
        setOffset(menuView.getMenuWidth());
    }

    void close() {
        setOffset(0);
    }
}
