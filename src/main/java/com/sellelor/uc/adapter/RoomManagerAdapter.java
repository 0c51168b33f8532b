/*
 * Shows a list of RoomRecord rows, each with the initiator's name and avatar, an unread marker, a
 * content line, an underlined status label and a formatted time. The content and status depend on
 * type, opType and approvalStatus. Rows come from dataList, which is set through setDataList;
 * getCount reports 0 until a list is set. getView inflates a row once and reuses it through a
 * ViewHolder stored as the view's tag.
 */
package com.sellelor.uc.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.biz.conf.RoomRecord;

import java.util.List;

public class RoomManagerAdapter extends BaseAdapter {
    private static final String TAG = "RoomManagerAdapter";
    private Context context;
    private List<RoomRecord> dataList;

    /**
     * 构造函数
     * @param context
     */
    public RoomManagerAdapter(Context context) {
        super();
        this.context = context;
    }

    @Override
    public int getCount() {
        int count = 0;
        if (dataList != null) {
            count = dataList.size();
        }

        return count;
    }

    @Override
    public Object getItem(int position) {

        // The list only asks for positions below getCount, which stays 0 while dataList is null.
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        if (null == view) {
            view = LayoutInflater.from(context).inflate(R.layout.room_manager_item, null, false);

            holder = new ViewHolder();
            holder.titleTV = (TextView) view.findViewById(R.id.bbs_board_item_title_tv);
            holder.contentTV = (TextView) view.findViewById(R.id.bbs_board_item_content_tv);
            holder.avatarIV = (ImageView) view.findViewById(R.id.common_portrait_iv);
            holder.unreadCountTV = (ImageView) view.findViewById(R.id.new_msg);
            holder.timeTV = (TextView) view.findViewById(R.id.bbs_board_item_time_tv);
            holder.status = (TextView) view.findViewById(R.id.status);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        RoomRecord record = dataList.get(position);
        holder.titleTV.setText(record.initiateName);
        AvatarUtil.setContacterAvatar(holder.avatarIV, record.initiateUserId);
        // The unread marker is visible only for records whose status is 0.
        holder.unreadCountTV.setVisibility(record.status == 0 ? View.VISIBLE : View.GONE);
        // The underline is set again on every bind because a reused row may have had its flags
        // cleared by the approvalStatus 3 branch. setFlags replaces all paint flags, so
        // anti-aliasing has to be switched on after it.
        holder.status.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        holder.status.getPaint().setAntiAlias(true);//抗锯齿

        // Example: type 1, opType 1 and approvalStatus 2 show the application text with the room
        // name and a blue, underlined accept label. Type 1 with any other opType shows empty
        // content and no label.
        if (record.type == 1) {
            if (record.opType == 1) {
                holder.contentTV.setText(context.getString(R.string.uc_room_aply_content, record.roomName));
                holder.status.setVisibility(View.VISIBLE);
                if (record.approvalStatus == 0) {
                    holder.status.setText(context.getString(R.string.uc_room_aply_status_approve));
                    holder.status.setTextColor(context.getResources().getColor(R.color.base_text_color_blue));
                } else if (record.approvalStatus == 1) {
                    holder.status.setText(context.getString(R.string.uc_room_aply_status_reject));
                    holder.status.setTextColor(context.getResources().getColor(R.color.grape_fruit));
                } else if (record.approvalStatus == 2) {
                    holder.status.setText(context.getString(R.string.uc_room_aply_status_accept));
                    holder.status.setTextColor(context.getResources().getColor(R.color.base_text_color_blue));
                } else if (record.approvalStatus == 3) {
                    holder.status.setText(context.getString(R.string.uc_room_aply_status_cancle));
                    holder.status.setTextColor(context.getResources().getColor(R.color.base_text_color_grey));
                    // A cancelled application is drawn grey and without an underline.
                    holder.status.getPaint().setFlags(0);
                } else {
                    // An approval status outside 0 to 3 hides the label.
                    holder.status.setVisibility(View.GONE);
                }
            } else {
                holder.contentTV.setText("");
                holder.status.setVisibility(View.GONE);
            }
        } else if (record.type == 2) {
            if (record.opType == 1) {
                // The format argument is an empty string, so the admin text is shown without a
                // name in its placeholder.
                holder.contentTV.setText(context.getString(R.string.uc_room_admin_point, ""));
                holder.status.setVisibility(View.GONE);
            } else if (record.opType == 2) {
                holder.contentTV.setText(context.getString(R.string.uc_room_admin_cancle, ""));
                holder.status.setVisibility(View.GONE);
            } else {
                holder.contentTV.setText("");
                holder.status.setVisibility(View.GONE);
            }
        }

        // The timestamp is in seconds. Multiplying by 1000L makes the product a long, so
        // 2000000000 s becomes 2000000000000 ms, which would not fit in an int.
        String timeStr = DateUtil.formatMsgTime(context, record.timestamp * 1000L);
        holder.timeTV.setText(timeStr);

        return view;
    }

    /**
     * ViewHolder用于缓存列表项的子组件
     */
    private class ViewHolder {
        public TextView titleTV;
        public TextView contentTV;
        public ImageView avatarIV;
        public ImageView unreadCountTV;
        public TextView timeTV;
        public TextView status;
    }

    /**
     * @return the dataList
     */
    public List<RoomRecord> getDataList() {
        return dataList;
    }

    /**
     * @param dataList the dataList to set
     */
    public void setDataList(List<RoomRecord> dataList) {
        // Stores the caller's list reference as it is and does not notify the list. The caller
        // must call notifyDataSetChanged for the new rows to appear.
        this.dataList = dataList;
    }
}
