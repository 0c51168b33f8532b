package com.cydelix.tangmeeting.rxbus.event;

/**
 * Posted when the meeting is over for this user, so every meeting page closes.
 */
public class FinishMeetingEvent {
    private final String message;

    public FinishMeetingEvent() {
        this(null);
    }

    public FinishMeetingEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
