package com.sellelor.sdk.control.common;

/**
 * SDK常量
 */
public class Constants {
    /** 星期名，下标0为星期日（Calendar.DAY_OF_WEEK减1） */
    public static final String[] WEEK_DAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
}
