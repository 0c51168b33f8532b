/*
 * Updates count badges on TextViews, showing the number only when it is positive. The two expire
 * variants also switch the background by digit count. getBooleanInt maps a flag to 1 or 0.
 */
package com.sellelor.tasksdk.util;

import android.view.View;
import android.widget.TextView;

import com.sellelor.tasksdk.R;

public class NumUtil {
  private static final String TAG = "NumUtil";
  
  public static void setTotalNum(TextView tvNum, int num) {
    if (num > 0) {
      String numStr = String.valueOf(num);
      tvNum.setText(numStr);
      tvNum.setVisibility(View.VISIBLE);
    } else {
      // INVISIBLE keeps the badge's layout space, unlike the GONE used by the expire variants.
      tvNum.setVisibility(View.INVISIBLE);
    }
  }

  public static void setExpireNum(TextView tvNum, int num) {
    if (num <= 0) {
      tvNum.setVisibility(View.GONE);
    } else {
      // One-digit counts get the narrow background and 10 or more the wide one, e.g. 7 gives
      // one_bg and 12 gives two_bg.
      int res = (num < 10) ? R.mipmap.ts_task_large_num_one_bg : R.mipmap.ts_task_large_num_two_bg;
      tvNum.setBackgroundResource(res);
      tvNum.setText(String.valueOf(num));
      tvNum.setVisibility(View.VISIBLE);
    }
  }

  public static void setExpireNum2(TextView tvNum, int num) {
    if (num <= 0) {
      tvNum.setVisibility(View.GONE);
    } else {
      int res = (num < 10) ? R.mipmap.ts_task_num_bg_2 : R.mipmap.ts_task_large_num_bg_2;
      tvNum.setBackgroundResource(res);
      // Counts above 99 are capped in the text, e.g. 150 shows "99+" on the wide background.
      tvNum.setText((num > 99) ? "99+" : String.valueOf(num));
      tvNum.setVisibility(View.VISIBLE);
    }
  }

  public static int getBooleanInt(boolean param) {
    return param ? 1 : 0;
  }
}
