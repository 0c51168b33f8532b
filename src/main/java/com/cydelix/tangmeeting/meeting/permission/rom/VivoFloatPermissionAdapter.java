/*
 * Overlay-permission adapter chosen when the manufacturer string matches one of two spellings.
 * From API 23 its check reads a stored boolean flag (false if missing or unreadable) instead of
 * asking the system; below that it uses the parent check. apply opens this app's details screen in
 * system settings, started for a result from the caller, which must therefore be an Activity.
 */
package com.cydelix.tangmeeting.meeting.permission.rom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.cydelix.net.utils.LogUtil;
import com.cydelix.tangmeeting.util.SharedUtils;

/**
 * vivo 悬浮窗权限适配器
 */

public class VivoFloatPermissionAdapter extends CommonFloatPermissionAdapter {
    private static final String TAG = "VivoFloatPermAdapter";

    @Override
    public boolean check(Context context) {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                // Defaults to false, so permission counts as missing until something stores true
                // under this key.
                boolean keyValue = (boolean) SharedUtils.get(context, "OverRlayAdapter", false);
                LogUtil.i(TAG, "can overlay from shared preference:" + keyValue);
                result = keyValue;
            } catch (Exception e) {
                result = false;
                LogUtil.e(TAG, Log.getStackTraceString(e));
            }


        } else {//API <23 获取VIVO的悬浮窗权限
            return super.check(context);
        }
        return result;
    }


    @Override
    public boolean isVaild() {
        // Plain contains checks on the two spellings, so any other casing does not match.
        return android.os.Build.MANUFACTURER.contains("VIVO") || android.os.Build.MANUFACTURER.contains("vivo");
    }

    @Override
    public void apply(Context context) {
        // Unlike the parent apply, this has no API-level guard and no NEW_TASK flag, and it casts
        // the context to Activity.
        Intent appIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + context.getPackageName()));
        ((Activity) context).startActivityForResult(appIntent, 0x65);
    }
}
