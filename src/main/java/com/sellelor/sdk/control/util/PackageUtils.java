package com.sellelor.sdk.control.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.sellelor.sdk.control.service.BackgroundService;

/**
 * 应用版本与后台通知服务
 */
public class PackageUtils {
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 离开应用时启动后台服务显示通知
     */
    public static void startNotifyService(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, BackgroundService.class);
        intent.setAction(BackgroundService.BR_NETSERVICE);
        context.startService(intent);
    }

    public static void stopNotifyService(Context context) {
        if (context == null) {
            return;
        }
        context.stopService(new Intent(context, BackgroundService.class));
    }
}
