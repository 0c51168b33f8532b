package com.FenteFen.QSShareDefinition.ShareAnalytics;

import android.content.Context;

import com.FenteFen.QSShareDefinition.ShareAnalytics.UMengEvent.IUMengBaseEvent;
import com.ZalneTia.LogCatAdapter.CLogCatAdapter;

/**
 * 统计模块：记录页面进出和事件（事件名、参数、时长）到日志。
 * isAnalyticsSupport(false)时不记录；onEventValueBegin与onEventValueEnd之间的时间作为事件时长。
 */
public class CUmengAnalyticsModel {
    private static final String TAG = "CUmengAnalyticsModel";

    private static boolean analyticsSupport = false;
    private static Context appContext = null;
    private static long eventBeginTime = 0;

    public static void isAnalyticsSupport(boolean support) {
        analyticsSupport = support;
    }

    public static void initStatService(Context context, boolean debugMode, boolean catchException) {
        if (!analyticsSupport || null == context) {
            return;
        }
        appContext = context.getApplicationContext();
        CLogCatAdapter.i(TAG, "initStatService debug:" + debugMode + ",catchException:" + catchException);
    }

    public static void onResume(Context context) {
        if (isActive() && null != context) {
            CLogCatAdapter.i(TAG, "onResume:" + context.getClass().getSimpleName());
        }
    }

    public static void onPause(Context context) {
        if (isActive() && null != context) {
            CLogCatAdapter.i(TAG, "onPause:" + context.getClass().getSimpleName());
        }
    }

    public static void onEventValue(Context context, IUMengBaseEvent event) {
        if (isActive() && null != event) {
            CLogCatAdapter.i(TAG, "event:" + event.getmEventName() + "," + event.getmParam() + ",duration:" + event.getmDuration());
        }
    }

    public static void onEventValueBegin() {
        eventBeginTime = System.currentTimeMillis();
    }

    public static void onEventValueEnd(Context context, IUMengBaseEvent event) {
        if (isActive() && null != event) {
            long duration = (eventBeginTime > 0) ? System.currentTimeMillis() - eventBeginTime : event.getmDuration();
            CLogCatAdapter.i(TAG, "event:" + event.getmEventName() + "," + event.getmParam() + ",duration:" + duration);
        }
        eventBeginTime = 0;
    }

    private static boolean isActive() {
        return analyticsSupport && null != appContext;
    }
}
