package com.tang.gnettangsdkui.activitys;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The call screens that are open, so that the end of a call can close them all.
 */
public class ActivityManager {
    private static final List<Activity> activities = new ArrayList<>();

    public static synchronized void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public static synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public static synchronized void finishAll() {
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
