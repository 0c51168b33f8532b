/*
 * Static helpers with no shared state: one dims an activity's window through its alpha and
 * dim-behind flag, and two test password strings, one for character-class variety and one for
 * three ascending consecutive digits.
 */
package cn.dranevex.mobileoa.util;

import android.app.Activity;
import android.view.WindowManager;

public class Utils {

    /**
     * @discreption 更改背景透明度
     */
    public static void setBackgroundAlpha(Activity activity, float bgAlpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        // Only exactly 1 counts as fully opaque and clears the dimming; any other alpha adds it.
        if (bgAlpha == 1) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        // The changed attributes take effect only once written back to the window.
        activity.getWindow().setAttributes(lp);
    }

    public static boolean validatePassword(String newPwd) {
        char[] ch = newPwd.toCharArray();
        int upCase = 0;
        int lowCase = 0;
        int num = 0;
        int signal = 0;
        // Each counter stops at 1, so the sum counts distinct classes: "abc12" gives 2 (false),
        // "abc12!" gives 3 (true).
        for (char c : ch) {
            if (c >= 'A' && c <= 'Z') {// 判断是否有大写字母
                if (upCase == 0)
                    upCase++;
            } else if (c >= 'a' && c <= 'z') {// 判断是否有小写字母
                if (lowCase == 0)
                    lowCase++;
            } else if (c >= '0' && c <= '9') {// 判断是否有数字
                if (num == 0)
                    num++;
            } else {// 判断是否有特殊符号
                if (signal == 0) {
                    signal++;
                }
            }
        }
        return upCase + lowCase + num + signal >= 3;
    }

    public static boolean hasSeriesNum(String password) {
        // Rejects early unless three digits appear in a row.
        boolean hasNum = password.matches("^.*\\d{3}.*$");
        if (!hasNum) {
            return false;
        }

        char[] value = password.toCharArray();
        for (int i = 0; i < password.toCharArray().length; i++) {
            int index = i + 1;
            int index1 = index + 1;
            // Each code must be one above the previous, so "123" matches but "321" and "135" do
            // not.
            if (index < value.length && index1 < value.length && Character.isDigit(value[i]) && Character.isDigit(value[index]) && Character.isDigit(value[index1])
                    && ((int) value[i] + 1 == (int) value[index]) && ((int) value[index] + 1 == (int) value[index1])) {
                return true;
            }
        }
        return false;
    }



}
