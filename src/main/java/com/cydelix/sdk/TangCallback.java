package com.cydelix.sdk;

/**
 * Receives the outcome of an SDK call.
 */
public interface TangCallback<T> {
    void onCallback(BaseResp<T> resp);
}
