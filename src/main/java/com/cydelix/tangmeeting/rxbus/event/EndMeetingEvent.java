package com.cydelix.tangmeeting.rxbus.event;

/**
 * Posted when the meeting was ended by the host or lost; the open meeting pages show the message and close.
 */
public class EndMeetingEvent {
    private final String message;

    public EndMeetingEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
