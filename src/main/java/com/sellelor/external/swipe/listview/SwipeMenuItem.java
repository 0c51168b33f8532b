package com.sellelor.external.swipe.listview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

/**
 * One button of a swipe menu: its background, icon and size in pixels.
 */
public class SwipeMenuItem {
    private final Context context;
    private Drawable background;
    private int iconResId;
    private int width;
    private int height = ViewGroup.LayoutParams.MATCH_PARENT;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public Drawable getBackground() {
        return background;
    }

    public void setIcon(int resId) {
        this.iconResId = resId;
    }

    public int getIcon() {
        return iconResId;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }
}
