package com.sellelor.uc.jsbridge;

/**
 * 网页接口的错误码，回传给网页的形式为 {"errorCode":值}。
 */
public enum ApiErrorCode {
    UNKNOWN(-1),
    INVALID_JSON(1),
    INVALID_PARMETER(2),
    INVALID_APP_TOKEN(3),
    NETWORK_ERROR(4),
    ERROR_FILE_PATH(5),
    ERROR_FILE_ID(6);

    private final int value;

    ApiErrorCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
