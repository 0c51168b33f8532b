package cn.dranevex.mobileoa.ui.acttivity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

/**
 * The web page screen for pages that ask to turn with the device (orientation4moa=all).
 */
public class BrowserActivity4Orientation extends BrowserActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
    }
}
