/*
 * Shared constants: string separators, 0/1 on-off flag values, a click debounce interval in the
 * same unit as its time checks, and five filter levels.
 */
package com.sellelor.uc.base.common;

public class CommonConstants {

    public static final String SPLIT_LEFT_SLASH = "/";
    public static final String SPLIT_STRIKE = "—";
    public static final String SPLIT_SPACE = " ";
    public static final String SPLIT_DELIMITER = "、";

    public static final int SWITCH_OFF = 0;
    public static final int SWITCH_ON = 1;

    /**
     * @desc 快速防抖动点击的间隔时间
     */
    public static final int FAST_CLICK_TIME_DELTA = 1000;

    /**
     * Levels run from 0 to 4, so FILTER_LEVEL_FOUR is the highest defined.
     */
    public static final int FILTER_LEVEL_ZERO = 0;
    public static final int FILTER_LEVEL_ONE = 1;
    public static final int FILTER_LEVEL_TWO = 2;
    public static final int FILTER_LEVEL_THREE = 3;
    public static final int FILTER_LEVEL_FOUR = 4;

    private static final String TAG = "CommonConstants";
}
