/*
 * Feeds a list view with conference room rows and "show all" rows, and tracks which room is
 * currently chosen. setData copies the non-null rooms and builds a parallel checkedList of 0/1
 * flags, marking the room whose id equals the default id. getView reads those flags to draw each
 * room's select box, and it builds the room's name, capacity and device text. Clicks on the select
 * box, the row and the "show all" row go to three listener interfaces, which must be set before
 * the user can click.
 */
package com.sellelor.uc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.conf.ConferenceRoomInfo;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.base.util.VerifyUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A room's roomFlag picks one of the two row layouts, and each layout's views are cached in a
 * holder stored as the view's tag.
 */
public class ConfRoomListAdapter extends BaseAdapter {
    private static String TAG = "ConfRoomListAdapter";
    private Context mContext;
    private List<ConferenceRoomInfo> roomList = new ArrayList<>();

    private IDeviceSelectInterface mDeviceSelectInterface;
    private IDeviceItemInterface mDeviceItemInterface;
    private IDeviceShowAllInterface mDeviceShowAllInterface;

    private static final int ITEM_ROOM = 0;
    private static final int ITEM_SPREAD = 1;

    /**
     * Holds the holder of the row most recently bound in getView, so it is overwritten on every
     * call.
     */
    private ConfDeviceHolder viewHolder = null;

    /**
     * One entry per room in roomList at the same index: 1 means selected and 0 means not, so its
     * size must match roomList.
     */
    private List<Integer> checkedList = new ArrayList<>(); // 保存被选中的设备的position实体集合

    /**
     * Compared with each roomId in setData, so changing it with setDefaultSelect only takes effect
     * on the next setData.
     */
    private long mSelectedDefault; // 默认选中状态设备id
    private boolean isSpread = false; // 设备详情展开/收缩标识

    public ConfRoomListAdapter(Context mContext, long mSelectedDefault) {
        this.mContext = mContext;
        this.mSelectedDefault = mSelectedDefault;
    }

    /**
     * A null list leaves the current data unchanged, and null rooms are dropped, so adapter
     * positions can differ from indexes in the caller's list.
     */
    public void setData(final List<ConferenceRoomInfo> roomList, boolean isSpread) {
        if (roomList == null) {
            return;
        }
        this.roomList.clear();
        this.checkedList.clear();
        for (int index = 0; index < roomList.size(); index++) {
            ConferenceRoomInfo room = roomList.get(index);
            if (room == null) {
                continue;
            }
            this.roomList.add(room);
        }
        // For example, with room ids 5, 8 and 9 and a default of 8, checkedList becomes [0, 1, 0].
        for (int i = 0; i < this.roomList.size(); i++) {
            checkedList.add(i, 0);
            if (isDefaultChecked(this.roomList.get(i).roomId)) {
                checkedList.set(i, 1);
            }
        }
        notifyDataSetChanged();
    }

    public void setDefaultSelect(long pos) {
        this.mSelectedDefault = pos;
    }

    private boolean isDefaultChecked(long rid) {
        return mSelectedDefault == rid;
    }

    /**
     * Returns the live list rather than a copy, so changes made by callers change what getView
     * draws.
     */
    public List<Integer> getCheckList() {
        return checkedList;
    }

    /**
     * Gives single selection: checkPosition(1) on three rooms gives [0, 1, 0], and a position out
     * of range clears every flag.
     */
    public void checkPosition(int pos) {
        for (int i = 0; i < checkedList.size(); i++) {
            if (i == pos) {
                checkedList.set(i, 1);
            } else {
                checkedList.set(i, 0);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItemViewType((ConferenceRoomInfo) getItem(position));
    }

    private int getItemViewType(ConferenceRoomInfo room) {
        // Only roomFlag 1 gives the "show all" row, and any other value, such as 0 or 2, gives a
        // normal room row.
        return (room.roomFlag != 1) ? ITEM_ROOM : ITEM_SPREAD;
    }

    @Override
    public int getCount() {
        return roomList.size();
    }

    @Override
    public Object getItem(int position) {
        if (position >= 0 && position < getCount()) {
            return this.roomList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ConferenceRoomInfo roomInfo = (ConferenceRoomInfo) getItem(position);
        int type = getItemViewType(roomInfo);
        View view = convertView;
        // A recycled view already has its holder in its tag, so views are looked up only when a
        // new row is inflated.
        if (convertView != null) {
            viewHolder = (ConfDeviceHolder) convertView.getTag();
        } else {
            viewHolder = new ConfDeviceHolder();
            if (type == ITEM_ROOM) {
                view = LayoutInflater.from(mContext).inflate(R.layout.conf_room_status_list_item, null);
                viewHolder.itemLayout = (RelativeLayout) view.findViewById(R.id.room_guide_item_layout);
                viewHolder.resStatusIb = (CheckBox) view.findViewById(R.id.select_status_cb);
                viewHolder.resNameTv = (TextView) view.findViewById(R.id.conf_room_name_tv);
                viewHolder.capacityTv = (TextView) view.findViewById(R.id.capacity_tv);
                viewHolder.equipInfoTv = (TextView) view.findViewById(R.id.conf_room_device_detail_tv);
                viewHolder.detailInfoIv = (ImageView) view.findViewById(R.id.conf_room_detail_iv);

                view.setTag(viewHolder);
            } else if (type == ITEM_SPREAD) {
                view = LayoutInflater.from(mContext).inflate(R.layout.conf_room_spread_item_layout, null);
                viewHolder.showAllIcon = (ImageButton) view.findViewById(R.id.show_all_ib);
                view.setTag(viewHolder);
            }
        }

        switch (type) {
            case ITEM_ROOM:
                if (roomInfo == null) {
                    return null;
                }
                // A roomBFStatus of 1 shows the selected icon and skips checkedList for this row.
                if (roomInfo.roomBFStatus == 1) {
                    viewHolder.resStatusIb.setBackgroundResource(R.drawable.uc_circle_selected_icon);
                } else if (!VerifyUtil.isNullOrEmpty(checkedList) && position < checkedList.size()) {
                    switch (checkedList.get(position)) {
                        case 0:
                            viewHolder.resStatusIb.setBackgroundResource(R.drawable.uc_circle_unselect_icon);
                            viewHolder.resStatusIb.setChecked(false);
                            break;
                        case 1:
                            viewHolder.resStatusIb.setBackgroundResource(R.drawable.uc_circle_select_icon);
                            viewHolder.resStatusIb.setChecked(true);
                            break;
                        default:
                            break;
                    }
                }
                String cour_name_str = "";
                // With a city set the label reads city, a dash, then name, for example "Paris—Room
                // A".
                if (!StringUtil.isEmpty(roomInfo.roomCity)) {
                    cour_name_str = roomInfo.roomCity + "—" + roomInfo.roomName;
                } else {
                    cour_name_str = roomInfo.roomName;
                }
                viewHolder.resNameTv.setText(cour_name_str);

                // Negative capacity hides the text. From 1000 up, the formatted count is replaced
                // by the max-capacity label, so 1200 shows that label and 12 shows the formatted
                // number.
                if (roomInfo.roomCapacity >= 0) {
                    viewHolder.capacityTv.setVisibility(View.VISIBLE);
                    String people_capacity_str = String.format(mContext.getString(R.string.uc_meeting_res_people_capacity_num), roomInfo.roomCapacity);
                    viewHolder.capacityTv.setText(people_capacity_str);
                    if (roomInfo.roomCapacity >= 1000) {
                        viewHolder.capacityTv.setText(mContext.getString(R.string.conf_room_max_capacity_text));
                    }
                } else {
                    viewHolder.capacityTv.setVisibility(View.GONE);
                }

                List<String> devices = new ArrayList<>();
                // Sorts the room's own device list in place, so the device elements must be
                // Comparable and the order also changes for other holders of that list.
                Collections.sort(roomInfo.mDeviceInfoList);
                for (int i = 0; i < roomInfo.mDeviceInfoList.size(); i++) {
                    ConferenceRoomInfo.DeviceInfoBean device = roomInfo.mDeviceInfoList.get(i);
                    // Devices with an empty name or marked unavailable are left out, and if none
                    // remain the "no device" label is shown.
                    if (!StringUtil.isEmpty(device.equipName) && !ConferenceRoomInfo.isDeviceUnavailable(device)) {
                        devices.add(device.equipName);
                    }
                }

                String devs = StringUtil.parseListToStr(devices, "、");
                if (StringUtil.isEmpty(devs)) {
                    viewHolder.equipInfoTv.setText(R.string.conf_room_no_device_label);
                } else {
                    String conf_room_device_detail = String.format(mContext.getString(R.string.conf_room_device_list_label),
                            devs);
                    viewHolder.equipInfoTv.setText(conf_room_device_detail);
                }

                viewHolder.resStatusIb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the bound room and position so the listener can update the
                        // selection, for example through checkPosition.
                        mDeviceSelectInterface.onClick(roomInfo, position);
                    }
                });

                viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDeviceItemInterface.onItemClick(position);
                    }
                });
                break;
            case ITEM_SPREAD:
                // The whole "show all" row is the click target, and it reports no position.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImageButton showAllIcon = viewHolder.showAllIcon;
                        mDeviceShowAllInterface.onClick();
                    }
                });
                break;

            default:
                break;
        }

        return view;
    }

    public void setDeviceSelectInterface(IDeviceSelectInterface listener) {
        mDeviceSelectInterface = listener;
    }

    public void setDeviceItemInterface(IDeviceItemInterface listener) {
        mDeviceItemInterface = listener;
    }

    public void setDeviceShowAllInterface(IDeviceShowAllInterface listener) {
        mDeviceShowAllInterface = listener;
    }

    /**
     * Room rows fill every view field except showAllIcon, and "show all" rows fill only
     * showAllIcon.
     */
    private static class ConfDeviceHolder {
        private RelativeLayout itemLayout;
        private CheckBox resStatusIb;
        private TextView resNameTv;
        private TextView capacityTv;
        private ImageView detailInfoIv;
        private TextView equipInfoTv;
        private ImageButton showAllIcon;
    }

    public interface IDeviceSelectInterface {
        void onClick(ConferenceRoomInfo mconfRoomInfo, int position);
    }

    public interface IDeviceItemInterface {
        void onItemClick(int position);
    }

    public interface IDeviceShowAllInterface {
        void onClick();
    }
}
