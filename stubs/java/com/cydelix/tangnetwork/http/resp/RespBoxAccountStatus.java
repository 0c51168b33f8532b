// Stand-in for the closed box network SDK (com.cydelix.tangnetwork): box account check result
// (status 0: valid account).
package com.cydelix.tangnetwork.http.resp;

public class RespBoxAccountStatus {
    private final int status;

    public RespBoxAccountStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
