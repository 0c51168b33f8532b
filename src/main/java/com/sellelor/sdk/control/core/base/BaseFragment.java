/*
 * Provides the shared shell for the SDK's control fragments. onCreate inflates one base layout
 * that holds four toolbars, a reconnect banner, a sliding tips bar and a content frame, and
 * onCreateView then has the subclass build and attach its content before returning that shell.
 * Subclasses supply the presenter, toolbar type, title, mode and navigation through abstract
 * hooks. The cached mode decides the presenter's lifetime: mode 3 runs it from onCreate to
 * onDestroy, mode 2 from onResume to onPause, and any mode but 3 also stops it in onDestroyView.
 * Conference events become queued tips shown three seconds apart, immediate prompts, or
 * SimpleDialogFragment dialogs whose buttons are routed by request code, while a daemon Timer
 * animates the reconnect text until conference data is ready.
 */
package com.sellelor.sdk.control.core.base;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.FenteFen.QSShareDefinition.ShareRemoteController.CConfRoomInfo;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CConfUserInfo;
import com.ZalneTia.LogCatAdapter.CLogCatAdapter;
import com.sellelor.sdk.control.LoginInfoData;
import com.sellelor.sdk.control.QSRemoteControllerSDK;
import com.sellelor.sdk.control.R;
import com.sellelor.sdk.control.bean.TipsMessage;
import com.sellelor.sdk.control.components.MultiTipsDialogFragment;
import com.sellelor.sdk.control.components.QsAlertDialog;
import com.sellelor.sdk.control.components.QsDialog;
import com.sellelor.sdk.control.ptz.PTZActivity;
import com.sellelor.sdk.control.scan.CaptureActivity;
import com.sellelor.sdk.control.util.DensityUtil;
import com.sellelor.sdk.control.util.PromptUtil;
import com.sellelor.sdk.control.util.StringUtils;
import com.sellelor.sdk.control.view.IconButton;
import com.sellelor.sdk.control.view.LoadingDialog;
import com.sellelor.sdk.control.view.ShowcaseView;
import com.sellelor.sdk.control.view.SimpleDialogFragment;

import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseFragment extends Fragment {
	private static final String TAG = "BaseFragment";

	/**
	 * 断开提示编码
	 */
	private static final int DISCONNECTED_REQUEST_CODE = 1000;

	/**
	 * 会议被踢中断连接服务器退出会议
	 */
	private static final int CONFERENCE_KICKOUT_REQUEST_CODE = 1001;

	/**
	 * 会控被会议管理或主持人踢或者被分享端踢退出
	 */
	private static final int CONTROL_KICKOUT_REQUEST_CODE = 1002;

	/**
	 * 切换大会模式弹窗
	 */
	private static final int BIG_MODE_TIP_REQUEST_CODE = 1003;

	/**
	 * 建议开启全场静音
	 */
	private static final int TIP_ALL_MUTE_REQUEST_CODE = 1004;

	/**
	 * 建议开启自己静音
	 */
	private static final int SELF_MUTE_REQUEST_CODE = 1005;

	/**
	 * PC双开制空被转移主持人，演讲者通知（pc）
	 */
	private static final int TRANSFER_IDENTITY_REQUEST_CODE = 1006;

	/**
	 * box被占线
	 */
	private static final int BOX_ALREADY_OCCUPIED_REQUEST_CODE = 1007;

	/**
	 * Overwritten by getMode() in onCreate, and every later lifecycle check compares against this
	 * cached value.
	 */
	protected int mode = 1;
	/**
	 * 定时器
	 */
	private Timer mTimer;
	/**
	 * Timer and task for the reconnect dots are non-null only between startReConnectTimer and
	 * stopReConnectTime, which nulls both, so a restart never leaves two timers running.
	 */
	private TimerTask mTimerTask;
	/**
	 * Static, so the dot phase is shared by every BaseFragment instance, and getDot cycles it 0,
	 * 1, 2, 0.
	 */
	private static int timerIndex = 0;
	/**
	 * Cap on queued tips: when the queue already holds 20, addTipsToMessageQueue drops the oldest
	 * before appending.
	 */
	private static final int MAX_SHOW_MESSAGES = 20;
	private RelativeLayout commonToolbar;
	private RelativeLayout pztToolBar;

	/**
	 * Selects which of the four toolbar views setCommonToolBarType leaves visible; NO_TOOL_BAR
	 * hides all of them.
	 */
	public enum TOOL_BAR_TYPE {
		NO_TOOL_BAR,// 无标题栏
		COMMON_TOOL_BAR,// 普通标题栏
		ATTENDEES_TOOL_BAR,// 参会人标题栏
		METTING_MANAGE_TOOL_BAR,// 会议管理标题栏
		PTZ_TOOL_BAR;// 云台参会人标题栏
	}

	/**
	 * Set only by setCommonToolBarType. setAttendeesTips switches on it, so it must be non-null
	 * when tips arrive, because a switch on a null enum throws.
	 */
	private TOOL_BAR_TYPE mType;

	private TextView reConnectText;

	/**
	 * Root of the base layout. Every shared view is looked up inside it, and onCreateView returns
	 * it as the fragment's view, with the subclass content placed through setContentView.
	 */
	private ViewGroup topContentView;

	private PopupWindow mPop;

	protected IconButton showModeButton;

	protected Button confListButton;

	protected Button exitConfButton;

	protected TextView backText;

	protected IconButton meetingToolBack;

	protected TextView titleText;

	protected TextView newAttendeeTips;

	protected ShowcaseView showcaseView;

	protected LinearLayout contentFrame;

	/**
	 * Written by setAttendeesTips only while the attendees toolbar is active.
	 */
	protected TextView onlineAttendeesText = null;

	protected TextView messageTips;

	/**
	 * Banner that shows queued tips. Whether it is on screen decides if addTipsToMessageQueue has
	 * to start the message loop.
	 */
	protected ViewGroup tipsView;

	protected LinearLayout reConnectArea;

	protected TextView voipTips;

	/**
	 * Created lazily by showDialog and reused afterwards, so repeated calls never stack two
	 * dialogs.
	 */
	protected QsDialog qsDialog = null;

	/**
	 * Created by showLoadingDialog and nulled by stopProgressDialog; dismissLoadingRunnable closes
	 * it 60 s after each show if it is still showing.
	 */
	protected LoadingDialog loadingDialog;

	private PercentRelativeLayout attendeesToolbar;
	private RelativeLayout meetingManageToolBar;

	/**
	 * FIFO of pending tips in which element 0 is shown next. It is null until the first tip
	 * arrives, and clearMessageList resets it to null.
	 */
	private ArrayList<TipsMessage> mMessageList = null;

	/**
	 * 当前所在的activity
	 */
	protected BaseActivity baseActivity;

	protected LayoutInflater layoutInflater = null;

	/**
	 * Public entry for the host's back key, forwarded to the subclass hook.
	 */
	public void backKeyClick() {
		onBackKeyClick();
	}

	/**
	 * Toolbar
	 *
	 * @param type
	 */
	private void setCommonToolBarType(TOOL_BAR_TYPE type) {
		// A null type leaves mType and every toolbar's visibility unchanged.
		if (type == null) {
			return;
		}
		mType = type;
		// Each case hides the other toolbars explicitly, so at most one is visible whatever the
		// earlier state. For example, switching from ATTENDEES to PTZ hides the attendees bar and
		// shows the PTZ bar.
		switch (mType) {
			case NO_TOOL_BAR:
				meetingManageToolBar.setVisibility(View.GONE);
				attendeesToolbar.setVisibility(View.GONE);
				pztToolBar.setVisibility(View.GONE);
				commonToolbar.setVisibility(View.GONE);
				break;
			case COMMON_TOOL_BAR:
				meetingManageToolBar.setVisibility(View.GONE);
				attendeesToolbar.setVisibility(View.GONE);
				pztToolBar.setVisibility(View.GONE);
				commonToolbar.setVisibility(View.VISIBLE);
				break;
			case ATTENDEES_TOOL_BAR:
				commonToolbar.setVisibility(View.GONE);
				meetingManageToolBar.setVisibility(View.GONE);
				pztToolBar.setVisibility(View.GONE);
				attendeesToolbar.setVisibility(View.VISIBLE);
				break;
			case METTING_MANAGE_TOOL_BAR:
				commonToolbar.setVisibility(View.GONE);
				attendeesToolbar.setVisibility(View.GONE);
				pztToolBar.setVisibility(View.GONE);
				meetingManageToolBar.setVisibility(View.VISIBLE);
				break;
			case PTZ_TOOL_BAR:
				commonToolbar.setVisibility(View.GONE);
				attendeesToolbar.setVisibility(View.GONE);
				meetingManageToolBar.setVisibility(View.GONE);
				pztToolBar.setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}
	}

	private void initPopWindow() {

	}

	/**
	 * 子类填充的内容界面
	 * @param inflater
	 * @param container
	 * @return
	 */
	abstract protected View initView(LayoutInflater inflater, ViewGroup container);

	/**
	 * 放入子类的内容界面
	 * @param contentView
	 */
	protected abstract void setContentView(View contentView);

	/**
	 * May return null, and the presenter start/stop calls in the lifecycle overrides below are
	 * skipped in that case.
	 */
	protected abstract IPresenter getPresenter();

	/**
	 * Called by onCreateView after setContentView and setupViews, so the views it wires already
	 * exist.
	 */
	protected abstract void setupListeners();

	/**
	 * Called by onCreateView right after setContentView and before setupListeners.
	 */
	protected abstract void setupViews();

	protected abstract void onBackKeyClick();

	/**
	 * Called from onActivityCreated, so it runs after onCreateView has built the views.
	 */
	protected abstract void initData();

	/**
	 * app内部的模式，BASE,WB,WB_JOIN
	 */
	protected abstract int getMode();

	/**
	 * Read once in onCreate; a null or empty title becomes "".
	 */
	protected abstract String getTitle();

	/**
	 * Only the visible case acts. A nonzero last leave reason takes precedence and shows the
	 * end-meeting dialog instead of the PTZ redirect.
	 */
	public void setVisible(boolean isVisible) {
		CLogCatAdapter.i(TAG, getClass().getSimpleName() + " setVisible:" + isVisible);
		if (isVisible) {
			if(getPresenter()!=null&&getPresenter().getLastLeaveConfReason() !=0) {
				showEndMeetingDialog(getPresenter().getLastLeaveConfReason());
				return;
			}

			// Bound to a box but still without conference data: PTZActivity is opened with
			// ERROR_CODE 0. FLAG_ACTIVITY_NO_USER_ACTION suppresses the user-leave hint on the
			// current activity.
			if(getPresenter()!=null&&getPresenter().isBindedToBox()&&!getPresenter().isConferenceDataReady()) {
				CLogCatAdapter.i(TAG, "isConferenceDataReady:"+getPresenter().isConferenceDataReady());
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				intent.putExtra("ERROR_CODE", 0L);
				intent.setClass(getActivity(), PTZActivity.class);
				startActivity(intent);

				CLogCatAdapter.i(TAG, "startActivity PTZActivity");
			}
		}
	}


	/**
	 * 设置参会人标题栏标题
	 *
	 * @param tips
	 */
	/**
	 * 子类内容布局的资源ID，0表示由initView自行填充
	 */
	protected int getContentLayoutId() {
		return 0;
	}

	/**
	 * 子类刷新界面数据
	 */
	protected void refreshView() {
	}

	/**
	 * 子类设置自己的标题栏
	 */
	protected void initToolBar(View view) {
	}

	/**
	 * 用在线人数刷新参会人标题栏
	 */
	protected void refreshAttendees() {
		// Passes the presenter's attendee count as text, so 12 becomes "12"; it has no effect
		// unless the attendees toolbar is active.
		if (getPresenter() != null) {
			setAttendeesTips(String.valueOf(getPresenter().getAttendees()));
		}
	}

	protected void setAttendeesTips(String tips) {
		// Only ATTENDEES_TOOL_BAR writes the text, and only for non-empty tips, so an empty string
		// keeps the previous count. PTZ_TOOL_BAR falls to default and does nothing.
		switch (mType) {
			case NO_TOOL_BAR:
				break;
			case COMMON_TOOL_BAR:
				break;
			case ATTENDEES_TOOL_BAR:
				if (!TextUtils.isEmpty(tips)) {
					this.onlineAttendeesText.setText(tips);
				}
				break;
			case METTING_MANAGE_TOOL_BAR:
				break;
			default:
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The mode is captured once here; onResume, onPause, onDestroyView and onDestroy all use
		// this cached value.
		mode = getMode();
		// Mode 3 ties the presenter to the fragment's whole life: it is started here and stopped
		// only in onDestroy.
		if (mode == 3 && getPresenter()!=null) {
			getPresenter().start();
		}
		// The shell is inflated in onCreate with a null parent, so the shared views and their
		// listeners exist before any subclass view callback runs.
		topContentView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(
				R.layout.gsdk_control_fragment_base, null);
		showcaseView = (ShowcaseView) topContentView.findViewById(R.id.showcaseView);
		newAttendeeTips = (TextView) topContentView.findViewById(R.id.new_attendee_tips);

		reConnectText = (TextView) topContentView.findViewById(R.id.reconnect_text);

		voipTips = (TextView) topContentView.findViewById(R.id.voip_tips);


		contentFrame = (LinearLayout) topContentView.findViewById(R.id.content_frame);
		reConnectArea = (LinearLayout) topContentView.findViewById(R.id.reconnect_area);
		commonToolbar = (RelativeLayout) topContentView.findViewById(R.id.common_tool_bar);
		tipsView = (ViewGroup) topContentView.findViewById(R.id.tips_view);
		attendeesToolbar = (PercentRelativeLayout) topContentView.findViewById(R.id.attendes_tool_bar);
		meetingManageToolBar = (RelativeLayout) topContentView.findViewById(R.id.metting_manage_tool_bar);
		pztToolBar = (RelativeLayout) topContentView.findViewById(R.id.ptz_title_area);
		onlineAttendeesText = (TextView) topContentView.findViewById(R.id.online_attendees);
		messageTips = (TextView) topContentView.findViewById(R.id.message_tips);

		showModeButton = (IconButton) topContentView.findViewById(R.id.show_mode);

		// The show-mode button and the exit button both leave the conference through the subclass
		// hook.
		showModeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitConference();
			}
		});

		confListButton=(Button)topContentView.findViewById(R.id.conf_list);
		exitConfButton=(Button)topContentView.findViewById(R.id.exitConf);
		Drawable drawable= ContextCompat.getDrawable(getActivity(),R.drawable.gsdk_control_exit);
		// 64 dp converted to pixels becomes the width and height of the top drawables on the exit
		// and list buttons. setCompoundDrawables uses the drawables' own bounds, which is why
		// setBounds precedes each call.
		int margin= DensityUtil.instance(QSRemoteControllerSDK.getContext()).dip2px(64);
		exitConfButton.setCompoundDrawablePadding(1);
		drawable.setBounds(0, 0,margin,margin);
		exitConfButton.setCompoundDrawables(null,drawable,null,null);
		exitConfButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				exitConference();
			}
		});


		confListButton=(Button)topContentView.findViewById(R.id.conf_list);
		Drawable drawable2= ContextCompat.getDrawable(getActivity(),R.drawable.gsdk_control_conf_list);
		confListButton.setCompoundDrawablePadding(1);
		drawable2.setBounds(0, 0,margin,margin);
		confListButton.setCompoundDrawables(null,drawable2,null,null);
		// The conference-list button, back text, back area and meeting back icon all route to
		// goBack2.
		confListButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				goBack2();
			}
		});

		backText = (TextView) topContentView.findViewById(R.id.back);
		backText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack2();
			}
		});
		topContentView.findViewById(R.id.back_area).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				goBack2();
			}
		});

		meetingToolBack = (IconButton) topContentView.findViewById(R.id.metting_tool_back);
		meetingToolBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack2();
			}
		});
		titleText = (TextView) topContentView.findViewById(R.id.title_tv);
		String title = getTitle();
		if (TextUtils.isEmpty(title)) {
			title = "";
		}
		titleText.setText(title);

		// Toolbar visibility is fixed here from getToolBarType; a null type leaves all four
		// toolbars as the layout declares them and mType unset.
		setCommonToolBarType(getToolBarType());
		initPopWindow();

	}

	/**
	 * Cleanup here runs for every mode. The presenter is stopped here except in mode 3, where
	 * onDestroy stops it. The loading timeout and
	 * reconnect ticks are removed so they cannot touch views that no longer exist.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		QSRemoteControllerSDK.getHandler().removeCallbacks(dismissLoadingRunnable);
		// Only hides the tips bar here; the queued tips themselves are discarded in onPause.
		hiddenSnackbar();
		if (mode != 3 && getPresenter() != null) {
			getPresenter().stop();
		}
		stopProgressDialog();
		stopReConnectTime();
		hideReConnecting();
		CLogCatAdapter.i(TAG, getClass().getName() + ":onDestroyView");
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The subclass content is built and attached before setupViews and setupListeners, which
		// expect their views to exist. The view returned is always the shell made in onCreate.
		setContentView(initView(inflater, container));
		setupViews();
		setupListeners();
		return topContentView;
	}

	protected abstract TOOL_BAR_TYPE getToolBarType();

	protected abstract void goBack2();

	/**
	 * 离开自己的fragment
	 */

	protected abstract void exitConference();

	/**
	 * Builds one "entered" tip for a batch of joining users. With several users, the
	 * attendees_list text formatted with the list size follows the name, so three joiners give the
	 * chosen name plus the text for 3.
	 */
	public void enterConferenceMessage(ArrayList<CConfUserInfo> confUserList) {

		if (confUserList != null && confUserList.size() > 0) {
			CConfUserInfo confUserInfo = confUserList.get(0);
			String enterTip = QSRemoteControllerSDK.getContext().getString(R.string.gsdk_control_enter_conf);
			boolean isMaster = false;
			StringBuffer nameBuffer = null;
			// 循环找到非自己的用户
			if (confUserInfo != null) {
				nameBuffer = new StringBuffer();
				// The local user is recognised by ID and replaced by the second entry; when the
				// batch holds only the local user, no tip is queued.
				if (getPresenter() != null && confUserInfo.getUserID() == getPresenter().getLocalUserID()) {
					if (confUserList.size() > 1) {
						confUserInfo = confUserList.get(1);
					} else if (confUserList.size() == 1) {
						return;
					}
				}
				// An entrant whose index is below the local user's index returns early, and no tip
				// is queued.
				if (confUserInfo.getIndex() < getPresenter().getLocalUserIndex()) {
					return;
				}
				nameBuffer.append(confUserInfo.getUserName());
				if (confUserList.size() > 1) {
					nameBuffer.append(MessageFormat.format(QSRemoteControllerSDK
							.getContext().getString(R.string.gsdk_control_attendees_list),confUserList.size()));
				}

				// Scans the whole batch, not just the named user, for a master or main-speaker
				// role.
				for (CConfUserInfo cConfUserInfo : confUserList) {
					if (cConfUserInfo != null) {
						// 主持人或主讲人进入会议时,每开会议暖场横幅
						if (cConfUserInfo.isRoleMaster() || cConfUserInfo.isRoleMainSpeaker()) {
							isMaster = true;
							break;
						}
					}
				}
			}

			// While packet display or the user-overrun state is on, ordinary joins are suppressed,
			// and only batches that contain a master or main speaker produce a tip.
			if ((getPresenter()!=null?getPresenter().isPacketDisplay() || getPresenter().isConfUserOverruned():false)
					&& !isMaster) {
				return;
			}
			if (nameBuffer != null) {
				addTipsToMessageQueue(MessageFormat.format(QSRemoteControllerSDK.getContext().getString(R.string.gsdk_control_enter_quit_conf),
						nameBuffer.toString(), enterTip), false);
			}
		}
	}

	public void quitConferenceMessage(String userName, boolean isSocketServer) {
		// The same packet-display/overrun suppression applies only when isSocketServer is true;
		// otherwise every leave queues a tip.
		if((getPresenter()!=null?(getPresenter().isPacketDisplay() || getPresenter().isConfUserOverruned()):false)&& isSocketServer) {
			return;
		}
		addTipsToMessageQueue(MessageFormat.format(QSRemoteControllerSDK.getContext().getString(R.string.gsdk_control_enter_quit_conf),
				userName, getString(R.string.gsdk_control_quit_conf)), false);
	}

	/**
	 * Appends a tip, creating the list on first use. With 20 tips already queued the oldest is
	 * dropped first, so the queue never exceeds 20.
	 */
	private void addTipsToMessageQueue(String content, boolean isShowImage) {
		if (null==mMessageList) {
			mMessageList = new ArrayList<>();
		}
		TipsMessage message = new TipsMessage();
		message.message = content;
		message.isShowImage = isShowImage;
		// An empty queue means the loop stopped on its last tick, so the first new tip restarts it
		// through mHandler unless the bar is still on screen.
		if (mMessageList.size() == 0) {
			mMessageList.add(message);
			if (!tipsView.isShown()) {
				mHandler.sendEmptyMessage(0);
			}
		} else {
			if (mMessageList.size() >= MAX_SHOW_MESSAGES) {
				mMessageList.remove(0);
			}
			mMessageList.add(message);
		}
	}

	/**
	 * Holds the fragment weakly so pending messages do not keep a destroyed fragment reachable;
	 * any message simply starts the loop.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<BaseFragment> mFragment;

		public MyHandler(BaseFragment fragment) {
			mFragment = new WeakReference<BaseFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			BaseFragment fragment = mFragment.get();
			if (fragment != null) {
				fragment.startMessageLoop();
			}
		}
	}

	/**
	 * Created as the fragment is constructed, so its messages and mRunnable run on the looper of
	 * the constructing thread.
	 */
	private final MyHandler mHandler = new MyHandler(this);

	/**
	 * The first tick runs as soon as the posted runnable is processed and shows the head tip.
	 */
	public void startMessageLoop() {
		mHandler.post(mRunnable);
	}

	/**
	 * Each tick shows and removes the head tip, then reschedules itself 3 s later; a tick that
	 * finds the queue empty stops and hides the bar. With 2 tips queued, they show at 0 s and 3 s,
	 * and the bar hides at 6 s.
	 */
	private final Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			if (mMessageList==null) {
				return;
			}
			if (mMessageList.size() > 0) {
				showTopMessage();
				mHandler.postDelayed(mRunnable, 3000L);
			}
			else {
				stopMessageLoop();
				hiddenSnackbar();
			}
		}
	};

	private void showTopMessage() {
		// Showing element 0 and then removing it makes the next tick show the following tip.
		if (mMessageList!=null && mMessageList.size()>0 && mMessageList.get(0)!=null) {
			showSnackbar(mMessageList.get(0));
			mMessageList.remove(0);
		}
	}

	private void stopMessageLoop() {
		mHandler.removeCallbacks(mRunnable);
	}

	private void clearMessageList() {
		// Resets to null only when the list is non-empty; an empty list is kept as it is.
		if(mMessageList!=null&&mMessageList.size()>0) {
			mMessageList.clear();
			mMessageList=null;
		}
	}

	/**
	 * Called from onPause. It cancels pending ticks, hides the bar and discards queued tips, so
	 * tips received before pausing are not shown after resuming.
	 */
	private void stopShowMessage() {
		stopMessageLoop();
		hiddenSnackbar();
		clearMessageList();
	}

	/**
	 * 断开box 重新进入会议
	 *
	 * @param errCode
	 */
	protected void onDisconnectedBox(long errCode) {
		// When the presenter reports reconnecting, or the code is 3, the reconnect banner is
		// shown. Code 1 re-enters the conference if the presenter is bound to a box without
		// conference data, and otherwise offers the retry dialog with the connect-fail text. Codes
		// 2 and 5 offer it with the box-failure text.
		CLogCatAdapter.d(TAG, getClass().getSimpleName() + ":disConnectingBox:" + errCode);
		if (getPresenter().isReconnectingToBox() || 3L == errCode) {
			setReConnectingBox(true);
		}
		if (1L == errCode) {
			if(getPresenter() !=null) {
				CLogCatAdapter.d(TAG, getClass().getSimpleName()+":isReconnectingToBox:"+getPresenter().isReconnectingToBox()+",isBindedToBox:"+getPresenter().isBindedToBox()+",isConferenceDataReady:"+getPresenter().isConferenceDataReady());
				if( getPresenter().isBindedToBox()&& !getPresenter().isConferenceDataReady()) {
					getPresenter().enterConference();
				}else {
					showReConnectedDialog(R.string.gsdk_control_connect_prompt_str_connectfail);
				}
			}
		} else if (2L == errCode
				|| 5L == errCode) {
			showReConnectedDialog(R.string.gsdk_control_connect_prompt_str_kerrortvboxfail);
		}
	}

	private void showReConnectedDialog(int resourceId) {
		// Hides the banner, then dismisses any earlier disconnect dialog after detaching its
		// listener, so only the newest retry dialog is kept in simpleDialog.
		setReConnectingBox(false);
		if (simpleDialog != null) {
			simpleDialog.setListener(null);
			simpleDialog.dismiss();
			simpleDialog = null;
		}
		// The positive button retries through reConnectBox and the neutral button opens the scan
		// screen; both reach dialogListener with DISCONNECTED_REQUEST_CODE.
		simpleDialog = SimpleDialogFragment.makeConfirmCancel(DISCONNECTED_REQUEST_CODE, 0,
				resourceId, QSRemoteControllerSDK.getContext(),false, R.string.gsdk_control_retry_connect, R.string.gsdk_control_common_cancel_btn_title);
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		simpleDialog.setListener(dialogListener);
		simpleDialog.show(fragmentTransaction, "dialog");
	}

	/**
	 * Only the disconnect dialog is stored here; the other dialogs are shown without a kept
	 * reference.
	 */
	SimpleDialogFragment simpleDialog;

	/**
	 * Shared by every SimpleDialogFragment shown here except the identity-transfer one, which gets
	 * no listener; it branches on the request code.
	 */
	private SimpleDialogFragment.SimpleDialogListener dialogListener = new SimpleDialogFragment.SimpleDialogListener() {
		@Override
		public void onPositiveButtonClicked(int requestCode) {
			if (DISCONNECTED_REQUEST_CODE == requestCode) {
				CLogCatAdapter.i(TAG, "reconnect button clicked");
				reConnectBox();
			} else if (CONFERENCE_KICKOUT_REQUEST_CODE == requestCode) {
				leaveConference();
			} else if (CONTROL_KICKOUT_REQUEST_CODE == requestCode) {
				// Kick-out and box-occupied each leave the SDK with their own fixed code, then
				// close the host activity.
				LoginInfoData.getInstance().leaveSDK(1003L);
				getActivity().finish();
			} else if(BOX_ALREADY_OCCUPIED_REQUEST_CODE == requestCode) {
				LoginInfoData.getInstance().leaveSDK(1002L);
				getActivity().finish();
			} else if (TIP_ALL_MUTE_REQUEST_CODE == requestCode) {
				if (getPresenter()!=null) {
					getPresenter().allMute();
				}
			} else if (SELF_MUTE_REQUEST_CODE == requestCode) {
				if (getPresenter()!=null) {
					getPresenter().selfMute();
				}
			}
		}

		@Override
		public void onNeutralButtonClicked(int requestCode) {
			// Declining the retry opens CaptureActivity and finishes the current activity.
			if (DISCONNECTED_REQUEST_CODE == requestCode) {
				CLogCatAdapter.i(TAG, "cancle button clicked");
				Intent intent  = null;
				intent = new Intent(getActivity(), CaptureActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				getActivity().startActivity(intent);
				getActivity().finish();
			}
		}

	};

	protected void reConnectBox() {
		// The banner is shown before the presenter reconnects, so the dot animation runs until
		// updateReConnectTips sees conference data ready.
		setReConnectingBox(true);
		getPresenter().reConnect();
	}

	protected void setReConnectingBox(boolean isShow) {
		if (isShow) {
			showReConnecting();
		} else {
			CLogCatAdapter.i(TAG, getClass().getSimpleName() + ":reConnectingBox isConnecting:" + isShow);
			hideReConnecting();
		}
	}

	protected void showReConnecting() {
		// The banner slides in only if it is GONE, with its text formatted with an empty dot
		// string. The timer restarts on every call, which resets its schedule.
		if (reConnectArea.getVisibility() == View.GONE) {
			slideInView(reConnectArea, View.VISIBLE);
			reConnectText.setText(MessageFormat.format(QSRemoteControllerSDK.getContext().getString(
					R.string.gsdk_control_reconnecting), ""));
		}
		startReConnectTimer();
	}

	protected void slideInView(final View view, int visibility) {
		// Moves the view from one full height above its place down into position over 500 ms.
		// Visibility is set immediately rather than at the end, and the animation is cleared when
		// it finishes.
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(500);//设置动画持续时间
		animation.setFillAfter(true);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				view.clearAnimation();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationStart(Animation animation) {

			}
		});
		/** 开始动画 */

		view.startAnimation(animation);

		view.setVisibility(visibility);

	}

	protected void slideOutView(final View view, int visibility) {
		// Mirror of slideInView: it moves the view up by its own height over 500 ms, applying the
		// given visibility right after the animation starts.
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f);
		animation.setDuration(500);//设置动画持续时间
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.clearAnimation();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		animation.setFillAfter(true);
		/** 开始动画 */
		view.startAnimation(animation);
		view.setVisibility(visibility);
	}

	protected void hideReConnecting() {
		// Always stops the timer, and slides the banner out only if it is visible.
		stopReConnectTime();
		 if(reConnectArea!=null&&reConnectArea.getVisibility()==View.VISIBLE) {
			 slideOutView(reConnectArea,View.GONE);
		 }
	}

	protected void resetReConnecting() {
		hideReConnecting();
	}

	/**
	 * A single instance, so stopReConnectTime can remove every copy the timer thread has queued on
	 * the SDK handler.
	 */
	final Runnable reConnectTipsRunnable = new Runnable() {

		@Override
		public void run() {
			updateReConnectTips();
		}

	};

	private void startReConnectTimer() {
		// Any previous timer is stopped first. The daemon Timer thread only posts to the SDK
		// handler, so the text update runs on that handler's thread; ticks start at once and
		// repeat every 500 ms.
		stopReConnectTime();
		mTimer = new Timer(true);
		mTimerTask = new TimerTask() {

			@Override
			public void run() {
				QSRemoteControllerSDK.getHandler().post(reConnectTipsRunnable);
			}
		};
		// 延迟0s，每隔500毫秒执行一次run方法
		mTimer.schedule(mTimerTask, 0, 500);
	}

	private void updateReConnectTips() {
		// Each tick either stops the timer, when the banner is off screen or conference data is
		// ready, or writes the next dot frame. Three successive ticks from index 0 show ".  ", "..
		// ", "...". Ready data stops the dots but leaves the banner visible.
		if (reConnectText!=null&&reConnectText.isShown()) {
			if (getPresenter()!=null&&getPresenter().isConferenceDataReady()) {
				stopReConnectTime();
			} else {
				reConnectText.setText(MessageFormat.format(QSRemoteControllerSDK.getContext()
						.getString(R.string.gsdk_control_reconnecting), getDot()));
			}
		} else {
			stopReConnectTime();
		}
	}

	private void stopReConnectTime() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		// Removing queued posts also drops ticks that the timer had already handed to the handler.
		QSRemoteControllerSDK.getHandler().removeCallbacks(reConnectTipsRunnable);

	}

	/**
	 * 获取滚动点
	 *
	 * @return
	 */
	private String getDot() {
		String dot;
		// Index 0, 1 or anything else maps to one, two or three dots padded to three characters.
		// The index then advances modulo 3, so 2 becomes 3, which wraps to 0.
		switch (timerIndex) {
			case 0:
				dot = ".  ";
				break;
			case 1:
				dot = ".. ";
				break;
			default:
				dot = "...";
				break;
		}
		timerIndex++;
		if (timerIndex > 2) {
			timerIndex = 0;
		}
		CLogCatAdapter.v(TAG, getClass().getSimpleName() + ":timerIndex=" + timerIndex);
		return dot;

	}

	protected void leaveConference() {
		// The presenter's last leave reason goes to leaveSDK before the host activity closes; the
		// end-meeting dialog's button reaches here.
		LoginInfoData.getInstance().leaveSDK(getPresenter().getLastLeaveConfReason());
		getActivity().finish();
	}

	protected void quitConference2() {
		// Same steps as leaveConference.
		LoginInfoData.getInstance().leaveSDK(getPresenter().getLastLeaveConfReason());
		getActivity().finish();
	}

	protected void showEndMeetingDialog(long reason) {
		// Reasons 4000 to 4003 each select their own message. Any other reason keeps resId at -1,
		// and nothing is shown. The button leads to leaveConference through
		// CONFERENCE_KICKOUT_REQUEST_CODE.
		int resId = -1;
		if (4000L == reason) {
			resId = R.string.gsdk_control_host_end_meeting;
		} else if (4001L == reason) {
			resId = R.string.gsdk_control_chairpersons_from_conference;
		} else if (4002L == reason) {
			resId = R.string.gsdk_control_server_stopped;
		} else if (4003L == reason) {
		    resId = R.string.gsdk_control_network_disconnect;
		}
		if (resId > 0) {
			com.sellelor.sdk.control.view.SimpleDialogFragment dialog;
			dialog = SimpleDialogFragment.makeClose(CONFERENCE_KICKOUT_REQUEST_CODE, 0,
					resId,QSRemoteControllerSDK.getContext(),false, R.string.gsdk_control_i_know, R.color.gsdk_control_dark_gray);
			FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
			dialog.setListener(dialogListener);
			dialog.show(fragmentTransaction, "dialog");
		}
	}
	
	protected void showOutByAnotherDialog() {
		// Its single button goes through dialogListener, which leaves the SDK and finishes the
		// activity.
		com.sellelor.sdk.control.view.SimpleDialogFragment dialog;
		dialog = SimpleDialogFragment.makeClose(CONTROL_KICKOUT_REQUEST_CODE, 0,
				R.string.gsdk_control_connect_prompt_str_outbyanother,QSRemoteControllerSDK.getContext(),false, R.string.gsdk_control_i_know);
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		dialog.setListener(dialogListener);
		dialog.show(fragmentTransaction, "dialog");
		
	}

	/**
	 * box被其他人占有
	 */
	public void boxHadUser() {
		// Its button goes through dialogListener, which leaves the SDK with the occupied code and
		// finishes the activity.
		com.sellelor.sdk.control.view.SimpleDialogFragment dialog;
		dialog = SimpleDialogFragment.makeClose(BOX_ALREADY_OCCUPIED_REQUEST_CODE, 0,
				R.string.gsdk_control_box_already_occupied, QSRemoteControllerSDK.getContext(), false, R.string.gsdk_control_i_know);
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		dialog.setListener(dialogListener);
		dialog.show(fragmentTransaction, "dialog");
	}

	/**
	 * PC转移身份提示
	 */
	public void transferIdentityToPC(long role) {
		// Roles 15 and 16 each choose a message, and any other role shows nothing. No listener is
		// attached, so dialogListener is not involved.
		int titlelId = 0;
		if(role == 15L) {
			titlelId = R.string.gsdk_control_pc_login_transfer_master_pc;
		}else if(role == 16L) {
			titlelId = R.string.gsdk_control_pc_login_transfer_master_speaker_pc;
		}
		if(titlelId > 0) {
			SimpleDialogFragment.makeClose(TRANSFER_IDENTITY_REQUEST_CODE, 0,
					titlelId, QSRemoteControllerSDK.getContext(), false, R.string.gsdk_control_i_know)
					.show(getFragmentManager().beginTransaction(), "dialog");
		}
	}

	/**
	 * 主持人/演讲者在监看时提示(pc/box)
	 */
	public void monitorByMaster() {
		// Nothing is shown when the local user is master or auto monitoring is on; without a
		// presenter the prompt always shows.
		boolean isMaster = false;
		if(getPresenter()!=null) {
			isMaster = getPresenter().getSelfMaster();
			if(isMaster || getPresenter().isAutoMonitor()) {
				return;
			}
		}
		PromptUtil.prompt(getActivity(), QSRemoteControllerSDK.getContext().getString(R.string.gsdk_control_host_is_watching_your_video),
				Integer.MAX_VALUE, null);
	}

	/**
	 * 会议管理员监看提示
	 * @param roomInfo
	 */
	public void confMonitorTips(CConfRoomInfo roomInfo) {
		// Acts only on a reported monitor change while the local user is not master. Auto
		// monitoring picks the watching text, manual monitoring picks turned-on or shut-down by
		// isConfMonitor, and any other status shows shut-down.
		if (roomInfo != null && roomInfo.isConfMonitorChanged()) {
			boolean isMaster = false;
			if(getPresenter() !=null) {
				isMaster = getPresenter().getSelfMaster();
				if(isMaster) {
					return;
				}
			}
			int tipsId = 0;
			if(CConfRoomInfo.CConferenceMonitorStatus.isAutoMonitor(roomInfo.getConfMonitor())) {
				tipsId = R.string.gsdk_control_on_monitor_watching_your_video;
			}else if(CConfRoomInfo.CConferenceMonitorStatus.isManulMonitor(roomInfo.getConfMonitor())){
				tipsId = roomInfo.isConfMonitor() ? R.string.gsdk_control_host_has_turned_on_monitor : R.string.gsdk_control_host_has_shut_down_monitoring;
			}else {
				tipsId = R.string.gsdk_control_host_has_shut_down_monitoring;
			}
			if(tipsId > 0) {
				PromptUtil.prompt(getActivity(),QSRemoteControllerSDK.getContext().getString(tipsId),Integer.MAX_VALUE,null);
			}
		}
	}

	/**
	 * 同步监看操作提示
	 * @param roomInfo
	 */
	public void confSyncTips(CConfRoomInfo roomInfo) {
		// Needs a presenter. The role is checked in the order master, speaker, attendee, each
		// choosing its text by isConfSync; a user with none of these roles gets no prompt.
		if (roomInfo != null && roomInfo.isConfSyncChanged()) {
			if(getPresenter() == null) {
				return;
			}
			int tipsId = 0;
			if(getPresenter().getSelfMaster()) {
				tipsId = roomInfo.isConfSync() ? R.string.gsdk_control_sync_success_synchronize_speaker_actions : R.string.gsdk_control_cancel_synchronization;
			}else if(getPresenter().getSelfSpeaker()) {
				tipsId = roomInfo.isConfSync() ? R.string.gsdk_control_synchronize_to_everyone_will_be_synchronized_to_all : R.string.gsdk_control_host_has_shut_down_synchronization;
			}else if(getPresenter().getSelfAttendee()) {
				tipsId = roomInfo.isConfSync() ? R.string.gsdk_control_host_has_turned_on_synchronization : R.string.gsdk_control_host_has_shut_down_synchronization;
			}
			if(tipsId > 0) {
				PromptUtil.prompt(getActivity(),QSRemoteControllerSDK.getContext().getString(tipsId),Integer.MAX_VALUE,null);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initData runs after onCreateView, so subclass data loading can use the views.
		initData();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// baseActivity stays null when the host is not a BaseActivity.
		if (activity instanceof BaseActivity) {
			baseActivity = (BaseActivity) activity;
		}
	}

	@Override
	public void onDestroy() {
		// The pop and reconnect runnables are removed from the SDK handler, which outlives the
		// fragment. Mode 3 stops the presenter here, matching its start in onCreate.
		if (mPop != null) {
			mPop.dismiss();
		}
		QSRemoteControllerSDK.getHandler().removeCallbacks(dismissPopRunnable);
		QSRemoteControllerSDK.getHandler().removeCallbacks(reConnectTipsRunnable);
		super.onDestroy();
		if (mode == 3 && getPresenter() != null) {
			getPresenter().stop();
		}
		CLogCatAdapter.i(TAG, getClass().getSimpleName() + ":BaseFragment onDestroy");
	}

	@Override
	public void onResume() {
		super.onResume();
		CLogCatAdapter.i(TAG, getClass().getSimpleName() + ":BaseFragment onResume,mode=" + mode);
		// Mode 2 starts the presenter on each resume and stops it on each pause, so it runs only
		// while the fragment is in the foreground.
		if (mode == 2 && getPresenter() != null) {
			getPresenter().start();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		CLogCatAdapter.i(TAG, getClass().getSimpleName() + ":BaseFragment onPause,mode=" + mode);
		if (mode == 2 && getPresenter() != null) {
			getPresenter().stop();
		}
		// Queued tips are dropped on every pause.
		stopShowMessage();
	}

	protected void showDialog() {
		// Neither the back key nor an outside touch closes it; cancelDialog does.
		if (qsDialog == null) {
			qsDialog = new QsDialog(getActivity());
			qsDialog.setCancelable(false);
			// 触摸屏幕无法dismiss
			qsDialog.setCanceledOnTouchOutside(false);
		}
		if (!qsDialog.isShowing()) {
			qsDialog.show();
		}
	}

	protected void cancelDialog() {
		if (qsDialog != null && qsDialog.isShowing()) {
			qsDialog.cancel();
		}
	}

	public void hiddenSnackbar() {
		// Slides the bar out only when it is VISIBLE, so calling it while hidden does nothing.
		if(tipsView.getVisibility()==View.VISIBLE) {
			slideOutView(tipsView,View.GONE);
		}
	}

	public void showSnackbar(final String message) {
		// The text is set in a post so it runs after the visibility change; empty text, or a bar
		// that is no longer shown, leaves the text unchanged.
		slideInView(tipsView,View.VISIBLE);
		tipsView.post(new Runnable() {

			@Override
			public void run() {
				if (tipsView!=null&&!TextUtils.isEmpty(message)&&tipsView.isShown()) {
					setMaxShowMessagesTips(message);
				}
			}
		});
	}

	public void showSnackbar(final TipsMessage message) {
		// Same as the string version, except the tips image is shown only for messages flagged
		// isShowImage, which the camera and audio-device tips set.
		if(null==message) {
			return;
		}
		slideInView(tipsView,View.VISIBLE);
		tipsView.post(new Runnable() {

			@Override
			public void run() {
				ImageView imageView = ((ImageView)topContentView.findViewById(R.id.tips_image));
				if (imageView != null && message.isShowImage) {
					imageView.setVisibility(View.VISIBLE);
				} else {
					imageView.setVisibility(View.GONE);
				}
				if (tipsView!=null&&!TextUtils.isEmpty(message.message)&&tipsView.isShown()) {
					setMaxShowMessagesTips(message.message);
				}
			}
		});
	}

	private void setMaxShowMessagesTips(String tips) {
		// Empty tips are ignored. If the text view is not on screen, the bar slides in again
		// before the text is replaced.
		if(!TextUtils.isEmpty(tips)) {
			if(!messageTips.isShown()) {
				slideInView(tipsView,View.VISIBLE);

			}
			messageTips.setText(tips);
		}
	}

	/**
	 * 设置切换大会模式
	 *
	 * @param wbSizeMax 超过最大会议数量提示
	 */
	public void switchBigConfMode(final int wbSizeMax) {
		// Stores preference flag "1" when wbSizeMax is 15 and "2" otherwise, then replaces any
		// earlier suggestion dialog with one whose message is formatted with wbSizeMax.
		String stringLook = getActivity().getString(R.string.gsdk_control_proposal_switch_multi_mode);
		String flag = "1";
		if (15 == wbSizeMax) {
			flag = "1";
		} else {
			flag = "2";
		}
		StringUtils.setPreferencesValue(QSRemoteControllerSDK.getContext(), "bigModeTipsTime",flag);

		if (multiTipsDialog != null) {
			multiTipsDialog.setListener(null);
			multiTipsDialog.dismiss();
			multiTipsDialog = null;
		}
		multiTipsDialog = MultiTipsDialogFragment.makeConfirmCancel(BIG_MODE_TIP_REQUEST_CODE,
				MessageFormat.format(QSRemoteControllerSDK.getContext().getString(
						R.string.gsdk_control_meeting_more_than), wbSizeMax), stringLook,
				QSRemoteControllerSDK.getContext(),false,R.string.gsdk_control_switch_multi,
				R.string.gsdk_control_no_multi_mode);
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		multiTipsDialog.setListener(mMultiTipsDialogListener);
		multiTipsDialog.show(fragmentTransaction, "dialog");
	}

	/**
	 * Kept so a new suggestion replaces the previous one instead of stacking on it.
	 */
	MultiTipsDialogFragment multiTipsDialog;
	/**
	 * Confirming switches the conference mode with 1L, and declining asks the presenter to check
	 * auto mute.
	 */
	private MultiTipsDialogFragment.MultiTipsDialogListener mMultiTipsDialogListener = new MultiTipsDialogFragment.MultiTipsDialogListener() {

		@Override
		public void onPositiveButtonClicked(int requestCode) {
			if (requestCode == BIG_MODE_TIP_REQUEST_CODE) {
				if(getPresenter()!=null) {
					getPresenter().switchConfMode(1L);
				}
			}
		}

		@Override
		public void onNeutralButtonClicked(int requestCode) {
			if (requestCode == BIG_MODE_TIP_REQUEST_CODE) {
				if(getPresenter()!=null) {
					getPresenter().checkAutoMute();
				}
				CLogCatAdapter.i(TAG, "switch big conf cancel");
			}
		}
	};

	/**
	 * 进入大会模式 show：是否弹出提示提醒； mute：是否静音；
	 *
	 * @param show
	 * @param mute
	 */
	public void entryBigConfMode(boolean show, boolean mute) {
	}

	/**
	 * 分享提示
	 */
	public void shareTips(long sharedResType) {
		String tips = "";
		// Resource type 10 names a document and type 11 a whiteboard in the same template; other
		// types leave tips empty, and nothing is shown.
		if (10L == sharedResType) {
			tips = MessageFormat.format(QSRemoteControllerSDK.getContext().getString(
					R.string.gsdk_control_attendee_share_doc_wboard_type),
					getString(R.string.gsdk_control_share_doc));
		} else if (11L == sharedResType) {
			tips = MessageFormat.format(QSRemoteControllerSDK.getContext().getString(
					R.string.gsdk_control_attendee_share_doc_wboard_type),
					getString(R.string.gsdk_control_share_wboard));
		}
		if (!TextUtils.isEmpty(tips)) {
			PromptUtil.prompt(getActivity(),tips, Integer.MAX_VALUE-1,null);
		}
	}

	protected void stopProgressDialog() {

		CLogCatAdapter.i(TAG, getClass().getSimpleName() + ":stopProgressDialog");
		// Does nothing unless the dialog is showing. Otherwise it removes the 60 s timeout,
		// dismisses the dialog, detaches its cancel listener and drops the instance, so the next
		// show builds a fresh one.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			QSRemoteControllerSDK.getHandler().removeCallbacks(dismissLoadingRunnable);
			loadingDialog.dismiss();
			loadingDialog.setOnCancelListener(null);
			loadingDialog = null;
		}
	}

	protected void showLoadingDialog(String loadingDialogTitle, boolean canceledOnTouchOutside) {
		// An existing dialog is reused. The cancelable flag controls both back-key cancel and
		// outside-touch cancel, and each call posts a 60 * 1000 ms timeout that closes the dialog
		// if it is still showing.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(getActivity(), loadingDialogTitle);
		}
		loadingDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND
				| WindowManager.LayoutParams.FLAG_BLUR_BEHIND);// 显示Dialog时让背景不变暗
		loadingDialog.setCancelable(canceledOnTouchOutside);
		loadingDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		QSRemoteControllerSDK.getHandler().postDelayed(dismissLoadingRunnable, 60 * 1000);
		loadingDialog.show();
	}

	/**
	 * Same as the two-argument version, except that style is passed to LoadingDialog.show.
	 */
	protected void showLoadingDialog(String loadingDialogTitle, boolean canceledOnTouchOutside, int style) {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(getActivity(), loadingDialogTitle);
		}
		loadingDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND
				| WindowManager.LayoutParams.FLAG_BLUR_BEHIND);// 显示Dialog时让背景不变暗
		loadingDialog.setCancelable(canceledOnTouchOutside);
		loadingDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		QSRemoteControllerSDK.getHandler().postDelayed(dismissLoadingRunnable, 60 * 1000);

		loadingDialog.show(style);
	}

	/**
	 * 超过16人演讲者，音频大于16路,不能取消静音
	 *
	 */
	public void audioOverrunSixteenMix() {
		// Shown as an immediate prompt rather than queued as a tip.
		PromptUtil.prompt(getActivity(), QSRemoteControllerSDK.getContext()
				.getString(R.string.gsdk_control_could_not_remove_mute_audio_overrun_sixteen_mix),
				Integer.MAX_VALUE, null);
	}

	public void changeSpeaker(CConfUserInfo userInfo) {
		// Queues a speaker-change tip only for a user with a non-empty name.
		if (userInfo != null) {
			if (!TextUtils.isEmpty(userInfo.getUserName())) {
				addTipsToMessageQueue(MessageFormat.format(QSRemoteControllerSDK.getContext().getString(
						R.string.gsdk_control_set_speaker_prompt), userInfo.getUserName()), false);
			}
		}
	}


	private void showTips(String message) {
		// Bypasses the queue and shows the text at once.
		if (!TextUtils.isEmpty(message)) {
			showSnackbar(message);
		}
	}


	/**
	 * Device tips are queued with the image flag set, unlike join, leave and speaker tips.
	 */
	protected void showCameraTips(boolean plugIn) {
		String tips = null;
		if (plugIn) {
			tips = QSRemoteControllerSDK.getContext().getString(R.string.gsdk_control_camera_plugin);
		} else {
			tips = QSRemoteControllerSDK.getContext().getString(R.string.gsdk_control_camera_plugout);
		}
		if(tips!=null) {
			addTipsToMessageQueue(tips, true);
		}
	}

	protected void showAudioDevTips(boolean plugIn) {
		String tips = null;
		if (plugIn) {
			tips = QSRemoteControllerSDK.getContext().getString(
					R.string.gsdk_control_audiodev_plugin);
		} else {
			tips = QSRemoteControllerSDK.getContext().getString(
					R.string.gsdk_control_audiodev_plugout);
		}
		if(tips!=null) {
			addTipsToMessageQueue(tips, true);
		}
	}


	/**
	 * 关闭加载弹窗
	 */
	final Runnable dismissLoadingRunnable = new Runnable() {

		@Override
		public void run() {
			// Calls closeDismiss and leaves loadingDialog assigned, unlike stopProgressDialog,
			// which nulls it.
			if (loadingDialog !=null && loadingDialog.isShowing()) {
				loadingDialog.closeDismiss();
			}
		}
	};

	/**
	 * 关闭弹出窗口
	 */
	final Runnable dismissPopRunnable = new Runnable() {

		@Override
		public void run() {
			if (mPop.isShowing()) {
				mPop.dismiss();
			}
		}
	};

	/**
	 * 是否全场静音提示
	 */
	public void tipsAllMute() {
		// A positive allMuteTipsTime preference, or all mute already on, suppresses the
		// suggestion. Confirming calls allMute through TIP_ALL_MUTE_REQUEST_CODE.
		boolean isShowTips = StringUtils.getPreferencesIntValue(QSRemoteControllerSDK.getContext(), "allMuteTipsTime") > 0;
		if (!isShowTips) {
			if(getPresenter() != null) {
				isShowTips = getPresenter().isAllMute();
			}
			if (!isShowTips) {
				SimpleDialogFragment dialog = SimpleDialogFragment.makeConfirmCancel(TIP_ALL_MUTE_REQUEST_CODE, 0,
						R.string.gsdk_control_suggest_open_all_mute,
						QSRemoteControllerSDK.getContext(), false, R.string.gsdk_control_all_mute, R.color.gsdk_control_tip_msg_yellow, R.string.gsdk_control_i_know, R.color.gsdk_control_dark_gray);
				FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
				dialog.setListener(dialogListener);
				dialog.show(fragmentTransaction, "dialog");
				// The flag is written right after showing, whichever button is later pressed.
				StringUtils.setPreferencesValue(QSRemoteControllerSDK.getContext(), "allMuteTipsTime", "1");
			}
		}
	}

	/**
	 * 是否自己静音提示
	 */
	public void tipsSelfMute() {
		// Same once-only scheme, keyed by selfMuteTipsTime. It is also suppressed when the user is
		// already self-muted, in packet display, under all mute, or not an attendee.
		boolean isShowTips = StringUtils.getPreferencesIntValue(QSRemoteControllerSDK.getContext(), "selfMuteTipsTime") > 0;
		if (!isShowTips) {
			if(getPresenter() != null) {
				isShowTips = getPresenter().isSelfMute() || getPresenter().isPacketDisplay() || getPresenter().isAllMute() || !getPresenter().getSelfAttendee();
			}
			if (!isShowTips) {
				SimpleDialogFragment dialog = SimpleDialogFragment.makeConfirmCancel(SELF_MUTE_REQUEST_CODE, 0,
						R.string.gsdk_control_suggest_self_mute,
						QSRemoteControllerSDK.getContext(),false, R.string.gsdk_control_self_mute, R.color.gsdk_control_tip_msg_yellow, R.string.gsdk_control_i_know, R.color.gsdk_control_dark_gray);
				FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
				dialog.setListener(dialogListener);
				dialog.show(fragmentTransaction, "dialog");
				StringUtils.setPreferencesValue(QSRemoteControllerSDK.getContext(), "selfMuteTipsTime", "1");
			}
		}
	}

	public void showInputMethodPanel(){
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(getActivity().getCurrentFocus(), InputMethodManager.SHOW_FORCED);  //强制显示键盘
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY );
	}

	public void hideInputMethodPanel() {
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// The keyboard is hidden only when the activity has a focused view, whose window token
			// the call needs.
			if(null!=getActivity().getCurrentFocus())  {
				imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
			}
		}
	}

	protected void showAlertDialog(String title, String message) {
		QsAlertDialog.Builder builder = new QsAlertDialog.Builder(getActivity());
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.gsdk_control_dialog_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	protected void showAlertDialog(String title, String message, int buttonRes) {
		// A buttonRes of zero or below shows no dialog.
		if(buttonRes >0) {
			QsAlertDialog.Builder builder = new QsAlertDialog.Builder(getActivity());
			builder.setTitle(title);
			builder.setMessage(message);
			builder.setPositiveButton(buttonRes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}

	}

	protected void setTitleText(String title) {
		// Null is ignored and leaves the title unchanged. Titles over 12 characters keep their
		// first 11 plus "...", so a 15-character title becomes 14 characters.
		if(title == null) {
			return;
		}
		String textTitle = title;
		if(title.length()>12) {
			textTitle = title.substring(0, 11)+"...";
		}
		titleText.setText(textTitle);
		titleText.setVisibility(View.VISIBLE);
	}
}
