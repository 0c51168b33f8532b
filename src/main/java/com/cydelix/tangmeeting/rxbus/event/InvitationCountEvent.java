package com.cydelix.tangmeeting.rxbus.event;

/**
 * Posted when the number of selected invitees changed.
 */
public class InvitationCountEvent {
}
