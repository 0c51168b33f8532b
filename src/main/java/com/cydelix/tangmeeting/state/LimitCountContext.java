package com.cydelix.tangmeeting.state;

import android.content.Context;

import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.components.QsAlertDialog;

/**
 * Tells the user that no more attendees can be called by phone in this meeting.
 */
public class LimitCountContext {
    private static final LimitCountContext instance = new LimitCountContext();

    public static LimitCountContext getInstance() {
        return instance;
    }

    public void showMaxInvitePSTNDialog(Context context) {
        String message = context.getString(R.string.gnet_invite_pstn_max, LoginContext.getInstance().getConfscalePSTN());
        new QsAlertDialog.Builder(context)
                .setTitle("")
                .setMessage(message)
                .setPositiveButton(context.getString(R.string.gnet_confirm), null)
                .create()
                .show();
    }
}
