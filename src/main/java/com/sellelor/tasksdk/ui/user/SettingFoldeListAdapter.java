/*
 * Supplies folder rows to a list view: each row shows a fixed folder icon, the folder's name and
 * its child count. setDataSet copies the given folders into the adapter's own list and notifies
 * observers. getView recycles row views through a ViewHolder kept in each view's tag.
 */
package com.sellelor.tasksdk.ui.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellelor.base.log.LogUtil;
import com.sellelor.base.widget.CircleImageView;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.core.entity.Folder;

import java.util.ArrayList;
import java.util.List;

public class SettingFoldeListAdapter extends BaseAdapter {

    private static final String TAG = "SettingFoldeListAdapter";

    private Context context;
    private List<Folder> folderList;


    public SettingFoldeListAdapter(Context context) {
        this.context = context;
        folderList = new ArrayList<Folder>();
    }

    @Override
    public int getCount() {
        return folderList.size();
    }

    @Override
    public Folder getItem(int position) {
        // Out-of-range positions return null instead of throwing, unlike getView, which indexes
        // the list directly.
        if (position >= 0 && position < getCount()) {
            return folderList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so a folder's id changes when setDataSet reorders the
        // folders.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated and its three child views are looked up once; recycled rows reuse
        // the holder stored in their tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.ts_gold_record_list_item, null);
            viewHolder.avatar = (CircleImageView) convertView.findViewById(R.id.iv_avatar);
            viewHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.count = (TextView) convertView.findViewById(R.id.tv_count);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Folder folder = folderList.get(position);
        viewHolder.avatar.setImageResource(R.mipmap.ts_folder_normal_icon);
        viewHolder.name.setText(folder.folderName);
        viewHolder.count.setText(String.valueOf(folder.getChildCount()));
        return convertView;
    }


    public void setDataSet(List<Folder> data) {

        // A null list is logged and ignored, leaving the previous folders shown; an empty list
        // clears all rows.
        if (data == null) {
            LogUtil.i(TAG, "setDataSet->Invalid dataSet null");

            return;
        }

        folderList.clear();
        folderList.addAll(data);
        notifyDataSetChanged();
    }

    public static class ViewHolder {
        CircleImageView avatar;
        TextView name;
        TextView count;
    }

}
