package com.sellelor.sdk.control.rxbus.event;

/**
 * 本人昵称已修改
 */
public class UserNameChangeEvent {
    private final String selfName;

    public UserNameChangeEvent(String selfName) {
        this.selfName = selfName;
    }

    public String getSelfName() {
        return selfName;
    }
}
