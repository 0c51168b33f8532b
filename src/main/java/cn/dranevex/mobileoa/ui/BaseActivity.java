/*
 * Gives every screen a shared base. On creation it builds an ActivityHelper, colours the status
 * bar according to the platform level, and stores itself in the static evevt slot as the current
 * network-change listener. Permission results go to the helper before the framework sees them. A
 * ready-made back listener finishes the screen, and onNetChange is an empty default that
 * subclasses can override.
 */
package cn.dranevex.mobileoa.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;

import cn.dranevex.mobileoa.ActivityHelper;
import cn.dranevex.mobileoa.R;
import cn.dranevex.mobileoa.support.IInterfaceEvent;
import cn.dranevex.mobileoa.ui.receiver.NetBrocastReceiver;
import cn.dranevex.mobileoa.util.StatusBarUtils;

import qiu.niorgai.StatusBarCompat;

public abstract class BaseActivity extends Activity implements IInterfaceEvent,NetBrocastReceiver.NetEvevt {
    private static final String TAG = "BaseActivity";
    protected Activity activity = this;
    protected Context context = this;
    private ActivityHelper activityHelper;
    /**
     * This field is static and shared by every subclass. Each onCreate overwrites it, so it refers
     * to the most recently created screen until that screen is destroyed.
     */
    public static NetBrocastReceiver.NetEvevt evevt;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper is created first so that getActivityHelper and forwarded permission results
        // have a target for the rest of the screen's life.
        activityHelper = new ActivityHelper(this);
        // There are three branches. API 23 and up uses StatusBarUtils with the light status bar
        // on, below 21 the bar is black, and 21 to 22 use getDefaultStatusBarColor, which
        // subclasses can override.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarUtils.from(activity)
                    .setTransparentStatusbar(false)
                    .setTransparentNavigationbar(false)
                    .setLightStatusBar(true)
                    .process();
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(context ,R.color.black));
            } else {
                StatusBarCompat.setStatusBarColor(this, getDefaultStatusBarColor());
            }
        }
        // Registration happens last, after the bar styling, so the slot only points at a screen
        // whose onCreate got this far.
        evevt = this;
    }

    @Override
    protected void onDestroy() {
        // The slot is cleared only if this screen still owns it, so a newer screen's registration
        // survives this one being destroyed.
        if (evevt == this) {
            evevt = null;
        }
        super.onDestroy();
    }

    protected View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BaseActivity.this.finish();
        }
    };

    /**
     * 获取状态栏颜色
     */
    protected int getDefaultStatusBarColor(){
        return ContextCompat.getColor(context ,R.color.white);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // The helper sees the result before the framework's own handling runs.
        activityHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @NonNull
    public ActivityHelper getActivityHelper() {
        return activityHelper;
    }

    @Override
    public void onNetChange(boolean isNetConnect){

    }
}
