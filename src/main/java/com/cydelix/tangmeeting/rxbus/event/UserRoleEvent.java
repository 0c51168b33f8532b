package com.cydelix.tangmeeting.rxbus.event;

/**
 * Posted when the host allows or forbids chatting.
 */
public class UserRoleEvent {
    private final boolean allowChat;

    public UserRoleEvent(boolean allowChat) {
        this.allowChat = allowChat;
    }

    public boolean isAllowChat() {
        return allowChat;
    }
}
