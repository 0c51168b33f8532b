// Stand-in for the closed box network SDK (com.cydelix.tangnetwork): result bean of one request.
package com.cydelix.tangnetwork.callbackBean;

import com.cydelix.tangnetwork.http.resp.RespMeetingInfo;

public class CbMeetingInfo extends CbBase<RespMeetingInfo> {

    public CbMeetingInfo(boolean success, int errorCode, RespMeetingInfo data) {
        super(success, errorCode, data);
    }
}
