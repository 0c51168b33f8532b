/*
 * Converts between dp, sp and pixel sizes using the display metrics of the application's
 * resources.
 */
package com.sellelor.uc.base.util;

import android.util.DisplayMetrics;

import com.sellelor.uc.MyApplication;

public class DimenUtil {
    public static int dp2px(int dp) {
        DisplayMetrics metrics = MyApplication.getInstance().getResources().getDisplayMetrics();
        // Adding 0.5 before the int cast rounds positive results to nearest: at density 1.5, 10 dp
        // gives 15.5, cast to 15.
        return (int) (dp * metrics.density + 0.5f);
    }

    public static int px2dp(int px) {
        DisplayMetrics metrics = MyApplication.getInstance().getResources().getDisplayMetrics();
        return (int) (px / metrics.density + 0.5f);
    }

    public static int sp2px(float sp) {
        DisplayMetrics metrics = MyApplication.getInstance().getResources().getDisplayMetrics();
        // scaledDensity includes the user's font scale, so sp2px can differ from dp2px for the
        // same number.
        return (int) (sp * metrics.scaledDensity + 0.5f);
    }

    public static int px2sp(float px) {
        DisplayMetrics metrics = MyApplication.getInstance().getResources().getDisplayMetrics();
        return (int) (px / metrics.scaledDensity + 0.5f);
    }
}
