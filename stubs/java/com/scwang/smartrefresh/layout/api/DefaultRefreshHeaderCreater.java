// Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh, not served): makes the header
// of every layout that has none of its own.
package com.scwang.smartrefresh.layout.api;

import android.content.Context;

public interface DefaultRefreshHeaderCreater {

    RefreshHeader createRefreshHeader(Context context, RefreshLayout layout);
}
