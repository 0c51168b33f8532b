package com.sellelor.sdk.control.core.base;

import android.view.View;
import android.view.WindowManager;

/**
 * Base for the screens shown before the conference (scan, box ID, free entry): the window keeps
 * its status bar, and the screens start and stop their presenters themselves.
 */
public abstract class BaseNotFullScreenActivity extends BaseActivity {

    private IPresenter mPresenter;

    @Override
    protected void initViews() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initFragment();
        initListeners();
        onViewsReady();
    }

    @Override
    protected int getPageMode() {
        return 1;
    }

    @Override
    protected IPresenter getPresenter() {
        if (mPresenter == null) {
            mPresenter = createPresenter();
        }
        return mPresenter;
    }

    @Override
    protected View getReConnectView() {
        return getTitleView();
    }

    protected int getLayoutId() {
        return 0;
    }

    protected int getTitleBarType() {
        return 0;
    }

    protected View getTitleView() {
        return null;
    }

    protected View getCustomTitleView() {
        return null;
    }

    protected View getLoadingView() {
        return null;
    }

    protected IPresenter createPresenter() {
        return null;
    }

    protected void initFragment() {
    }

    protected void initListeners() {
    }

    protected void onViewsReady() {
    }
}
