/*
 * Thin wrappers that map an isLong flag to a short or long display length and show a toast
 * immediately. Two helpers use a platform Toast, and two use a ResultToast that carries a result
 * code.
 */
package com.sellelor.base.util;

import android.content.Context;
import android.widget.Toast;

import com.sellelor.base.widget.ResultToast;

public class ToastUtil {
    /**
     * 显示提示
     * 
     * @param context
     * @param text 文本内容
     */
    public static void showToast(Context context, CharSequence text) {
        showToast(context, text, false);
    }

    /**
     * 显示提示
     * 
     * @param context
     * @param text
     * @param isLong
     */
    public static void showToast(Context context, CharSequence text, boolean isLong) {
        Toast.makeText(context, text, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static void showResultToast(Context context, CharSequence text, boolean isLong) {
        // Passes 0 as the result code for callers that have none.
        ResultToast.makeText(context, text, 0, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static void showResultToast(Context context, CharSequence text, int result, boolean isLong) {
        ResultToast.makeText(context, text, result, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
