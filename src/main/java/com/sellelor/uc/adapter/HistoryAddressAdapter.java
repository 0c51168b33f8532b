/*
 * List adapter for historical ConfAddress entries. Each row shows one of two layouts depending on
 * isOutsideType. Outside entries show the name and the address text in a separate area; other
 * entries show only the name in a single title. update or setData replaces the content, and clear
 * tears down the adapter's list, context and layout id.
 */
package com.sellelor.uc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.biz.conf.ConfAddress;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 历史地址列表adapter类，用于显示地址名称、类型等信息
 * </p>
 *
 */
public class HistoryAddressAdapter extends BaseAdapter {
    private Context mContext;
    private List<ConfAddress> addressList;
    private int mTextViewResourceID = 0;

    public HistoryAddressAdapter(Context context, int resourceID) {
        mContext = context;
        mTextViewResourceID = resourceID;
        addressList = new ArrayList<ConfAddress>();
    }

    /**
     * After this call getCount reports 0. update or setData will give the adapter a list again,
     * but mContext and the layout id stay cleared.
     */
    public void clear() {
        if (addressList != null) {
            addressList.clear();
            addressList = null;
        }
        mContext = null;
        mTextViewResourceID = 0;
        System.gc();
    }

    @Override
    public int getCount() {
        return addressList != null ? addressList.size() : 0;
    }

    /**
     * Adopts the caller's list by reference after clearing the old one. If the caller passes the
     * list returned by getData, the clear runs first and leaves the adapter empty. A null argument
     * becomes an empty list.
     */
    public void update(List<ConfAddress> addrList) {
        if (addressList != null) {
            addressList.clear();
        }

        addressList = (addrList == null ? new ArrayList<ConfAddress>(0) : addrList);
        notifyDataSetChanged();
    }


    /**
     * Copies the caller's elements into the adapter's own list, creating that list again if clear
     * had nulled it. Passing the list from getData empties it, because the clear runs before the
     * copy.
     */
    public void setData(List<ConfAddress> list) {
        if (addressList == null) {
            addressList = new ArrayList<ConfAddress>();
        }
        addressList.clear();

        addressList.addAll(list == null ? new ArrayList<ConfAddress>(0) : list);

        notifyDataSetChanged();
    }

    /**
     * Returns the live internal list, not a copy. It is null after clear until update or setData
     * runs.
     */
    public List<ConfAddress> getData() {
        return addressList;
    }


    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public ConfAddress getItem(int position) {
        // Any position outside 0 to count-1 gives null.
        if (position < 0 || position >= getCount()) {
            return null;
        }
        return addressList.get(position);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        // Views are built and their children looked up only on first use; recycled rows fetch the
        // cached holder from the view tag.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(mTextViewResourceID, null);
            viewHolder = new ViewHolder();
            viewHolder.outsideArea = (RelativeLayout) view.findViewById(R.id.outside_location_area);
            viewHolder.outsideTitleTV = (TextView) view.findViewById(R.id.outside_location_tv);
            viewHolder.outsideContentTV = (TextView) view.findViewById(R.id.outside_location_detail_tv);
            viewHolder.incompanyTitleTV = (TextView) view.findViewById(R.id.incompany_location_tv);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // The address is dereferenced without a null check, so the position must be within range.
        ConfAddress address = getItem(position);
        if (address.isOutsideType()) {
            viewHolder.outsideArea.setVisibility(View.VISIBLE);
            viewHolder.incompanyTitleTV.setVisibility(View.GONE);
            viewHolder.outsideTitleTV.setText(address.name);
            viewHolder.outsideContentTV.setText(address.address);
        } else {
            viewHolder.outsideArea.setVisibility(View.GONE);
            viewHolder.incompanyTitleTV.setVisibility(View.VISIBLE);
            viewHolder.incompanyTitleTV.setText(address.name);
        }
        return view;
    }

    public static class ViewHolder {
        public RelativeLayout outsideArea;
        public TextView outsideTitleTV;
        public TextView outsideContentTV;
        public TextView incompanyTitleTV;
    }

}
