package com.cydelix.client.tangsdkwapper;

import com.cydelix.client.bean.CbChatMessage;
import com.cydelix.client.bean.CbConfProperty;
import com.cydelix.client.callbackBean.CbCustomizedData;
import com.cydelix.client.callbackBean.CbSessionClosed;
import com.cydelix.client.callbackBean.CbSessionCreated;
import com.tang.gnettangsdk.CGNetTangSessionErrorInfo;
import com.tang.gnettangsdk.TANG_JOINCONF_STATUS;
import com.tang.gnettangsdk.TANG_LEFTCONF_REASON;

/**
 * Meeting events. MainBusiness calls these by name (BroadcastManager), so the names must stay.
 */
public interface ISdkConfListener {
    void onCbConfJoined(TANG_JOINCONF_STATUS status);

    void onCbConfLeft(TANG_LEFTCONF_REASON reason);

    void onCbConfEnded(TANG_LEFTCONF_REASON reason);

    void onCbConfReconnected(TANG_JOINCONF_STATUS status);

    void onCbConfPropertyChanged(CbConfProperty confProperty);

    void onCbSessionCreated(CbSessionCreated sessionCreated);

    void onCbSessionClosed(CbSessionClosed sessionClosed);

    void onCbSessionErrorHandle(CGNetTangSessionErrorInfo info);

    void onCbTimeout(String message);

    void onCbChatMessageReceived(CbChatMessage chatMessage);

    void onCbCustomizedDataReceived(CbCustomizedData customizedData);

    void onCbCustomizedMessageReceived(String message);
}
