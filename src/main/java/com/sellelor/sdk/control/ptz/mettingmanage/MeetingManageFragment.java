/*
 * Shows the conference's attendees in an expandable list and turns taps on each row into presenter
 * calls to kick out, toggle mute or set a speaker, plus a room-wide mute button. The presenter
 * must be supplied through setPresenter before setupViews and initData run, since both use it
 * without guarding against null. Presenter callbacks such as enterConference, quitConference and
 * the device-change tips act only while the host is a PTZActivity with its drawer showing. A
 * kick-out is a two-step flow: onKickOutClick records the user id and opens a confirm dialog, and
 * the dialog's positive button sends the kick for that recorded id.
 */
package com.sellelor.sdk.control.ptz.mettingmanage;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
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
import com.sellelor.sdk.control.QSRemoteControllerSDK;
import com.sellelor.sdk.control.R;
import com.sellelor.sdk.control.adapter.MeetingManageAdapter;
import com.sellelor.sdk.control.bean.ConfManageUserInfo;
import com.sellelor.sdk.control.core.base.BaseFragment;
import com.sellelor.sdk.control.core.base.IPresenter;
import com.sellelor.sdk.control.ptz.PTZActivity;
import com.sellelor.sdk.control.util.CommonUtil;
import com.sellelor.sdk.control.util.DensityUtil;
import com.sellelor.sdk.control.util.PromptUtil;
import com.sellelor.sdk.control.util.SDKCoreEvents;
import com.sellelor.sdk.control.util.ToastUtils;
import com.sellelor.sdk.control.view.SimpleDialogFragment;

import de.greenrobot.event.EventBus;

import java.text.MessageFormat;
import java.util.ArrayList;

public class MeetingManageFragment extends BaseFragment implements View.OnClickListener, MeetingManageAdapter
		.MeetingManageListener, MeetingManageContract.View, SimpleDialogFragment.SimpleDialogListenerProvider {

	private final String TAG = MeetingManageFragment.class.getSimpleName();

	public static final String ARGUMENT_TASK_ID = "TASK_ID";

	private ExpandableListView mMeetingManageListView = null;
	private Button mBtnAllMute = null;
	private Button mConferenceSync = null;   // 同步大画面按钮
	private LinearLayout mBaseArea = null;

	private MeetingManageAdapter mMeetingManageAdapter = null;
	/**
	 * Id of the attendee picked by the last kick-out tap, read later by the dialog's positive
	 * button; the listener ignores any value not above zero, so the initial 0 sends nothing.
	 */
	private long mUserId = 0;
	private MeetingManageContract.Presenter mPresenter;
	/**
	 * Local copy of the room-wide mute state; setupViews and conferenceRoomInfo reload it from the
	 * presenter, and each tap on the mute-all button flips it.
	 */
	private boolean isAllMute = false;
	/**
	 * Refilled by loadAttendees with new objects that carry only each preview entry's user id and
	 * preview type.
	 */
	private ArrayList<CConfUserPreviewInfo> mShowList = new ArrayList<CConfUserPreviewInfo>();


	/**
	 * One listener serves every kick-out dialog; it is set on the dialog directly and also
	 * returned by getDialogListener.
	 */
	private SimpleDialogFragment.SimpleDialogListener DialogListener = new SimpleDialogFragment
			.SimpleDialogListener() {
		@Override
		public void onPositiveButtonClicked(int requestCode) {
			if (mUserId > 0) {
				mPresenter.kickOut(mUserId);
			}
		}

		@Override
		public void onNeutralButtonClicked(int requestCode) {
		}

	};

	public MeetingManageFragment() {
	}

	public static MeetingManageFragment newInstance() {
		Bundle arguments = new Bundle();
		MeetingManageFragment fragment = new MeetingManageFragment();
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	protected int getMode() {
		return 2;
	}

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container) {
		// Inflates into the base class's contentFrame rather than the container passed in.
		return inflater.inflate(R.layout.gsdk_control_fragment_meeting_manage, contentFrame);
	}

	@Override
	protected void setContentView(View rootView) {
		if (rootView == null) {
			return;
		}

		// init elements
		mMeetingManageListView = (ExpandableListView) rootView.findViewById(R.id.user_list);
		mBtnAllMute = (Button) rootView.findViewById(R.id.all_mute);
		mBaseArea = (LinearLayout) rootView.findViewById(R.id.baseArea);
		mConferenceSync = (Button) rootView.findViewById(R.id.conference_sync);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	protected void initData() {
		// Hides the expand arrows; groups stay open anyway because group clicks are consumed
		// below.
		mMeetingManageListView.setGroupIndicator(null);
		// Needs both the presenter and the list view, so setPresenter and setContentView must
		// already have run.
		loadAttendees();
	}

	@Override
	protected void onBackKeyClick() {
		EventBus.getDefault().post(new SDKCoreEvents.GotoAttendeeManage());
	}

	@Override
	protected IPresenter getPresenter() {
		return mPresenter;
	}

	@Override
	protected void exitConference() {

	}

	@Override
	protected TOOL_BAR_TYPE getToolBarType() {
		return TOOL_BAR_TYPE.METTING_MANAGE_TOOL_BAR;
	}

	@Override
	protected String getTitle() {
		return null;
	}

	@Override
	protected void setupListeners() {
		mBtnAllMute.setOnClickListener(this);
		mConferenceSync.setOnClickListener(this);
		mMeetingManageListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long
					id) {
				// Hands the tapped row's bean to the adapter's toolbar expansion; returning false
				// leaves the click to the list's default handling.
				ConfManageUserInfo selBean = mMeetingManageAdapter.getChild(groupPosition,
						childPosition);
				mMeetingManageAdapter.expandToolbar(selBean);
				return false;
			}
		});

		mMeetingManageListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Consuming every group click stops a tap from collapsing the groups that
				// expandGroup opened.
				return true;
			}
		});

	}

	@Override
	protected void setupViews() {
		if (mPresenter != null) {
			CConfUserInfo selfInfo = mPresenter.getUserInfo(mPresenter.getLocalUserID());
			// Only a main speaker who is not also the master has this area hidden; a master keeps
			// it whatever other role they hold.
			if (!selfInfo.isRoleMaster() && selfInfo.isRoleMainSpeaker()) {
				mBaseArea.setVisibility(View.GONE);
			}
		}
		// Sets the mute-all button's label and icon to match the room's current mute state when
		// the view is first set up.
		isAllMute = mPresenter.isConferenceRoomMute();
		setAllMuteState(isAllMute);
	}

	@Override
	protected void goBack2() {
		EventBus.getDefault().post(new SDKCoreEvents.GotoAttendeeManage());
	}

	@Override
	public void setPresenter(@NonNull MeetingManageContract.Presenter presenter) {
		mPresenter = CommonUtil.checkNotNull(presenter);
	}

	@Override
	public void enterConference(ArrayList<CConfUserInfo> userInfoList) {
		// Join messages and the list refresh are skipped while the drawer is closed.
		if (getActivity() instanceof PTZActivity && ((PTZActivity) getActivity()).isShowDrawer()) {
			enterConferenceMessage(userInfoList);
			mMeetingManageAdapter.refreshData();
		}
	}

	@Override
	public void boxQuitConference(CUserLoginJSON json) {

	}

	@Override
	public void quitConference(String name, long userID, boolean isRoleCommon) {
		if (getActivity() instanceof PTZActivity && ((PTZActivity) getActivity()).isShowDrawer()) {
			quitConferenceMessage(name, isRoleCommon);
			// Removes the leaving user's row by id after the quit message is shown.
			mMeetingManageAdapter.removeAttendee(userID);
		}
	}

	@Override
	public void disconnected(long lStatusCode) {
		if (getActivity() instanceof PTZActivity && ((PTZActivity) getActivity()).isShowDrawer()) {
			onDisconnectedBox(lStatusCode);
		}
	}

	@Override
	public void reConnected() {

	}

	@Override
	public void cameraDeviceChange(boolean bCameraDev) {
		if (getActivity() instanceof PTZActivity && ((PTZActivity) getActivity()).isShowDrawer()) {
			showCameraTips(bCameraDev);
		}
	}

	@Override
	public void audioDeviceChange(boolean bAudioDev) {
		if (getActivity() instanceof PTZActivity && ((PTZActivity) getActivity()).isShowDrawer()) {
			showAudioDevTips(bAudioDev);
		}
	}

	@Override
	public void controlKickout() {
		super.showOutByAnotherDialog();
	}

	@Override
	public void conferenceRoomInfo() {
		// Called when the room info changes, so the mute-all button follows changes made
		// elsewhere.
		isAllMute = mPresenter.isConferenceRoomMute();
		setAllMuteState(isAllMute);
	}

	private void expandGroup() {
		// Captured once before the loop; right after setAdapter every group is collapsed, so this
		// row count equals the group count, e.g. three groups give indices 0 to 2.
		int count = mMeetingManageListView.getCount();
		for (int i = 0; i < count; i++) {
			mMeetingManageListView.expandGroup(i);
		}
	}

	private void expandToolbar(ConfManageUserInfo bean, View smIcon) {
		if (bean == null || smIcon == null) {
			return;
		}

		int[] location = new int[2];
		smIcon.getLocationOnScreen(location);

		// Room below the icon: 45dp plus the status bar height, e.g. 135px at density 3 plus a
		// 72px bar gives 207px.
		int diff = DensityUtil.instance(QSRemoteControllerSDK.getContext()).dip2px
				(45) + DensityUtil.instance
				(QSRemoteControllerSDK.getContext()).getStatusBarHeight();


		// getBottom is measured inside the icon's parent, so the sum is compared with the window
		// height as an approximation of where the toolbar will end.
		int relativeBottom = smIcon.getBottom() + diff;

		//睡眠工具栏移出屏幕边界的时候，先缩进工具栏，再执行屏幕滑动
		if (relativeBottom > DensityUtil.instance(QSRemoteControllerSDK.getContext()).getScreenWindowHeight()) {
			// The list is refreshed before the scroll in both branches so the new toolbar layout
			// is measured first; with bottom 1800px plus 207px against a 1920px window, this
			// branch scrolls.
			notifyDataChange();
			int last = mMeetingManageListView.getLastVisiblePosition();
			mMeetingManageListView.smoothScrollToPositionFromTop(last, DensityUtil.instance(QSRemoteControllerSDK
					.getContext()).dip2px(45));
		} else {
			//在屏幕内直接执行缩放
			notifyDataChange();
		}
	}

	private void notifyDataChange() {
		// The adapter exists only after loadAttendees, so calls before then do nothing.
		if (mMeetingManageAdapter == null) {
			return;
		}
		mMeetingManageAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v == mBtnAllMute) {
			// isAllMute is flipped even when the presenter call returns false, while the button's
			// label and icon change only when it returns true.
			if (isAllMute) {
				if (mPresenter.unMuteAllAudio()) {
					setAllMuteState(false);
				}
				isAllMute = false;
			} else {
				if (mPresenter.muteAllAudio()) {
					setAllMuteState(true);
				}
				isAllMute = true;
			}
		} else if (v == mConferenceSync) {
			String tips = "同步会场显示功能暂未实现...";
			ToastUtils.showToast(getActivity(), tips);

		}

	}

	/**
	 * A true flag means the room is muted, so the button then offers the unmute text and icon.
	 */
	private void setAllMuteState(boolean flag) {
		Drawable topDrawable;
		if (flag) {
			topDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.gsdk_control_all_unmute);
			mBtnAllMute.setText(R.string.gsdk_control_all_unmute);
		} else {
			topDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.gsdk_control_all_mute);
			mBtnAllMute.setText(R.string.gsdk_control_all_mute);
		}
		if (topDrawable != null) {
			// setCompoundDrawables draws nothing without bounds, so they are set to the drawable's
			// minimum size.
			topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
			mBtnAllMute.setCompoundDrawables(null, topDrawable, null, null);
		}
	}

	@Override
	public void onKickOutClick(ConfManageUserInfo info, int grouppos, int childpos, View v) {
		// Stored before the dialog opens because the dialog callback receives only a request code,
		// not the user.
		mUserId = info.getUserID();
		String name;
		CConfUserInfo confUserInfo = mPresenter.getUserInfo(mUserId);
		if (confUserInfo != null) {
			name = MessageFormat.format(getString(R.string.gsdk_control_confirm_kick_out_message), confUserInfo
					.getUserName());
		} else {
			// With no user info found, the confirm message shows the numeric id instead of a name.
			name = MessageFormat.format(getString(R.string.gsdk_control_confirm_kick_out_message), mUserId);
		}
		SimpleDialogFragment dialog = SimpleDialogFragment.makeConfirmCancel(0,
				name, QSRemoteControllerSDK.getContext(), false, R.string.gsdk_control_confirm_kick_out, R.string
						.gsdk_control_common_cancel_btn_title);
		dialog.setListener(DialogListener);
		dialog.show(this);
	}

	@Override
	public void onMuteClick(ConfManageUserInfo info, int grouppos, int childpos, View v) {

		if (info == null) {
			return;
		}

		// Mute toggles from the presenter's current record for the user; a user with no record
		// gets no command.
		CConfUserInfo confUserInfo = mPresenter.getUserInfo(info.getUserID());
		if (confUserInfo == null) {
			return;
		}
		if (confUserInfo.isAudioMute()) {
			mPresenter.unMuteAudio(info.getUserID());
		} else {
			mPresenter.muteAudio(info.getUserID());
		}
	}

	@Override
	public void onSetSpeakerClick(ConfManageUserInfo info, int grouppos, int childpos, View v) {
		if (info == null) {
			return;
		}
		mPresenter.setUserSpeaker(info.getUserID());
	}

	/**
	 * Creates a fresh adapter on each call, registers this fragment for row actions, then opens
	 * every group.
	 */
	private void loadAttendees() {
		mShowList.clear();
		CBoxPreviewInfo clBoxPreviewInfo = mPresenter.previewInfo();
		// The presenter returns a clone of the box preview info, so reading its list here does not
		// touch the model's copy.
		for (CConfUserPreviewInfo info : clBoxPreviewInfo.getPreviewInfoList()) {
			CConfUserPreviewInfo previewinfo = new CConfUserPreviewInfo(info.getUserID(), info.getPreviewType());
			mShowList.add(previewinfo);
		}
		mMeetingManageAdapter = new MeetingManageAdapter(getActivity(), mPresenter);
		mMeetingManageListView.setAdapter(mMeetingManageAdapter);
		mMeetingManageAdapter.notifyDataSetChanged();
		mMeetingManageAdapter.setClickListener(this);
		expandGroup();
	}

	@Override
	public SimpleDialogFragment.SimpleDialogListener getDialogListener() {
		return DialogListener;
	}

	@Override
	public void userInfoUpdate() {
		// The list is refreshed before the role check so the rows already reflect the update.
		notifyDataChange();
		// 判断是否，主讲失效
		if (mPresenter != null) {
			CConfUserInfo confUserInfo = mPresenter.getUserInfo(mPresenter.getLocalUserID());
			// If the local user has neither the main speaker nor the master role, a prompt is
			// shown and the drawer closes once it is dismissed.
			if (confUserInfo != null && !confUserInfo.isRoleMainSpeaker() && !confUserInfo.isRoleMaster()) {
				PromptUtil.prompt(getActivity(), getString(R.string.gsdk_control_not_role_main_speaker),
						Integer.MAX_VALUE, new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								EventBus.getDefault().post(new SDKCoreEvents.CloseDrawer());
							}
						});
			}
		}
	}

	@Override
	public void boxPreviewInfoNotify() {
		// The notification carries no data; the adapter reloads through the presenter it was
		// given.
		mMeetingManageAdapter.refreshData();
	}

}
