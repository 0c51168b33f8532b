package com.cydelix.tangmeeting.rxbus.event;

/**
 * Posted when the meeting becomes a large meeting (only the host may chat) or stops being one.
 */
public class BigConfEvent {
    private final boolean dialogDismiss;

    public BigConfEvent(boolean dialogDismiss) {
        this.dialogDismiss = dialogDismiss;
    }

    public boolean isDialogDismiss() {
        return dialogDismiss;
    }
}
