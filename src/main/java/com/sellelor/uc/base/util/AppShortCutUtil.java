package com.sellelor.uc.base.util;

import android.content.Context;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * 桌面图标上的未读数角标
 */
public class AppShortCutUtil {
    /**
     * 设置角标数字，num为0时清除角标
     */
    public static void updateNumShortCut(Context context, int num) {
        if (num > 0) {
            ShortcutBadger.applyCount(context, num);
        } else {
            ShortcutBadger.removeCount(context);
        }
    }
}
