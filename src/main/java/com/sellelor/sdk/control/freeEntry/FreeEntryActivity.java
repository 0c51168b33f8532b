/*
 * Hosts the free-entry screen. On creation it asks the shared ActivityManager to clear earlier
 * activities. It then inflates a layout holding a content frame and places a single
 * FreeEntryFragment in it.
 */
package com.sellelor.sdk.control.freeEntry;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.sellelor.sdk.control.ActivityManager;
import com.sellelor.sdk.control.R;
import com.sellelor.sdk.control.core.base.BaseNotFullScreenActivity;
import com.sellelor.sdk.control.core.base.IPresenter;
import com.sellelor.sdk.control.util.ActivityUtils;

/**
 * 自由入会
 */

public class FreeEntryActivity extends BaseNotFullScreenActivity {

    private FreeEntryFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getInstance().clearBefore();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getTitleBarType() {
        // The fixed title bar type is handed to the base activity.
        return 1;
    }

    @Override
    protected View getLoadingView() {
        return null;
    }

    @Override
    protected IPresenter createPresenter() {
        return null;
    }

    @Override
    protected void setListeners() {
    }

    @Override
    protected void getViews() {
        // This layout must contain R.id.content_frame, because initFragment looks the fragment up
        // and adds it by that id.
        setContentView(R.layout.gsdk_control_activity_free_entry);
    }

    @Override
    protected void initFragment() {
        // Looking up the frame first means a recreated activity, whose fragment manager has
        // restored the fragment, reuses it instead of adding a second copy on top.
        mFragment = (FreeEntryFragment) getFragmentManager().findFragmentById(R.id.content_frame);
        if (mFragment == null) {
            mFragment = FreeEntryFragment.newInstance();
            ActivityUtils.addFragmentToActivity(
                    getFragmentManager(), mFragment, R.id.content_frame);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        // Returning true reports every options item as handled, so no other handler receives it.
        return true;
    }
}
