package com.cydelix.tangmeeting.rxbus.event;

/**
 * Sticky: a chat message to everyone came in that the user has not read yet.
 */
public class NewAllMessageEvent {
}
