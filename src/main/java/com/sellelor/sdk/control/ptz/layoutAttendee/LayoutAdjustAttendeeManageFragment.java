package com.sellelor.sdk.control.ptz.layoutAttendee;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.FenteFen.QSShareDefinition.ShareRemoteController.CBoxPreviewInfo;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CConfUserInfo;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CConfUserPreviewInfo;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CUserLoginJSON;
import com.sellelor.sdk.control.R;
import com.sellelor.sdk.control.adapter.LayoutAdjustAdapter;
import com.sellelor.sdk.control.core.base.BaseFragment;
import com.sellelor.sdk.control.core.base.IPresenter;
import com.sellelor.sdk.control.meetingSetting.MeetingSettingActivity;
import com.sellelor.sdk.control.ptz.PTZActivity;
import com.sellelor.sdk.control.ptz.conferenceInfo.ConferenceInfoActivity;
import com.sellelor.sdk.control.util.CommonUtil;
import com.sellelor.sdk.control.util.PromptUtil;
import com.sellelor.sdk.control.util.SDKCoreEvents;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 侧滑菜单中的布局调整页：按“显示/隐藏”分组列出参会人的画面，切换显示状态和大小画面模式，
 * 发布到盒子；另有设置、会议管理和会议信息入口。
 */
public class LayoutAdjustAttendeeManageFragment extends BaseFragment implements View.OnClickListener,
        LayoutAdjustAdapter.LayoutAdjustClickListener, LayoutAdjustAttendeeManageContract.View {

    private ExpandableListView mAttendeeListView;
    private Button mBtnSetting;
    private Button mMeetingManage;
    private Button mBtnConfInfo;
    private LinearLayout mPublishArea;
    private LinearLayout mBaseArea;
    private Button mPublish;
    private Button mCancelPublish;

    private LayoutAdjustAdapter mAdapter;
    private LayoutAdjustAttendeeManageContract.Presenter mPresenter;

    public static LayoutAdjustAttendeeManageFragment newInstance() {
        LayoutAdjustAttendeeManageFragment fragment = new LayoutAdjustAttendeeManageFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.gsdk_control_fragment_attendee, contentFrame);
    }

    @Override
    protected void setContentView(View contentView) {
        if (contentView == null) {
            return;
        }
        mAttendeeListView = (ExpandableListView) contentView.findViewById(R.id.user_list);
        mBtnSetting = (Button) contentView.findViewById(R.id.setting);
        mMeetingManage = (Button) contentView.findViewById(R.id.meeting_manage);
        mBtnConfInfo = (Button) contentView.findViewById(R.id.conf_info);
        mPublishArea = (LinearLayout) contentView.findViewById(R.id.publishArea);
        mBaseArea = (LinearLayout) contentView.findViewById(R.id.baseArea);
        mPublish = (Button) contentView.findViewById(R.id.publish);
        mCancelPublish = (Button) contentView.findViewById(R.id.cancel_publish);
    }

    @Override
    protected void initData() {
        mAttendeeListView.setGroupIndicator(null);
    }

    @Override
    protected void setupViews() {
        loadAttendees();
        mMeetingManage.setVisibility(mPresenter != null && (mPresenter.getSelfMaster() || mPresenter.getSelfSpeaker())
                ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void setupListeners() {
        mPublish.setOnClickListener(this);
        mCancelPublish.setOnClickListener(this);
        mBtnSetting.setOnClickListener(this);
        mMeetingManage.setOnClickListener(this);
        mBtnConfInfo.setOnClickListener(this);
        mAttendeeListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
    }

    private void loadAttendees() {
        if (mPresenter == null) {
            return;
        }
        mAdapter = new LayoutAdjustAdapter(getActivity(), mPresenter);
        mAdapter.setClickListener(this);
        mAttendeeListView.setAdapter(mAdapter);
        for (int i = 0; i < mAdapter.getGroupCount(); i++) {
            mAttendeeListView.expandGroup(i);
        }
        refreshAttendees();
    }

    /**
     * 菜单可关闭：没有待发布的调整
     */
    public boolean isCanClose() {
        return mAdapter == null || !mAdapter.isAdjustVideoShow();
    }

    /**
     * 关闭菜单前发布尚未发布的布局调整
     */
    public void switchLayout() {
        if (mAdapter != null && mAdapter.isAdjustVideoShow() && mAdapter.canAdjust()) {
            mAdapter.confirmAdjust();
        }
        refreshPublishArea();
    }

    private void refreshPublishArea() {
        boolean pending = mAdapter != null && mAdapter.isAdjustVideoShow();
        mPublishArea.setVisibility(pending ? View.VISIBLE : View.GONE);
        mBaseArea.setVisibility(pending ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v == mPublish) {
            if (mAdapter != null && !mAdapter.canAdjust()) {
                PromptUtil.prompt(getActivity(), getString(R.string.gsdk_control_hide_only_video_prompt), Integer.MAX_VALUE, null);
                return;
            }
            showLoadingDialog(getString(R.string.gsdk_control_release), false);
            mAdapter.confirmAdjust();
            refreshPublishArea();
        } else if (v == mCancelPublish) {
            mAdapter.cancelAdjust();
            refreshPublishArea();
        } else if (v == mBtnSetting) {
            Intent intent = new Intent(getActivity(), MeetingSettingActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            startActivity(intent);
        } else if (v == mMeetingManage) {
            EventBus.getDefault().post(new SDKCoreEvents.GotoMeetingManage());
        } else if (v == mBtnConfInfo) {
            Intent intent = new Intent(getActivity(), ConferenceInfoActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            startActivity(intent);
        }
    }

    @Override
    public void onShowMode(CConfUserPreviewInfo attendee, int groupPosition, int childPosition, View view) {
        mAdapter.switchToBigShow(attendee);
        refreshPublishArea();
    }

    @Override
    public void onShowChange(CConfUserPreviewInfo attendee, int groupPosition, int childPosition, View view) {
        if (attendee == null || attendee.getPreviewType() <= 0) {
            return;
        }
        if (!mAdapter.updateShowState(attendee, groupPosition)) {
            PromptUtil.prompt(getActivity(), getString(groupPosition == 0 ? R.string.gsdk_control_hide_only_video_prompt
                    : R.string.gsdk_control_more_than_maximum_display), Integer.MAX_VALUE, null);
        }
        mAdapter.notifyDataSetChanged();
        refreshPublishArea();
    }

    @Override
    public void onSwitchShowMode() {
        mAdapter.switchShowMode();
        refreshPublishArea();
    }

    @Override
    public void setPresenter(@NonNull LayoutAdjustAttendeeManageContract.Presenter presenter) {
        mPresenter = CommonUtil.checkNotNull(presenter);
    }

    @Override
    public void newJoinConf(ArrayList<CConfUserInfo> newAttendeeList) {
        if (mAdapter != null && newAttendeeList != null) {
            mAdapter.newJoinConf(newAttendeeList);
            mAdapter.notifyDataSetChanged();
        }
        refreshAttendees();
    }

    @Override
    public void userInfoUpdate(CConfUserInfo attendee, boolean bNewJoin) {
        if (mAdapter != null && attendee != null) {
            mAdapter.newJoinConf(attendee.getUserID(), bNewJoin);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void adjustBoxPreviewInfoNotify(long result) {
        stopProgressDialog();
        if (mAdapter != null) {
            mAdapter.refresh(true);
        }
        PromptUtil.prompt(getActivity(), getString(result == 0 ? R.string.gsdk_control_release_success
                : R.string.gsdk_control_release_failed), Integer.MAX_VALUE, null);
    }

    @Override
    public void boxPreviewInfoNotify(CBoxPreviewInfo boxPreviewInfo) {
        if (mAdapter != null) {
            mAdapter.refresh(false);
        }
    }

    @Override
    public void showPreviewInfo() {
        if (mAdapter != null) {
            mAdapter.refresh(true);
        }
    }

    @Override
    public void conferenceRoomInfo(boolean isConfMute) {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void switchGroupShow() {
        if (mAdapter != null) {
            mAdapter.refresh(true);
        }
    }

    @Override
    public void enterConference(ArrayList<CConfUserInfo> confUserInfos) {
        if (getActivity() instanceof PTZActivity && ((PTZActivity) getActivity()).isShowDrawer()) {
            enterConferenceMessage(confUserInfos);
        }
    }

    @Override
    public void quitConference(String userName, long userID, boolean isRoleCommon) {
        if (mAdapter != null) {
            mAdapter.removeAttendee(userID);
        }
        if (getActivity() instanceof PTZActivity && ((PTZActivity) getActivity()).isShowDrawer()) {
            quitConferenceMessage(userName, isRoleCommon);
        }
        refreshAttendees();
    }

    @Override
    public void disconnected(long error) {
        if (getActivity() instanceof PTZActivity && ((PTZActivity) getActivity()).isShowDrawer()) {
            stopProgressDialog();
        }
    }

    @Override
    public void reConnected() {
    }

    @Override
    public void controlKickout() {
        showOutByAnotherDialog();
    }

    @Override
    public void boxQuitConference(CUserLoginJSON userLoginJSON) {
        leaveConference();
    }

    @Override
    public void cameraDeviceChange(boolean hasCamera) {
        if (getActivity() instanceof PTZActivity && ((PTZActivity) getActivity()).isShowDrawer()) {
            showCameraTips(hasCamera);
        }
    }

    @Override
    public void audioDeviceChange(boolean hasAudioDevice) {
        if (getActivity() instanceof PTZActivity && ((PTZActivity) getActivity()).isShowDrawer()) {
            showAudioDevTips(hasAudioDevice);
        }
    }

    @Override
    protected IPresenter getPresenter() {
        return mPresenter;
    }

    @Override
    protected TOOL_BAR_TYPE getToolBarType() {
        return TOOL_BAR_TYPE.ATTENDEES_TOOL_BAR;
    }

    @Override
    protected String getTitle() {
        return null;
    }

    @Override
    protected int getMode() {
        return 2;
    }

    @Override
    protected void goBack2() {
        if (getActivity() instanceof PTZActivity) {
            ((PTZActivity) getActivity()).closeDrawer();
        }
    }

    @Override
    protected void exitConference() {
        onSwitchShowMode();
    }

    @Override
    protected void onBackKeyClick() {
        goBack2();
    }
}
