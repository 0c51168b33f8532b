package com.sellelor.base.util;

import android.content.Context;

/**
 * Dimension conversion. The IM library's DimenUtil (dp2px/px2dp/sp2px/px2sp on the application's
 * metrics) is inherited; the callers here pass the context whose metrics are used.
 */
public class DimenUtil extends com.sellelor.uc.base.util.DimenUtil {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
