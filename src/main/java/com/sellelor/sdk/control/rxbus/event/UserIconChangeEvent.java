package com.sellelor.sdk.control.rxbus.event;

/**
 * 本人头像已修改
 */
public class UserIconChangeEvent {
    private final String icon;

    public UserIconChangeEvent(String icon) {
        this.icon = icon;
    }

    public String getIcon() {
        return icon;
    }
}
