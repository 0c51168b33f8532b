/*
 * Stand-in for SlideAndDragListView's MenuItem (com.yydcdut:sdlv, 0.5.x-style API; not served).
 * Own code written from the callers: one button of a row's slide menu, built with a Builder.
 */
package com.yydcdut.sdlv;

import android.graphics.drawable.Drawable;

public class MenuItem {
    /** Button on the row's left, shown by sliding the row to the right. */
    public static final int DIRECTION_LEFT = 1;
    /** Button on the row's right, shown by sliding the row to the left. */
    public static final int DIRECTION_RIGHT = -1;

    final int width;
    final Drawable background;
    final String text;
    final int textColor;
    final int textSize;
    final Drawable icon;
    final int direction;

    private MenuItem(Builder builder) {
        width = builder.width;
        background = builder.background;
        text = builder.text;
        textColor = builder.textColor;
        textSize = builder.textSize;
        icon = builder.icon;
        direction = builder.direction;
    }

    public static class Builder {
        private int width;
        private Drawable background;
        private String text;
        private int textColor;
        private int textSize = 14;
        private Drawable icon;
        private int direction = DIRECTION_LEFT;

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setBackground(Drawable background) {
            this.background = background;
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        /** Text size in sp. */
        public Builder setTextSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        public Builder setIcon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public Builder setDirection(int direction) {
            this.direction = direction;
            return this;
        }

        public MenuItem build() {
            return new MenuItem(this);
        }
    }
}
