/*
 * Feeds a list view with gold records, one row per record showing the member's avatar, name and
 * sent gold count. setDataSet copies a new list into the adapter's own list and notifies the view.
 * getView reuses rows through a ViewHolder kept in the row tag.
 */
package com.sellelor.tasksdk.ui.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.TxtUtil;
import com.sellelor.base.widget.CircleImageView;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.core.entity.GoldRecord;
import com.sellelor.tasksdk.util.AvatarUtil;
import com.sellelor.tasksdk.util.UserUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 金币赠送记录的adapter
 */
public class GoldRecordAdapter extends BaseAdapter {
    private static final String TAG = "GoldRecordAdapter";
    private Context context;
    /**
     * Owned by the adapter and never replaced. setDataSet refills it, so later changes to the
     * caller's list do not affect the rows.
     */
    private List<GoldRecord> list;

    public GoldRecordAdapter(Context context) {
        this.context = context;
        this.list = new ArrayList<GoldRecord>();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions give null here, unlike getView, which reads the list directly.
        if (position >= 0 && position < getCount()) {
            return list.get(position);
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflation and view lookups happen only for new rows; recycled rows take their holder
        // from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.ts_gold_record_list_item, null);
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.iv_avatar);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.count = (TextView) convertView.findViewById(R.id.tv_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        GoldRecord record = list.get(position);
        AvatarUtil.setMemberAvatar(holder.avatar, record.memberId);
        UserUtil.setMemberName(holder.name, record.memberId, true);
        // The gold count is placed into the resource string, and TxtUtil highlights its number in
        // the exchange button colour.
        String text = context.getString(R.string.ts_achieve_sent_golds, record.goldCount);
        int color = context.getResources().getColor(R.color.ts_exchange_btn_color);
        TxtUtil.highlightNum(holder.count, text, color);
        return convertView;
    }

    public static class ViewHolder {
        CircleImageView avatar;
        TextView name;
        TextView count;
    }

    public void setDataSet(List<GoldRecord> dataSet) {
        // A null list is ignored and the old rows stay; an empty list clears them.
        if (dataSet == null) {
            LogUtil.i(TAG, "setDataSet->Invalid dataSet null");
            return;
        }
        list.clear();
        list.addAll(dataSet);
        notifyDataSetChanged();
    }
}
