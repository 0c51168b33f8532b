/*
 * Shows conference room devices as rows, each with a checkbox and a name. setData copies the
 * non-null, available devices into an internal list. Tapping a row or its checkbox flips that
 * bean's isSelected flag and redraws. When isGnet is false, devices with equipTypeId 1 or 2 are
 * greyed out, and tapping them shows a toast without changing selection. Devices with equipStatus
 * 2 always show the fixed selected icon.
 */
package com.sellelor.uc.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.conf.ConferenceRoomInfo;
import com.sellelor.uc.activity.conf.ConferenceRoomInfo.DeviceInfoBean;
import com.sellelor.uc.base.util.PromptUtil;

import java.util.ArrayList;
import java.util.List;

public class DeviceListAdapter extends BaseAdapter {

    private List<DeviceInfoBean> deviceDatas;
    private Context mContext;
    private List<Integer> checkedList;
    /**
     * When false, devices with equipTypeId 1 or 2 are drawn greyed and cannot be toggled.
     */
    private boolean isGnet;

    public DeviceListAdapter(Context context, boolean isGnet){
        deviceDatas = new ArrayList<DeviceInfoBean>();
        checkedList = new ArrayList<>();
        this.mContext = context;
        this.isGnet = isGnet;
    }

    public List<Integer> getCheckedList(){
        return checkedList;
    }

    /**
     * Returns the internal list itself, so callers read each bean's isSelected from it.
     */
    public List<DeviceInfoBean> getDeviceData(){
        return deviceDatas;
    }

    /**
     * A null argument is ignored and keeps the current rows. Otherwise the list is rebuilt; for
     * example, [A, null, B] with B unavailable becomes [A].
     */
    public void setData(List<DeviceInfoBean> deviceInfoBeanList){
        if (null == deviceInfoBeanList){
            return;
        }
        deviceDatas.clear();
        for (int i  = 0; i < deviceInfoBeanList.size(); i++){
            DeviceInfoBean info = deviceInfoBeanList.get(i);
            if (info == null) continue;
            if (!ConferenceRoomInfo.isDeviceUnavailable(info)) deviceDatas.add(info);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return deviceDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return deviceDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        final DeviceInfoBean bean = (DeviceInfoBean) getItem(position);
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.device_list_data_item, null);
            holder = new ViewHolder();
            holder.selectStatusCb = (CheckBox) convertView.findViewById(R.id.select_status_cb);
            holder.deviceNameTv = (TextView) convertView.findViewById(R.id.conf_device_name_tv);
            // Keeps the layout's original text colors so each bind can undo the grey set for a
            // device previously shown in this row.
            holder.defaultNameColors = holder.deviceNameTv.getTextColors();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.deviceNameTv.setTextColor(holder.defaultNameColors);
        // The checks run in order: the type restriction comes before status 2, and status 2 before
        // the selection flag. The first two branches set only the background and leave the
        // checkbox's checked state untouched.
        if (!isGnet && (bean.equipTypeId ==1 || bean.equipTypeId ==2)) {
            holder.selectStatusCb.setBackgroundResource(R.drawable.uc_circle_selected_icon);
            holder.deviceNameTv.setTextColor(mContext.getResources().getColor(R.color.warm_grey));
        }else if(bean.equipStatus == 2){
            holder.selectStatusCb.setBackgroundResource(R.drawable.uc_circle_selected_icon);
        }else if (bean.isSelected) {
            holder.selectStatusCb.setChecked(true);
            holder.selectStatusCb.setBackgroundResource(R.drawable.uc_circle_select_icon);
        } else {
            holder.selectStatusCb.setChecked(false);
            holder.selectStatusCb.setBackgroundResource(R.drawable.uc_circle_unselect_icon);
        }

        holder.deviceNameTv.setText(bean.equipName);
        // Listeners are rebuilt on every bind so a reused row acts on the bean now at this
        // position.
        holder.selectStatusCb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectItemAction(bean, position);
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectItemAction(bean, position);
            }
        });

        return convertView;
    }


    /**
     * Blocked device types keep their state and show a toast. Any other device flips isSelected
     * and redraws every row so its icon updates.
     */
    private void selectItemAction(final DeviceInfoBean bean, int position){
        if (!isGnet && (bean.equipTypeId ==1 || bean.equipTypeId ==2)) {
            PromptUtil.showToastMessage(mContext.getString(R.string.conf_room_only_gnet_can_box_or_hardware), false);
            return;
        }
            bean.isSelected = !bean.isSelected;
            notifyDataSetChanged();
    }

    /**
     * Caches the row's child views and its default name colors between binds.
     */
    private class ViewHolder {
        private CheckBox selectStatusCb;
        private TextView deviceNameTv;
        private ColorStateList defaultNameColors;
    }
}
