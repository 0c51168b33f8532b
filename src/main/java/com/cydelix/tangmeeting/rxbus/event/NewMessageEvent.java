package com.cydelix.tangmeeting.rxbus.event;

/**
 * Sticky: a private chat message came in that the user has not read yet.
 */
public class NewMessageEvent {
}
