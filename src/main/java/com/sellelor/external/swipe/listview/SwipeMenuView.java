package com.sellelor.external.swipe.listview;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * The buttons of a swipe menu in a row; each child is a button (a layout holding its icon).
 */
public class SwipeMenuView extends LinearLayout implements View.OnClickListener {
    private final SwipeMenu menu;
    private final SwipeMenuListView listView;
    private int position;

    public SwipeMenuView(SwipeMenu menu, SwipeMenuListView listView) {
        super(menu.getContext());
        this.menu = menu;
        this.listView = listView;
        setOrientation(HORIZONTAL);
        int index = 0;
        for (SwipeMenuItem item : menu.getMenuItems()) {
            LinearLayout button = new LinearLayout(getContext());
            button.setId(index++);
            button.setGravity(Gravity.CENTER);
            button.setBackground(item.getBackground());
            button.setOnClickListener(this);
            if (item.getIcon() != 0) {
                ImageView icon = new ImageView(getContext());
                icon.setImageResource(item.getIcon());
                button.addView(icon);
            }
            addView(button, new LayoutParams(item.getWidth(), item.getHeight()));
        }
    }

    public SwipeMenu getMenu() {
        return menu;
    }

    public int getPosition() {
        return position;
    }

    void setPosition(int position) {
        this.position = position;
    }

    /**
     * Width of the visible buttons.
     */
    int getMenuWidth() {
        int width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                width += child.getLayoutParams().width;
            }
        }
        return width;
    }

    @Override
    public void onClick(View v) {
        listView.onMenuItemClick(this, v.getId());
    }
}
