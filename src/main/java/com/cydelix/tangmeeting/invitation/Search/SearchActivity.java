/*
 * Hosts the contact search screen. It reuses or adds a SearchFragment in the content frame, then
 * builds a SearchPresenter that links itself to that fragment. The optional isInvite intent flag
 * goes to both the presenter and the fragment's arguments. The soft keyboard is hidden whenever
 * the screen pauses.
 */
package com.cydelix.tangmeeting.invitation.Search;

import android.app.Fragment;
import android.os.Bundle;

import com.cydelix.core.base.BaseToolbarActivity;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.util.ActivityUtils;

public class SearchActivity extends BaseToolbarActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.gnet_activity_invitation_search;
    }

    @Override
    protected void initViews() {
        Fragment mFragment = getFragmentManager().findFragmentById(R.id.content_frame);
        // A SearchFragment already in the frame, for example after the activity is recreated, is
        // reused. In any other case a fresh SearchFragment is added, so the cast below holds.
        if (mFragment == null || !(mFragment instanceof SearchFragment)) {
            mFragment = SearchFragment.newInstance();
            ActivityUtils.addFragmentToActivity(getFragmentManager(), mFragment, R.id.content_frame);
        }
        SearchPresenter mPresenter = new SearchPresenter((SearchFragment) mFragment, this);//创建presenter（这里完成 mvp 模式下的view和model的关联）

        // Without the extra, neither the presenter nor the fragment arguments are touched, so both
        // read false.
        if (getIntent().hasExtra("isInvite")) {
            boolean isInvite = getIntent().getBooleanExtra("isInvite", false);
            mPresenter.setInvite(isInvite);
            Bundle bundle = mFragment.getArguments();
            if (bundle != null) {
                bundle.putBoolean("isInvite", isInvite);
            } else {
                bundle = new Bundle();
                bundle.putBoolean("isInvite", isInvite);
                mFragment.setArguments(bundle);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        this.hideInputMethodPanel();
    }

}
