// Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh, not served): the view below the
// content that a pull up shows.
package com.scwang.smartrefresh.layout.api;

public interface RefreshFooter extends RefreshInternal {

    void onPullingUp(float percent, int offset, int footerHeight, int extendHeight);

    void onPullReleasing(float percent, int offset, int footerHeight, int extendHeight);

    /** Returns true when the footer shows the no-more-data state itself. */
    boolean setLoadmoreFinished(boolean noMoreData);
}
