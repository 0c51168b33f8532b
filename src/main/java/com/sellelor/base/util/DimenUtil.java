package com.sellelor.base.util;

import android.content.Context;

/**
 * Dimension conversion with the metrics of the given context.
 */
public class DimenUtil {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
