package com.cydelix.tangmeeting.invitation.adapter;

/**
 * Choices on the list of invitation records: check a whole record, or open it.
 */
public interface InvitationListener {
    void chooseItem(int position, boolean allChecked);

    void gotoNext(int position);
}
