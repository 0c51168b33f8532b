/*
 * Adapter for a group's avatar grid. It keeps its own copy of avatar URL strings and ignores
 * ArrayAdapter's internal storage. For each position it inflates or reuses a row and loads that
 * position's URL into the ImageView with id "one".
 */
package com.sellelor.uc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.sellelor.uc.R;
import com.sellelor.uc.base.util.AvatarUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 群头像Adapter
 * </p>
 */
public class GroupAvatarAdapter extends ArrayAdapter<Object> {
    private Context mContext;
    private List<String> mAvatarList;
    private int mTextViewResourceID = 0;

    public GroupAvatarAdapter(Context context, int resourceID, List<String> data) {
        super(context, resourceID);
        mContext = context;
        mTextViewResourceID = resourceID;
        // Copies the list, so later changes to the caller's list do not reach the adapter. A null
        // data argument fails here.
        mAvatarList = new ArrayList<String>(data.size());
        mAvatarList.addAll(data);
    }

    @Override
    public int getCount() {
        return mAvatarList.size() > 0 ? mAvatarList.size() : 0;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Replaces the contents but does not notify; the caller must call notifyDataSetChanged
     * afterwards. Null or empty input leaves the list empty.
     */
    public void setDataSet(List<String> data) {
        if (mAvatarList != null) {
            mAvatarList.clear();
        }
        if (data != null && !data.isEmpty()) {
            mAvatarList.addAll(data);
        }
    }

    @Override
    public String getItem(int position) {
        // An out-of-range position yields null, which getView then passes on as the URL.
        if (position < 0 || position >= getCount()) {
            return null;
        }
        return mAvatarList.get(position);
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Tells the list that not every item is enabled. The per-position answer still comes from
        // the base isEnabled.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // A recycled convertView is reused as is, so only the image is reloaded. A new row is
            // inflated without a parent.
            view = LayoutInflater.from(mContext).inflate(mTextViewResourceID, null);
        }

        ImageView imageView = (ImageView) view.findViewById(R.id.one);
        String url = getItem(position);
        AvatarUtil.setContacterAvatar(imageView, null, url);
        return view;
    }

}
