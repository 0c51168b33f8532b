/*
 * Lists the network values read through the base class (IP address, subnet mask, default gateway,
 * DNS and MAC address) in an ExpandableListView. initData builds one SettingBaseBean per value,
 * each with groudId 0, no icon and no arrow. It passes them to MeetingSettingAdapter with a single
 * empty group title and then expands the groups. Group clicks are consumed, so the list cannot be
 * collapsed. The values are read once in initData; refreshView and updateBoxConfigInfo are empty,
 * so they never rebuild the list.
 */
package com.sellelor.sdk.control.meetingSetting.box;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.FenteFen.QSShareDefinition.ShareRemoteController.CBoxConfigInfo;
import com.sellelor.sdk.control.QSRemoteControllerSDK;
import com.sellelor.sdk.control.R;
import com.sellelor.sdk.control.adapter.MeetingSettingAdapter;
import com.sellelor.sdk.control.bean.Setting.SettingBaseBean;
import com.sellelor.sdk.control.core.base.BaseSettingFragment;
import com.sellelor.sdk.control.core.base.IPresenter;
import com.sellelor.sdk.control.meetingSetting.MeetingSettingContract;
import com.sellelor.sdk.control.util.CommonUtil;
import com.sellelor.sdk.control.util.SDKCoreEvents;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络信息
 */
public class MeetingNetworkInfoFragment extends BaseSettingFragment implements ExpandableListView.OnGroupClickListener, MeetingSettingContract.View {
    /**
     * Built in initData from the values read at that moment; nothing later refreshes it.
     */
    private MeetingSettingAdapter mMeetingNetWorkInfoAdapter;

    private ExpandableListView mSetting;
    private MeetingSettingContract.Presenter mMettingSettingPresenter;

    public static MeetingNetworkInfoFragment newInstance() {
        Bundle args = new Bundle();
        MeetingNetworkInfoFragment fragment = new MeetingNetworkInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        // With contentFrame as root, the layout is attached to it and the root is returned, and
        // setContentView then searches that root for the list.
        return inflater.inflate(R.layout.gsdk_control_fragment_meeting_setting_base, contentFrame);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != mMettingSettingPresenter) {
            mMettingSettingPresenter.start();
        }
    }

    @Override
    protected void setContentView(View view) {
        if (view == null) {
            return;
        }

        // setupListeners and initData call methods on this, so both depend on this lookup having
        // run.
        mSetting = (ExpandableListView) view.findViewById(R.id.setting_list);
    }

    @Override
    protected String getTitle() {
        return QSRemoteControllerSDK.getContext().getString(R.string.gsdk_control_network_info);
    }

    @Override
    protected void goBack2() {
        EventBus.getDefault().post(new SDKCoreEvents.CloseMenuEvent(13));
    }

    @Override
    public void onBackKeyClick() {
        EventBus.getDefault().post(new SDKCoreEvents.CloseMenuEvent(13));
    }

    @Override
    protected IPresenter getPresenter() {
        return mMettingSettingPresenter;
    }

    @Override
    protected void setupViews() {

    }

    @Override
    protected void setupListeners() {
        mSetting.setOnGroupClickListener(this);
    }

    @Override
    protected TOOL_BAR_TYPE getToolBarType() {
        return TOOL_BAR_TYPE.COMMON_TOOL_BAR;
    }


    @Override
    protected void initData() {
        List<SettingBaseBean> meetingSettingList = new ArrayList<>();

        // Each row takes its title from an SDK string resource and its detail text from a
        // base-class getter; every row uses groudId 0, matching the one entry in titleList.
        SettingBaseBean ipAddress = new SettingBaseBean();
        ipAddress.iconResourceId = 0;
        ipAddress.title = QSRemoteControllerSDK.getContext().getString(R.string.gsdk_control_ip_address);
        ipAddress.detailTitle = getIpAddress();
        ipAddress.isRighArrow = false;
        ipAddress.groudId = 0;
        meetingSettingList.add(ipAddress);

        SettingBaseBean subNetMask = new SettingBaseBean();
        subNetMask.iconResourceId = 0;
        subNetMask.title = QSRemoteControllerSDK.getContext().getString(R.string.gsdk_control_subnet_mask);
        subNetMask.groudId = 0;
        subNetMask.isRighArrow = false;
        subNetMask.detailTitle = getSubnetMask();
        meetingSettingList.add(subNetMask);

        SettingBaseBean defaultGateway = new SettingBaseBean();
        defaultGateway.iconResourceId = 0;
        defaultGateway.title = QSRemoteControllerSDK.getContext().getString(R.string.gsdk_control_default_gateway);
        defaultGateway.isRighArrow = false;
        defaultGateway.groudId = 0;
        defaultGateway.detailTitle = getGateway2();
        meetingSettingList.add(defaultGateway);

        SettingBaseBean dns = new SettingBaseBean();
        dns.iconResourceId = 0;
        dns.isRighArrow = false;
        dns.title = QSRemoteControllerSDK.getContext().getString(R.string.gsdk_control_dns);
        dns.isRighArrow = false;
        dns.groudId = 0;
        dns.detailTitle = getDns();
        meetingSettingList.add(dns);

        SettingBaseBean macAddress = new SettingBaseBean();
        macAddress.iconResourceId = 0;
        macAddress.title = QSRemoteControllerSDK.getContext().getString(R.string.gsdk_control_mac_address);
        macAddress.isRighArrow = false;
        macAddress.groudId = 0;
        macAddress.isRighArrow = false;
        macAddress.detailTitle = getMacAddress();
        meetingSettingList.add(macAddress);

        List<String> titleList = new ArrayList<>();
        // One empty title is supplied for the rows, all of which share groudId 0.
        titleList.add("");
        mMeetingNetWorkInfoAdapter = new MeetingSettingAdapter(getActivity(), meetingSettingList, titleList);
        // Hides the expand/collapse indicator, since the groups are kept expanded and group clicks
        // are consumed.
        mSetting.setGroupIndicator(null);
        mSetting.setAdapter(mMeetingNetWorkInfoAdapter);
        mMeetingNetWorkInfoAdapter.notifyDataSetChanged();
        // Runs after setAdapter, so the positions being expanded come from the adapter just set.
        expandGroup();
    }

    /**
     * The count is read once before the loop, so expanding groups inside the loop does not change
     * how many positions are visited.
     */
    private void expandGroup() {
        int groupCount = mSetting.getCount();
        for (int i = 0; i < groupCount; i++) {
            mSetting.expandGroup(i);
        }
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        return true;
    }


    @Override
    public void setPresenter(MeetingSettingContract.Presenter presenter) {
        // Stored so onResume can start the presenter; until then onResume skips the start.
        mMettingSettingPresenter = CommonUtil.checkNotNull(presenter);
    }

    @Override
    public void disconnected(long boxId) {
        notifyDisconnected(boxId);
    }


    @Override
    public void cameraDeviceChange(boolean hasCamera) {
        showCameraTips(hasCamera);
    }

    @Override
    public void audioDeviceChange(boolean hasCamera) {
        showAudioDevTips(hasCamera);
    }

    @Override
    public void controlKickout() {
        super.showOutByAnotherDialog();
    }

    @Override
    protected int getContentLayoutId() {
        return 0;
    }

    @Override
    protected void refreshView() {

    }

    @Override
    public void finishPlayRecord() {

    }

    @Override
    public void reConnected() {

    }

    @Override
    public void recentUploadBoxState(long boxUploadState) {

    }

    @Override
    public void updateBoxConfigInfo(CBoxConfigInfo info) {

    }
}
