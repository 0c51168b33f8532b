package com.sellelor.uc.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.sellelor.uc.R;

/**
 * 视图工具
 */
public class ViewUtil {
    public static void setVisible(View view, boolean visible) {
        com.sellelor.base.util.ViewUtil.setVisible(view, visible);
    }

    /**
     * 把视图按其测量尺寸画成图片
     */
    public static Drawable convertViewToDrawable(View view) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        int w = Math.max(1, view.getMeasuredWidth());
        int h = Math.max(1, view.getMeasuredHeight());
        view.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        BitmapDrawable drawable = new BitmapDrawable(view.getResources(), bitmap);
        drawable.setBounds(0, 0, w, h);
        return drawable;
    }

    /**
     * 输入框可以获得焦点和光标，但不弹出软键盘（拨号盘自带按键）
     */
    public static void disableShowSoftInput(EditText editText) {
        editText.setShowSoftInputOnFocus(false);
        editText.setRawInputType(InputType.TYPE_CLASS_PHONE);
    }

    /**
     * 界面已销毁或正在结束
     */
    public static boolean isActivityDead(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (!(context instanceof Activity)) {
            return true;
        }
        Activity activity = (Activity) context;
        return activity.isFinishing() || activity.isDestroyed();
    }

    /**
     * 点击位置不在当前获得焦点的输入框内时，应收起软键盘
     */
    public static boolean isShouldHideInput(View focused, MotionEvent event) {
        if (!(focused instanceof EditText)) {
            return false;
        }
        int[] location = new int[2];
        focused.getLocationInWindow(location);
        float x = event.getX(), y = event.getY();
        return x < location[0] || x > location[0] + focused.getWidth() || y < location[1]
                || y > location[1] + focused.getHeight();
    }

    public static void setStatusBarBg(Activity activity) {
        setStatusBarBg(activity, R.color.action_bar_bg);
    }

    public static void setStatusBarBg(Activity activity, int colorResId) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(activity.getResources().getColor(colorResId));
    }
}
