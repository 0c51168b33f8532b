package com.cydelix.http.subscriber;

import com.cydelix.http.biz.resp.BaseResponse;
import com.cydelix.net.http.HttpErrorCode;
import com.cydelix.net.utils.LogUtil;

import rx.Subscriber;

/**
 * Unpacks a meeting-server answer: status 0 gives onSuccess with the result, any other status
 * onFailed with its message; a failed request is status -1.
 */
public abstract class BaseSubscriber<T> extends Subscriber<BaseResponse<T>> {
    private static final String TAG = "BaseSubscriber";

    public abstract void onSuccess(T result);

    public void onFailed(int code, String msg, Object data) {
        LogUtil.w(TAG, "request failed: " + code + " " + msg);
    }

    @Override
    public void onNext(BaseResponse<T> response) {
        if (response == null) {
            onFailed(-1, HttpErrorCode.getCodeMessage(-1), null);
        } else if (HttpErrorCode.isSuccess(response.getStatus())) {
            onSuccess(response.getResult());
        } else {
            onFailed(response.getStatus(), HttpErrorCode.getCodeMessage(response.getStatus()), response.getResult());
        }
    }

    @Override
    public void onError(Throwable e) {
        LogUtil.e(TAG, "request error: " + e);
        onFailed(-1, HttpErrorCode.getCodeMessage(-1), e);
    }

    @Override
    public void onCompleted() {
    }
}
