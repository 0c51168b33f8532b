// Stand-in for the closed box network SDK (com.cydelix.tangnetwork): common part of the result beans.
package com.cydelix.tangnetwork.callbackBean;

public class CbBase<T> {
    private final boolean success;
    private final int errorCode;
    private final T data;

    public CbBase(boolean success, int errorCode, T data) {
        this.success = success;
        this.errorCode = errorCode;
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public T getData() {
        return data;
    }
}
