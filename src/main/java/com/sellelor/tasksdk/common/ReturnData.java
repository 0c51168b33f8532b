package com.sellelor.tasksdk.common;

import com.sellelor.base.util.StrUtil;
import com.sellelor.tasksdk.common.error.ErrCode;

import java.lang.reflect.Array;

/**
 * Title:ReturnData
 */
public class ReturnData<T> {

    /**
     * 响应状态码
     */
    private int code = ErrCode.CODE_SUCCESS;
    /**
     * 响应描述
     */
    private String message;
    /**
     * 返回数据
     */
    private T[] data;
    /**
     * 请求标识
     */
    private String requestId;
    /**
     * 时间戳
     */
    private long timestamp;

    /**
     * A new instance has code 0, so isOK() and isSuccess() are true until a code is set.
     */
    public ReturnData() {
    }

    public ReturnData(int code) {
        this.code = code;
    }

    public ReturnData(int code, String message, T data) {
        this.code = code;
        this.message = message;
        this.data = makeArray(data);
    }

    /**
     * Wraps one value in a one-element array so getData() and getMultiData() read the same field.
     * A null value gives a null array, not an empty one.
     */
    private T[] makeArray(T data) {
        if (data == null) {
            return null;
        }
        // The array's component type is the runtime class of data, not T. For example, passing a
        // subclass instance yields an array of that subclass.
        T[] a = (T[]) Array.newInstance(data.getClass(), 1);
        a[0] = data;
        return a;
    }

    public ReturnData(int code, T data) {
        this.code = code;
        this.data = makeArray(data);
    }

    /**
     * Getter method for property <tt>code</tt>.
     *
     * @return property value of code
     */
    public int getCode() {
        return code;
    }

    /**
     * Setter method for property <tt>code</tt>.
     *
     * @param code value to be assigned to property code
     */
    public ReturnData<T> setCode(int code) {
        this.code = code;
        return this;
    }

    /**
     * Getter method for property <tt>message</tt>.
     *
     * @return property value of message
     */
    public String getMessage() {
        return message;
    }

    /**
     * Setter method for property <tt>message</tt>.
     *
     * @param message value to be assigned to property message
     */
    public ReturnData<T> setMessage(String message) {
        this.message = message;
        return this;
    }

    /**
     * Getter method for property <tt>data</tt>.
     *
     * @return property value of data
     */
    public T[] getMultiData() {
        return data;
    }

    /**
     * Stores the varargs array as given. When a caller passes an existing array, later changes to
     * it show through getMultiData().
     */
    public ReturnData<T> setMultiData(T... datas) {
        this.data = datas;
        return this;
    }

    /**
     * Getter method for property <tt>data</tt>.
     *
     * @return property value of data
     */
    public T getData() {
        // Covers both a null array and an empty array from setMultiData(), returning null for
        // each.
        if (data != null && data.length > 0) {
            return data[0];
        }
        return null;
    }

    /**
     * 查询指定索引的数据
     */
    public T getData(int dataIndex) {
        if (data != null && data.length > 0) {
            // Indexes at or past the end return null. Callers must pass a non-negative index,
            // since only the upper bound is checked.
            if (dataIndex < data.length) {
                return data[dataIndex];
            }
            return null;
        }
        return null;
    }

    /**
     * Setter method for property <tt>data</tt>.
     *
     * @param datas value to be assigned to property data
     */
    public ReturnData<T> setData(T datas) {
        // Passing null clears the data to a null array.
        data = makeArray(datas);
        return this;
    }

    /**
     * 返回结果码是否为0
     */
    public boolean isOK() {
        return code == ErrCode.CODE_SUCCESS;
    }

    /**
     * isSuccess:(是否为成功). <br/>
     */
    public boolean isSuccess() {
        // Code 604 is the code isEmpty() reports. It counts as success here but fails isOK(),
        // which accepts only 0.
        return code == ErrCode.CODE_SUCCESS || code == ErrCode.CODE_LOCAL_DATA_EMPTY;
    }

    /**
     * isEmpty:(是否为空)<br/>
     */
    public boolean isEmpty() {
        return code == ErrCode.CODE_LOCAL_DATA_EMPTY;
    }

    /**
     * Getter method for property <tt>requestId</tt>.
     *
     * @return property value of requestId
     */
    public String getRequestId() {
        return requestId;
    }

    /**
     * Getter method for property <tt>timestamp</tt>.
     *
     * @return property value of timestamp
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Setter method for property <tt>requestId</tt>.
     *
     * @param requestId value to be assigned to property requestId
     */
    public ReturnData<T> setRequestId(String requestId) {
        this.requestId = requestId;
        return this;
    }

    /**
     * Setter method for property <tt>timestamp</tt>.
     *
     * @param timestamp value to be assigned to property timestamp
     */
    public ReturnData<T> setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    @Override
    public String toString() {
        String d = null;
        // Only the first element is printed, and it must be non-null. setMultiData can store a
        // null first element, and toString() on it would throw.
        if (this.data != null && this.data.length > 0) {
            // The text is passed through StrUtil.subString with bounds 0 and 500, so a large
            // payload does not flood the log line.
            d = StrUtil.subString(this.data[0].toString(), 0, 500);
        }
        return "ReturnData{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", data=" + d +
                '}';
    }
}
