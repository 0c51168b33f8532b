// Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh, not served): the layout's states.
package com.scwang.smartrefresh.layout.constant;

public enum RefreshState {
    None, PullDownToRefresh, ReleaseToRefresh, Refreshing, RefreshFinish,
    PullToUpLoad, ReleaseToLoad, Loading, LoadFinish
}
