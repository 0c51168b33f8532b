/*
 * Returns whatever UCExtAPI.instance() yields, typed as IExtAPI.
 */
package com.sellelor.tasksdk.api;

/**
 * 对外接口工厂类
 */
public class ExtAPIFactory {
    private static final String TAG = "ExtAPIFactory";

    public static IExtAPI getExtAPIInstance() {
        return UCExtAPI.instance();
    }
}
