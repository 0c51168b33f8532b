/*
 * Builds a template onCreate on top of BaseActivity. It applies the chosen transition, runs the
 * base setup, sets the layout from getLayoutId, optionally wraps a target view in a
 * VaryViewHelperController, registers on the default EventBus when asked and finally calls
 * initViews. By default the hooks turn every extra off and create no presenter. The same
 * transition runs again on finish, statistics follow resume and pause, and EventBus unregisters on
 * destroy.
 */
package com.cydelix.core.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.cydelix.core.viewhelp.VaryViewHelperController;
import org.greenrobot.eventbus.EventBus;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.util.StatUtil;

public abstract class BaseAppCompatActivity extends BaseActivity {

    protected VaryViewHelperController varyViewHelper;

    public enum TransitionAnimMode {

        NONE,
        LEFT,
        RIGHT,
        TOP,
        BOTTOM,
        SCALE,
        FADE
    }

    private void _overridePendingTransition() {
        // NONE has no case, so it and any unlisted mode keep the system's default animation.
        switch (getTransitionAnimMode()) {
            case LEFT:
                overridePendingTransition(R.anim.gnet_left_in, R.anim.gnet_left_out);
                break;
            case RIGHT:
                overridePendingTransition(R.anim.gnet_right_in, R.anim.gnet_right_out);
                break;
            case BOTTOM:
                overridePendingTransition(R.anim.gnet_bottom_in, R.anim.gnet_bottom_out);
                break;
            case TOP:
                overridePendingTransition(R.anim.gnet_top_in, R.anim.gnet_top_out);
                break;
            case SCALE:
                overridePendingTransition(R.anim.gnet_scale_in, R.anim.gnet_scale_out);
                break;
            case FADE:
                overridePendingTransition(R.anim.gnet_fade_in, R.anim.gnet_fade_out);
                break;
            default:
                break;
        }
    }

    protected TransitionAnimMode getTransitionAnimMode() {
        return TransitionAnimMode.NONE;
    }

    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected View getVaryTargetView() {
        return null;
    }

    protected boolean useEventBus() {
        return false;
    }

    protected boolean isStatEnabled() {
        return false;
    }

    @Override
    protected int getLayoutMode() {
        // 1 is neither 2 nor 3, so BaseActivity never starts a presenter unless a subclass
        // overrides this method.
        return 1;
    }

    @Override
    protected IPresenter createPresenter() {
        return null;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs before any other setup so the chosen animation pair is set while the activity is
        // opening.
        _overridePendingTransition();
        super.onCreate(savedInstanceState);
        // An id of 0 is rejected before setContentView, so each subclass must return a real layout
        // resource.
        if (getLayoutId() == 0) {
            throw new IllegalArgumentException("has no layout resource id");
        }
        // Goes through any subclass override of setContentView, such as the toolbar wrapping in
        // BaseToolbarActivity.
        setContentView(getLayoutId());

        if (getVaryTargetView() != null) {
            varyViewHelper = new VaryViewHelperController(getVaryTargetView());
        }

        if (useEventBus()) {
            // Registered before initViews, so events can arrive during view setup; useEventBus
            // must give the same answer in onDestroy for the unregister to match.
            EventBus.getDefault().register(this);
        }
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isStatEnabled()) {
            StatUtil.onResume(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isStatEnabled()) {
            StatUtil.onPause(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (useEventBus()) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void finish() {
        // The transition is set just before finishing, so the same mode animates both entry and
        // exit.
        _overridePendingTransition();
        super.finish();
    }
}
