package com.cydelix.tangmeeting.rxbus.event;

/**
 * Posted when an invitation record was deleted.
 */
public class DelInvitationRecordEvent {
}
