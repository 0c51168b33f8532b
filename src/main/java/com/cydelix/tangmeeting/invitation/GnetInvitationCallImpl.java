package com.cydelix.tangmeeting.invitation;

import com.cydelix.sdk.InvitePhoneBean;
import com.cydelix.sdk.TangCallback;

import java.util.List;

/**
 * Where the invitation pages hand the invitees' phone numbers: the meeting sets this before it
 * opens them, and calls the numbers into the meeting.
 */
public class GnetInvitationCallImpl {
    public static TangCallback<List<InvitePhoneBean>> invitePhoneListCallback;
}
