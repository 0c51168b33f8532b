/*
 * Builds the main settings list: six rows for box, account, speaker, mic, camera and resolution,
 * placed into three groups and shown through MeetingSettingAdapter with every group expanded and
 * collapsing blocked. A tap on a row posts OpenMenuEvent carrying that row's id, so the ids set in
 * initData, the switch in onChildClick and the ids patched by changeBoxConfigInfo must agree. When
 * the presenter reports new box config, the mic, speaker and camera rows are updated in place and
 * the adapter is refreshed once. Leaving through goBack2 finishes the hosting activity with
 * RESULT_OK.
 */
package com.sellelor.sdk.control.meetingSetting.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.FenteFen.QSShareDefinition.ShareRemoteController.CBoxConfigInfo;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CConfUserInfo;
import com.sellelor.sdk.control.QSRemoteControllerSDK;
import com.sellelor.sdk.control.R;
import com.sellelor.sdk.control.adapter.MeetingSettingAdapter;
import com.sellelor.sdk.control.bean.Setting.SettingBaseBean;
import com.sellelor.sdk.control.core.base.BaseFragment;
import com.sellelor.sdk.control.core.base.BaseSettingFragment;
import com.sellelor.sdk.control.core.base.IPresenter;
import com.sellelor.sdk.control.meetingSetting.MeetingSettingContract;
import com.sellelor.sdk.control.util.CommonUtil;
import com.sellelor.sdk.control.util.SDKCoreEvents;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能: 我的设置界面
 */
public class MeetingBaseFragment extends BaseSettingFragment implements ExpandableListView.OnChildClickListener,
		ExpandableListView.OnGroupClickListener, MeetingSettingContract.View {

	private ExpandableListView mSetting; // 设置主界面
 	/**
 	 * Flat row list shared with the adapter. Each row's id identifies it for click routing and
 	 * config updates, and groudId holds its group index, 0 to 2.
 	 */
 	private List<SettingBaseBean> mDatas = null;

	/**
	 * Null until setPresenter runs; onResume checks for null before starting it.
	 */
	private MeetingSettingContract.Presenter mMettingSettingPresenter;
	private MeetingSettingAdapter mMeetingSettingAdapter;

	// 必须保留的无参构造函数,否则 app 被系统回收后恢复会报错
	public MeetingBaseFragment() {}

	public static MeetingBaseFragment newInstance() {
		Bundle args = new Bundle();
		MeetingBaseFragment fragment = new MeetingBaseFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container) {
		// Attaches into the inherited contentFrame, so the returned view is contentFrame.
		return inflater.inflate(R.layout.gsdk_control_fragment_meeting_setting_base, contentFrame, true);
	}

	@Override
	protected void setContentView(View view) {
		if (view == null) {
			return;
		}

		mSetting = (ExpandableListView) view.findViewById(R.id.setting_list);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The presenter restarts on every resume; box config updates then arrive through
		// updateBoxConfigInfo.
		if (mMettingSettingPresenter != null) {
			mMettingSettingPresenter.start();
		}
	}

	@Override
	protected void setupViews() {

	}

	@Override
	protected String getTitle() {
        return QSRemoteControllerSDK.getContext().getString(R.string.gsdk_control_setting);
	}

	@Override
	protected int getMode() {
		return 2;
	}

	@Override
	protected BaseFragment.TOOL_BAR_TYPE getToolBarType() {
		return BaseFragment.TOOL_BAR_TYPE.COMMON_TOOL_BAR;
	}

	@Override
	protected void initData() {
		// The group indicator is removed because groups can never collapse.
		mSetting.setGroupIndicator(null);

		// Each initData call builds a new list and a new adapter; older ones are dropped.
		mDatas = new ArrayList<SettingBaseBean>();

		SettingBaseBean deviceGroup = new SettingBaseBean();
		deviceGroup.iconResourceId = R.drawable.gsdk_control_setting_box;
		deviceGroup.title = QSRemoteControllerSDK.getContext().getString(R.string.gsdk_control_setting_box);
		// Row ids run from 0 to 5 in display order and are the values switched on in onChildClick.
		deviceGroup.id = 0;
		deviceGroup.groudId = 0;
		mDatas.add(deviceGroup);

 		SettingBaseBean bean = new SettingBaseBean();
		bean.iconResourceId = R.drawable.gsdk_control_setting_user;
		bean.title = QSRemoteControllerSDK.getContext().getString(R.string.gsdk_control_setting_account);
		bean.groudId = 0;
 		// The account row shows the expire tip and is flagged as an error while isExpiringSoon
 		// holds, matching the renew tip on the account page.
 		bean.detailTitle = getExpireTip();
		bean.isDetailTitleHaveError = isExpiringSoon();
        bean.id = 1;
		mDatas.add(bean);

		bean = new SettingBaseBean();
		bean.iconResourceId = R.drawable.gsdk_control_setting_laba;
		bean.title = QSRemoteControllerSDK.getContext().getString(R.string.gsdk_control_setting_speaker);
		bean.groudId = 1;
		bean.detailTitle = getAudioOutputName();
		bean.isDetailTitleHaveError = isAudioOutputMissing();
        bean.id = 2;
		mDatas.add(bean);

		bean = new SettingBaseBean();
		bean.iconResourceId = R.drawable.gsdk_control_setting_mic;
		bean.title = QSRemoteControllerSDK.getContext().getString(R.string.gsdk_control_setting_mic);
		bean.groudId = 1;
		bean.detailTitle = getAudioInputName();
		bean.isDetailTitleHaveError = isAudioInputMissing();
        bean.id = 3;
		mDatas.add(bean);

		bean = new SettingBaseBean();
		bean.iconResourceId = R.drawable.gsdk_control_setting_camera;
		bean.title = QSRemoteControllerSDK.getContext().getString(R.string.gsdk_control_setting_video);
		bean.groudId = 1;
		bean.detailTitle = getCameraName();
		// The camera row is flagged whenever the camera is not a QS camera, even if a camera name
		// is shown.
		bean.isDetailTitleHaveError = !isQSCamera2();
        bean.id = 4;
		mDatas.add(bean);

		bean = new SettingBaseBean();
		bean.iconResourceId = R.drawable.gsdk_control_setting_resolution;
		bean.title = QSRemoteControllerSDK.getContext().getString(R.string.gsdk_control_setting_video_resolution);
		bean.groudId = 2;
		bean.detailTitle = getResolutionText();
        // The resolution row sets no error flag and is never patched by changeBoxConfigInfo.
        bean.id = 5;
		mDatas.add(bean);

		// One blank title for each group index 0, 1 and 2 used above.
		List<String> groupTitleList = new ArrayList<>();
		groupTitleList.add("");
		groupTitleList.add("");
		groupTitleList.add("");
		mMeetingSettingAdapter = new MeetingSettingAdapter(getActivity(), mDatas, groupTitleList);
		mSetting.setAdapter(mMeetingSettingAdapter);
		mMeetingSettingAdapter.notifyDataSetChanged();

		// Runs after setAdapter, because the group count comes from the adapter.
		expandGroup(); // 展开所有的group
	}

    /**
     * A null config is ignored. Each sync flag refreshes only its own row. For example, with only
     * isSyncAudioInput true, row 3 is patched and notifyDataSetChanged runs once. It relies on
     * initData having already created mDatas and the adapter.
     */
    private void updateBoxConfig(CBoxConfigInfo cBoxConfigInfo) {
        if (cBoxConfigInfo != null) {
            boolean itemChanged = false;
            if (cBoxConfigInfo.isSyncAudioInput()) {
                itemChanged = true;
				changeBoxConfigInfo(3, cBoxConfigInfo);
            }

            if (cBoxConfigInfo.isSyncAudioOutput()) {
                itemChanged = true;
				changeBoxConfigInfo(2, cBoxConfigInfo);
            }

            if (cBoxConfigInfo.isSyncCamera()) {
                itemChanged = true;
				changeBoxConfigInfo(4, cBoxConfigInfo);
            }

            if (itemChanged) {
                mMeetingSettingAdapter.notifyDataSetChanged();
            }

        }
    }

    private void changeBoxConfigInfo(int conf, CBoxConfigInfo cBoxConfigInfo) {
        // Linear scan over the rows; the break stops at the first row whose id matches, and null
        // rows are skipped.
        for (SettingBaseBean s : mDatas) {
            if (s != null && s.id == conf && cBoxConfigInfo != null) {

                if (conf == 3) {
                    s.detailTitle = cBoxConfigInfo.getAudioInput();
					// An empty or null input name still becomes the detail title, and the row is
					// flagged as an error.
					s.isDetailTitleHaveError = TextUtils.isEmpty(cBoxConfigInfo.getAudioInput());
                }
                if (conf == 2) {
                    s.detailTitle = cBoxConfigInfo.getAudioOutput();
					s.isDetailTitleHaveError = TextUtils.isEmpty(cBoxConfigInfo.getAudioOutput());
                }

                if (conf == 4) {
                    // An empty camera name is replaced by the not-connected text, but the error
                    // flag comes only from isQSCamera.
                    if (TextUtils.isEmpty(cBoxConfigInfo.getCamera())) {
                        s.detailTitle = getActivity().getString(R.string.gsdk_control_not_connected);
                    } else {
						s.detailTitle = cBoxConfigInfo.getCamera();
                    }
					s.isDetailTitleHaveError = !cBoxConfigInfo.isQSCamera();
                }

                break;
            }
        }
    }

    @Override
    protected void onBackKeyClick() {

    }

	@Override
	protected void setupListeners() {
		mSetting.setOnGroupClickListener(this);
		mSetting.setOnChildClickListener(this);
	}

	@Override
	protected void goBack2() {
		// The result intent carries FLAG_ACTIVITY_NO_USER_ACTION and is returned with RESULT_OK
		// before the activity finishes.
		Intent resultIntent = new Intent();
		resultIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		getActivity().setResult(Activity.RESULT_OK, resultIntent);
		getActivity().finish();
	}

	@Override
	protected IPresenter getPresenter() {
		return mMettingSettingPresenter;
	}
	
	/**
	 * 展开所有group
	 */
	private void expandGroup() {
		// The count is read once before the loop, so expanding groups inside the loop does not
		// change how many indexes are visited.
		int count = mSetting.getCount();
		for (int i = 0; i < count; i++) {
			mSetting.expandGroup(i);
		}
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		// 返回true,消费点击,分组不会折叠
		return true;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// Each known id from 0 to 5 posts an OpenMenuEvent with the same number; a null child or
		// any other id posts nothing.
		SettingBaseBean bean = mMeetingSettingAdapter.getChild(groupPosition, childPosition);
		if (bean != null) {
			switch (bean.id) {
			case 3:
				EventBus.getDefault().post(new SDKCoreEvents.OpenMenuEvent(3));
				break;
			case 2:
				EventBus.getDefault().post(new SDKCoreEvents.OpenMenuEvent(2));
				break;
			case 4:
				EventBus.getDefault().post(new SDKCoreEvents.OpenMenuEvent(4));
				break;
			case 1:
				EventBus.getDefault().post(new SDKCoreEvents.OpenMenuEvent(1));
				break;
			case 0:
				EventBus.getDefault().post(new SDKCoreEvents.OpenMenuEvent(0));
				break;
            case 5:
                EventBus.getDefault().post(new SDKCoreEvents.OpenMenuEvent(5));
                break;
			default:
				break;
			}
		}
		// Returning false leaves the child click unconsumed, so the list still handles it after
		// the event is posted.
		return false;
	}

	@Override
	public void setPresenter(MeetingSettingContract.Presenter presenter) {
		// checkNotNull means a presenter stored here is never null.
		this.mMettingSettingPresenter = CommonUtil.checkNotNull(presenter);
	}

	@Override
	public void enterConference(ArrayList<CConfUserInfo> participant) {
		super.enterConferenceMessage(participant);
	}

	@Override
	public void quitConference(String name, long userID, boolean isPassiviy) {
		// userID is dropped; only the name and the passive flag reach the base message.
		super.quitConferenceMessage(name, isPassiviy);
	}

	@Override
	protected void exitConference() {

	}

	@Override
	public void updateBoxConfigInfo(CBoxConfigInfo boxInfo) {
		// This is the only path that triggers updateBoxConfig, so rows change only when the
		// presenter pushes new config.
		updateBoxConfig(boxInfo);
	}

	@Override
	public void disconnected(long reason) {
		super.notifyDisconnected(reason);
	}

	@Override
	public void reConnected() {

	}

	@Override
	public void finishPlayRecord() {

	}
	
	@Override
	public void cameraDeviceChange(boolean cameraEnable) {
		showCameraTips(cameraEnable);
	}
	
	@Override
	public void audioDeviceChange(boolean audioEnable) {
		showAudioDevTips(audioEnable);
	}

	@Override
	public void controlKickout() {
		super.showOutByAnotherDialog();
	}
}
