/*
 * List adapter for one user's call history. Each row shows a record's date, time and a result text
 * built by PBXCallUtil, and the date appears only above the first record of each day. Rows are
 * recycled through a view holder kept in the row's tag. A single shared click listener on the
 * record icon forwards the clicked position to the OnRecordBtnClickListener given at construction.
 * insert places a record at a clamped position and refreshes the list.
 */
package com.sellelor.uc.activity.call;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.biz.call.CallRecord;
import com.sellelor.uc.biz.call.PBXCallUtil;

import java.util.Date;

public class UserCallRecordAdapter extends CallRecordAdapter {

    private final static String TAG = "UserCallRecordAdapter";

    /**
     * Receives record-icon clicks; it may be null, in which case clicks are only logged.
     */
    private OnRecordBtnClickListener recordBtnListener;

    public UserCallRecordAdapter(Context context, OnRecordBtnClickListener recordBtnListener) {
        super(context, null);

        this.recordBtnListener = recordBtnListener;
    }

    @Override
    public void insert(CallRecord record, int pos) {
        // Null records are ignored. pos is clamped into 0..getCount(), so with 3 rows a pos of -2
        // inserts at the head and a pos of 7 appends at the end.
        if (record == null) {
            return;
        }

        if (pos < 0) {
            pos = 0;
        }
        if (pos > this.getCount()) {
            pos = this.getCount();
        }

        this.records.add(pos, record);
        this.notifyDataSetChanged();
    }

    private class UserCallViewHolder {
        public TextView dateView;
        public TextView timeView;
        public TextView resultView;
        public ImageView recordView;
    }

    /**
     * One listener is shared by every row's record icon. The row position must be stored on the
     * icon as an Integer under R.id.call_user_record_pos; otherwise the click is logged and
     * dropped.
     */
    private View.OnClickListener commonRecordListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag(R.id.call_user_record_pos);
            if (!(tag instanceof Integer)) {
                LogUtil.w(TAG, "onRecordBtnClick->invalid position tag: %s", tag);
                return;
            }

            int itemPos = (Integer) tag;
            if (recordBtnListener != null) {
                recordBtnListener.onRecordBtnClick(v, itemPos);
            } else {
                LogUtil.w(TAG, "onRecordBtnClick->invalid detailListener null, itemPos = %d", itemPos);
            }
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserCallViewHolder holder = null;
        // A fresh row is inflated without attaching it to the parent and gets a holder stored in
        // its tag. A recycled row reuses that holder, so the icon listener is attached once per
        // row view.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.call_user_record_item, null, false);
            holder = new UserCallViewHolder();
            holder.dateView = (TextView) convertView.findViewById(R.id.call_user_item_date_tv);
            holder.timeView = (TextView) convertView.findViewById(R.id.call_user_item_time_tv);
            holder.resultView = (TextView) convertView.findViewById(R.id.call_user_item_result_tv);
            holder.recordView = (ImageView) convertView.findViewById(R.id.call_user_item_record_iv);
            holder.recordView.setOnClickListener(commonRecordListener);

            convertView.setTag(holder);
        } else {
            holder = (UserCallViewHolder) convertView.getTag();
        }

        CallRecord record = this.getItem(position);
        holder.dateView.setText(DateUtil.formatToDate(context, record.timestamp));

        holder.timeView.setText(DateUtil.formatDate(new Date(record.timestamp), 8));
        holder.resultView.setText(PBXCallUtil.parseRecordContentDesc(this.context, record));

        // The record button is always hidden
        record.hasRecord();
        holder.recordView.setVisibility(View.GONE);

        // The date is shown only on a day's first row: if the previous record exists and falls on
        // the same day, the date is hidden. Records at 09:00 and 15:00 on one day show the date
        // only above the first. Both branches set visibility because a recycled row keeps its old
        // state.
        CallRecord prev = this.getItem(position - 1);
        if (prev != null) {
            int visibilityVal = View.VISIBLE;
            if (DateUtil.isSameDayOfMillis(record.timestamp, prev.timestamp)) {
                visibilityVal = View.GONE;
            }
            holder.dateView.setVisibility(visibilityVal);
        } else {
            holder.dateView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Implemented by the owner to react to a record-icon click, given the clicked view and the row
     * position.
     */
    public interface OnRecordBtnClickListener {
        void onRecordBtnClick(View view, int position);
    }

}
