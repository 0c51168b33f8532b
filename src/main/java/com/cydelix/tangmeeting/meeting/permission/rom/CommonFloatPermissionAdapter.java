/*
 * Default overlay-permission logic that the manufacturer adapters extend. check picks a test by
 * API level: from API 23 it calls Settings.canDrawOverlays through reflection, on API 19 to 22 it
 * queries an app-op through reflection, and below that it reports true. apply opens the system
 * overlay-permission screen for this package on API 23 and later, and does nothing earlier.
 * isVaild always returns true, so this adapter can serve as the catch-all.
 */
package com.cydelix.tangmeeting.meeting.permission.rom;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.cydelix.tangmeeting.meeting.permission.IFloatPermissionAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 通用悬浮窗权限适配器
 */

public class CommonFloatPermissionAdapter implements IFloatPermissionAdapter {
    private static final String TAG = "CommonFloatPermission";


    /**
     * Runs the getprop shell command and returns the first line of its output, or null when the
     * command cannot be run or read.
     */
    public String getSystemProperty(String theProperty)
    {
        BufferedReader bufferedReader = null;
        try {
            //获取系统属性
            Process process = Runtime.getRuntime().exec("getprop " + theProperty);
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            String property = bufferedReader.readLine();
            // The finally block closes the reader again; a second close on a BufferedReader has no
            // effect.
            bufferedReader.close();
            return property;
        } catch (IOException e) {
            Log.e(TAG, "Unable to read sysprop " + theProperty, e);
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException closeException) {
                    Log.e(TAG, "Exception while closing InputStream", closeException);
                }
            }
        }

        return null;
    }

    @Override
    public boolean check(Context context) {
        // Starts at true, so if reflection throws, or the API level is below 19, the app is
        // treated as having permission.
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Class clazz = Settings.class;
                //找到Settings$canDrawOverlays权限检测方法；检测用户是否给该app授权悬浮窗权限
                Method canDrawOverlays = clazz.getDeclaredMethod("canDrawOverlays", Context.class);
                // The method is static, so invoke is given a null receiver.
                result = (boolean) canDrawOverlays.invoke(null, context);
            } catch (Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            try {
                int mode = 0;
                Class clazz = AppOpsManager.class;
                Method checkOp = clazz.getDeclaredMethod("checkOp", int.class, int.class, String.class);
                // The op is checked for the caller's uid and this package; any mode other than
                // MODE_ALLOWED counts as denied.
                mode = (Integer) checkOp.invoke(appOpsManager, 24, Binder.getCallingUid(), context.getPackageName());
                if (mode != AppOpsManager.MODE_ALLOWED) {
                    result = false;
                }
            } catch (Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
        }
        return result;
    }

    @Override
    public void apply(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Class clazz = Settings.class;
                Field field = clazz.getDeclaredField("ACTION_MANAGE_OVERLAY_PERMISSION");

                Intent intent = new Intent(field.get(null).toString());
                // NEW_TASK lets this start from a non-Activity context such as the application
                // context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The package: URI opens the settings screen for this app rather than for all
                // apps.
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                context.startActivity(intent);
            } catch (Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
        }
    }

    /**
     * 仅当有可处理该Intent的Activity时才跳转
     */
    protected boolean startActivityIfResolvable(Context context, Intent intent) {
        // MATCH_DEFAULT_ONLY limits the query to activities that can take an implicit launch, so
        // an unresolvable intent returns false instead of throwing.
        if (context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
            // NEW_TASK is cleared because the screen is opened for a result; the context must be
            // an Activity or the cast below fails.
            intent.setFlags(intent.getFlags() & ~Intent.FLAG_ACTIVITY_NEW_TASK);
            ((Activity) context).startActivityForResult(intent, 0x65);
            return true;
        }
        Log.e(TAG, "Intent is not available! " + intent);
        return false;
    }


    @Override
    public boolean isVaild() {
        return true;
    }
}
