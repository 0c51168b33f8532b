/*
 * Builds a child row view, tints its inner layout with the expanded-item background colour, binds
 * the holder's views and tags the row with this holder.
 */
package com.sellelor.tasksdk.ui.mf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellelor.tasksdk.R;

/**
 * 子列表项ViewHolder
 */
public class MFChildHolder extends MFViewHolder {

    @Override
    public View createItemView(Context context) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.ts_mf_child_list_item, null, false);

        // The row's root must be a ViewGroup whose first child is the layout to tint; otherwise
        // these casts fail.
        ViewGroup childLayout = (ViewGroup) ((ViewGroup) convertView).getChildAt(0);

        childLayout.setBackgroundColor(context.getResources().getColor(R.color.ts_mf_item_expand_bg));

        bindViews(convertView);

        convertView.setTag(this);

        return convertView;
    }

}
