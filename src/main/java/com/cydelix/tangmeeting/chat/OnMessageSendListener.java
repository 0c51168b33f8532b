package com.cydelix.tangmeeting.chat;

/**
 * Told when the user sends a chat text.
 */
public interface OnMessageSendListener {
    void onMessageSend(String text);
}
