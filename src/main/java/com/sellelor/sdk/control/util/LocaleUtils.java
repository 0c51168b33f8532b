package com.sellelor.sdk.control.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * SDK界面语言：用户选择的语言保存在偏好设置中，未选择时跟随系统
 */
public class LocaleUtils {
    public static final Locale LOCALE_CHINESE = Locale.SIMPLIFIED_CHINESE;
    public static final Locale LOCALE_ENGLISH = Locale.ENGLISH;

    private static final String PREFERENCES_NAME = "gsdk_control_locale";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_COUNTRY = "country";

    public static void saveUserLocale(Context context, Locale locale) {
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_LANGUAGE, locale.getLanguage())
                .putString(KEY_COUNTRY, locale.getCountry())
                .apply();
    }

    public static Locale getUserLocale(Context context) {
        if (context != null) {
            String language = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(KEY_LANGUAGE, null);
            if (language != null) {
                String country = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(KEY_COUNTRY, "");
                return new Locale(language, country);
            }
        }
        return Locale.getDefault();
    }

    public static boolean isZh(Context context) {
        return LOCALE_CHINESE.getLanguage().equals(getUserLocale(context).getLanguage());
    }

    /**
     * 把用户选择的语言应用到context的资源
     */
    @SuppressWarnings("deprecation")
    public static void changeAppLanguage(Context context) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(getUserLocale(context));
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
