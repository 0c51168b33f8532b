// Stand-in for the closed box network SDK (com.cydelix.tangnetwork): result bean of one request.
package com.cydelix.tangnetwork.callbackBean;

import com.cydelix.tangnetwork.http.resp.RespBoxAccountStatus;

public class CbBoxAccountStatus extends CbBase<RespBoxAccountStatus> {

    public CbBoxAccountStatus(boolean success, int errorCode, RespBoxAccountStatus data) {
        super(success, errorCode, data);
    }
}
