// Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh, not served): dp to px with the
// system's display density, so no Context is needed.
package com.scwang.smartrefresh.layout.util;

import android.content.res.Resources;

public class DensityUtil {

    public static int dp2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
