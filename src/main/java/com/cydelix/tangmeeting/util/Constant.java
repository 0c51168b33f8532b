package com.cydelix.tangmeeting.util;

public class Constant {
    /** Indexed by Calendar.DAY_OF_WEEK (1 Sunday to 7 Saturday). */
    public static final String[] WEEK_DAYS = {"", "周日", "周一", "周二", "周三", "周四", "周五", "周六"};
}
