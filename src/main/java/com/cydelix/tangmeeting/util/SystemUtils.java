package com.cydelix.tangmeeting.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.cydelix.TangSdkApp;

public class SystemUtils {
    public static boolean isZh(Context context) {
        return !"en".equals(LanguageSettingUtil.getInstance(context).getLanguage());
    }

    public static String getAppVersion() {
        Context context = TangSdkApp.getAppContext();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Opens the system page where the user grants this app its permissions. */
    public static void gotoPermissionEditPage(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    /** The phone and system, e.g. "Xiaomi MI 8, Android 9". */
    public static String getPhoneInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE;
    }

    public static boolean checkIsMiuiRom() {
        return !TextUtils.isEmpty(System.getProperty("ro.miui.ui.version.name"))
                || "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static void call(Activity activity, String number) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
        activity.startActivity(intent);
    }
}
