package com.sellelor.tasksdk.util;

import com.sellelor.base.local.ContextHolder;

import java.util.Locale;

/**
 * 语言设置工具
 */
public class LangUtil {

    /**
     * 当前界面语言是否为中文（农历所在语言）
     */
    public static boolean isLunarSetting() {
        Locale locale = ContextHolder.getContext().getResources().getConfiguration().locale;
        return Locale.CHINESE.getLanguage().equals(locale.getLanguage());
    }
}
