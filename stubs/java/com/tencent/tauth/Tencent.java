/*
 * Stand-in for the QQ open SDK (com.tencent.tauth), which no registry serves. Sharing to QQ hands
 * the content to the QQ app, which is not on this machine: shareToQQ reports the error "QQ not
 * installed" to the listener, as the SDK does when the app is missing.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {
    public static final int ERROR_QQ_NOT_INSTALLED = -6;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ not installed", "app " + appId));
        }
    }
}
