package com.sellelor.external.swipe.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView whose rows uncover a menu of buttons (from the menu creator) when swiped left. A
 * button click goes to the menu item listener; unless it returns true, the row closes. One row
 * is open at a time.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener1 {
        /**
         * @param position adapter position of the row
         * @param index    index of the button in the menu
         * @return true to keep the menu open
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * Adjusts a row's menu buttons to its item after the menu is built.
     */
    public interface UpdateMenu {
        void updateMenu(SwipeMenuView view, int position);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener1 menuItemClickListener;
    private UpdateMenu updateMenu;
    private boolean allSwipeAble = true;

    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean swiping;
    private SwipeMenuLayout touchRow;
    private SwipeMenuLayout openRow;
    private int startOffset;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new SwipeMenuAdapter(adapter, this));
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    SwipeMenuCreator getMenuCreator() {
        return menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener1 listener) {
        this.menuItemClickListener = listener;
    }

    public void setUpdateMenu(UpdateMenu updateMenu) {
        this.updateMenu = updateMenu;
    }

    UpdateMenu getUpdateMenu() {
        return updateMenu;
    }

    /**
     * @param swipeAble false: rows don't open by swiping (smoothOpenMenu still opens them)
     */
    public void setDefaultAllSwipeAble(boolean swipeAble) {
        this.allSwipeAble = swipeAble;
    }

    void onMenuItemClick(SwipeMenuView menuView, int index) {
        boolean keepOpen = menuItemClickListener != null
                && menuItemClickListener.onMenuItemClick(menuView.getPosition(), menuView.getMenu(), index);
        if (!keepOpen) {
            closeOpenRow();
        }
    }

    private SwipeMenuLayout getRow(int listPosition) {
        View child = getChildAt(listPosition - getFirstVisiblePosition());
        return child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
    }

    /**
     * Opens the menu of the row at this list position (headers counted), if it is shown.
     */
    public void smoothOpenMenu(int position) {
        SwipeMenuLayout row = getRow(position);
        if (row != null && row.hasMenu()) {
            closeOpenRow();
            row.open();
            openRow = row;
        }
    }

    public void smoothCloseMenu(int position) {
        SwipeMenuLayout row = getRow(position);
        if (row != null) {
            row.close();
        }
        if (row == openRow) {
            openRow = null;
        }
    }

    public void smoothCloseMenu() {
        closeOpenRow();
    }

    private void closeOpenRow() {
        if (openRow != null) {
            openRow.close();
            openRow = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            swiping = false;
            int position = pointToPosition((int) downX, (int) downY);
            touchRow = position == INVALID_POSITION ? null : getRow(position);
            if (openRow != null && openRow != touchRow) {
                closeOpenRow();
                return true;
            }
            startOffset = touchRow == null ? 0 : touchRow.getOffset();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && isSwipeStart(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private boolean isSwipeStart(MotionEvent ev) {
        if (swiping) {
            return true;
        }
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (allSwipeAble && touchRow != null && touchRow.hasMenu() && Math.abs(dx) > touchSlop
                && Math.abs(dx) > Math.abs(dy)) {
            swiping = true;
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return swiping;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (isSwipeStart(ev)) {
                    touchRow.setOffset(startOffset + (int) (downX - ev.getX()));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    if (touchRow.getOffset() * 2 > touchRow.getMenuView().getMenuWidth()) {
                        touchRow.open();
                        openRow = touchRow;
                    } else {
                        touchRow.close();
                        if (openRow == touchRow) {
                            openRow = null;
                        }
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
