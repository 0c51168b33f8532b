package cn.dranevex.mobileoa.ui.acttivity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

/**
 * The web page screen opened without the permission check (ActSkip.toSystemWebView, and
 * toWebView from a non-activity context for pages that turn with the device).
 */
public class MyWebviewActivity extends WebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
    }
}
