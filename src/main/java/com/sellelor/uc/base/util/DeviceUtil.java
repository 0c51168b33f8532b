package com.sellelor.uc.base.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.TypedValue;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.settings.VersionInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * 设备信息与系统能力：版本、语言、屏幕、存储、网络、电话、权限等；通用部分交给基础库的 DeviceUtil
 */
public class DeviceUtil {
    private static final String TAG = "DeviceUtil";
    private static final String PREF_DEVICE_UUID = "device_uuid";
    private static final String PREF_VERSION_RECORDS = "version_records";

    private static Context app() {
        return MyApplication.getInstance();
    }

    public static int getSDKVersion() {
        return com.sellelor.base.local.DeviceUtil.getSDKVersion();
    }

    public static String getClientID() {
        return com.sellelor.base.local.DeviceUtil.getClientID();
    }

    public static String getClientVersionName() {
        return com.sellelor.base.local.DeviceUtil.getClientVersionName(app());
    }

    public static int getClientVersionCode() {
        try {
            PackageInfo info = app().getPackageManager().getPackageInfo(app().getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 比较两个以点分隔的版本号，前者大返回正数，相等返回0，前者小返回负数
     */
    public static int compareVersionStr(String v1, String v2) {
        String[] a = (v1 == null ? "" : v1).split("\\.");
        String[] b = (v2 == null ? "" : v2).split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? StringUtil.parseStringToInt(a[i].replaceAll("\\D", ""), 0) : 0;
            int y = i < b.length ? StringUtil.parseStringToInt(b[i].replaceAll("\\D", ""), 0) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    public static boolean isEn(Context context) {
        return com.sellelor.base.local.DeviceUtil.isEn(context);
    }

    public static String getLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return locale == null ? Locale.getDefault().getLanguage() : locale.getLanguage();
    }

    /**
     * 例如 zh_CN、en_US
     */
    public static String getLanguageWithCountry(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        if (locale == null) {
            locale = Locale.getDefault();
        }
        return TextUtils.isEmpty(locale.getCountry()) ? locale.getLanguage() : locale.getLanguage() + "_" + locale.getCountry();
    }

    /**
     * 系统语言：1 中文，0 其他
     */
    public static int getOsLangugeType() {
        return "zh".equals(Locale.getDefault().getLanguage()) ? 1 : 0;
    }

    public static boolean isSpecialDevice(String name) {
        return com.sellelor.base.local.DeviceUtil.isSpecialDevice(name);
    }

    /**
     * 日历入会链接写在地点里的机型
     */
    public static boolean isDeviceOfWriteToLocation() {
        return isSpecialDevice("huawei") || isSpecialDevice("honor");
    }

    public static float convertDipToPx(float dip) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, app().getResources().getDisplayMetrics());
    }

    public static int dip2px(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Activity activity) {
        return com.sellelor.base.local.DeviceUtil.getScreenWidth(activity);
    }

    public static int getScreenHeight(Activity activity) {
        return com.sellelor.base.local.DeviceUtil.getScreenHeight(activity);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getMemorySizeOfApp(Context context, float percent) {
        return com.sellelor.base.local.DeviceUtil.getMemorySizeOfApp(context, percent);
    }

    public static byte[] getSignatureInfo(Context context) {
        return com.sellelor.base.local.DeviceUtil.getSignatureInfo(context);
    }

    public static String collectDeviceInfoStr(Context context) {
        return com.sellelor.base.local.DeviceUtil.collectDeviceInfoStr(context);
    }

    // ---------------------------------------------------------------- storage

    public static boolean hasSDCard() {
        return com.sellelor.base.local.DeviceUtil.hasSDCard(app());
    }

    public static String getExternalStorage() {
        return com.sellelor.base.local.DeviceUtil.getExternalStorage();
    }

    public static String getInternalStorage() {
        return com.sellelor.base.local.DeviceUtil.getInternalStorage(app());
    }

    public static String getInternalFilesDir() {
        return com.sellelor.base.local.DeviceUtil.getInternalFilesDir(app());
    }

    public static boolean isPathHasSpace(String path) {
        return com.sellelor.base.local.DeviceUtil.isPathHasSpace(path);
    }

    public static boolean isPathHasSpace(String path, long size) {
        return com.sellelor.base.local.DeviceUtil.isPathHasSpace(path, size);
    }

    public static void galleryAddMedia(Context context, String path) {
        com.sellelor.base.local.DeviceUtil.galleryAddMedia(context, path);
    }

    public static void copyTextToClipboard(String text) {
        com.sellelor.base.local.DeviceUtil.copyTextToClipboard(app(), text);
    }

    // ---------------------------------------------------------------- identity

    /**
     * 本机唯一标识，首次生成后保存在默认设置中
     */
    public static String getUUID(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String uuid = sp.getString(PREF_DEVICE_UUID, null);
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            sp.edit().putString(PREF_DEVICE_UUID, uuid).apply();
        }
        return uuid;
    }

    public static String getIMEI(Context context) {
        return getUUID(context);
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static String getPhoneNumber(Context context) {
        try {
            String number = telephony(context).getLine1Number();
            return number == null ? "" : number;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getSimSerialNumber(Context context) {
        try {
            String serial = telephony(context).getSimSerialNumber();
            return serial == null ? "" : serial;
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isChinaTelecomNet(Context context) {
        try {
            String op = telephony(context).getSimOperator();
            return op != null && (op.equals("46003") || op.equals("46005") || op.equals("46011"));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 是否正在通话
     */
    public static boolean isPhoneUse() {
        try {
            return telephony(app()).getCallState() != TelephonyManager.CALL_STATE_IDLE;
        } catch (Exception e) {
            return false;
        }
    }

    // ---------------------------------------------------------------- network

    public static int checkApn(Context context) {
        return com.sellelor.base.local.NetworkUtil.checkApn(context);
    }

    /**
     * 会议使用的网络类型：0 无网络，1 wifi，2 2G，3 3G，4 4G及以上
     */
    public static int getNetWorkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return 2;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return 3;
            default:
                return 4;
        }
    }

    public static void startNetworkSettings(Context context) {
        com.sellelor.base.local.NetworkUtil.startNetworkSettings(context);
    }

    // ---------------------------------------------------------------- activities and tasks

    /**
     * 顶层界面是登录后的界面（不是启动、登录、找回密码等界面）
     */
    public static boolean isLoginingActivity(Context top) {
        if (!(top instanceof Activity)) {
            return false;
        }
        for (Class<?> cls : Constants.LOGOUT_ACTIVITIES) {
            if (cls.isInstance(top)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 本应用最上层的界面是否为className
     */
    public static boolean isOnTopActivity(Context context, String className) {
        Context top = MyApplication.getInstance().getTopActivity();
        return top != null && top.getClass().getName().equals(className);
    }

    /**
     * 应用是否在前台
     */
    public static boolean isTopTask(Context context) {
        if (MyApplication.getInstance().getTopActivity() == null) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return true;
        }
        for (ActivityManager.RunningAppProcessInfo p : processes) {
            if (context.getPackageName().equals(p.processName)) {
                return p.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return true;
    }

    public static boolean isScreenOn(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isInteractive();
    }

    public static void openLinkByBrowser(Uri uri) {
        openLinkByBrowser(uri, app());
    }

    public static void openLinkByBrowser(Uri uri, Context context) {
        com.sellelor.base.local.DeviceUtil.openLinkByBrowser(uri, context);
    }

    public static void dialNumber(Context context, String number) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtil.w(TAG, "dialNumber->no dialer: %s", e.getMessage());
        }
    }

    /**
     * 安装下载的升级包
     */
    public static void installUpgrade(String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            app().startActivity(intent);
        } catch (Exception e) {
            LogUtil.w(TAG, "installUpgrade->exception: %s", e.getMessage());
        }
    }

    // ---------------------------------------------------------------- permissions

    public static boolean checkAudioPermission(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean checkDeviceCameraPermission() {
        return app().checkCallingOrSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 是否允许显示悬浮窗
     */
    public static boolean invokeFloatOpAllowed(Context context) {
        return Settings.canDrawOverlays(context);
    }

    // ---------------------------------------------------------------- version records

    /**
     * 本机安装过的版本记录，最新的在前
     */
    public static List<VersionInfo> getVersionRecords() {
        List<VersionInfo> list = new ArrayList<VersionInfo>();
        String json = PreferenceManager.getDefaultSharedPreferences(app()).getString(PREF_VERSION_RECORDS, "[]");
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                VersionInfo info = new VersionInfo();
                info.versionName = o.optString("version");
                info.description = o.optString("description");
                info.timestamp = o.optLong("timestamp");
                list.add(info);
            }
        } catch (Exception e) {
            LogUtil.w(TAG, "getVersionRecords->exception: %s", e.getMessage());
        }
        return list;
    }

    public static void addVersionInfo(VersionInfo info) {
        if (info == null) {
            return;
        }
        List<VersionInfo> list = getVersionRecords();
        JSONArray array = new JSONArray();
        try {
            // oldest first: each upgrade is appended
            for (VersionInfo old : list) {
                if (old.versionName != null && old.versionName.equals(info.versionName)) {
                    continue;
                }
                array.put(new JSONObject().put("version", old.versionName).put("description", old.description)
                        .put("timestamp", old.timestamp));
            }
            JSONObject o = new JSONObject();
            o.put("version", info.versionName);
            o.put("description", info.description);
            o.put("timestamp", info.timestamp > 0 ? info.timestamp : System.currentTimeMillis());
            array.put(o);
        } catch (Exception e) {
            LogUtil.w(TAG, "addVersionInfo->exception: %s", e.getMessage());
        }
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString(PREF_VERSION_RECORDS, array.toString()).apply();
    }
}
