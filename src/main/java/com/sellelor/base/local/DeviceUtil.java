package com.sellelor.base.local;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.sellelor.base.log.LogUtil;

import java.io.File;
import java.util.Locale;

/**
 * 设备相关工具类
 */
public class DeviceUtil {
    private static final String TAG = "DeviceUtil";

    /**
     * 默认所需的最小剩余空间: 10M
     */
    private static final long MIN_FREE_SPACE = 10 * 1024 * 1024;

    public static int getSDKVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getClientID() {
        return Settings.Secure.getString(ContextHolder.getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public static String getClientVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(TAG, "getClientVersionName->exception: %s", e.getMessage());
            return "";
        }
    }

    public static boolean isEn(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return locale != null && "en".equals(locale.getLanguage());
    }

    public static boolean isSpecialDevice(String name) {
        return Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase(Locale.US).contains(name);
    }

    public static boolean hasSDCard(Context context) {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** The folders below end with a separator: their callers append names to them. */
    public static String getExternalStorage() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    }

    public static String getInternalStorage(Context context) {
        return context.getFilesDir().getParentFile().getAbsolutePath() + File.separator;
    }

    public static String getInternalFilesDir(Context context) {
        return context.getFilesDir().getAbsolutePath() + File.separator;
    }

    /**
     * 目录所在分区是否还有最小剩余空间
     */
    public static boolean isPathHasSpace(String path) {
        return isPathHasSpace(path, MIN_FREE_SPACE);
    }

    /**
     * 目录所在分区的剩余空间是否大于size; 目录不存在时看其最近的已存在的上级目录
     */
    public static boolean isPathHasSpace(String path, long size) {
        File dir = new File(path);
        while (dir != null && !dir.exists()) {
            dir = dir.getParentFile();
        }
        if (dir == null) {
            return false;
        }
        StatFs stat = new StatFs(dir.getAbsolutePath());
        return stat.getAvailableBytes() > size;
    }

    public static int getScreenWidth(Activity activity) {
        return getDisplayMetrics(activity).widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        return getDisplayMetrics(activity).heightPixels;
    }

    private static DisplayMetrics getDisplayMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    /**
     * 应用可用内存的percent比例(字节)
     */
    public static int getMemorySizeOfApp(Context context, float percent) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return Math.round(percent * am.getMemoryClass() * 1024 * 1024);
    }

    public static byte[] getSignatureInfo(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            if (info.signatures != null && info.signatures.length > 0) {
                return info.signatures[0].toByteArray();
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(TAG, "getSignatureInfo->exception: %s", e.getMessage());
        }
        return null;
    }

    public static void copyTextToClipboard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    /**
     * 通知相册扫描新文件
     */
    public static void galleryAddMedia(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(new File(path)));
        context.sendBroadcast(intent);
    }

    public static void openLinkByBrowser(Uri uri, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 设备信息, 每项一行
     */
    public static String collectDeviceInfoStr(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append("versionName=").append(getClientVersionName(context)).append('\n');
        sb.append("MANUFACTURER=").append(Build.MANUFACTURER).append('\n');
        sb.append("MODEL=").append(Build.MODEL).append('\n');
        sb.append("SDK_INT=").append(Build.VERSION.SDK_INT).append('\n');
        sb.append("RELEASE=").append(Build.VERSION.RELEASE).append('\n');
        return sb.toString();
    }
}
