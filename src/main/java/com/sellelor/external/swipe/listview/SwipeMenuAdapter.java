package com.sellelor.external.swipe.listview;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

/**
 * Wraps the list's adapter so that each row gets its swipe menu, built for the row's item and
 * view type.
 */
class SwipeMenuAdapter implements WrapperListAdapter {
    private final ListAdapter adapter;
    private final SwipeMenuListView listView;

    SwipeMenuAdapter(ListAdapter adapter, SwipeMenuListView listView) {
        this.adapter = adapter;
        this.listView = listView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // a row handed back as scrap may have lent its content to another row already
        View oldContent = convertView instanceof SwipeMenuLayout
                && ((SwipeMenuLayout) convertView).getContentView().getParent() == convertView
                ? ((SwipeMenuLayout) convertView).getContentView() : null;
        View content = adapter.getView(position, oldContent, parent);
        SwipeMenu menu = new SwipeMenu(parent.getContext());
        menu.setViewType(adapter.getItemViewType(position));
        if (listView.getMenuCreator() != null) {
            listView.getMenuCreator().create(menu, adapter.getItem(position));
        }
        SwipeMenuView menuView = new SwipeMenuView(menu, listView);
        menuView.setPosition(position);
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        content.setTranslationX(0);
        SwipeMenuLayout layout = new SwipeMenuLayout(parent.getContext(), content, menuView);
        if (listView.getUpdateMenu() != null) {
            listView.getUpdateMenu().updateMenu(menuView, position);
        }
        return layout;
    }

    @Override
    public ListAdapter getWrappedAdapter() {
        return adapter;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return adapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return adapter.isEnabled(position);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        adapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        adapter.unregisterDataSetObserver(observer);
    }

    @Override
    public int getCount() {
        return adapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return adapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return adapter.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return adapter.hasStableIds();
    }

    @Override
    public int getItemViewType(int position) {
        return adapter.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return adapter.getViewTypeCount();
    }

    @Override
    public boolean isEmpty() {
        return adapter.isEmpty();
    }
}
