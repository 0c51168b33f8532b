package com.sellelor.sdk.control;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录SDK运行期间打开的页面，clearBefore关闭最新页面之前的所有页面
 */
public class ActivityManager implements Application.ActivityLifecycleCallbacks {
    private static ActivityManager instance;

    private final List<Activity> activities = new ArrayList<Activity>();

    private ActivityManager() {
    }

    public static synchronized ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
            if (QSRemoteControllerSDK.getContext() instanceof Application) {
                ((Application) QSRemoteControllerSDK.getContext()).registerActivityLifecycleCallbacks(instance);
            }
        }
        return instance;
    }

    /**
     * 关闭最后打开的页面之前的所有页面
     */
    public synchronized void clearBefore() {
        for (int i = 0; i < activities.size() - 1; i++) {
            Activity activity = activities.get(i);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    @Override
    public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }
}
