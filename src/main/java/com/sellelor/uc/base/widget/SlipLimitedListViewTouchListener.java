package com.sellelor.uc.base.widget;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * 列表左右滑动（滑动删除、滑到限定位置）的回调。
 */
public class SlipLimitedListViewTouchListener {

    public interface OnDismissCallback {
        void onDismiss(ListView listView, int[] reverseSortedPositions);

        void onDismiss(int position);
    }

    public interface OnSlipLimitedListener {
        void onSlipLimited(AdapterView<?> adapterView, View view, int position, long id, boolean left);
    }
}
