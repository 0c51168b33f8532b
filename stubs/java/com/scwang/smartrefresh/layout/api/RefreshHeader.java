// Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh, not served): the view above the
// content that a pull down shows.
package com.scwang.smartrefresh.layout.api;

public interface RefreshHeader extends RefreshInternal {

    void onPullingDown(float percent, int offset, int headHeight, int extendHeight);

    void onReleasing(float percent, int offset, int headHeight, int extendHeight);
}
