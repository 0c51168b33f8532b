package cn.dranevex.mobileoa.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the main tabs. onCreateView inflates getResource() and then runs the hooks a tab
 * overrides, in this order: loadType, initView / initViews, initData, initListener /
 * initListeners / bindListeners. The inflated view is in view (also rootView, mRootView), the
 * host in mActivity and context.
 */
public abstract class BaseNavigationFragment extends Fragment {

    protected Context context;
    protected Activity mActivity;
    protected View view;
    protected View rootView;
    protected View mRootView;

    protected abstract int getResource();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        context = mActivity;
        view = inflater.inflate(getResource(), container, false);
        rootView = view;
        mRootView = view;
        loadType();
        initView();
        initViews();
        initData();
        initListener();
        initListeners();
        bindListeners();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && view != null) {
            lazyLoad();
        }
    }

    protected void loadType() {
    }

    protected void initView() {
    }

    protected void initViews() {
    }

    protected void initData() {
    }

    protected void initListener() {
    }

    protected void initListeners() {
    }

    protected void bindListeners() {
    }

    /** Runs when the tab becomes visible to the user after its view exists. */
    protected void lazyLoad() {
    }
}
