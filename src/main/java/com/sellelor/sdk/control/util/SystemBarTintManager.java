package com.sellelor.sdk.control.util;

import android.app.Activity;
import android.support.v4.content.ContextCompat;

/**
 * 透明状态栏下为状态栏着色
 */
public class SystemBarTintManager {
    private final Activity activity;
    private boolean statusBarTintEnabled;

    public SystemBarTintManager(Activity activity) {
        this.activity = activity;
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        statusBarTintEnabled = enabled;
    }

    public void setStatusBarTintResource(int colorRes) {
        if (statusBarTintEnabled) {
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorRes));
        }
    }
}
