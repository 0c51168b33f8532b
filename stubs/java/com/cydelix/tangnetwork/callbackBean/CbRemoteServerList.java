// Stand-in for the closed box network SDK (com.cydelix.tangnetwork): result bean of one request.
package com.cydelix.tangnetwork.callbackBean;

public class CbRemoteServerList extends CbBase<String> {

    public CbRemoteServerList(boolean success, int errorCode, String data) {
        super(success, errorCode, data);
    }
}
