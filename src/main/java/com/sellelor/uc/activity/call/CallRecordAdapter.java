/*
 * Backs a call-history list with its own record list instead of ArrayAdapter's storage, overriding
 * the item, count, add, insert, remove and clear methods to work on it and refresh the view.
 * Through insert and add, a record whose contact (same user ID and contact type) is already listed
 * replaces the old entry and takes its count plus one, so such a contact stays listed once. Rows
 * are inflated once and reused through a view holder. Each row's detail icon holds its position in
 * a tag, which the shared click listener reads to call the detail listener.
 */
package com.sellelor.uc.activity.call;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.biz.call.CallRecord;
import com.sellelor.uc.biz.call.PBXCallUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class CallRecordAdapter extends ArrayAdapter<CallRecord> {
    private static final String TAG = "CallRecordAdapter";

    protected List<CallRecord> records;
    protected Context context;

    private OnDetailClickListener detailListener;
    /**
     * One listener serves every row, so it reads the position from the icon's tag; a missing or
     * non-integer tag is logged and ignored.
     */
    private View.OnClickListener detailIconListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Object itemPosTag = v.getTag(R.id.call_delete_item_pos);
            if (!(itemPosTag instanceof Integer)) {
                LogUtil.w(TAG, "detailIconClick->invalid position tag: %s", itemPosTag);
                return;
            }
            int itemPos = (Integer) itemPosTag;
            if (detailListener != null) {
                detailListener.onDetailClick(v, itemPos);
            } else {
                LogUtil.w(TAG, "detailIconClick->invalid detailListener null, itemPos = %d", itemPos);
            }
        }

    };

    /**
     * 显示详细记录的监听器
     */
    public interface OnDetailClickListener {
        void onDetailClick(View view, int itemPos);
    }

    public CallRecordAdapter(Context context, OnDetailClickListener listener) {
        // Resource 0 is passed because getView inflates its own layout, and the superclass list
        // stays empty.
        super(context, 0);
        this.context = context;
        this.detailListener = listener;
        this.records = new ArrayList<CallRecord>();
    }

    @Override
    public CallRecord getItem(int position) {
        // A position outside 0..count-1 returns null instead of throwing.
        if (0 <= position && position < records.size()) {
            // The adapter returns the data item
            return records.get(position);
        }
        return null;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public int getPosition(CallRecord entryInfo) {
        // Uses the list's equality lookup, unlike indexOf(CallRecord), which matches by contact.
        return records.indexOf(entryInfo);
    }

    @Override
    public void remove(CallRecord object) {
        records.remove(object);
        notifyDataSetChanged();
    }

    public CallRecord getLastItem() {
        int dataCount = this.getCount();
        // An empty list gives null instead of an index error.
        if (dataCount <= 0) {
            return null;
        }
        return this.records.get(dataCount - 1);
    }

    @Override
    public void insert(CallRecord info, int position) {
        if (info == null) {
            return;
        }

        // Out-of-range positions are clamped; with 5 records, -3 becomes 0 and 9 becomes 5.
        if (position < 0) {
            position = 0;
        }
        if (position > this.getCount()) {
            position = this.getCount();
        }

        // an existing record for the same contact is removed and its count carried over to the new one
        int pos = indexOf(info);
        if (pos >= 0) {
            // The new record's count replaces its own; without a match, info keeps whatever count
            // it already had.
            info.recordCount = records.get(pos).recordCount + 1;
            records.remove(pos);
            // Removing an earlier entry shifts later slots left, e.g. with A,B,C, inserting B at 3
            // removes index 1, so position drops to 2 and B is appended at the end with B's old
            // count plus one.
            if (pos < position) {
                position--;
            }
        }

        records.add(position, info);
        notifyDataSetChanged();
    }

    @Override
    public void addAll(CallRecord... items) {
        // A null or empty argument is ignored; unlike insert, no matching by contact is done here.
        if (items == null || items.length <= 0) {
            LogUtil.i(TAG, "addAll->invalid param null" + items);
            return;
        }

        Collections.addAll(records, items);
        notifyDataSetChanged();
    }

    @Override
    public void addAll(Collection<? extends CallRecord> collection) {
        if (collection == null || collection.size() <= 0) {
            LogUtil.i(TAG, "addAll->invalid param null" + collection);
            return;
        }

        records.addAll(collection);
        notifyDataSetChanged();
    }

    @Override
    public void add(CallRecord object) {
        // Goes through insert, so appending still merges a matching contact and carries its count.
        this.insert(object, this.getCount());
    }

    /**
     * 设置数据集，并刷新界面
     */
    public void setDataSet(List<CallRecord> newDatas) {
        records.clear();
        records.addAll(newDatas);
        notifyDataSetChanged();
    }

    @Override
    public void clear() {
        LogUtil.i(TAG, "clear");
        records.clear();
        notifyDataSetChanged();
    }

    /**
     * Does not refresh the view, and no method touching records may be called afterwards because
     * the list is null.
     */
    public void recycle() {
        records.clear();
        records = null;
        context = null;
    }

    @Override
    public long getItemId(int position) {
        // The ID is the row position, so it changes when records are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RecordViewHolder holder;
        View itemView = convertView;
        if (itemView == null) {
            final LayoutInflater layoutInflater = LayoutInflater.from(context);
            itemView = layoutInflater.inflate(R.layout.call_record_item, null, false);

            holder = new RecordViewHolder();
            holder.itemAvatarIV = (ImageView) itemView.findViewById(R.id.common_portrait_iv);
            holder.itemColorTV = (TextView) itemView.findViewById(R.id.common_color_avatar_tv);
            holder.itemTitleTV = (TextView) itemView.findViewById(R.id.record_item_title_tv);
            holder.itemContentTV = (TextView) itemView.findViewById(R.id.record_item_content_tv);
            holder.itemTimeTV = (TextView) itemView.findViewById(R.id.record_item_time_tv);
            holder.itemDetailIV = (ImageView) itemView.findViewById(R.id.record_item_detail_iv);
            holder.itemCountTV = (TextView) itemView.findViewById(R.id.record_item_count_tv);
            holder.itemCallTypeIV = (ImageView) itemView.findViewById(R.id.record_item_calltype_icon);

            holder.itemDetailIV.setOnClickListener(detailIconListener);

            //对应通讯录的头像
            holder.itemAvatarIV.setVisibility(View.GONE);
            // The holder is stored on the row so a reused convertView skips the view lookups.
            itemView.setTag(holder);
        } else {
            holder = (RecordViewHolder) itemView.getTag();
        }
        // getView is only called for positions below getCount(), so this record is not null here.
        CallRecord record = getItem(position);

        int visibility = View.INVISIBLE;
        // Both branches set a color because a reused row keeps the color of its previous record.
        if (PBXCallUtil.isDismissCall(record)) {
            holder.itemContentTV.setTextColor(context.getResources().getColor(R.color.base_bg_red));
        } else {
            holder.itemContentTV.setTextColor(context.getResources().getColor(R.color.common_msg_content_color));
        }
        holder.itemTitleTV.setText(record.userName);
        holder.itemContentTV.setText(PBXCallUtil.parseRecordResultDesc(context, record));
        holder.itemTimeTV.setText(DateUtil.formatMsgTime(context, record.timestamp));
        // Re-tagged on every bind because a reused row's icon still holds its old position.
        holder.itemDetailIV.setTag(R.id.call_delete_item_pos, position);

        // The call-type icon shows only for outgoing calls; INVISIBLE keeps its space in the row.
        if (record.isOutCall()) {
            visibility = View.VISIBLE;
        }
        holder.itemCallTypeIV.setVisibility(visibility);
        PBXCallUtil.updateLocalDrawable(holder.itemTitleTV, record.isLocalAddrRecord());

        // The count text shows only when the record allows it, and GONE removes it from the layout
        // otherwise.
        if (record.canShowCount()) {
            holder.itemCountTV.setText(context.getString(R.string.uc_call_record_count_desc, record.recordCount));
            holder.itemCountTV.setVisibility(View.VISIBLE);
        } else {
            holder.itemCountTV.setVisibility(View.GONE);
        }

        return itemView;
    }

    private class RecordViewHolder {
        public ImageView itemAvatarIV;
        public TextView itemColorTV;
        public TextView itemTitleTV;
        public TextView itemContentTV;
        public TextView itemTimeTV;
        public TextView itemCountTV;
        public ImageView itemDetailIV;
        public ImageView itemCallTypeIV;
    }

    /**
     * Returns the first record with the same user ID and contact type, or -1; record must not be
     * null.
     */
    public int indexOf(CallRecord record) {
        final int count = getCount();
        for (int index = 0; index < count; index++) {
            CallRecord tmpRecord = records.get(index);
            if (tmpRecord.userId == record.userId && tmpRecord.contactType == record.contactType) {
                return index;
            }
        }
        return -1;
    }
}
