package com.sellelor.base.keyborad;

import android.content.Context;

/**
 * 软键盘相关工具
 */
public class KeyboardUtil {
    /**
     * 可视区高度的变化至少达到此值(dp)才视为软键盘的弹出或收起
     */
    private static final int MIN_KEYBOARD_HEIGHT_DP = 80;

    public static int getMinKeyboardHeight(Context context) {
        return (int) (MIN_KEYBOARD_HEIGHT_DP * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
