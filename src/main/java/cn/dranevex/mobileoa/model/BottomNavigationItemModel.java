/*
 * Defines the bottom navigation entries as resource ids: a title string, normal and pressed icons,
 * and normal and pressed colours. Instances come from the fluent Builder returned by custom().
 * Each of its setters stores one value and returns the builder, so the calls chain up to build().
 * createModels returns five entries that all share the same pair of colours.
 */
package cn.dranevex.mobileoa.model;

import cn.dranevex.mobileoa.R;

import java.util.ArrayList;
import java.util.List;

public class BottomNavigationItemModel {

    /**
     * Every field holds an Android resource id, not a resolved string, drawable or colour, so a
     * Context is needed to turn it into a real value.
     */
    private int title;
    private int normalImg;
    private int pressImg;
    private int normalColor;
    private int pressColor;

    /**
     * Package-private, so code outside the package creates instances through the Builder.
     */
    BottomNavigationItemModel(int title, int normalImg, int pressImg, int normalColor, int pressColor) {
        this.title = title;
        this.normalImg = normalImg;
        this.pressImg = pressImg;
        this.normalColor = normalColor;
        this.pressColor = pressColor;
    }

    public int getTitle() {
        return title;
    }

    public int getNormalImg() {
        return normalImg;
    }

    public int getPressImg() {
        return pressImg;
    }

    public int getNormalColor() {
        return normalColor;
    }

    public int getPressColor() {
        return pressColor;
    }

    public static Builder custom() {
        return new Builder();
    }

    public static List<BottomNavigationItemModel> createModels() {
        List<BottomNavigationItemModel> list = new ArrayList<>();

        list.add(custom().setTitle(R.string.message_fragment_title).
                setNormalImg(R.mipmap.main_nav_message_icon_normal).setPressImg(R.mipmap.main_nav_message_icon_press).
                setNormalColor(R.color.color_00111a).setPressColor(R.color.color_0099e6).build());
        list.add(custom().setTitle(R.string.clander_fragment_title).
                setNormalImg(R.mipmap.main_nav_clander_icon_normal).setPressImg(R.mipmap.main_nav_clander_icon_press).
                setNormalColor(R.color.color_00111a).setPressColor(R.color.color_0099e6).build());
        list.add(custom().setTitle(R.string.home_fragment_title).
                setNormalImg(R.mipmap.main_nav_home_icon_normal).setPressImg(R.mipmap.main_nav_home_icon_press).
                setNormalColor(R.color.color_00111a).setPressColor(R.color.color_0099e6).build());
        list.add(custom().setTitle(R.string.todo_fragment_title).
                setNormalImg(R.mipmap.main_nav_todo_icon_normal).setPressImg(R.mipmap.main_nav_todo_icon_press).
                setNormalColor(R.color.color_00111a).setPressColor(R.color.color_0099e6).build());
        list.add(custom().setTitle(R.string.mine_fragment_title).
                setNormalImg(R.mipmap.main_nav_mine_icon_normal).setPressImg(R.mipmap.main_nav_mine_icon_press).
                setNormalColor(R.color.color_00111a).setPressColor(R.color.color_0099e6).build());

        return list;
    }

    /**
     * Any setter that is not called leaves its id at 0, and build passes that 0 through unchanged.
     */
    public static class Builder {
        private int title;
        private int normalImg;
        private int pressImg;
        private int normalColor;
        private int pressColor;

        public Builder setTitle(int title) {
            this.title = title;
            return this;
        }

        public Builder setNormalImg(int normalImg) {
            this.normalImg = normalImg;
            return this;
        }

        public Builder setPressImg(int pressImg) {
            this.pressImg = pressImg;
            return this;
        }

        public Builder setNormalColor(int normalColor) {
            this.normalColor = normalColor;
            return this;
        }

        public Builder setPressColor(int pressColor) {
            this.pressColor = pressColor;
            return this;
        }

        /**
         * Each call makes a new model from the current values, so one builder can produce several
         * models.
         */
        public BottomNavigationItemModel build() {
            return new BottomNavigationItemModel(title, normalImg, pressImg, normalColor, pressColor);
        }
    }
}
