package com.sellelor.tasksdk.ui.task;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.ViewGroup;

import com.sellelor.base.local.ContextHolder;
import com.sellelor.external.swipe.listview.SwipeMenu;
import com.sellelor.external.swipe.listview.SwipeMenuCreator;
import com.sellelor.external.swipe.listview.SwipeMenuItem;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.core.entity.Attach;

/**
 * 附件列表的侧滑菜单：只有一个删除按钮；只读模式或不是本人上传的附件，按钮宽度为0
 */
public class FileListSwipeMenuCreator implements SwipeMenuCreator {
    private final long userId;
    private boolean readOnlyMode;

    public FileListSwipeMenuCreator(long userId) {
        this.userId = userId;
    }

    public void setReadOnlyMode(boolean readOnlyMode) {
        this.readOnlyMode = readOnlyMode;
    }

    @Override
    public void create(SwipeMenu menu, Object data) {
        boolean canDelete = !readOnlyMode && !(data instanceof Attach && ((Attach) data).fileOwner != userId);
        Context context = ContextHolder.getContext();
        SwipeMenuItem deleteItem = new SwipeMenuItem(context);
        deleteItem.setBackground(new ColorDrawable(context.getResources().getColor(R.color.ts_item_menu_delete_bg)));
        deleteItem.setWidth(canDelete ? (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80,
                context.getResources().getDisplayMetrics()) : 0);
        deleteItem.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        deleteItem.setIcon(R.mipmap.ts_common_delete_icon);
        menu.addMenuItem(deleteItem);
    }
}
