/*
 * Maps numeric server error codes to an ErrCode constant and an English message for the login
 * callback.
 */
package com.sellelor.uc.sdk;

/**
 * UC ERROR类 <br/>
 */
public class UCError {
    private UCError.ErrCode errCode;
    private String error;

    public UCError() {
    }

    /**
     * Several codes can share one constant, e.g. 10101 and 20104 both give ERR_INVALID_USER_ID; an
     * unlisted code still returns an object, with errCode and error left null.
     */
    public static UCError create(int errorCode) {
        UCError ucError = new UCError();
        switch(errorCode) {
            case 10101:
            case 20104:
                ucError.errCode = ErrCode.ERR_INVALID_USER_ID;
                ucError.error = "invalid user account";
                break;
            case 90003:
                ucError.errCode = ErrCode.ERR_INVALID_USER_TOKEN;
                ucError.error = "invalid user token";
                break;
            case 10137:
                ucError.errCode = ErrCode.ERR_LOGIN_EMPTY_PARAM;
                ucError.error = "user id or user token cannot be empty";
                break;
            case 90001:
            case 90004:
                ucError.errCode = ErrCode.ERR_SERVER_ERR;
                ucError.error = "server wrong";
                break;
            default:
                break;
        }
        return ucError;
    }

    public ErrCode getErrCode() {
        return errCode;
    }

    public String getError() {
        return error;
    }

    public enum ErrCode {
        ERR_LOGIN_EMPTY_PARAM,
        ERR_LOGIN_ERROR_PARAM,
        ERR_INVALID_USER_ID,
        ERR_INVALID_USER_TOKEN,
        ERR_SERVER_ERR,
    }
}
