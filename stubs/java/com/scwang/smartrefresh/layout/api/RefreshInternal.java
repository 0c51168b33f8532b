// Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh, not served): the calls that the
// layout makes on its header and on its footer.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public interface RefreshInternal {

    View getView();

    SpinnerStyle getSpinnerStyle();

    void setPrimaryColors(int... colors);

    void onInitialized(RefreshKernel kernel, int height, int maxDragHeight);

    void onHorizontalDrag(float percentX, int offsetX, int offsetMax);

    boolean isSupportHorizontalDrag();

    /** The refresh or load starts: the view shows its progress. */
    void onStartAnimator(RefreshLayout layout, int height, int maxDragHeight);

    /** The refresh or load ends; returns how many ms the layout waits before it closes the view. */
    int onFinish(RefreshLayout layout, boolean success);

    void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState);
}
