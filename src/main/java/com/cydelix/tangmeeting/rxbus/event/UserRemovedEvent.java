package com.cydelix.tangmeeting.rxbus.event;

/**
 * Posted when a user left the meeting.
 */
public class UserRemovedEvent {
    private final long userId;

    public UserRemovedEvent(long userId) {
        this.userId = userId;
    }

    public long getUserId() {
        return userId;
    }
}
