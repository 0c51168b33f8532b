/*
 * Shows the box's current camera as a single selectable list row, plus a button that switches a
 * preview transform value between 0 and 1. initData builds the one-row adapter and caches the box
 * configuration from the host activity. The button listener reads and updates that cached
 * configuration, but only after the presenter accepts the change. refresh switches between the
 * list and the "no camera" panel. updateBoxConfigInfo re-reads the camera name when the box
 * reports a camera sync. Both back paths post the same close-menu event on EventBus.
 */
package com.sellelor.sdk.control.meetingSetting.camera;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.FenteFen.QSShareDefinition.ShareRemoteController.CBoxConfigInfo;
import com.sellelor.sdk.control.QSRemoteControllerSDK;
import com.sellelor.sdk.control.R;
import com.sellelor.sdk.control.adapter.SettingCommonAdapter;
import com.sellelor.sdk.control.bean.Setting.SettingCommonBean;
import com.sellelor.sdk.control.core.base.BaseFragment;
import com.sellelor.sdk.control.core.base.BaseSettingFragment;
import com.sellelor.sdk.control.core.base.IPresenter;
import com.sellelor.sdk.control.meetingSetting.MeetingSettingActivity;
import com.sellelor.sdk.control.meetingSetting.MeetingSettingContract;
import com.sellelor.sdk.control.util.CommonUtil;
import com.sellelor.sdk.control.util.SDKCoreEvents;
import com.sellelor.sdk.control.view.IconButton;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 类说明： 摄像头设置界面
 *
 */
public class MeetingCameraFragment extends BaseSettingFragment implements AdapterView.OnItemClickListener, MeetingSettingContract.View {
    private ListView mCameraList;
    private SettingCommonAdapter mSettingCameraAdapter;
    private LinearLayout mNoCamera;
    private LinearLayout mRollingCameraLayout;
    private IconButton mRollingCameraBtn;
    /**
     * Set through setPresenter and used by onResume, getPresenter and the transform button; it
     * stays null until setPresenter is called.
     */
    private MeetingSettingContract.Presenter mMettingSettingPresenter = null;
    /**
     * Cached box configuration taken from the host activity in initData; the rolling-camera button
     * reads its transform value and writes the new value back here.
     */
    private CBoxConfigInfo mClBoxConfigInfo;

    @Override
    public void onResume() {
        super.onResume();
        // onResume can run before any presenter has been attached, so start is skipped while the
        // field is still null.
        if (mMettingSettingPresenter != null) {
            mMettingSettingPresenter.start();
        }
    }

    @Override
    protected String getTitle() {
        return QSRemoteControllerSDK.getContext().getString(R.string.gsdk_control_setting_video);
    }

    @Override
    protected BaseFragment.TOOL_BAR_TYPE getToolBarType() {
        return TOOL_BAR_TYPE.COMMON_TOOL_BAR;
    }

    @Override
    protected void exitConference() {

    }

    @Override
    public void reConnected() {

    }

    @Override
    public void recentUploadBoxState(long clFlag) {

    }

    @Override
    protected void goBack2() {
        // Same event as onBackKeyClick, so the toolbar back action and the hardware back key close
        // the menu the same way.
        EventBus.getDefault().post(new SDKCoreEvents.CloseMenuEvent(2));
    }

    @Override
    protected void onBackKeyClick() {
        EventBus.getDefault().post(new SDKCoreEvents.CloseMenuEvent(2));
    }

    /**
     * 对外提供一个创建对象的方法
     */
    public static MeetingCameraFragment newInstance() {
        // The Bundle is empty; the fragment takes no arguments, and the instance is created this
        // way only for the standard factory pattern.
        Bundle args = new Bundle();
        MeetingCameraFragment fragment = new MeetingCameraFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        // Because a non-null root is passed, the layout is attached to contentFrame and
        // contentFrame itself is returned, so setContentView searches that frame for its views.
        return inflater.inflate(R.layout.gsdk_control_fragment_setting_camera, contentFrame);
    }

    @Override
    protected void setContentView(View view) {
        // With a null view there is nothing to look up, and every view field stays null.
        if (view == null)
            return;
        mCameraList = (ListView) view.findViewById(R.id.speaker_list);
        mNoCamera = (LinearLayout) view.findViewById(R.id.no_camera);
        mRollingCameraLayout = (LinearLayout) view.findViewById(R.id.rolling_camera_layout);
        mRollingCameraBtn = (IconButton) view.findViewById(R.id.rolling_camera_btn);
    }

    @Override
    protected IPresenter getPresenter() {
        return mMettingSettingPresenter;
    }

    @Override
    public void setPresenter(@NonNull MeetingSettingContract.Presenter presenter) {
        // Stores the presenter only after checkNotNull accepts it, so the field is never set to
        // null here.
        mMettingSettingPresenter = CommonUtil.checkNotNull(presenter);
    }

    @Override
    public void disconnected(long code) {
        notifyDisconnected(code);
    }

    @Override
    public void cameraDeviceChange(boolean isPlaying) {
        showCameraTips(isPlaying);
    }

    @Override
    public void audioDeviceChange(boolean bAudioDevGood) {
        showAudioDevTips(bAudioDevGood);
    }

    @Override
    public void controlKickout() {
        super.showOutByAnotherDialog();
    }

    @Override
    public void initData() {
        // The list always holds exactly one row with id 0, which is why selection and updates only
        // ever touch position 0.
        List<SettingCommonBean> settingCommonBeans = new ArrayList<>();
        SettingCommonBean settingCommonBean = new SettingCommonBean();
        settingCommonBean.id = 0;
        settingCommonBean.title = getCameraName();// 默认选中的第一个作为当前选中项
        settingCommonBeans.add(settingCommonBean);
        mSettingCameraAdapter = new SettingCommonAdapter(MeetingCameraFragment.this.getActivity(), settingCommonBeans);
        mSettingCameraAdapter.setSelectedID(0);
        mCameraList.setAdapter(mSettingCameraAdapter);
        // The fragment must be hosted by MeetingSettingActivity, or this cast throws
        // ClassCastException.
        mClBoxConfigInfo = ((MeetingSettingActivity)getActivity()).getBoxConfigInfo();
    }

    @Override
    protected void setupListeners() {
        mCameraList.setOnItemClickListener(this);
        mRollingCameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the value: 0 requests 1, and any other value requests 0. The cached
                // value changes only when transFromPreview returns true. For example, if it is 0
                // and the call returns false, it stays 0 and the next click asks for 1 again.
                if (0 == mClBoxConfigInfo.getM_clTransForm()) {
                    if (mMettingSettingPresenter.transFromPreview(1)) {
                        mClBoxConfigInfo.setM_clTransForm(1);
                    }
                } else {
                    if (mMettingSettingPresenter.transFromPreview(0)) {
                        mClBoxConfigInfo.setM_clTransForm(0);
                    }
                }
            }
        });
    }

    @Override
    protected void setupViews() {
        refresh();
    }

    private void refresh() {
        // The camera list and the rolling-camera controls are shown together or hidden together,
        // always opposite the "no camera" panel.
        if (hasNoCamera()) {
            mCameraList.setVisibility(View.GONE);
            mNoCamera.setVisibility(View.VISIBLE);
            mRollingCameraLayout.setVisibility(View.GONE);
        } else {
            mCameraList.setVisibility(View.VISIBLE);
            mNoCamera.setVisibility(View.GONE);
            mRollingCameraLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With a single row, this always reselects id 0; the redraw just repaints the selection
        // mark.
        SettingCommonBean settingBean = mSettingCameraAdapter.getItem(position);
        mSettingCameraAdapter.setSelectedID(settingBean.id);
        mSettingCameraAdapter.notifyDataSetChanged();
    }

    @Override
    protected int getMode() {
        return 0;
    }

    @Override
    public void finishPlayRecord() {

    }

    @Override
    public void updateBoxConfigInfo(CBoxConfigInfo info) {
        // Only a configuration flagged as a camera sync updates the screen. Row 0's title is
        // replaced in place rather than rebuilt, and then visibility is re-evaluated.
        if(info.isSyncCamera()){
            mSettingCameraAdapter.getItem(0).title = getCameraName();
            mSettingCameraAdapter.notifyDataSetChanged();
            refresh();
        }
    }
}
