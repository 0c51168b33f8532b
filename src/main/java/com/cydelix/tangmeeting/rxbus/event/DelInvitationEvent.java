package com.cydelix.tangmeeting.rxbus.event;

/**
 * Posted when invited contacts were removed from the selection, so the lists refresh their marks.
 */
public class DelInvitationEvent {
}
