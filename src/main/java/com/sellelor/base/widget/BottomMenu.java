/*
 * Shows a list of strings in a dialog pinned to the bottom of the screen, with a separate cancel
 * row under the list. Each constructor leads to init, which sets up the window, inflates the
 * layout and then binds the list through setMenuList. Tapping a row closes the dialog and passes
 * the row's view, position and text to the listener. menuList is the list that clicks look up by
 * position, while the private adapter keeps its own copy of the entries for display.
 */
package com.sellelor.base.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.base.R;
import com.sellelor.base.log.LogUtil;

import java.util.List;

public class BottomMenu extends Dialog implements AdapterView.OnItemClickListener {
    private static final String TAG = "BottomMenu";

    private Context mContext;
    private ListView mListView;

    /**
     * Clicks look up the tapped text in this list by position. The adapter only copies it, so both
     * have to keep the same order.
     */
    private List<String> menuList;
    private MenuItemAdapter mAdapter;
    private OnMenuItemClickListener menuItemListener;

    public BottomMenu(Context context) {
        this(context, null);
    }

    public BottomMenu(Context context, List<String> menuList) {
        this(context, menuList, null);
    }

    /**
     * The list and the listener may both be null. A null list gives an empty menu, and a click
     * with no listener is only logged. The whole dialog is built here, before show is called.
     */
    public BottomMenu(Context context, List<String> menuList, OnMenuItemClickListener menuItemListener) {
        super(context);

        mContext = context;
        this.menuList = menuList;
        this.menuItemListener = menuItemListener;

        init();
    }

    private void init() {
        // The window is set up before setContentView because Dialog only accepts
        // requestWindowFeature before content is added.
        initWindow();

        View view = View.inflate(mContext, R.layout.base_bottom_menu_list, null);
        setCanceledOnTouchOutside(true); // 传true表示点击阴影的时候关闭弹框或返回键, 传入false只有点击返回键返回
        setContentView(view);

        // This view must be assigned before setMenuList runs at the end of init, because
        // setMenuList attaches the adapter to it.
        mListView = (NoScrollListView) view.findViewById(R.id.base_bottom_menu_lv);
        mListView.setOnItemClickListener(this);

        TextView cancelTv = (TextView) view.findViewById(R.id.base_bottom_menu_cancel_tv);
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setMenuList(menuList);
    }

    private void initWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 无标题
        Window window = getWindow();

        // 设置内边距为0
        View decorView = window.getDecorView();
        // Zero decor padding together with MATCH_PARENT width below lets the menu reach both
        // screen edges instead of keeping the default dialog inset.
        decorView.setPadding(0, 0, 0, 0);
        // 隐藏状态栏
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 背景透明
        window.setBackgroundDrawableResource(android.R.color.transparent);

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        WindowManager.LayoutParams wl = window.getAttributes();
        // Everything behind the menu is dimmed to half brightness while it is shown.
        wl.dimAmount = 0.5f;
        mContext.getResources().getDisplayMetrics();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT; // 铺满屏幕宽度
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        wl.gravity = Gravity.BOTTOM;
        window.setAttributes(wl);

        // 动画效果放最下面
        window.setWindowAnimations(R.style.BottomMenuPopStyle);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The dialog is dismissed first, so it closes on every tap, even when the list is empty or
        // no listener is set.
        if (isShowing()) {
            dismiss();
        }

        if (menuList == null || menuList.isEmpty()) {
            Log.e(TAG, "invalid menulist empty");
            return;
        }

        // The position can index menuList directly because the adapter was filled from this list
        // in the same order.
        String menuItem = menuList.get(position);
        if (menuItemListener == null) {
            Log.e(TAG, "invalid menuItemListener not set");
            return;
        }

        menuItemListener.onMenuItemClick(view, position, menuItem);
    }

    public OnMenuItemClickListener getMenuItemListener() {
        return menuItemListener;
    }

    public void setMenuItemListener(OnMenuItemClickListener menuItemListener) {
        this.menuItemListener = menuItemListener;
    }

    public List<String> getMenuList() {
        return menuList;
    }

    /**
     * Each call builds a new adapter that copies the entries. Later changes to the passed list do
     * not appear until setMenuList is called again.
     */
    public void setMenuList(List<String> menuList) {
        this.menuList = menuList;
        mAdapter = new MenuItemAdapter(mContext, this.menuList);
        mListView.setAdapter(mAdapter);
    }

    public interface OnMenuItemClickListener {
        void onMenuItemClick(View view, int itemPosition, String menuItem);
    }

    private class MenuItemAdapter extends ArrayAdapter<String> {

        public MenuItemAdapter(Context context) {
            super(context, 0);
        }

        public MenuItemAdapter(Context context, List<String> menuList) {
            // Resource id 0 is never inflated because getView creates the rows itself. A null list
            // leaves the adapter empty.
            super(context, 0);
            if (menuList != null) {
                addAll(menuList);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LogUtil.v(TAG, "getView->position: %d", position);

            View view;
            TextView menuContentTv;
            // The row's TextView is stored as the view tag, so a recycled row can be rebound
            // without another findViewById.
            if (convertView == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.base_bottom_menu_item, null, false);

                menuContentTv = (TextView) view.findViewById(R.id.base_bottom_menu_item_tv);
                view.setTag(menuContentTv);
            } else {
                view = convertView;
                menuContentTv = (TextView) view.getTag();
            }

            String menuItem = getItem(position);
            menuContentTv.setText(menuItem);

            return view;
        }
    }
}
