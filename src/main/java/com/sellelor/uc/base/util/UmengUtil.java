/*
 * Analytics hooks plus the event id strings for them. Since OPEN is false, every method returns at
 * once and no event is recorded.
 */
package com.sellelor.uc.base.util;

import android.content.Context;

import java.util.HashMap;

public class UmengUtil
{
    /**
     * A compile-time constant. Each method below starts with an if (!OPEN) check on it.
     */
    public static final boolean OPEN = false;

    /**
     * 统计事件
     */
    public static class UmengEventId
    {
        /** 登录 */
        public static final String LOGIN = "login";
        /** 加入会议 */
        public static final String JOINMEETING = "joinmeeting";
        /** 远程协助 */
        public static final String REMOTEASSISTANCE = "remoteassistance";
        /** 下载文件 */
        public static final String DOWNLOADFILE = "downloadfile";
        /** 上传文件 */
        public static final String UPLOADFILE = "uploadfile";
        /** 检查更新 */
        public static final String UPDATE = "update";
    }

    public static void init()
    {
        // Because OPEN is false, this returns before anything happens. The record, pause, resume
        // and debug methods below follow the same pattern.
        if (!OPEN)
            return;
    }

    public static void record(Context context, String eventId, String key, String value)
    {
        if (!OPEN)
            return;
    }

    public static void record(Context context, String eventId)
    {
        if (!OPEN)
            return;
    }

    public static void record(Context context, String eventId, int value)
    {
        if (!OPEN)
            return;
    }

    public static void record(Context context, String eventId, HashMap<String, String> map)
    {
        if (!OPEN)
            return;
    }

    public static void onPause(Context context)
    {
        if (!OPEN)
            return;
    }

    public static void onResume(Context context)
    {
        if (!OPEN)
            return;
    }

    public static void setDebugMode(boolean isDebug)
    {
        if (!OPEN)
            return;
    }
}
