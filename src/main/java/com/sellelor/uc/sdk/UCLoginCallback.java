/*
 * Notified by UCCommonClient.login on success or on a server-reported failure.
 */
package com.sellelor.uc.sdk;

public interface UCLoginCallback {
    void onSuccess();

    void onError(UCError error);
}
