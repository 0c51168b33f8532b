package com.sellelor.sdk.control.util;

import android.app.Activity;
import android.support.v4.content.ContextCompat;

/**
 * 页面外观辅助方法
 */
public class ViewUtil {
    /**
     * 设置状态栏颜色
     */
    public static void setStatusBarBg(Activity activity, int colorRes) {
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorRes));
    }
}
