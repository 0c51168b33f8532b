package com.sellelor.base.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sellelor.base.util.DimenUtil;

import java.util.List;

/**
 * Drop-down menu of icon and title rows under an anchor view.
 */
public class PopupMenu {
    private final PopupWindow popupWindow;

    public PopupMenu(Context context, final List<PopupMenuItem> items, final OnMenuItemClickListener listener) {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(0xfff5f5f5);
        int padding = DimenUtil.dip2px(context, 12);
        for (int i = 0; i < items.size(); i++) {
            final int position = i;
            final PopupMenuItem item = items.get(i);
            TextView row = new TextView(context);
            row.setText(item.titleResId);
            row.setTextColor(0xff333333);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setCompoundDrawablesWithIntrinsicBounds(item.iconResId, 0, 0, 0);
            row.setCompoundDrawablePadding(padding);
            row.setPadding(padding, padding, padding * 2, padding);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    if (listener != null) {
                        listener.onMenuItemClick(v, position, item);
                    }
                }
            });
            content.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
    }

    public void show(View anchor) {
        popupWindow.showAsDropDown(anchor);
    }

    public static class PopupMenuItem {
        public int iconResId;
        public int titleResId;
        public int flag;

        public PopupMenuItem(int iconResId, int titleResId, int flag) {
            this.iconResId = iconResId;
            this.titleResId = titleResId;
            this.flag = flag;
        }

        @Override
        public String toString() {
            return "PopupMenuItem{titleResId=" + titleResId + ", flag=" + flag + "}";
        }
    }

    public interface OnMenuItemClickListener {
        void onMenuItemClick(View view, int position, PopupMenuItem item);
    }
}
