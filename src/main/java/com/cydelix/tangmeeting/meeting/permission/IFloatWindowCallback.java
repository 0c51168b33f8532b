package com.cydelix.tangmeeting.meeting.permission;

/**
 * Hears of a floating window: it is shown (success), and it was tapped.
 */
public interface IFloatWindowCallback {
    void success();

    void onFloatViewClick();
}
