package com.cydelix.http.biz.resp;

/**
 * The envelope of every meeting-server answer: status 0 is success, result the payload.
 */
public class BaseResponse<T> {
    private int status;
    private String content_type;
    private T result;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getContent_type() {
        return content_type;
    }

    public void setContent_type(String content_type) {
        this.content_type = content_type;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }
}
