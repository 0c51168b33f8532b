package com.sellelor.uc.base.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘的显示、隐藏与状态监听：键盘弹出时收起底部面板
 */
public class KeyboardUtil {
    public interface OnKeyboardShowingListener {
        void onKeyboardShowing(boolean isShowing);
    }

    /**
     * 监听界面可见区域的变化判断软键盘是否显示；键盘显示时隐藏panelLayout
     */
    public static void attach(final Activity activity, final View panelLayout, final OnKeyboardShowingListener listener) {
        final View content = activity.getWindow().getDecorView();
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean lastShowing;

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                content.getWindowVisibleDisplayFrame(r);
                int hidden = content.getRootView().getHeight() - r.bottom;
                boolean showing = hidden > content.getRootView().getHeight() / 4;
                if (showing != lastShowing) {
                    lastShowing = showing;
                    if (showing && panelLayout != null) {
                        panelLayout.setVisibility(View.GONE);
                    }
                    if (listener != null) {
                        listener.onKeyboardShowing(showing);
                    }
                }
            }
        });
    }

    public static void showKeyboard(View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, 0);
        }
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        view.clearFocus();
    }
}
