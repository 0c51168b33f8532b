package cn.dranevex.mobileoa.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Collects status and navigation bar choices for an activity; process applies them.
 */
public class StatusBarUtils {

    private final Activity mActivity;
    private boolean mTransparentStatusbar;
    private boolean mTransparentNavigationbar;
    private boolean mLightStatusBar;

    private StatusBarUtils(Activity activity) {
        mActivity = activity;
    }

    public static StatusBarUtils from(Activity activity) {
        return new StatusBarUtils(activity);
    }

    public StatusBarUtils setTransparentStatusbar(boolean transparent) {
        mTransparentStatusbar = transparent;
        return this;
    }

    public StatusBarUtils setTransparentNavigationbar(boolean transparent) {
        mTransparentNavigationbar = transparent;
        return this;
    }

    public StatusBarUtils setLightStatusBar(boolean light) {
        mLightStatusBar = light;
        return this;
    }

    public void process() {
        Window window = mActivity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        int flags = window.getDecorView().getSystemUiVisibility();
        if (mTransparentStatusbar) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        if (mTransparentNavigationbar) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
        if (mLightStatusBar) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flags);
    }
}
