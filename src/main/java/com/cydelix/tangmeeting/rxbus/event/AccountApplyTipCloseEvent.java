package com.cydelix.tangmeeting.rxbus.event;

/**
 * Posted when the user closes the account-apply tip of the chat page.
 */
public class AccountApplyTipCloseEvent {
}
