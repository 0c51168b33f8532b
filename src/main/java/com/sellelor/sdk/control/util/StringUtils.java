package com.sellelor.sdk.control.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串工具与SDK的偏好设置读写
 */
public class StringUtils {
    private static final String PREFERENCES_NAME = "gsdk_control_preferences";
    /** 盒子序列号：GN3288BOX加7位，或GN3288V加9位 */
    private static final Pattern BOX_SN = Pattern.compile("GN3288(BOX[0-9A-Z]{7}|V[0-9A-Z]{9})", Pattern.CASE_INSENSITIVE);
    private static final Pattern PHONE_NUMBER = Pattern.compile("\\+?[0-9\\-]+");

    /** 电话号码有效 */
    public static final int PHONE_NUMBER_VALID = 0;
    /** 电话号码中有不合法字符 */
    public static final int PHONE_NUMBER_ILLEGAL_CHARACTER = 3009;

    public static boolean isEmpty(String str) {
        return TextUtils.isEmpty(str);
    }

    public static boolean isBlank(String str) {
        return str == null || str.trim().isEmpty();
    }

    /**
     * 从扫码结果中取出盒子序列号（大写），没有时返回""
     */
    public static String getBoxSNFormString(String str) {
        if (str == null) {
            return "";
        }
        Matcher matcher = BOX_SN.matcher(str);
        return matcher.find() ? matcher.group().toUpperCase(Locale.US) : "";
    }

    public static int getInt(String str, int defaultValue) {
        try {
            return Integer.parseInt(str.trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    public static long getLong(String str, long defaultValue) {
        try {
            return Long.parseLong(str.trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    /**
     * 0 号码有效，3009 号码中有不合法字符
     */
    public static int isPhoneNumValid(Context context, String phoneNumber) {
        if (phoneNumber == null || !PHONE_NUMBER.matcher(phoneNumber).matches()) {
            return PHONE_NUMBER_ILLEGAL_CHARACTER;
        }
        return PHONE_NUMBER_VALID;
    }

    public static void setPreferencesValue(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    public static String getPreferencesValue(Context context, String key) {
        return preferences(context).getString(key, "");
    }

    /**
     * 不存在或不是数字时返回0
     */
    public static int getPreferencesIntValue(Context context, String key) {
        return getInt(getPreferencesValue(context, key), 0);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
