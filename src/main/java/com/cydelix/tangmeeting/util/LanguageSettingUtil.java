package com.cydelix.tangmeeting.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

/**
 * The language of the meeting screens: set by TangInterface.initLanguage, else the system's.
 */
public class LanguageSettingUtil {
    private static LanguageSettingUtil instance;
    private final SharedPreferences prefs;

    private LanguageSettingUtil(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("gnet_language", Context.MODE_PRIVATE);
    }

    public static synchronized LanguageSettingUtil getInstance(Context context) {
        if (instance == null) {
            instance = new LanguageSettingUtil(context);
        }
        return instance;
    }

    public void setLanguage(String language) {
        prefs.edit().putString("language", language).apply();
    }

    /** "zh" or "en". */
    public String getLanguage() {
        String language = prefs.getString("language", null);
        if (language == null) {
            language = "en".equals(Locale.getDefault().getLanguage()) ? "en" : "zh";
        }
        return language;
    }

    /** The language as a locale tag, e.g. "zh-CN" or "en-US". */
    public String getLanguageString() {
        return "en".equals(getLanguage()) ? "en-US" : "zh-CN";
    }
}
