package com.cydelix.sdk;

/**
 * The outcome of an SDK call: whether it succeeded, its data, and on failure a code and message.
 */
public class BaseResp<T> {
    private boolean result;
    private T data;
    private int errorCode;
    private String errorMessage;

    public void setReturn(boolean result, T data) {
        this.result = result;
        this.data = data;
    }

    public void setError(int errorCode, String errorMessage) {
        this.result = false;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public boolean getResult() {
        return result;
    }

    public T getData() {
        return data;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
