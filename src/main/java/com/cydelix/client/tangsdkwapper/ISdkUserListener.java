package com.cydelix.client.tangsdkwapper;

import com.cydelix.client.bean.CbTangUser;

/**
 * Attendee events. MainBusiness calls these by name (BroadcastManager), so the names must stay.
 */
public interface ISdkUserListener {
    void onCbUserAdded(CbTangUser user);

    void onCbUserRemoved(CbTangUser user);

    void onCbUserPropertyChanged(CbTangUser user);

    void onCbUserAudioSelected(CbTangUser user);
}
