package com.sellelor.uc.base.util;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * 农历：公历日期换算为农历日期（1900~2049年），以及公历节日、农历节日的查询
 */
public class ChinaCalendarUtil {
    /**
     * 每年的农历信息：低4位为闰月月份（0为无闰月），第5~16位为1~12月是否大月（30天），
     * 第17位为闰月是否大月
     */
    private static final long[] LUNAR_INFO = {
            0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2,
            0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x0ada2, 0x095b0, 0x14977,
            0x04970, 0x0a4b0, 0x0b4b5, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970,
            0x06566, 0x0d4a0, 0x0ea50, 0x06e95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950,
            0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557,
            0x06ca0, 0x0b550, 0x15355, 0x04da0, 0x0a5b0, 0x14573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0,
            0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0,
            0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6,
            0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x0af46, 0x0ab60, 0x09570,
            0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096d5, 0x092e0,
            0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5,
            0x0a950, 0x0b4a0, 0x0baa4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x052b0, 0x0a930,
            0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65, 0x0d530,
            0x05aa0, 0x076a3, 0x096d0, 0x04bd7, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45,
            0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0};

    private static final Map<String, String> SOLAR_FESTIVALS = new HashMap<String, String>();
    private static final Map<String, String> LUNAR_FESTIVALS = new HashMap<String, String>();

    static {
        SOLAR_FESTIVALS.put("0101", "元旦");
        SOLAR_FESTIVALS.put("0214", "情人节");
        SOLAR_FESTIVALS.put("0308", "妇女节");
        SOLAR_FESTIVALS.put("0312", "植树节");
        SOLAR_FESTIVALS.put("0401", "愚人节");
        SOLAR_FESTIVALS.put("0501", "劳动节");
        SOLAR_FESTIVALS.put("0504", "青年节");
        SOLAR_FESTIVALS.put("0601", "儿童节");
        SOLAR_FESTIVALS.put("0701", "建党节");
        SOLAR_FESTIVALS.put("0801", "建军节");
        SOLAR_FESTIVALS.put("0910", "教师节");
        SOLAR_FESTIVALS.put("1001", "国庆节");
        SOLAR_FESTIVALS.put("1225", "圣诞节");

        LUNAR_FESTIVALS.put("0101", "春节");
        LUNAR_FESTIVALS.put("0115", "元宵节");
        LUNAR_FESTIVALS.put("0505", "端午节");
        LUNAR_FESTIVALS.put("0707", "七夕");
        LUNAR_FESTIVALS.put("0715", "中元节");
        LUNAR_FESTIVALS.put("0815", "中秋节");
        LUNAR_FESTIVALS.put("0909", "重阳节");
        LUNAR_FESTIVALS.put("1208", "腊八节");
        LUNAR_FESTIVALS.put("1223", "小年");
    }

    /**
     * 公历节日，key为"MMdd"，没有则返回null
     */
    public static String search(String monthDay) {
        return SOLAR_FESTIVALS.get(monthDay);
    }

    /**
     * 农历节日，key为农历"MMdd"，没有则返回null
     */
    public static String chinaDateSearch(String lunarMonthDay) {
        return LUNAR_FESTIVALS.get(lunarMonthDay);
    }

    private static int leapMonth(int year) {
        return (int) (LUNAR_INFO[year - 1900] & 0xf);
    }

    private static int leapDays(int year) {
        if (leapMonth(year) == 0) {
            return 0;
        }
        return (LUNAR_INFO[year - 1900] & 0x10000) != 0 ? 30 : 29;
    }

    private static int monthDays(int year, int month) {
        return (LUNAR_INFO[year - 1900] & (0x10000 >> month)) != 0 ? 30 : 29;
    }

    private static int yearDays(int year) {
        int sum = 348;
        for (int bit = 0x8000; bit > 0x8; bit >>= 1) {
            if ((LUNAR_INFO[year - 1900] & bit) != 0) {
                sum++;
            }
        }
        return sum + leapDays(year);
    }

    /**
     * 公历年月日（月份从1开始）换算为农历：{农历年, 农历月, 农历日, 是否闰月(1/0)}
     */
    public static long[] calElement(int year, int month, int day) {
        Calendar base = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        base.clear();
        base.set(1900, Calendar.JANUARY, 31);
        Calendar target = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        target.clear();
        target.set(year, month - 1, day);
        long offset = (target.getTimeInMillis() - base.getTimeInMillis()) / 86400000L;

        int lunarYear = 1900;
        while (lunarYear < 2050 && offset >= yearDays(lunarYear)) {
            offset -= yearDays(lunarYear);
            lunarYear++;
        }
        int leap = lunarYear < 2050 ? leapMonth(lunarYear) : 0;
        boolean isLeap = false;
        int lunarMonth = 1;
        while (lunarMonth <= 12) {
            int days;
            if (isLeap) {
                days = leapDays(lunarYear);
            } else {
                days = monthDays(lunarYear, lunarMonth);
            }
            if (offset < days) {
                break;
            }
            offset -= days;
            if (leap > 0 && lunarMonth == leap && !isLeap) {
                isLeap = true;
            } else {
                isLeap = false;
                lunarMonth++;
            }
        }
        return new long[]{lunarYear, lunarMonth, offset + 1, isLeap ? 1 : 0};
    }
}
