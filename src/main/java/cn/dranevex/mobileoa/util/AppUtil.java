package cn.dranevex.mobileoa.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import cn.dranevex.mobileoa.AppConfig;
import cn.dranevex.mobileoa.ui.acttivity.LoginActivity;
import com.sellelor.uc.sdk.UCSDK;

public class AppUtil {

    public static String getAppVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static int getAppVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isApkInDebug(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * The address of a web page of the OA system with the signed-in user's tokens added, so that
     * the page knows the user: url?userToken=..&ssoToken=.. (or &userToken=.. when the url has a
     * query already).
     */
    public static String getUrl(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        AppConfig config = AppConfig.getInstance(context);
        return url + (url.contains("?") ? "&" : "?")
                + "userToken=" + Uri.encode(config.userToken() == null ? "" : config.userToken())
                + "&ssoToken=" + Uri.encode(config.SSOToken() == null ? "" : config.SSOToken());
    }

    /**
     * Signs the user out on this device (AppConfig.logout, keyed by the mail name, and the IM's
     * session, as Mine's sign-out ends it) and opens the login screen, filled with that name, in
     * place of every open screen.
     */
    public static void logout2(Activity activity) {
        String email = AppConfig.getInstance(activity).email();
        String account = email != null && email.contains("@") ? email.substring(0, email.lastIndexOf('@')) : "";
        AppConfig.getInstance(activity).logout(account);
        UCSDK.logout();
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra(LoginActivity.EMAIL_KEY, account);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /** Shows a base64 picture (as the captcha calls send them) in the view. */
    public static void loadImg(ImageView imageView, String base64) {
        Bitmap bitmap = stringtoBitmap(base64);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    /** Decodes a base64 picture, with or without a "data:...;base64," head; null when it is none. */
    public static Bitmap stringtoBitmap(String base64) {
        if (TextUtils.isEmpty(base64)) {
            return null;
        }
        try {
            return getPicFromBytes(decode(base64), null);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Writes the bytes of a base64 text into the file. */
    public static void toFile(String base64, File file) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(decode(base64));
        } finally {
            out.close();
        }
    }

    public static Bitmap getPicFromBytes(byte[] bytes, BitmapFactory.Options opts) {
        if (bytes == null) {
            return null;
        }
        return opts == null ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length)
                : BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
    }

    private static byte[] decode(String base64) {
        int comma = base64.indexOf("base64,");
        if (comma >= 0) {
            base64 = base64.substring(comma + "base64,".length());
        }
        return Base64.decode(base64, Base64.DEFAULT);
    }
}
