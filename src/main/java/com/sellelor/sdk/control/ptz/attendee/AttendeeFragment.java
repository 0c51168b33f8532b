/*
 * Shows conference attendees in a two-group expandable list and lets the user stage changes to the
 * preview layout before publishing them. Group 0 holds attendees currently shown and group 1 those
 * not shown. The list adapter is created half a second after the view is bound, so most callbacks
 * check for a null adapter first. Row taps and adapter callbacks pass a role check, then ask the
 * adapter to change show state or layout type. Afterwards refreshPublishArea swaps the bottom bar
 * for a publish/cancel bar whenever the adapter reports a pending adjustment. Publish confirms
 * that adjustment, and the presenter reports the result through adjustBoxPreviewInfoNotify.
 */
package com.sellelor.sdk.control.ptz.attendee;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.FenteFen.QSShareDefinition.ShareRemoteController.CBoxPreviewInfo;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CConfUserInfo;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CConfUserPreviewInfo;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CUserLoginJSON;
import com.ZalneTia.LogCatAdapter.CLogCatAdapter;
import com.sellelor.sdk.control.QSRemoteControllerSDK;
import com.sellelor.sdk.control.R;
import com.sellelor.sdk.control.adapter.AttendeeAdapter;
import com.sellelor.sdk.control.core.base.BaseFragment;
import com.sellelor.sdk.control.core.base.IPresenter;
import com.sellelor.sdk.control.meetingSetting.MeetingSettingActivity;
import com.sellelor.sdk.control.ptz.PTZActivity;
import com.sellelor.sdk.control.ptz.conferenceInfo.ConferenceInfoActivity;
import com.sellelor.sdk.control.util.CommonUtil;
import com.sellelor.sdk.control.util.PromptUtil;
import com.sellelor.sdk.control.util.SDKCoreEvents;
import com.sellelor.sdk.control.util.ToastUtils;
import com.sellelor.sdk.control.view.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Serves four roles at once: the presenter's attendee view, the adapter's row-button listener, the
 * click listener for its own buttons, and the listener for loading-dialog cancel events.
 */
public class AttendeeFragment extends BaseFragment
        implements View.OnClickListener, AttendeeAdapter.AttendeeClickListener, AttendeeContract.View, LoadingDialog.OnLoadingDialogListener {

	private final static String TAG = "AttendeeFragment";

	public final static String ARGUMENT_TASK_ID = "TASK_ID";

	/** 与会者列表ListView控件引用 */
	private ExpandableListView mAttendeeListView = null;

	private Button mBtnSetting = null;
	private Button mMeeting_manage = null;
	private Button mBtnConfInfo = null;
	/**
	 * mPublishArea and mBaseArea are alternate bottom bars; the show and hide methods keep only
	 * one visible and re-anchor the list above whichever one is showing.
	 */
	private LinearLayout mPublishArea;
	private LinearLayout mBaseArea;
	private Button mPublish, mCancelPublish;
	/**
	 * Request codes passed to startActivityForResult when opening the settings screen and the
	 * conference info screen.
	 */
	private final static int SETTING_REQUEST_CODE = 110;
	private static final int MEETING_INFO_REQUEST_CODE = 111;

	/** 与会者列表ListView的Adapter */
    private AttendeeAdapter mAttendeeAdapter = null;
	/**
	 * Set through setPresenter and handed to the adapter in loadAttendees; checkConfMode and
	 * printAttendees use it without a null check, so it must be set before the user can interact.
	 */
	private AttendeeContract.Presenter mPresenter;
	/**
	 * When true and the base class provides onlineAttendeesText, tapping that text dumps the
	 * cached attendee and layout data to the log.
	 */
	private boolean mIsSupportPrintAttendes = true;

	public AttendeeFragment() {

	}

	/**
	 * Attaches an empty argument bundle; nothing is read from it in this class.
	 */
	public static AttendeeFragment newInstance() {
		Bundle arguments = new Bundle();
		AttendeeFragment fragment = new AttendeeFragment();
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	protected View initView(final LayoutInflater inflater, final ViewGroup container)
	{
		// Because the root is non-null, inflate attaches the layout to contentFrame and returns
		// contentFrame itself, not the layout's own root.
		return inflater.inflate(R.layout.gsdk_control_fragment_attendee, contentFrame);
	}

	@Override
	protected void exitConference()
	{
		// Refused under the same role rules as onShowMode. Otherwise it toggles the adapter
		// between layout types and passes "layout type is 0" to the button update, as onShowMode
		// does.
		if (!checkConfMode(true)) {
			return;
		}
		mAttendeeAdapter.switchShowMode();
		updateShowModeState(mAttendeeAdapter.getCurrentPreviewLayoutType() == 0);
		refreshPublishArea();
	}

	@Override
	protected IPresenter getPresenter()
	{
		return mPresenter;
	}

	@Override
	protected void setContentView(View contentView)
	{
		if (contentView == null) {
			return;
		}
		mAttendeeListView = (ExpandableListView) contentView.findViewById(R.id.user_list); // 与会人列表
		mBtnSetting = (Button) contentView.findViewById(R.id.setting); // 设置
		mMeeting_manage = (Button) contentView.findViewById(R.id.meeting_manage); // 会议管理
		mBtnConfInfo = (Button) contentView.findViewById(R.id.conf_info); // 会议详情
		mPublishArea = (LinearLayout) contentView.findViewById(R.id.publishArea);
		mBaseArea = (LinearLayout) contentView.findViewById(R.id.baseArea);
		mPublish = (Button) contentView.findViewById(R.id.publish);
		mCancelPublish = (Button) contentView.findViewById(R.id.cancel_publish);

		//延迟加载
		mAttendeeListView.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadAttendees();
			}
		}, 500); // 延迟加载与会者列表

	}

	@Override
	protected TOOL_BAR_TYPE getToolBarType()
	{
		return TOOL_BAR_TYPE.ATTENDEES_TOOL_BAR;
	}

	@Override
	protected String getTitle()
	{
		return null;
	}

	@Override
	protected int getMode()
	{
		return 2;
	}

	@Override
	protected void initData()
	{
		//关闭分组默认的展开收起箭头图标
		mAttendeeListView.setGroupIndicator(null);
	}

	private void loadAttendees()
	{
		// A new adapter is built on each call and shares the presenter, so its data comes from the
		// presenter rather than from this fragment.
		mAttendeeAdapter = new AttendeeAdapter(getActivity(), mPresenter);
		mAttendeeListView.setAdapter(mAttendeeAdapter);
		mAttendeeAdapter.notifyDataSetChanged();
		mAttendeeAdapter.setClickListener(this);
		updateOnlineAttendees();
		showModeButton.setSelected(mAttendeeAdapter.isFullScreen()); // 显示全屏状态
		updateShowModeState(mAttendeeAdapter.isFullScreen());  //更新显示模式按钮状态
		// Runs last, after the adapter is set, so the groups it expands already exist.
		expandGroup();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (mAttendeeAdapter != null) {
			// Reloads adapter data each time the fragment resumes; skipped during the first 500 ms
			// after setContentView, when no adapter exists yet.
			mAttendeeAdapter.refresh(true);
		}
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Drops any title update still queued by quitConference, so it cannot run after the view
		// is gone.
		QSRemoteControllerSDK.getHandler().removeCallbacks(updateAttendeesTask);
	}

	/**
	 * 隐藏切换动画
	 */
	public static TranslateAnimation moveToViewBottom() {
		// Moves along Y from 0 to 1.0 of the view's own height, so the bar slides down by its full
		// height over 500 ms.
		TranslateAnimation mHiddenAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
		mHiddenAction.setDuration(500);
		return mHiddenAction;
	}

	/**
	 * 显示切换动画
	 */
	public static TranslateAnimation moveToViewLocation() {
		// The reverse of moveToViewBottom: starts one full height below and slides up into place
		// over 500 ms.
		TranslateAnimation mHiddenAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		mHiddenAction.setDuration(500);
		return mHiddenAction;
	}

	/**
	 * Kept as a single field so that quitConference's postDelayed and onDestroyView's
	 * removeCallbacks refer to the same Runnable instance.
	 */
	final Runnable updateAttendeesTask = new Runnable() {
		public void run() {
			updateOnlineAttendees();
		}
	};

    // 界面数据显示更新
	private void updateOnlineAttendees()
	{
		// Without a presenter the title is left unchanged; otherwise the title is set to a fixed
		// string.
		if (null == mPresenter) {
			return;
		}

		// 在线与会人员
		setTitleText("\u5e03\u5c40\u63a7\u5236");
	}


	@Override
	protected void goBack2()
	{
		getActivity().finish();
	}

	@Override
	public void setPresenter(@NonNull AttendeeContract.Presenter presenter)
	{
		mPresenter = CommonUtil.checkNotNull(presenter);
	}

	/**
	 * 加入会议回调
	 * @param newAttendeeList 新加入的与会者列表
	 */
	@Override
	public void newJoinConf(final ArrayList<CConfUserInfo> newAttendeeList) {
		// A join that arrives before the adapter exists is dropped here; the adapter built later
		// takes its data from the presenter.
		if(null != newAttendeeList && null != mAttendeeAdapter) {
			mAttendeeAdapter.newJoinConf(newAttendeeList);
			mAttendeeAdapter.notifyDataSetChanged();
		}
	}

    // 新增与会人回调
	@Override
	public void userInfoUpdate(final CConfUserInfo attendee, boolean bNewJoin)
	{
		if(null != attendee) {
			if (null != mAttendeeAdapter) {
				mAttendeeAdapter.newJoinConf(attendee.getUserID(), bNewJoin);
				mAttendeeAdapter.notifyDataSetChanged();
			}

			// Only the local user's own update changes the meeting-manage button: it is shown for
			// a main speaker who is not master and hidden for every other role combination.
			if (null != mPresenter && attendee.getUserID() == mPresenter.getLocalUserID()) {
				if (!attendee.isRoleMaster() && attendee.isRoleMainSpeaker()) {
					if (mMeeting_manage.getVisibility() == View.GONE)
						mMeeting_manage.setVisibility(View.VISIBLE);
				} else {
					if (mMeeting_manage.getVisibility() == View.VISIBLE)
						mMeeting_manage.setVisibility(View.GONE);
				}
			}
		}
	}

    @Override
    public void adjustBoxPreviewInfoNotify(long lRet){
		// Reads the field into a local once, so the null check and the refresh use the same
		// adapter.
		AttendeeAdapter attendeeAdapter = mAttendeeAdapter;
		if (attendeeAdapter != null) {
			attendeeAdapter.refresh(true);
		}
		// Dismisses the progress dialog before prompting; a result code of 0 is reported as
		// success and any other value as failure.
		stopProgressDialog();
		if (lRet == 0) {
			PromptUtil.prompt(getActivity(), getString(R.string.gsdk_control_release_success), Integer.MAX_VALUE, null);
		} else {
			PromptUtil.prompt(getActivity(), getString(R.string.gsdk_control_release_failed), Integer.MAX_VALUE, null);
        }
    }

    @Override
	public void boxPreviewInfoNotify() {
        if(null != mAttendeeAdapter) {
            mAttendeeAdapter.refresh(false);
        }
    }

	@Override
	protected void setupViews()
	{
		// Example: a master sees the button; a non-master main speaker sees it; any other user, a
		// user whose info is not found, or a missing presenter gets it hidden.
		if (null != mPresenter && mPresenter.isLocalUserRoleMaster()) {
			mMeeting_manage.setVisibility(View.VISIBLE);
		} else if (null != mPresenter) {
			CConfUserInfo userInfo = mPresenter.getUserInfo(mPresenter.getLocalUserID());
			if (null != userInfo && !userInfo.isRoleMaster() && userInfo.isRoleMainSpeaker()) {
				mMeeting_manage.setVisibility(View.VISIBLE);
			} else {
				mMeeting_manage.setVisibility(View.GONE);
			}
		} else {
			mMeeting_manage.setVisibility(View.GONE);
		}
	}

	@Override
	protected void setupListeners()
	{
		mCancelPublish.setOnClickListener(this);
		mPublish.setOnClickListener(this);
		mMeeting_manage.setOnClickListener(this);
		mBtnSetting.setOnClickListener(this);
		mBtnConfInfo.setOnClickListener(this);
		// Returning true consumes group taps, so groups cannot be collapsed; together with
		// expandGroup this keeps both groups open.
		mAttendeeListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});

		mAttendeeListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// Each branch returns false, so the list still performs its default child-click
				// handling after any toggle.
				CConfUserPreviewInfo attendee = mAttendeeAdapter.getChild(groupPosition, childPosition);
				CLogCatAdapter.d(TAG, "onChildClick attendee is null:" + String.valueOf(attendee == null));
				if (mAttendeeListView == parent && null != attendee) {
					// In the shown group, a row with preview type 2 is ignored before the role
					// check, so no prompt appears for it.
					if (groupPosition == 0 && attendee.getPreviewType() == 2){
						return false;
					}
					if (!checkConfMode(false)) {
						return false;
					}
					// Only rows with a positive preview type are toggled; type 0 or below does
					// nothing.
					if (attendee.getPreviewType() > 0) {
						showHiddenAttendee(attendee, groupPosition, childPosition);
					}
					return false;
				}
				return false;
			}
		});

		if(mIsSupportPrintAttendes && null != onlineAttendeesText) {
			onlineAttendeesText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The button is disabled only for the length of the synchronous dump on the UI
					// thread, then a short toast confirms it finished.
					onlineAttendeesText.setEnabled(false);
					printAttendees();
					onlineAttendeesText.setEnabled(true);
					Toast.makeText(getActivity(), "\u65e5\u5fd7\u6253\u5370\u5b8c\u6210\uff1a\uff09", Toast.LENGTH_SHORT).show();
				}
			});
		}

	}

	/**
	 * Logs four snapshots in turn: the presenter's attendee map, the presenter's cached preview
	 * layout, and the adapter's shown (0) and hidden (1) groups. Each entry becomes one brace
	 * block, for example {userID:5,previewType:1}.
	 */
	private void printAttendees() {
		//1.打印本地缓存的与会者列表数据
		HashMap<Long, CConfUserInfo> attendees = mPresenter.getAttendeeList();
		if (null != attendees) {
			Iterator<Map.Entry<Long, CConfUserInfo>> iterator = attendees.entrySet().iterator();
			StringBuffer tempStr = new StringBuffer();
			while(iterator.hasNext()) {
				CConfUserInfo user = iterator.next().getValue();
				tempStr.append("{")
						.append("userID:").append(user.getUserID())
						.append(",name:").append(user.getUserName())
						.append(",audioStatus:").append(user.getAudioStatus())
						.append(",videoShare:").append(user.isVideoShare())
						.append(",desktopShare:").append(user.isDesktopShare())
						.append(",role:").append(user.getUserRole())
						.append(",mediaShareStatus:").append(user.getMediaShareStatus())
						.append(",userType:").append(user.getUserType())
						.append(",clientType:").append(user.getUserClientType())
						.append(",index:").append(user.getIndex())
						.append("}\n");
			}
			CLogCatAdapter.i(TAG, "cache attendee all list:" + tempStr.toString());
		}

		//2.APP本地缓存的当前的流布局数据
		CBoxPreviewInfo previewInfo = mPresenter.previewInfo();
		if (null != previewInfo) {
			StringBuffer tempStr = new StringBuffer();
			tempStr.append("{{").append("cache preview type:").append(previewInfo.getPreviewLayoutType()).append("}");
			List<CConfUserPreviewInfo>  previewInfos = previewInfo.getPreviewInfoList();
			for (CConfUserPreviewInfo preview : previewInfos) {
				tempStr.append("{")
						.append("userID:").append(preview.getUserID())
						.append(",previewType:").append(preview.getPreviewType())
						.append("}");
			}
			tempStr.append("}\n");
			CLogCatAdapter.i(TAG, "cache previewInfo list:" + tempStr.toString());
		}


		//3.1与会者列表分组-显示列表
		ArrayList<CConfUserPreviewInfo> showAttendees = null;
		if (null != mAttendeeAdapter) {
			HashMap<Integer, ArrayList<CConfUserPreviewInfo>> attendeeList = mAttendeeAdapter.getAttendees();
			// Key 0 is the shown group and key 1 the hidden group, the same indexes used as
			// groupPosition in the click handlers.
			showAttendees = attendeeList.get(0);
			if (null != showAttendees) {
				StringBuffer tempStr = new StringBuffer();
				tempStr.append("{");
				for (CConfUserPreviewInfo attendee : showAttendees) {
					if (null == attendee);
					else {
						tempStr.append("{")
								.append("userID:").append(attendee.getUserID())
								.append(",previewType:").append(attendee.getPreviewType())
								.append("}");
					}
				}

				// An empty group still produces a log line, with a marker text, so its absence can
				// be told apart from a missing group.
				if (showAttendees.size() == 0) {
					tempStr.append("{show list size 0");
				}
				tempStr.append("}\n");
				CLogCatAdapter.i(TAG, "activity show group list:" + tempStr.toString());
			}

			//3.2与会者列表分组-隐藏列表
			ArrayList<CConfUserPreviewInfo> unShowAttendees = attendeeList.get(1);
			if (null != unShowAttendees) {
				StringBuffer tempStr = new StringBuffer();
				tempStr.append("{");
				for (CConfUserPreviewInfo attendee : unShowAttendees) {
					if (null == attendee);
					else {
						tempStr.append("{")
								.append("userID:").append(attendee.getUserID())
								.append(",previewType:").append(attendee.getPreviewType())
								.append("}");
					}
				}
				if (unShowAttendees.size() == 0) {
					tempStr.append("unshow list size 0");
				}
				tempStr.append("}\n");
				CLogCatAdapter.i(TAG, "activity unshow group list:" + tempStr.toString());
			}
		}
	}


	/**
	 * 更新显示模式按钮状态
	 */
	private void updateShowModeState(boolean isFullScreen) {
		// false gives the zoom label and icon; true gives the average label and icon. The icon is
		// set only if the drawable resource loads.
		if (!isFullScreen) {
			showModeButton.setText(getString(R.string.gsdk_control_switch_zoom));
			Drawable drawableZoom = ContextCompat.getDrawable(getActivity(), R.drawable.gsdk_control_show_mode_zoom);
			if (null != drawableZoom){
				drawableZoom.setBounds(0, 0, drawableZoom.getMinimumWidth(), drawableZoom.getMinimumHeight()); //此为必须写的
				showModeButton.setCompoundDrawablesWithIntrinsicBounds(drawableZoom, null, null, null);
			}
		} else {
			showModeButton.setText(getString(R.string.gsdk_control_average));
			Drawable drawableAverage = ContextCompat.getDrawable(getActivity(), R.drawable.gsdk_control_show_mode_average);
			if (null != drawableAverage) {
				drawableAverage.setBounds(0, 0, drawableAverage.getMinimumWidth(), drawableAverage.getMinimumHeight()); //此为必须写的
				showModeButton.setCompoundDrawablesWithIntrinsicBounds(drawableAverage, null, null, null);
			}
		}
	}

	/**
	 * 默认展开列表显示
	 */
	private void expandGroup() {
		// While every group is collapsed, getCount returns the number of groups, so this must run
		// before any group is expanded.
		int groupCount = mAttendeeListView.getCount(); // 获取组元素个数
		for (int i = 0; i < groupCount; i++) {
			mAttendeeListView.expandGroup(i);
		}
	}

    /**
     * 根据是否有待发布的调整，显示或隐藏发布确认栏
     */
	private void refreshPublishArea(){
		// The bar is hidden only when an adapter exists and reports no pending adjustment; with no
		// adapter it is shown.
		if ((null != mAttendeeAdapter) && !mAttendeeAdapter.isAdjustVideoShow()) {
			hiddenPublishArea();
		} else {
			showPublishArea();
		}
	}

	/**
	 * 隐藏发布确认栏
	 */
	private void hiddenPublishArea(){
		// isShown also requires every ancestor to be visible, so this does nothing while the bar
		// or its parent is hidden.
		if (null != mPublishArea && mPublishArea.isShown()) {
			mPublishArea.setVisibility(View.GONE);
			mPublishArea.clearAnimation();
			mPublishArea.setAnimation(moveToViewBottom());
			mBaseArea.setVisibility(View.VISIBLE);
			mPublishArea.setClickable(false);

			// 列表位于底部栏之上
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mAttendeeListView.getLayoutParams();
			// The old ABOVE anchor is removed before adding the new one, so the list is anchored
			// to exactly one bar.
			params.removeRule(RelativeLayout.ABOVE);
			params.addRule(RelativeLayout.ABOVE,mBaseArea.getId());
			mAttendeeListView.setLayoutParams(params);
		}
	}

	/**
	 * 更新界面数据包括显示拖动项
	 */
	private void notifyDataChange(){
		if(null == mAttendeeAdapter) {
			return;
		}
		mAttendeeAdapter.notifyDataSetChanged();
	}


	/**
	 * 显示发布确认栏
	 */
	private void showPublishArea(){
		// Tests for GONE rather than isShown, so it also acts while an ancestor is hidden, setting
		// the state for when that ancestor appears.
		if (null != mPublishArea && mPublishArea.getVisibility() == View.GONE) {
			mBaseArea.setVisibility(View.GONE);
			mPublishArea.setVisibility(View.VISIBLE);
			mPublishArea.clearAnimation();
			mPublishArea.setAnimation(moveToViewLocation());
			mPublishArea.setClickable(true);

			// 列表位于发布确认栏之上
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mAttendeeListView.getLayoutParams();
			params.removeRule(RelativeLayout.ABOVE);
			params.addRule(RelativeLayout.ABOVE,mPublishArea.getId());
			mAttendeeListView.setLayoutParams(params);
		}
	}

	/**
	 * 发布到电视显示,如果不能发布则提示
	 */
	private void publishToTV(){
		// When the adapter refuses the adjustment, a toast is shown and the publish bar stays
		// visible with the pending change.
		if(!mAttendeeAdapter.canAdjust()){
			ToastUtils.showToast(getActivity(), getString(R.string.gsdk_control_hide_only_video_prompt));
			return;
		}
		hiddenPublishArea();
		if(null != mAttendeeAdapter){
			mAttendeeAdapter.confirmAdjust();
		}
	}

	/**
	 * True only while the publish bar exists and is not on screen; false before setContentView, or
	 * while an unpublished change is pending.
	 */
	public boolean isCanClose() {
		return null != mPublishArea && !mPublishArea.isShown();
	}


	/**
	 * 切换与会者的显示状态，超出显示数量限制时提示
	 * @param attendee 与会者
	 */
	private void showHiddenAttendee(CConfUserPreviewInfo attendee,int groupIndex, int childIndex) {
		//如果超过最小数同时只有一人显示，显示提示
		boolean result = mAttendeeAdapter.updateShowState(attendee, groupIndex);
		// A refused change in group 0 only prompts. A refused change in group 1 prompts and also
		// redraws the list. Neither case touches the publish bar.
		if(groupIndex == 0 && !result) { //如果是显示列表
			CLogCatAdapter.i(TAG, "video show min 1");
			PromptUtil.prompt(getActivity(), getString(R.string.gsdk_control_hide_only_video_prompt), Integer.MAX_VALUE, null);
			return;
		} else if (groupIndex == 1 && !result) { //如果是隐藏列表
			CLogCatAdapter.i(TAG, "video show max 4");
			PromptUtil.prompt(getActivity(), getString(R.string.gsdk_control_more_than_maximum_display), -2, null);
			notifyDataChange();
			return;
		}
		// After an accepted toggle the list is redrawn and the publish bar appears, because the
		// adapter now holds a pending change.
		notifyDataChange();
		refreshPublishArea();
	}

	@Override
	public void onClick(View v)
	{
		if (v == mBtnSetting) { // 设置
			Intent intent = new Intent(getActivity(), MeetingSettingActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			startActivityForResult(intent, SETTING_REQUEST_CODE);
		} else if (v == mPublish){
			// If the adapter cannot adjust, publishToTV only shows its toast, so no loading dialog
			// is opened. Otherwise the dialog stays up until a callback such as
			// adjustBoxPreviewInfoNotify or disconnected stops it.
			if (!mAttendeeAdapter.canAdjust()) {
				publishToTV();
				return;
			}
			showLoadingDialog(getString(R.string.gsdk_control_release), false);
			publishToTV();
			hiddenPublishArea();
		} else if (v == mCancelPublish){
			// Drops the pending changes in the adapter, then rebuilds the mode button from the
			// adapter's restored full-screen state.
			hiddenPublishArea();
			mAttendeeAdapter.cancelAdjust();
			updateShowModeState(mAttendeeAdapter.isFullScreen());
			notifyDataChange();
		} else if (v == mMeeting_manage) { //会议管理
			// Meeting management is reached by posting an event on the default EventBus rather
			// than by starting an activity here.
			EventBus.getDefault().post(new SDKCoreEvents.GotoMeetingManage());
		} else if (v == mBtnConfInfo) {  // 会议信息
			Intent intent = new Intent(getActivity(), ConferenceInfoActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			startActivityForResult(intent, MEETING_INFO_REQUEST_CODE);
		}
	}

	/**
	 * 大小流显示切换
	 */
	@Override
	public void onShowMode(final CConfUserPreviewInfo attendee, int groupIndex, int childIndex, View view) {
		// Layout switches pass true to checkConfMode, which also blocks a master who is not a
		// speaker while packet display is on.
		if (!checkConfMode(true)) {
			return;
		}
		mAttendeeAdapter.switchToBigShow(attendee);
		boolean average = mAttendeeAdapter.getCurrentPreviewLayoutType() == 0;
		updateShowModeState(average);
		refreshPublishArea();
	}

	/**
	 * 会议模式检查
	 */
	private boolean checkConfMode(boolean isActionMode) {
		// Restricts only while the presenter reports packet display. A common role is always
		// refused. A user who is both speaker and master is always allowed. A speaker alone is
		// refused for row toggles (false). A master alone is refused for layout switches (true).
		// Example: a master-only user can hide a row but not switch the big view.
		if (mPresenter.isPacketDisplay()) {
			if (CConfUserInfo.Role.isCommon(mPresenter.getSelfRole())) {
				PromptUtil.prompt(getActivity(), getString(R.string.gsdk_control_open_big_mode), Integer.MAX_VALUE, null);
				return false;
			} else if (CConfUserInfo.Role.isSpeaker(mPresenter.getSelfRole()) && CConfUserInfo.Role.isMaster(mPresenter.getSelfRole())) {
				return true;
			} else if (CConfUserInfo.Role.isSpeaker(mPresenter.getSelfRole()) && !isActionMode) {
				PromptUtil.prompt(getActivity(), getString(R.string.gsdk_control_open_big_mode), Integer.MAX_VALUE, null);
				return false;
			} else if (CConfUserInfo.Role.isMaster(mPresenter.getSelfRole()) && isActionMode) {
				PromptUtil.prompt(getActivity(), getString(R.string.gsdk_control_open_big_mode), Integer.MAX_VALUE, null);
				return false;
			}
		}
		return true;
	}

	/**
	 * 重显切换
	 */
	@Override
	public void onShowChange(final CConfUserPreviewInfo attendee,int groupIndex, int childIndex, View view) {
		// Like the list's child click but without the group-0, type-2 exclusion; the role check
		// runs before the null check, so a null attendee can still trigger the prompt.
		CLogCatAdapter.d(TAG, "onShowChange attendee is null:" + String.valueOf(attendee == null));
		if (!checkConfMode(false))
			return;

		if (null == attendee) {
			return;
		}
		if (attendee.getPreviewType() > 0) {
			showHiddenAttendee(attendee, groupIndex, childIndex);
		}
	}

	@Override
	public void onAutoCancel(){
		// On timeout the drawer closes only once the user dismisses the prompt; the host activity
		// must be a PTZActivity, or the cast fails.
		PromptUtil.prompt(getActivity(), getString(R.string.gsdk_control_release_time_out), Integer.MAX_VALUE,
				new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						((PTZActivity)getActivity()).closeDrawer();
					}
				});
	}

	@Override
	public void onManualCancel(){
		((PTZActivity)getActivity()).closeDrawer();
	}

    @Override
    protected void onBackKeyClick() {

    }

	@Override
	public void enterConference(ArrayList<CConfUserInfo> enterConfIds) {
		// Join messages and the title update happen only when the host is a PTZActivity with its
		// drawer open; otherwise the event is ignored here.
		if ((getActivity() instanceof PTZActivity) && ((PTZActivity)getActivity()).isShowDrawer()) {
			enterConferenceMessage(enterConfIds);
			updateOnlineAttendees();
		}
	}


	// 方法: isExitconfMeeting, 参数：退出会议的id， 是否主动退出
	@Override
	public void quitConference(String userName, long quitConfId, boolean bExitconfMeeting) {
		if ((getActivity() instanceof PTZActivity) && ((PTZActivity)getActivity()).isShowDrawer()) {
			quitConferenceMessage(userName, bExitconfMeeting);
			if (null != mAttendeeAdapter) {
				mAttendeeAdapter.removeAttendee(quitConfId);
			}
			// The title update is delayed 500 ms on the SDK handler and cancelled in onDestroyView
			// if still pending.
			QSRemoteControllerSDK.getHandler().postDelayed(updateAttendeesTask, 500);
		}
	}

	@Override
	public void disconnected(long lReason) {
        if ((getActivity() instanceof PTZActivity) && ((PTZActivity)getActivity()).isShowDrawer()) {
            // Only while the drawer is open does a disconnect close the progress dialog, including
            // one opened by publish.
            stopProgressDialog();
        }
    }

	@Override
	public void reConnected() {

	}

	@Override
	public void cameraDeviceChange(boolean bRemove) {
		if ((getActivity() instanceof PTZActivity)&& ((PTZActivity)getActivity()).isShowDrawer()) {
			showCameraTips(bRemove);
		}
	}

	@Override
	public void audioDeviceChange(boolean bRemove) {
		if ((getActivity() instanceof PTZActivity)&& ((PTZActivity)getActivity()).isShowDrawer()) {
			showAudioDevTips(bRemove);
		}
	}

	// 方法: 踢出会议
	@Override
	public void boxQuitConference(CUserLoginJSON userLoginJSON) {
		// The login payload is ignored; any box-side quit leads straight to the base class's
		// leaveConference.
		leaveConference();
	}

    // 方法: WEB端控制用户踢出会议
	@Override
	public void controlKickout() {
		// Shows the base class's dialog for being removed from the meeting from another client.
		super.showOutByAnotherDialog();
	}

	/**
	 * Preview info updates reach the list through boxPreviewInfoNotify instead; this callback does
	 * nothing.
	 */
	@Override
	public void showPreviewInfo() {}
}
