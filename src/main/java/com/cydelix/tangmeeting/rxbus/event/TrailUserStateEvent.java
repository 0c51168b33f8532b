package com.cydelix.tangmeeting.rxbus.event;

/**
 * Sticky: the signed-in user is a trial user; applyed tells whether an account was already applied for.
 */
public class TrailUserStateEvent {
    private final boolean applyed;

    public TrailUserStateEvent(boolean applyed) {
        this.applyed = applyed;
    }

    public boolean isApplyed() {
        return applyed;
    }
}
