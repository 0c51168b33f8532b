package com.cydelix.core.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over a list of items of one type.
 */
public abstract class BaseAdapter<T> extends android.widget.BaseAdapter {
    protected final Context mContext;
    private final List<T> list;

    public BaseAdapter(Context context, List<T> list) {
        this.mContext = context;
        this.list = list == null ? new ArrayList<T>() : list;
    }

    public List<T> getList() {
        return list;
    }

    public void addAll(List<T> items) {
        if (items != null) {
            list.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    protected View inflate(int layoutId, ViewGroup parent) {
        return LayoutInflater.from(mContext).inflate(layoutId, parent, false);
    }

    protected View inflateView(int layoutId, ViewGroup parent) {
        return inflate(layoutId, parent);
    }
}
