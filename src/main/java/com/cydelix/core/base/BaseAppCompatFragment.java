/*
 * The fragment counterpart of BaseAppCompatActivity. It inflates getLayoutId once and returns the
 * same view each time the fragment's view is re-created, builds the optional
 * VaryViewHelperController and calls initViews in onViewCreated. When useEventBus allows it, the
 * fragment stays registered on the default EventBus from onCreate to onDestroy. It fills
 * BaseFragment's abstract hooks with no-ops and creates no presenter.
 */
package com.cydelix.core.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydelix.core.viewhelp.VaryViewHelperController;
import org.greenrobot.eventbus.EventBus;

public abstract class BaseAppCompatFragment extends BaseFragment {

    protected ViewGroup contentView;
    protected VaryViewHelperController varyViewHelper;

    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected boolean useEventBus() {
        return false;
    }

    protected View getVaryTargetView() {
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (useEventBus()) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (contentView == null) {
            // Inflated with no root, so the layout parameters of the XML root element are not
            // applied; afterwards the cached view is reused, keeping its state when the fragment's
            // view is re-created.
            contentView = (ViewGroup) inflater.inflate(getLayoutId(), null);
        }

        // the cached view may still be attached to a previous container
        ViewGroup parent = (ViewGroup) contentView.getParent();
        if (parent != null) {
            parent.removeView(contentView);
        }
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getVaryTargetView() != null) {
            varyViewHelper = new VaryViewHelperController(getVaryTargetView());
        }

        // Runs on every view creation, including when the cached view is reused, so initViews must
        // cope with views that are already set up.
        initViews();
    }

    @Override
    public void onDestroy() {
        if (useEventBus()) {
            // Unregisters before super.onDestroy, the reverse of the order used in onCreate.
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    protected void onVisible() {

    }

    @Override
    protected void onInvisible() {

    }

    @Override
    protected int getStartMode() {
        // 0 matches neither 2 nor 3, so BaseFragment never starts a presenter.
        return 0;
    }

    @Override
    protected IPresenter createPresenter() {
        return null;
    }

    @Override
    protected void onRefresh2() {

    }

    @Override
    protected void onReload() {

    }
}
