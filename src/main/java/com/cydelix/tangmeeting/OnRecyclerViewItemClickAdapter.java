package com.cydelix.tangmeeting;

import android.view.View;

/**
 * A list click listener that ignores every click it does not override.
 */
public class OnRecyclerViewItemClickAdapter implements OnRecyclerViewItemClickListener {
    @Override
    public void onItemClick(View view, int position) {
    }

    @Override
    public void onItemLongClick(View view, int position) {
    }

    @Override
    public void onVoiceBtnClick(int position) {
    }

    @Override
    public void onVedioBtnClick(int position) {
    }

    @Override
    public void onHeaderClick(View view) {
    }
}
