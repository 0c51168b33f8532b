package com.sellelor.sdk.control.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸与dp换算
 */
public class DensityUtil {
    private final Context context;

    private DensityUtil(Context context) {
        this.context = context;
    }

    public static DensityUtil instance(Context context) {
        return new DensityUtil(context);
    }

    public int dip2px(float dpValue) {
        return (int) (dpValue * metrics().density + 0.5f);
    }

    public int getScreenWidth() {
        return metrics().widthPixels;
    }

    public int getScreenHeight() {
        return metrics().heightPixels;
    }

    /**
     * 除状态栏外的窗口高度
     */
    public int getScreenWindowHeight() {
        return getScreenHeight() - getStatusBarHeight();
    }

    public int getStatusBarHeight() {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    private DisplayMetrics metrics() {
        return context.getResources().getDisplayMetrics();
    }
}
