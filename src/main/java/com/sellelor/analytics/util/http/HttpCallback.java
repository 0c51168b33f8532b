package com.sellelor.analytics.util.http;

/**
 * Result of a post: status 0 from the server is success, anything else a failure with its message.
 */
public interface HttpCallback {
    void onSuccess();

    void onFail(String msg);
}
