package cn.dranevex.mobileoa.util;

import android.app.Activity;

import qiu.niorgai.StatusBarCompat;

/**
 * The home page draws its header under a see-through status bar.
 */
public class HomeBarUtils {

    public HomeBarUtils(Activity activity) {
        if (activity != null) {
            StatusBarCompat.translucentStatusBar(activity, true);
        }
    }
}
