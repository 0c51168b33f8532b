/*
 * Stand-in for SlideAndDragListView (com.yydcdut:sdlv, 0.5.x-style API; not served).
 * Own code written from the callers: a ListView whose rows slide aside to show menu buttons (one
 * Menu per adapter view type), with row click, long click, scroll, slide and menu-button listeners;
 * a long press on a row that the drag listener accepts drags it (see DragListView).
 */
package com.yydcdut.sdlv;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.List;

public class SlideAndDragListView<T> extends DragListView<T> {

    public interface OnListItemClickListener {
        void onListItemClick(View view, int position);
    }

    public interface OnListItemLongClickListener {
        void onListItemLongClick(View view, int position);
    }

    public interface OnListScrollListener extends AbsListView.OnScrollListener {
    }

    public interface OnMenuItemClickListener {
        /**
         * A menu button was tapped.
         *
         * @return 0 leaves the row open; any other value slides it back
         */
        int onMenuItemClick(View itemView, int itemPosition, int buttonPosition, int direction);
    }

    public interface OnSlideListener {
        boolean canSlide(View itemView, View contentView, int position, int direction);

        void onSlideOpen(View itemView, View contentView, int position, int direction);

        void onSlideClose(View itemView, View contentView, int position, int direction);
    }

    private final SparseArray<Menu> menus = new SparseArray<>();
    private OnListItemClickListener itemClickListener;
    private OnListItemLongClickListener itemLongClickListener;
    private OnMenuItemClickListener menuItemClickListener;
    private OnSlideListener slideListener;
    private boolean canWrapContent;

    private final int touchSlop;
    private float downX;
    private float downY;
    private ItemView touchedItem;
    private ItemView slidItem;
    private ItemView openItem;
    private float slideStart;

    public SlideAndDragListView(Context context) {
        this(context, null);
    }

    public SlideAndDragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (openItem != null) {
                    closeSlidedItem();
                    return;
                }
                if (itemClickListener != null) {
                    itemClickListener.onListItemClick(view, position);
                }
            }
        });
        super.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (openItem != null) {
                    return false;
                }
                boolean dragging = onRowLongClick(parent, position);
                if (itemLongClickListener != null) {
                    itemLongClickListener.onListItemLongClick(view, position);
                    return true;
                }
                return dragging;
            }
        });
    }

    public void setMenu(Menu... menus) {
        this.menus.clear();
        for (Menu menu : menus) {
            this.menus.put(menu.getMenuViewType(), menu);
        }
    }

    public void setOnListItemClickListener(OnListItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnListItemLongClickListener(OnListItemLongClickListener listener) {
        itemLongClickListener = listener;
    }

    public void setOnListScrollListener(OnListScrollListener listener) {
        super.setOnScrollListener(listener);
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    public void setOnSlideListener(OnSlideListener listener) {
        slideListener = listener;
    }

    /** True lets the list take the full height of its rows, e.g. inside a ScrollView. */
    public void setCanWrapContent(boolean canWrapContent) {
        this.canWrapContent = canWrapContent;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (canWrapContent) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    /** Slides the open row back, if any. */
    public void closeSlidedItem() {
        if (openItem != null) {
            ItemView item = openItem;
            int direction = item.content.getTranslationX() < 0 ? MenuItem.DIRECTION_RIGHT : MenuItem.DIRECTION_LEFT;
            item.slideTo(0);
            openItem = null;
            if (slideListener != null) {
                slideListener.onSlideClose(item, item.content, item.position, direction);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isDragging()) {
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                downX = ev.getX();
                downY = ev.getY();
                slidItem = null;
                touchedItem = itemAt(ev.getX(), ev.getY());
                if (openItem != null && touchedItem != openItem) {
                    closeSlidedItem();
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:
                if (slidItem == null && beginSlide(ev)) {
                    return true;
                }
                break;
            default:
                break;
        }
        return slidItem != null || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isDragging()) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (slidItem == null && !beginSlide(ev)) {
                    break;
                }
                if (slidItem != null) {
                    slidItem.slideTo(slideStart + ev.getX() - downX);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (slidItem != null) {
                    finishSlide(slidItem);
                    slidItem = null;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private ItemView itemAt(float x, float y) {
        int position = pointToPosition((int) x, (int) y);
        if (position == INVALID_POSITION) {
            return null;
        }
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof ItemView ? (ItemView) child : null;
    }

    private boolean beginSlide(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (touchedItem == null || touchedItem.menu == null || !touchedItem.menu.isSlidable()
                || Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(dy)) {
            return false;
        }
        slideStart = touchedItem.content.getTranslationX();
        if (slideStart == 0) {
            int direction = dx < 0 ? MenuItem.DIRECTION_RIGHT : MenuItem.DIRECTION_LEFT;
            if (touchedItem.menu.getWidth(direction) <= 0 || (slideListener != null
                    && !slideListener.canSlide(touchedItem, touchedItem.content, touchedItem.position, direction))) {
                return false;
            }
        }
        slidItem = touchedItem;
        cancelPendingInputEvents();
        return true;
    }

    private void finishSlide(ItemView item) {
        float offset = item.content.getTranslationX();
        int direction = offset < 0 ? MenuItem.DIRECTION_RIGHT : MenuItem.DIRECTION_LEFT;
        int width = item.menu.getWidth(direction);
        if (width > 0 && Math.abs(offset) > width / 2f) {
            item.slideTo(direction == MenuItem.DIRECTION_RIGHT ? -width : width);
            if (openItem != item) {
                openItem = item;
                if (slideListener != null) {
                    slideListener.onSlideOpen(item, item.content, item.position, direction);
                }
            }
        } else {
            boolean wasOpen = openItem == item;
            item.slideTo(0);
            if (wasOpen) {
                openItem = null;
                if (slideListener != null) {
                    slideListener.onSlideClose(item, item.content, item.position, direction);
                }
            }
        }
    }

    private void onMenuButtonClick(ItemView item, int buttonPosition, int direction) {
        int result = 0;
        if (menuItemClickListener != null) {
            result = menuItemClickListener.onMenuItemClick(item, item.position, buttonPosition, direction);
        }
        if (result != 0) {
            closeSlidedItem();
        }
    }

    /** One row: the menu buttons under the adapter's view, which slides aside to show them. */
    private static class ItemView extends FrameLayout {
        private final SlideAndDragListView<?> list;
        private final LinearLayout menuLayer;
        private View content;
        private Menu menu;
        private int position;

        ItemView(Context context, SlideAndDragListView<?> list) {
            super(context);
            this.list = list;
            menuLayer = new LinearLayout(context);
            menuLayer.setOrientation(LinearLayout.HORIZONTAL);
            menuLayer.setVisibility(INVISIBLE);
            addView(menuLayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        void bind(View view, Menu rowMenu, int rowPosition) {
            if (view != content) {
                if (content != null) {
                    removeView(content);
                }
                content = view;
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                addView(view, new LayoutParams(LayoutParams.MATCH_PARENT,
                        lp != null ? lp.height : LayoutParams.WRAP_CONTENT));
            }
            if (rowMenu != menu) {
                menu = rowMenu;
                buildButtons();
            }
            position = rowPosition;
            if (list.openItem == this) {
                list.openItem = null;
            }
            slideTo(0);
        }

        private void buildButtons() {
            menuLayer.removeAllViews();
            if (menu == null) {
                return;
            }
            addButtons(menu.getItems(MenuItem.DIRECTION_LEFT), MenuItem.DIRECTION_LEFT);
            menuLayer.addView(new View(getContext()), new LinearLayout.LayoutParams(0, 1, 1f));
            addButtons(menu.getItems(MenuItem.DIRECTION_RIGHT), MenuItem.DIRECTION_RIGHT);
        }

        private void addButtons(List<MenuItem> items, final int direction) {
            for (int i = 0; i < items.size(); i++) {
                MenuItem item = items.get(i);
                TextView button = new TextView(getContext());
                button.setGravity(Gravity.CENTER);
                button.setText(item.text);
                button.setTextColor(item.textColor);
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.textSize);
                button.setBackground(item.background);
                button.setCompoundDrawablesWithIntrinsicBounds(null, item.icon, null, null);
                final int buttonPosition = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        list.onMenuButtonClick(ItemView.this, buttonPosition, direction);
                    }
                });
                menuLayer.addView(button, new LinearLayout.LayoutParams(item.width, LinearLayout.LayoutParams.MATCH_PARENT));
            }
        }

        void slideTo(float offset) {
            if (menu != null) {
                offset = Math.max(-menu.getWidth(MenuItem.DIRECTION_RIGHT), Math.min(menu.getWidth(MenuItem.DIRECTION_LEFT), offset));
            } else {
                offset = 0;
            }
            if (content != null) {
                content.setTranslationX(offset);
            }
            menuLayer.setVisibility(offset == 0 ? INVISIBLE : VISIBLE);
        }
    }

    /** Wraps the caller's adapter so that each row comes inside an ItemView. */
    private class MenuAdapter extends BaseAdapter {
        private final ListAdapter inner;

        MenuAdapter(ListAdapter inner) {
            this.inner = inner;
            inner.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            return inner.getCount();
        }

        @Override
        public Object getItem(int position) {
            return inner.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return inner.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return inner.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return inner.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return inner.getViewTypeCount();
        }

        @Override
        public boolean isEnabled(int position) {
            return inner.isEnabled(position);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return inner.areAllItemsEnabled();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemView item = convertView instanceof ItemView ? (ItemView) convertView : new ItemView(getContext(), SlideAndDragListView.this);
            View view = inner.getView(position, item.content, item);
            int type = inner.getItemViewType(position);
            item.bind(view, type < 0 ? null : menus.get(type), position + getHeaderViewsCount());
            return item;
        }
    }
}
