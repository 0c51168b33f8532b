package com.sellelor.base.util;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/**
 * 视图工具类
 */
public class ViewUtil {
    private static long lastClickTime;

    /**
     * 距上次(非快速)点击不足milliseconds毫秒时返回true
     */
    public static synchronized boolean isFastClick(int milliseconds) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < milliseconds) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public static void setVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static void showSoftInputPanel(Context context, View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideSoftInputPanel(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 触摸点(屏幕坐标)是否落在view的范围内
     */
    public static boolean isEventInTargetView(View view, MotionEvent event) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        float x = event.getRawX();
        float y = event.getRawY();
        return x >= location[0] && x <= location[0] + view.getWidth()
                && y >= location[1] && y <= location[1] + view.getHeight();
    }

    public static void updateViewHeight(View view, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else if (lp.height == height) {
            return; // already set: no new layout pass
        }
        lp.height = height;
        view.setLayoutParams(lp);
    }

    /**
     * 未布局时测量view的高度
     */
    public static int measureViewHeight(View view) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
        return view.getMeasuredHeight();
    }

    /**
     * 状态栏高度(像素)
     */
    public static float getSystemBarHeight(Activity activity) {
        int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? activity.getResources().getDimension(resId) : 0;
    }

    /**
     * view在窗口内容区(状态栏以下)的纵坐标
     */
    public static float getY(Activity activity, View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[1] - getSystemBarHeight(activity);
    }

    /**
     * 文本所需的宽度, 不超过maxWidth
     */
    public static int refitTextWidth(TextView textView, CharSequence text, int maxWidth) {
        int width = (int) Math.ceil(textView.getPaint().measureText(text, 0, text.length()))
                + textView.getPaddingLeft() + textView.getPaddingRight();
        return Math.min(width, maxWidth);
    }
}
