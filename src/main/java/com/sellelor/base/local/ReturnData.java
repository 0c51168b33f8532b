/*
 * Result holder that pairs a status code and message with zero or more payload values, plus a
 * request ID and timestamp. A single value is stored as a one-element array, and every setter
 * returns this for chaining.
 */
package com.sellelor.base.local;

import com.sellelor.base.util.StrUtil;

import java.lang.reflect.Array;

public class ReturnData<T> {

    private int code;
    private String message;
    private T[]  data;

    // 回复相关
    private String requestId;
    private long timestamp;

    /**
     * A result created without a code counts as a success, so isSuccess stays true until setCode
     * changes it.
     */
    public ReturnData() {
        this.code = CommonErrCode.CODE_SUCCESS;
    }

    public ReturnData(int ret) {
        this.code = ret;
    }

    public ReturnData(int ret, String text, T data) {
        this.code = ret;
        this.message = text;
        this.data = makeArray(data);
    }

    /**
     * The array type comes from the value's runtime class. For a ReturnData<Object> holding a
     * String, the array is a String[] of length 1. Null data stores a null array, not an empty
     * one.
     */
    private T[] makeArray(T data) {
        if(data == null) {
            return null;
        }
        T[] roe = (T[]) Array.newInstance(data.getClass(), 1);
        roe[0] = data;

        return roe;
    }

    public ReturnData(int ret, T data) {
        this.code = ret;
        this.data = makeArray(data);
    }


    public int getCode() {
        return code;
    }

    public ReturnData<T> setCode(int code) {
        this.code = code;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public ReturnData<T> setMessage(String message) {
        this.message = message;
        return this;
    }

    public T[] getMultiData() {
        return this.data;
    }

    public ReturnData<T> setMultiData(T... data) {
        this.data =  data;
        return this;
    }

    public T getData() {
        return (this.data != null && data.length > 0) ? this.data[0] : null;
    }

    /**
     * Returns null for an index at or past the end, or when no data is stored.
     */
    public T getData(int index) {
        if(this.data != null && data.length > 0)
            return index < data.length ? this.data[index] : null;
        else
            return null;
    }

    public ReturnData<T> setData(T data) {
        this.data = makeArray(data);
        return this;
    }

    public boolean isSuccess() {
        return (this.code == CommonErrCode.CODE_SUCCESS);
    }

    public String getRequestId() {
        return requestId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public ReturnData<T> setRequestId(String requestId) {
        this.requestId = requestId;
        return this;
    }

    public ReturnData<T> setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    /**
     * Only the first element is printed, with its text passed through StrUtil.subString with 0 and
     * 500.
     */
    public String toString() {
        String sData = null;
        if(data != null && data.length > 0) {
            sData = StrUtil.subString(data[0].toString(), 0, 500);
        }
        return "ReturnData{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", data=" + sData +
                '}';
    }
}
