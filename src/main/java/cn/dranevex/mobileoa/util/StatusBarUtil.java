package cn.dranevex.mobileoa.util;

import android.app.Activity;
import android.view.View;

public class StatusBarUtil {

    /** Dark status bar icons, for screens with a light top. */
    public static void StatusBarLightMode(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
