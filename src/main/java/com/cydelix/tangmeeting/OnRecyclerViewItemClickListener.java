package com.cydelix.tangmeeting;

import android.view.View;

/**
 * Clicks in a list: on a row, long on a row, on its voice or video button, on the list header.
 */
public interface OnRecyclerViewItemClickListener {
    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);

    void onVoiceBtnClick(int position);

    void onVedioBtnClick(int position);

    void onHeaderClick(View view);
}
