package com.sellelor.uc.base.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.ViewGroup;

import com.sellelor.external.swipe.listview.SwipeMenu;
import com.sellelor.external.swipe.listview.SwipeMenuItem;
import com.sellelor.uc.R;

/**
 * 会话列表的滑动菜单：第一项置顶/取消置顶，第二项删除
 */
public class SwipeMenuUtil {
    private static final int ITEM_WIDTH_DP = 80;

    /**
     * 置顶和删除两项
     */
    public static void createCommonMenu(Context context, SwipeMenu menu) {
        menu.addMenuItem(topItem(context));
        SwipeMenuItem delete = new SwipeMenuItem(context);
        delete.setBackground(new ColorDrawable(Color.rgb(249, 104, 104)));
        delete.setWidth(dp2px(context, ITEM_WIDTH_DP));
        delete.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        delete.setIcon(R.drawable.listview_swipe_delete);
        menu.addMenuItem(delete);
    }

    /**
     * 只有置顶一项（不能删除的会话）
     */
    public static void createOnlyTopMenu(Context context, SwipeMenu menu) {
        menu.addMenuItem(topItem(context));
    }

    private static SwipeMenuItem topItem(Context context) {
        SwipeMenuItem top = new SwipeMenuItem(context);
        top.setBackground(new ColorDrawable(Color.rgb(0xc7, 0xc7, 0xcc)));
        top.setWidth(dp2px(context, ITEM_WIDTH_DP));
        top.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        top.setIcon(R.drawable.session_swipe_top);
        return top;
    }

    private static int dp2px(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
