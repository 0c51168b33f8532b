/*
 * Keeps a process-wide reference to the running Application: onCreate stores this in a volatile
 * static field, which getInstance then returns.
 */
package com.sellelor.tasksdk.common;

import android.app.Application;

/**
 * Title:Application
 */
public class TaskSdkApplication extends Application {

    private static volatile TaskSdkApplication instance;

    public static TaskSdkApplication getInstance() {
        if (instance == null) {
            synchronized (TaskSdkApplication.class) {
                if (instance == null) {
                    instance = new TaskSdkApplication();
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
