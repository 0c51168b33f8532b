package com.sellelor.uc.activity.msgmgr;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.external.pulltorefresh.library.PullToRefreshBase;
import com.sellelor.external.pulltorefresh.library.PullToRefreshListView;
import com.sellelor.external.swipe.listview.SwipeMenu;
import com.sellelor.external.swipe.listview.SwipeMenuCreator;
import com.sellelor.external.swipe.listview.SwipeMenuListView;
import com.sellelor.external.swipe.listview.SwipeMenuView;
import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.MainActivity;
import com.sellelor.uc.activity.OnAsyncTaskFinishListener;
import com.sellelor.uc.activity.chat.task.GetLastMsgTask;
import com.sellelor.uc.activity.chat.task.QueryNewMsgNumTask;
import com.sellelor.uc.activity.chat.task.SessionTopTask;
import com.sellelor.uc.activity.chat.task.SessionUnTopTask;
import com.sellelor.uc.activity.search.SearchFromSession;
import com.sellelor.uc.activity.settings.SettingsActivity;
import com.sellelor.uc.adapter.SessionMsgAdapter;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.PreferenceMgr;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.state.UserStatusManager;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.DeviceUtil;
import com.sellelor.uc.base.util.IntentUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.SwipeMenuUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.util.UCPermission;
import com.sellelor.uc.base.util.UCTask;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.base.widget.PopupWindowCreator;
import com.sellelor.uc.base.widget.SlipLimitedListViewTouchListener;
import com.sellelor.uc.biz.appcenter.BBSLastMsgInfo;
import com.sellelor.uc.biz.appcenter.BBSManager;
import com.sellelor.uc.biz.appcenter.BBSUtil;
import com.sellelor.uc.biz.appcenter.TudouManager;
import com.sellelor.uc.biz.conf.ConfCalendarMgr;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.msgmgr.ChatSessionHelper;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.MessageHelper;
import com.sellelor.uc.biz.msgmgr.SessionInfo;
import com.sellelor.uc.biz.msgmgr.SessionMgr;
import com.sellelor.uc.mq.UCACClient;
import com.sellelor.uc.receiver.ConnectionStateChangedReceiver;
import com.sellelor.uc.rest.conf.UCConfClient;
import com.sellelor.uc.thrift.SessionTopContent;
import com.sellelor.uc.thrift.SessionType;
import com.sellelor.uc.thrift.SyncMessageId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SessionListActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener, SwipeMenuListView.UpdateMenu, OnAsyncTaskFinishListener<ReturnMessage>,
		SlipLimitedListViewTouchListener.OnDismissCallback, SlipLimitedListViewTouchListener.OnSlipLimitedListener {
	Context context;
	LayoutInflater inflater;
	WindowManager windowManager;
	private PopupWindowCreator popCreator;
	private RelativeLayout translucentBgView;

	private int statusBarHeight;
	private boolean hasSmoothScroll;
	private volatile boolean hasGetTopSession;
	private int roomManagerMsgCount;
	DataLoadTask loadTask;
	SessionMsgAdapter sessionAdapter;
	PullToRefreshListView pullToRefreshList;
	SwipeMenuListView swipeMenuListView;
	BroadcastReceiver newMsgReceiver;
	BroadcastReceiver pcStatusReceiver;
	ConnectionStateChangedReceiver connStateReceiver;
	View actionBarView;
	ImageView completeButton;
	LinearLayout searchBar;
	EditText searchEdit;
	ImageView searchClearButton;
	LinearLayout hiddenBar;
	View networkPromptBar, pcLoginBar;
	View networkConnectingView;
	TextView networkPromptText;
	private boolean hasInit;
	private boolean needAddBBS;
	private int selectedPosition = -1;

	final String logTag = "SessionListActivity";

	private static List<SessionInfo> topSessions;

	final int indexZero = 0;
	final int indexOne = 1;
	final int indexTwo = 2;
	final int indexThree = 3;
	final int indexFour = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_session_list);

		context = this;
		statusBarHeight = DeviceUtil.getStatusBarHeight(this);
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initView();
		initPopWindow();
		initListener();
		initData();

		LogUtil.i(logTag, "onCreate");

		UCPermission.initPermission(this);
	}

	private void initView() {
		translucentBgView = (RelativeLayout) findViewById(R.id.translucent_bg_view);
		completeButton = (ImageView) findViewById(R.id.common_complete_btn);
		pullToRefreshList = (PullToRefreshListView) findViewById(R.id.msg_session_list_list_view);
		swipeMenuListView = (SwipeMenuListView) pullToRefreshList.getRefreshableView();
		actionBarView = findViewById(R.id.common_action_bar);
		searchBar = (LinearLayout) inflater.inflate(R.layout.common_search_bar, null);
		hiddenBar = (LinearLayout) searchBar.findViewById(R.id.hidden_bar);
		networkPromptBar = inflater.inflate(R.layout.common_prompt_bar, null);
		pcLoginBar = searchBar.findViewById(R.id.pc_login_bar);
		networkConnectingView = networkPromptBar.findViewById(R.id.common_prompt_bar_network_connecting);
		networkPromptText = (TextView) networkPromptBar.findViewById(R.id.common_prompt_bar_tv);

		searchEdit = (EditText) searchBar.findViewById(R.id.common_search_btn);
		searchClearButton = (ImageView) searchBar.findViewById(R.id.common_search_clear_btn);
		swipeMenuListView.addHeaderView(searchBar);
		searchEdit.setInputType(InputType.TYPE_NULL);

		swipeMenuListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// touching the list clears the remembered unread position
				selectedPosition = -1;
				return false;
			}
		});
	}

	private void initPopWindow() {
		popCreator = new PopupWindowCreator(context, R.layout.msg_pop_bg_view, R.layout.msg_pop_content_view,
				translucentBgView, completeButton, statusBarHeight, false);
	}

	private void initListener() {
		swipeMenuListView.setOnItemClickListener(this);

		View.OnClickListener searchBarClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				int id = view.getId();
				if (id == R.id.common_search_btn || id == R.id.common_search_bar) {
					hiddenBar.setVisibility(View.GONE);
					SearchFromSession search = new SearchFromSession();
					IntentUtil.showSearchUI(context, search);
				}
			}
		};

		searchBar.setOnClickListener(searchBarClickListener);
		searchEdit.setOnClickListener(searchBarClickListener);

		completeButton.setOnClickListener(this);

		pullToRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				LogUtil.i(logTag, "onPullDownToRefresh->");

				DataLoadTask task = new DataLoadTask(1);
				task.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				SessionInfo sInfo = sessionAdapter.getLastItem();
				LogUtil.i(logTag, "onPullUpToRefresh-> last sInfo = %s", sInfo);

				long endTime = 0L;
				if (sInfo != null) {
					if (sInfo.isTopSession()) {
						endTime = MyApplication.getInstance().getServerTimeStamp();
						if (endTime == -1L) {
							LogUtil.w(logTag, "onPullUpToRefresh ->have not got server time yet");
							return;
						}
					} else {
						endTime = sInfo.getLastMsgTime();
					}
				}
				(new DataLoadTask(2)).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, endTime);
			}
		});

		// 点击网络提示条，进入系统的网络设置
		networkPromptBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DeviceUtil.startNetworkSettings(context);
			}
		});
		pcLoginBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SettingsActivity.class);
				context.startActivity(intent);
			}
		});
		// 滑动菜单创建者
		swipeMenuListView.setMenuCreator(new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu, Object item) {
				switch (menu.getViewType()) {
				case 0:
					SwipeMenuUtil.createCommonMenu(context, menu);
					break;
				case 1:
					SwipeMenuUtil.createOnlyTopMenu(context, menu);
					break;
				default:
					break;
				}
			}
		});

		swipeMenuListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener1() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				SessionInfo sInfo = sessionAdapter.getItem(position);
				switch (index) {
				case 0:
					int toUserId = 0;
					if (sInfo.lastMsg != null) {
						toUserId = sInfo.lastMsg.getToUserID();
					}
					if (sInfo.isTopSession()) {
						if (toUserId > 0) {

							SessionUnTopTask task = new SessionUnTopTask(SessionListActivity.this, toUserId,
									Message.getSessionTypeByConvType(sInfo.lastMsg.getConversationType()), sInfo);
							task.setListener(new OnAsyncTaskFinishListener<ReturnMessage>() {
								@Override
								public void onFinish(ReturnMessage rm, Object userData) {
									SessionInfo upInfo = (SessionInfo) userData;
									if (rm.isSuccessFul()) {
										AppFactory.getSessionInfoDAO().updateTopValue(upInfo.getChatSessionID(), null);
										upInfo.clearTopIndex();

										getTopSessions().remove(userData);
										if (sessionAdapter != null) {
											Collections.sort(sessionAdapter.getDataList());
											SessionInfo sInfo = sessionAdapter.getLastItem();
											if (sInfo != null && sInfo.equals(upInfo)) {
												sessionAdapter.remove(sInfo);
											}
											sessionAdapter.notifyDataSetChanged();
										}
									} else {
										PromptUtil.showToastMessage(getString(R.string.msg_sessionuntop_fail), false);
									}
								}
							});
							task.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
						} else {
							sInfo.setTopIndex(null);
							getTopSessions().remove(sInfo);
							if (sessionAdapter != null) {
								Collections.sort(sessionAdapter.getDataList());
								sessionAdapter.notifyDataSetChanged();
							}
							LogUtil.w(logTag, "err toUserId:" + toUserId);
						}
					} else {
						if (toUserId > 0) {
							SessionTopTask task = new SessionTopTask(SessionListActivity.this, toUserId,
									Message.getSessionTypeByConvType(sInfo.lastMsg.getConversationType()), sInfo);
							task.setListener(new OnAsyncTaskFinishListener<ReturnMessage>() {
								@Override
								public void onFinish(ReturnMessage rm, Object userData) {
									if (rm.isSuccessFul()) {
										SessionInfo upInfo = (SessionInfo) userData;
										// 如果已经同步过置顶了，则不再加入
										if (!getTopSessions().contains(userData)) {
											upInfo.sessionTopTime = MyApplication.getInstance().getCurrentTime();
											if (getTopSessions().isEmpty()) {
												upInfo.setTopIndex("1");
											} else {
												if (!TextUtils.isEmpty(getTopSessions().get(0).getTopIndex())) {
													try {
														upInfo.setTopIndex(""
																+ (Integer.valueOf(getTopSessions().get(0)
																		.getTopIndex()) + 1));
													} catch (Exception e) {
														upInfo.setTopIndex("" + Integer.MAX_VALUE);
													}
												}
											}

											getTopSessions().add(0, upInfo);
										}
										if (sessionAdapter != null) {
											Collections.sort(sessionAdapter.getDataList());

											sessionAdapter.notifyDataSetChanged();
										}
									} else {
										if (rm.errorCode == 13002) {
											PromptUtil.showToastMessage(getString(R.string.msg_sessionuntop_fail_max), false);
										} else {
											PromptUtil.showToastMessage(getString(R.string.msg_sessiontop_fail), false);
										}
									}
								}
							});
							task.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
						} else {
							PromptUtil.showToastMessage(getString(R.string.msg_sessiontop_unavailable), false);
						}
					}
					break;
				case 1:
					// 删除
					if (sInfo.isTopSession()) {
						if (sInfo.lastMsg != null) {
							SessionUnTopTask task = new SessionUnTopTask(SessionListActivity.this,
									sInfo.lastMsg.getToUserID(), Message.getSessionTypeByConvType(sInfo.lastMsg
											.getConversationType()), sInfo);
							task.setListener(new OnAsyncTaskFinishListener<ReturnMessage>() {
								@Override
								public void onFinish(ReturnMessage rm, Object userData) {
									SessionInfo upInfo = (SessionInfo) userData;
									if (rm.isSuccessFul()) {
										upInfo.clearTopIndex();
										getTopSessions().remove(userData);
										if (sessionAdapter != null) {
											Collections.sort(sessionAdapter.getDataList());
											SessionInfo sInfo = sessionAdapter.getLastItem();
											if (sInfo != null && sInfo.equals(upInfo)) {
												sessionAdapter.remove(sInfo);
											}
											sessionAdapter.notifyDataSetChanged();
										}
										deleteMsgAtDB(upInfo);
									} else {
										PromptUtil.showToastMessage(getString(R.string.msg_sessionuntop_fail), false);
									}
								}
							});
							task.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
						} else {
							deleteMsgAtDB(sInfo);
							sInfo.setTopIndex(null);
							getTopSessions().remove(sInfo);
							if (sessionAdapter != null) {
								Collections.sort(sessionAdapter.getDataList());
								sessionAdapter.notifyDataSetChanged();
							}
							LogUtil.e(logTag, "sessionInfo has no last msg:" + sInfo.getChatSessionID());
						}
					} else {
						deleteMsgAtDB(position);
					}
					break;
				}
				return false;
			}
		});
	}

	private void initData() {
		sessionAdapter = new SessionMsgAdapter(context, R.layout.msg_session_item, swipeMenuListView);
		swipeMenuListView.setUpdateMenu(this);
		swipeMenuListView.setAdapter(sessionAdapter);
		pullToRefreshList.setOnScrollListener(this);
		registerConnStateReceiver();
		registerPCStatusChangeReceiver();
		registerNewMsgNoticeReceiver();

		SessionMgr.getInstance().setFirstSyncState(0);
		if (MyApplication.getInstance().isLogin()) {
			hasInit = true;
			DataLoadTask task = new DataLoadTask(0);
			task.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	protected void onResume() {
		hiddenBar.setVisibility(View.VISIBLE);
		if (sessionAdapter != null) {
			sessionAdapter.updateAppStatus();

		}
		sessionAdapter.notifyDataSetChanged();
		showNetworkPromptBar(UCACClient.getChannelState());
		showPCLoginPromptBar();
		super.onResume();
	}

	@Override
	protected void onStop() {
		LogUtil.i(logTag, "onStop");
		super.onStop();
		if (popCreator != null) {
			popCreator.showPopupWindow(true);
		}

		// 移除网络提示
		swipeMenuListView.removeHeaderView(networkPromptBar);
		networkPromptBar.setVisibility(View.GONE);

	}

	@Override
	public boolean isEnableSildingFinishLayout() {
		return false;
	}

	@Override
	public void onBackPressed() {
		if (getParent() != null) {
			getParent().onBackPressed();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * 定位未读消息指定位置
	 */
	public void moveToNextUnreadPosition() {
		moveToPosition(locateAtNextUnreadPosition());
	}

	/**
	 * 定位未读消息位置（没有移动到）
	 * 
	 * @return 未找到，返回-1，找到，返回位置
	 */
	private int locateAtNextUnreadPosition() {
		int headerViewCount = swipeMenuListView.getHeaderViewsCount();
		int firstItemPosition = swipeMenuListView.getFirstVisiblePosition() - headerViewCount;
		if (firstItemPosition < 0) {
			firstItemPosition = 0;
		}

		// 如果第一个显示的会话已经是未摧毁的下一条未读的会话，则从后面的找
		if (firstItemPosition + headerViewCount == selectedPosition) {
			firstItemPosition += 1;
		}
		// 先从前往后找
		for (int pos = firstItemPosition; pos < sessionAdapter.getCount(); pos++) {
			SessionInfo sInfo1 = sessionAdapter.getItem(pos);
			if (sInfo1 != null && sInfo1.newMsgNum > 0) {
				// 已经滑动到底，无须移动
				if (swipeMenuListView.getLastVisiblePosition() != sessionAdapter.getCount() + headerViewCount) {
					return pos + headerViewCount;
				} else {
					break;
				}
			}
		}
		// 再从前往后找
		for (int pos = 0; pos < firstItemPosition; pos++) {
			SessionInfo sInfo1 = sessionAdapter.getItem(pos);
			if (sInfo1 != null && sInfo1.newMsgNum > 0) {
				return pos + headerViewCount;
			}
		}

		return -1;
	}

	private void moveToPosition(int toPosition) {
		if (toPosition > -1) {
			hasSmoothScroll = true;
			selectedPosition = toPosition;
			swipeMenuListView.smoothScrollToPositionFromTop(selectedPosition, 0);
		}
	}

	private void registerNewMsgNoticeReceiver() {
		newMsgReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				LogUtil.i(logTag, "onReceive, action = %s", intent.getAction());
				if ("com.sellelor.uc.action.newSession".equals(intent.getAction())) {
					final SessionInfo sInfo = (SessionInfo) intent.getSerializableExtra("extra_session_info");
					LogUtil.i(logTag, "sInfo = %s", sInfo.toString());

					onNewMsgReceive(sInfo);
				} else if ("com.sellelor.uc.action.refreshMsgList".equals(intent.getAction())) {
					cancelCurLoadTask();
					updateTabMsgNum();
					(new DataLoadTask(0)).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
				} else if ("com.sellelor.uc.action.delMsg".equals(intent.getAction())) {
					long sessionID = intent.getLongExtra("extra_session_id", 0);
					SessionInfo sInfo = sessionAdapter.getItem(sessionID);
					if (sInfo != null) {
						ReturnMessage msgrm = AppFactory.getMessageDAO().queryMsg(sessionID, null, 0, 0, 1, 1);
						if (msgrm.isSuccessFul()) {
							List<Message> msgList = (List<Message>) msgrm.body;
							if (msgList != null && msgList.size() > 0) {
								sInfo.lastMsg = msgList.get(0);
								sessionAdapter.addOrReplace(sInfo);
							} else {
								sessionAdapter.remove(sInfo);
							}
						} else if (msgrm.errorCode == 158) {
							sessionAdapter.remove(sInfo);
						} else {
							LogUtil.w(logTag, "onReceive->update lastMsg of session_id = %d failure", sessionID);
						}
					}
				} else if ("com.sellelor.uc.action.clearMsg".equals(intent.getAction())) {
					long sessionID = intent.getLongExtra("extra_session_id", 0);
					SessionInfo sInfo = sessionAdapter.getItem(sessionID);
					if (sInfo != null && !sInfo.isTopSession()) {
						sessionAdapter.remove(sInfo);
					}
				}else if ("com.sellelor.uc.action.updateMsgNum".equals(intent.getAction())) {
					long sessionID = intent.getLongExtra("extra_session_id", 0);
					int newmsgnum = intent.getIntExtra("extra_newmsg_num", 0);
					SessionInfo sInfo = sessionAdapter.getItem(sessionID);
					if (sInfo != null) {
						sInfo.newMsgNum = newmsgnum;
						sessionAdapter.notifyDataSetChanged();
						updateTabMsgNum();
					}
					else{
						LogUtil.i(logTag,"sessioninfo is null : "+sessionID);
					}
				}
				else if("com.sellelor.uc.action.updateTudouMfArchived".equals(intent.getAction())){
					long sessionID = intent.getLongExtra("extra_session_id", 0);
					boolean isArchived = intent.getBooleanExtra("is_archived", false);
					SessionInfo sInfo = sessionAdapter.getItem(sessionID);
					if(sInfo!=null){
						sInfo.isArchived = isArchived;
						sessionAdapter.notifyDataSetChanged();
						updateTabMsgNum();
					}
				}else if("com.sellelor.uc.action.updateTudouMfDeleted".equals(intent.getAction())){
					long sessionID = intent.getLongExtra("extra_session_id", 0);
					boolean isDeleted = intent.getBooleanExtra("is_deleted", false);
					SessionInfo sInfo = sessionAdapter.getItem(sessionID);
					if(sInfo!=null){
						sInfo.isDeleted = isDeleted;
						sessionAdapter.notifyDataSetChanged();
						updateTabMsgNum();
					}
				}
				else if ("com.sellelor.uc.action.updateAtFlag".equals(intent.getAction())) {
					long sessionID = intent.getLongExtra("extra_session_id", 0);
					boolean at = intent.getBooleanExtra("extra_at_flag", false);
					SessionInfo sInfo = sessionAdapter.getItem(sessionID);
					if (sInfo != null) {
						sInfo.atFlag = at;
						sessionAdapter.notifyDataSetChanged();
					} else {
						LogUtil.i(logTag, "not found session info by chatSessionID: %d", sessionID);
					}
				} else if ("com.sellelor.uc.action.cardUpdate".equals(intent.getAction())) {
					int userId = (int) ContentUris.parseId(intent.getData());
					Contacter contacter = (Contacter) intent.getParcelableExtra("extra_contacter");
					if (contacter == null) {
						LogUtil.w(logTag, "onRecevie->invalid param contacter null: %d", userId);
						return;
					}
					sessionAdapter.notifyDataSetChanged();
				} else if ("com.sellelor.uc.action.titleUpdate".equals(intent.getAction())) {
					long sessionID = intent.getLongExtra("extra_session_id", 0L);
					String sessionTitle = intent.getStringExtra("extra_session_title");
					String avatar = intent.getStringExtra("extra_session_avatar");
					SessionInfo sInfo = sessionAdapter.getItem(sessionID);
					if (sInfo != null) {
						if (!TextUtils.isEmpty(sessionTitle)) {
							LogUtil.i(logTag, "onReceive-> new sessionTitle:%s", sessionTitle);
							sInfo.sessionTitle = sessionTitle;
						}
						if (!TextUtils.isEmpty(avatar)) {
							LogUtil.i(logTag, "onReceive-> new avatar:%s", avatar);
							sInfo.avatarUri = avatar;
						}
						sessionAdapter.notifyDataSetChanged();
					}
				} else if ("com.sellelor.uc.action.refreshConversation".equals(intent.getAction())) {
					long sessionID = intent.getLongExtra("extra_session_id", 0L);
					int conversation = intent.getIntExtra("extra_conversation", 0);
					SessionInfo sInfo = sessionAdapter.getItem(sessionID);
					if (sInfo != null) {
						sInfo.setConversation(conversation);
					}
				} else if ("com.sellelor.uc.action.ucasReconnect".equalsIgnoreCase(intent.getAction())) {
					cancelCurLoadTask();
					hasGetTopSession = false;
					(new DataLoadTask(1)).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
					UserStatusManager.getInstance().clearCache();
				} else if ("com.sellelor.uc.action.app.change.event".equals(intent.getAction())) {
					Message message = (Message) intent.getSerializableExtra("extra_message");
					sessionAdapter.syncAppInfo(message);
					sessionAdapter.notifyDataSetChanged();
				} else if ("com.sellelor.uc.action.nodisturb".equals(intent.getAction())) {
					if (sessionAdapter.getDataList() != null) {
						int discussionId = intent.getIntExtra("extra_group_id", 0);
						boolean isDisturb = intent.getBooleanExtra("extra_no_disturb", false);

						if (sessionAdapter.getNodisturbList() != null) {
							if (isDisturb) {
								if (!sessionAdapter.getNodisturbList().contains(discussionId)) {
									sessionAdapter.getNodisturbList().add(discussionId);
								}
							} else {
								sessionAdapter.getNodisturbList().remove((Integer) discussionId);
							}
							sessionAdapter.notifyDataSetChanged();
						} else {
							if (isDisturb) {
								List<Integer> list = new ArrayList<Integer>(1);
								list.add(discussionId);
								sessionAdapter.setNodisturbList(list);
								sessionAdapter.notifyDataSetChanged();
							}
						}
					}
				} else if ("com.sellelor.uc.action.topsession".equals(intent.getAction())) {
					SyncMessageId id = (SyncMessageId) intent.getSerializableExtra("id");
					SessionTopContent content = (SessionTopContent) intent.getSerializableExtra("content");
					boolean find = false;
					if (sessionAdapter.getDataList() != null) {
						for (SessionInfo sInfo : sessionAdapter.getDataList()) {
							if (sInfo.lastMsg != null) {
								if (sInfo.lastMsg.getToUserID() == content.getTo().userID
										&& sInfo.lastMsg.isSameSessionType(SessionType.findByValue(content.sessionType))) {
									find = true;
									switch (id) {
									case SessionTopSet:
										sInfo.setTopIndex("" + content.topindex);

										if (!getTopSessions().contains(sInfo)) {
											sInfo.sessionTopTime = MyApplication.getInstance().getCurrentTime();
											getTopSessions().add(0, sInfo);

										}

										break;
									case SessionTopUnset:
										sInfo.clearTopIndex();
										getTopSessions().remove(sInfo);
										break;
									default:
										break;
									}
								
									Collections.sort(sessionAdapter.getDataList());
									SessionInfo lastItem = sessionAdapter.getLastItem();
									if (id == SyncMessageId.SessionTopUnset) {
										if ((lastItem != null && lastItem.equals(sInfo))) {
											sessionAdapter.remove(lastItem);
										}
									}
									sessionAdapter.notifyDataSetChanged();
									AppFactory.getSessionInfoDAO().updateTopValue(sInfo.getChatSessionID(),
											sInfo.getTopIndex());

									break;
								}
							} else {
								LogUtil.w(logTag, "the last msg is null :" + sInfo.getChatSessionID());

							}
						}
					}
					if (!find && id == SyncMessageId.SessionTopSet) {
						int type = Message.getTypeBySessionType(SessionType.findByValue(content.sessionType));
						if (type != -1) {
							GetLastMsgTask lastMsgTask = new GetLastMsgTask(MyApplication.getInstance().getAppUserId(),
									content.to.userID, type, "" + content.topindex);
							lastMsgTask.id = id;
							lastMsgTask.content = content;
							lastMsgTask.setListener(SessionListActivity.this);
							lastMsgTask.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
						} else {
							LogUtil.w(logTag, "has not found type :" + content.sessionType);

						}
					}
				} else if ("com.sellelor.uc.action.bbsDelMsg".equalsIgnoreCase(intent.getAction())) {
					Message message = (Message) intent.getSerializableExtra("extra_message");
					SessionInfo sInfo = sessionAdapter.getItem(BBSUtil.getBBSChatSessionID());
					if (sInfo != null) {
						// 获取删除消息的feedid，如果跟sInfo中的lastMsg的feedid一致，则此消息应当是该会话的lastMsg，需要更新会话
						if (BBSUtil.getFeedIDByMsg(message) == BBSUtil.getFeedIDByMsg(sInfo.lastMsg)) {
							(new DataLoadTask(indexThree)).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
						}
					}
				} else if ("com.sellelor.uc.action.bbsAckMsg".equalsIgnoreCase(intent.getAction())) {
					SessionInfo sInfo = sessionAdapter.getItem(BBSUtil.getBBSChatSessionID());
					if (sInfo != null) {
						// 已读状态下，更新bbs会话计数
						(new DataLoadTask(indexThree)).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
					}
				} else if ("com.sellelor.uc.action.bbsBoardDelMsg".equalsIgnoreCase(intent.getAction())) {
					Message message = (Message) intent.getSerializableExtra("extra_message");
					SessionInfo sInfo = sessionAdapter.getItem(BBSUtil.getBBSChatSessionID());
					if (sInfo != null) {
						// 获取删除消息的boardId，如果跟sInfo中的lastMsg的boardId一致，则此消息应当是该会话的lastMsg，需要更新会话
						if (BBSUtil.getBBSBoardIDByMsg(message) == BBSUtil.getBBSBoardIDByMsg(sInfo.lastMsg)) {
							(new DataLoadTask(indexThree)).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
						}
					}
				} else if ("com.sellelor.uc.action.bbsBatchAckRead".equalsIgnoreCase(intent.getAction())) {
					SessionInfo sInfo = sessionAdapter.getItem(BBSUtil.getBBSChatSessionID());
					if (sInfo != null) {
						// 已读状态下，更新bbs会话计数
						(new DataLoadTask(indexThree)).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
					}
				} else if ("com.sellelor.uc.action.bbsDestroyMsg".equalsIgnoreCase(intent.getAction())) {
					SessionInfo sInfo = sessionAdapter.getItem(BBSUtil.getBBSChatSessionID());
					if (sInfo != null) {
						(new DataLoadTask(indexThree)).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
					}
				} else if ("com.sellelor.uc.action.bbsTaskAddMsg".equalsIgnoreCase(intent.getAction())) {
					(new DataLoadTask(indexThree)).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
					needAddBBS = true;
				} else if ("com.sellelor.uc.action.querycontacter".equals(intent.getAction())) {
					sessionAdapter.notifyDataSetChanged();
				} else if("com.sellelor.uc.action.tudouAuthRefresh".equals(intent.getAction())){
					if(TudouManager.getInstance().isAuthrized())
					TudouManager.getInstance().processSessionList(null, sessionAdapter.getDataList());
				} 
				else if("com.sellelor.uc.action.groupSync".equals(intent.getAction())){
					if(sessionAdapter != null && sessionAdapter.getNodisturbList() == null){
						queryNodisturbList();
					}
				} 
				
				else if("com.sellelor.uc.action.roommanager.msg".equals(intent.getAction())){
					(new DataLoadTask(indexFour)).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
				}	
				else if("com.sellelor.uc.action.sdk.login.success".equals(intent.getAction())){
					if(!hasInit){
						hasInit = true;
						cancelCurLoadTask();
						updateTabMsgNum();
						(new DataLoadTask(0)).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
					}
				}
			}
		};

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.sellelor.uc.action.refreshMsgList");
		intentFilter.addAction("com.sellelor.uc.action.newSession");
		intentFilter.addAction("com.sellelor.uc.action.delMsg");
		intentFilter.addAction("com.sellelor.uc.action.ucasReconnect");
		intentFilter.addAction("com.sellelor.uc.action.updateMsgNum");
		intentFilter.addAction("com.sellelor.uc.action.updateTudouMfArchived");
        intentFilter.addAction("com.sellelor.uc.action.updateTudouMfDeleted");
		intentFilter.addAction("com.sellelor.uc.action.cardUpdate");
		intentFilter.addAction("com.sellelor.uc.action.app.change.event");
		intentFilter.addAction("com.sellelor.uc.action.topsession");
		intentFilter.addAction("com.sellelor.uc.action.nodisturb");
		intentFilter.addAction("com.sellelor.uc.action.querycontacter");
		intentFilter.addAction("com.sellelor.uc.action.tudouAuthRefresh");
		intentFilter.addAction("com.sellelor.uc.action.groupSync");
		intentFilter.addAction("com.sellelor.uc.action.roommanager.msg");
		intentFilter.addAction("com.sellelor.uc.action.sdk.login.success");

		BroadcastUtil.registerCardUpdateReceiver(context, newMsgReceiver, "gnet://com.sellelor.uc/contacter/");
		BroadcastUtil.registerNewMsgReceiver(context, newMsgReceiver, "com.sellelor.uc.action.titleUpdate",
				"gnet://com.sellelor.uc/message/");
		BroadcastUtil.registerNewMsgReceiver(context, newMsgReceiver, "com.sellelor.uc.action.bbsDelMsg",
				"gnet://com.sellelor.uc/message/");
		BroadcastUtil.registerNewMsgReceiver(context, newMsgReceiver, "com.sellelor.uc.action.bbsAckMsg",
				"gnet://com.sellelor.uc/message/");
		BroadcastUtil.registerNewMsgReceiver(context, newMsgReceiver, "com.sellelor.uc.action.bbsBoardDelMsg",
				"gnet://com.sellelor.uc/message/");
		BroadcastUtil.registerNewMsgReceiver(context, newMsgReceiver, "com.sellelor.uc.action.bbsBatchAckRead",
				"gnet://com.sellelor.uc/message/");
		BroadcastUtil.registerNewMsgReceiver(context, newMsgReceiver, "com.sellelor.uc.action.bbsTaskAddMsg",
				"gnet://com.sellelor.uc/message/");
		BroadcastUtil.registerNewMsgReceiver(context, newMsgReceiver, "com.sellelor.uc.action.bbsDestroyMsg",
				"gnet://com.sellelor.uc/message/");
		intentFilter.addAction("com.sellelor.uc.action.refreshConversation");
		BroadcastUtil.registerReceiver(newMsgReceiver, intentFilter);
		BroadcastUtil.registerClearMsgReceiver(context, newMsgReceiver, "gnet://com.sellelor.uc/message/");
	}

	@Override
	public void onFinish(ReturnMessage rm, Object userData) {

		if (rm.isSuccessFul()) {
			if (context != null) {
				List<Message> msgList = null;
				if (rm.body instanceof List) {
					msgList = (List<Message>) rm.body;
				}
				if (msgList != null && !msgList.isEmpty()) {

					ReturnMessage dbrm = AppFactory.getSessionInfoDAO().querySessionInfo(
							msgList.get(0).getChatSessionID());
					SessionInfo sInfo = null;
					if (dbrm.isSuccessFul()) {
						sInfo = (SessionInfo) dbrm.body;
						sInfo.lastMsg = msgList.get(0);
						LogUtil.d(logTag, "query SessionInfo success :" + sInfo.getChatSessionID());
					} else {
						sInfo = new SessionInfo(msgList.get(0));
						LogUtil.w(logTag, "query SessionInfo fail :" + sInfo.getChatSessionID());
					}
					sInfo.setTopIndex((String) userData);
					if (sInfo.getChatSessionID() > 0) {
						if (!getTopSessions().contains(sInfo)) {
							sInfo.sessionTopTime = MyApplication.getInstance().getCurrentTime();
							getTopSessions().add(0, sInfo);
						}
						if (sessionAdapter != null) {
							sessionAdapter.addOrReplace(sInfo);
						}
						AppFactory.getSessionInfoDAO().updateTopValue(sInfo.getChatSessionID(), sInfo.getTopIndex());
					} else {
						LogUtil.e(logTag, "the session's id is err :" + msgList.get(0));
					}
				} else {
					if (userData != null && userData instanceof SessionInfo) {
						SessionInfo sInfo = (SessionInfo) userData;
						if (!getTopSessions().contains(sInfo)) {
							sInfo.sessionTopTime = MyApplication.getInstance().getCurrentTime();
							if (getTopSessions().isEmpty()) {
								if (TextUtils.isEmpty(sInfo.getTopIndex())) {
									sInfo.setTopIndex("1");
								}
							} else {
								if (!TextUtils.isEmpty(getTopSessions().get(0).getTopIndex())
										&& TextUtils.isEmpty(sInfo.getTopIndex())) {
									try {
										sInfo.setTopIndex(""
												+ (Integer.valueOf(getTopSessions().get(0).getTopIndex()) + 1));
									} catch (Exception e) {
										sInfo.setTopIndex("" + Integer.MAX_VALUE);
									}
								}
							}
							getTopSessions().add(0, sInfo);
						}
						if (sessionAdapter != null) {
							if (sInfo.getChatSessionID() > 0) {
								sessionAdapter.addOrReplace(sInfo);
								LogUtil.i(logTag, "add top session :" + sInfo.getChatSessionID());
							}
						}

					} else {
						if (msgList == null || msgList.isEmpty()) {
							LogUtil.w(logTag, "get last msg from API contentbyid fail");
						}
					}
				}
			} else {
				LogUtil.w(logTag, "instance is null");
			}
		} else {
			LogUtil.w(logTag, "can not load the last msg:" + rm.toString());
		}
	}

	private void registerPCStatusChangeReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.sellelor.uc.action.pc_status_notify");
		intentFilter.addAction("com.sellelor.uc.action.dn_push_pc_online_notify");

		pcStatusReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				LogUtil.i(logTag, "onReceive ->action = " + intent.getAction());
				showPCLoginPromptBar();
			}
		};
		BroadcastUtil.registerReceiver(pcStatusReceiver, intentFilter);
	}

	/**
	 * 注册网络状态改变的广播接收器
	 */
	private void registerConnStateReceiver() {
		IntentFilter filter = new IntentFilter("com.sellelor.uc.action.connState");
		connStateReceiver = new ConnectionStateChangedReceiver();
		connStateReceiver.setOnStateChangeListener(new ConnectionStateChangedReceiver.OnConnectionStateChangeListener() {
			@Override
			public void onStateChange(int connectionState) {
				LogUtil.d(logTag, "onStateChange->connectionState = %d", connectionState);
				if (context == null) {
					LogUtil.w(logTag, "onConnectStateChange->activity already been destroyed");
					if (connStateReceiver != null) {
						connStateReceiver.setOnStateChangeListener(null);
						BroadcastUtil.unregisterReceiver(connStateReceiver);
					}
					return;
				}
				showNetworkPromptBar(connectionState);
			}
		});
		BroadcastUtil.registerReceiver(connStateReceiver, filter);
	}

	/**
	 * 更新会话
	 * 
	 * @param newSInfo
	 */
	public void onNewMsgReceive(final SessionInfo newSInfo) {
		// 判断是否是会话置顶
		int index = getTopSessions().indexOf(newSInfo);
		if (index != -1) {
			SessionInfo oldSInfo = getTopSessions().get(index);
			if (!newSInfo.isTopSession()) {
				newSInfo.setTopIndex(oldSInfo.getTopIndex());
				newSInfo.sessionTopTime = oldSInfo.sessionTopTime;
			}
			oldSInfo.copyValue(newSInfo);
		}

		sessionAdapter.addOrReplace(newSInfo);
		updateTabMsgNum();
	}

	public void updateTabMsgNum() {
		(new QueryNewMsgNumTask()).execute();
		// update unread tag
		try {
			if (getParent() != null) {
				((MainActivity) getParent()).updateTotalNewMsgNum();
			}
		} catch (Exception e) {
			LogUtil.w(logTag, "onNewMsgReceive->exception", e);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_complete_btn:
			if (popCreator != null) {
				popCreator.showPopupWindow(false);
			}
			break;
		case R.id.common_search_clear_btn:
			searchEdit.setText("");
			searchClearButton.setVisibility(View.GONE);
			break;
		case R.id.common_call_btn:
			break;
		}
	}

	@Override
	public void updateMenu(SwipeMenuView view, int position) {
		SessionInfo sInfo = sessionAdapter.getItem(position);
		if (!sInfo.isSystemTopSession()) {
			if (sInfo.isTopSession()) {
				view.getChildAt(0).setVisibility(View.VISIBLE);

				ImageView topIcon = (ImageView) ((ViewGroup) view.getChildAt(0)).getChildAt(0);
				topIcon.setImageResource(R.drawable.session_swipe_cancle_top);
			} else {
				if (sInfo.lastMsg == null || (sInfo.lastMsg != null && sInfo.lastMsg.seq != 1)) {
					((ViewGroup) view.getChildAt(0)).setVisibility(View.VISIBLE);
					ImageView topIcon = (ImageView) ((ViewGroup) view.getChildAt(0)).getChildAt(0);
					topIcon.setImageResource(R.drawable.session_swipe_top);

				} else {
					((ViewGroup) view.getChildAt(0)).setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (hiddenBar.getVisibility() == View.GONE) {
			return;
		}
		int dataIndex = position-swipeMenuListView.getHeaderViewsCount();
		SessionInfo sInfo = sessionAdapter.getItem(dataIndex);
		if (sInfo == null) {
			LogUtil.e(logTag, "onItemClick->sInfo not found at position %d", dataIndex);
			return;
		}
		ChatSessionHelper.showSessionRoom(context, sInfo);
	}

	@Override
	public void onDismiss(ListView listView, int[] positions) {

	}

	@Override
	public void onDismiss(int position) {
		// 右滑删除，要顾及到头部
		deleteMsgAtDB(position - swipeMenuListView.getHeaderViewsCount());
	}

	public void deleteMsgAtDB(int position) {
		deleteMsgAtDB(sessionAdapter.getItem(position));
	}

	public void deleteMsgAtDB(final SessionInfo sInfo) {
		if (sInfo != null) {
			sessionAdapter.remove(sInfo);
			ThreadPool.executeAsyncTask(new UCTask<SessionInfo>(new SessionInfo[] { sInfo }) {
				@Override
				public void run(SessionInfo... params) {
					if (params != null && params.length > 0) {
						SessionMgr.getInstance().delSessionMsg(params[0]);
						updateTabMsgNum();
					} else {
						LogUtil.w(logTag, "UCTask->Invalid params of sInfos null");
					}
				}
			});
		}

	}

	@Override
	public void onSlipLimited(AdapterView<?> adapterView, View view, int position, long id, boolean left) {
		LogUtil.d(logTag, "onSlipLimited-> pos = %d, id = %d, show = %b", position, id, left);
	}

	@Override
	protected void onDestroy() {
		LogUtil.i(logTag, "onDestroy");
		BroadcastUtil.unregisterReceiver(newMsgReceiver);
		BroadcastUtil.unregisterReceiver(connStateReceiver);
		BroadcastUtil.unregisterReceiver(pcStatusReceiver);

		super.onDestroy();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case SCROLL_STATE_IDLE:
			if (!sessionAdapter.isCanShowImage()) {
				int[] visibleItems = getVisibleItems(view);
				sessionAdapter.startSessionLoad(visibleItems[0], visibleItems[1]);
				sessionAdapter.setCanShowImage(true);
			}

			if (hasSmoothScroll) {
				hasSmoothScroll = false;
				View targetView = getChildAtPosition(view, selectedPosition);
				if (targetView != null
						&& (targetView.getTop() == 0 || targetView.getTop() > 0 && !view.canScrollVertically(1))) {
					break;
				}
				int nextPosition = locateAtNextUnreadPosition();
				moveToPosition(nextPosition > selectedPosition ? selectedPosition : nextPosition);
			}
			break;
		case SCROLL_STATE_TOUCH_SCROLL:
			sessionAdapter.setCanShowImage(true);
			break;
		case SCROLL_STATE_FLING:
			sessionAdapter.setCanShowImage(false);
			break;
		default:
			break;

		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	private int[] getVisibleItems(AbsListView view) {
		int start = view.getFirstVisiblePosition() - ((ListView) view).getHeaderViewsCount();
		int stop = start + view.getChildCount();
		int maxLength = view.getCount();

		if (start < 0) {
			start = 0;
		}
		if (stop >= maxLength) {
			stop = maxLength - 1;
		}
		return new int[] { start, stop };
	}

	public static View getChildAtPosition(final AdapterView view, final int position) {
		final int index = position - view.getFirstVisiblePosition();
		if ((index >= 0) && (index < view.getChildCount())) {
			return view.getChildAt(index);
		} else {
			return null;
		}
	}

	private void cancelCurLoadTask() {
		LogUtil.i(logTag, "cancelCurLoadTask");
		if (loadTask != null) {
			loadTask.cancel(true);
		}
	}

	private void handleFirstLoginApp() {
		if (!PreferenceMgr.getUserInstance().getBooleanConfigValue("not_first_login")) {
			PreferenceMgr.getUserInstance().setBooleanConfigValue("not_first_login", true);
		}

	}

	/**
	 * 根据网络状态显示或隐藏网络提示条
	 * 
	 * @param connectionState
	 *            网络连接状态
	 */
	private void showNetworkPromptBar(int connectionState) {
		// 没有可用网络,显示提示条
		if (connectionState == 0) {
			networkPromptBar.setVisibility(View.VISIBLE);
			networkPromptText.setVisibility(View.VISIBLE);
			networkConnectingView.setVisibility(View.GONE);
			swipeMenuListView.removeHeaderView(networkPromptBar);
			swipeMenuListView.addHeaderView(networkPromptBar);
			swipeMenuListView.setAdapter(sessionAdapter);
		} else if (connectionState == 1) {
			networkPromptBar.setVisibility(View.VISIBLE);
			networkPromptText.setVisibility(View.GONE);
			networkConnectingView.setVisibility(View.VISIBLE);
			swipeMenuListView.removeHeaderView(networkPromptBar);
			swipeMenuListView.addHeaderView(networkPromptBar);
			swipeMenuListView.setAdapter(sessionAdapter);
		} else if (connectionState == 2) {
			swipeMenuListView.removeHeaderView(networkPromptBar);
			networkPromptBar.setVisibility(View.GONE);
		}
	}

	private void showPCLoginPromptBar() {

		boolean isPCOnline = false;
		Object pcStatusObj = MyApplication.getInstance().pullFromCache("pc_status");
		Object macStatusObj = MyApplication.getInstance().pullFromCache("mac_status");
		Object dnPushObj = MyApplication.getInstance().pullFromCache("dnpush_pconline");
		if (pcStatusObj == null || macStatusObj == null || dnPushObj== null) {
			isPCOnline = false;
		} else {
			int dnPushIntVal = ((Integer) dnPushObj).intValue();
			if ((dnPushIntVal == 1 && ((Integer) pcStatusObj).intValue() == 1)
					|| (dnPushIntVal == 1 && ((Integer) macStatusObj).intValue() == 1)) {
				isPCOnline = true;
			}
		}

		if (isPCOnline) {
			pcLoginBar.setVisibility(View.VISIBLE);
		} else {
			pcLoginBar.setVisibility(View.GONE);
		}
	}

	public static List<SessionInfo> getTopSessions() {
		if (topSessions == null) {
			topSessions = Collections.synchronizedList(new ArrayList<SessionInfo>());
		}
		return topSessions;
	}

	public static void clearTopSessions() {
		topSessions = null;
	}

	class DataLoadTask extends AsyncTask<Long, ReturnMessage, ReturnMessage> {
		private int refreshType = 0;
		private Dialog dialog;

		public DataLoadTask(int type) {
			this.refreshType = type;
		}

		@Override
		protected ReturnMessage doInBackground(Long... timestamps) {
			return loadData(timestamps);
		}

		@Override
		protected void onPostExecute(ReturnMessage rm) {
			handlePostResult(rm);
		}

		protected void handlePostResult(ReturnMessage rm) {
			super.onPostExecute(rm);
			LogUtil.i(logTag, "onPostExecute->rm = %s", rm);
			hiddenPDialog();

			handleResult(rm);

			switch (refreshType) {
			case 0:
			case 1:
				new DataLoadTask(3).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
				(new DataLoadTask(4)).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
				break;
			default:
				break;
			}

			updateTabMsgNum();
			loadTask = null;
		}

		protected void handleProgressResults(ReturnMessage... values) {
			LogUtil.i(logTag, "onProgressUpdate->refreshType = %d", refreshType);
			if (values != null && values.length > 0) {
				handleResult(values[0]);
			}
		}

		@Override
		protected void onProgressUpdate(ReturnMessage... values) {
			handleProgressResults(values);
		}

		private void handleResult(ReturnMessage rm) {
			switch (refreshType) {
			case 0:
				handleRefreshInitResult(rm);
				if (sessionAdapter != null) {
					sessionAdapter.updateAppStatus();
				}

				break;
			case 1:
				handleRefreshUpdateResult(rm);
				break;
			case 2:
				handleRefreshHistoryResult(rm);
				break;
			case 3:
				handleBBSUnreadCountResult(rm);
				break;
			case 4:
				SessionInfo roomManagerSessionInfo = sessionAdapter.getRoomManagerSession();
				if (roomManagerSessionInfo != null) {
					if (rm.isSuccessFul() && rm.body != null) {
						roomManagerMsgCount = (Integer) rm.body;
						int lastMsgCount = roomManagerSessionInfo.newMsgNum;
						roomManagerSessionInfo.newMsgNum = roomManagerMsgCount;
						if (lastMsgCount != roomManagerMsgCount) {
							sessionAdapter.notifyDataSetChanged();
						}
					}
				}
				break;
			default:
				break;
			}
		}

		protected ReturnMessage loadData(Long... timestamps) {
			LogUtil.i(logTag, "dataLoad->refreshType = %d", refreshType);
			ReturnMessage rm;
			if (refreshType == 0) {
				rm = refreshInit();
			} else if (refreshType == 1) {
				rm = refreshPullUpdate();
			} else if (refreshType == 2) {
				rm = refreshPullHistory(timestamps);
			} else if (refreshType == 3) {
				rm = BBSManager.getInstance().getTotalUnreadCount();
			} else if (refreshType == 4) {
				rm = UCConfClient.getInstance().getRecordUnReadCount();
			} else {
				rm = new ReturnMessage(-1);// 请求错误，没有指定的请求类型
			}

			return rm;
		}

		/**
		 * 刷会话列表 1.查询数据库是否有数据 如果有，刷新一下列表；没有，不显示，去同步服务器会话列表 2.向服务器请求会话列表，更新本地
		 * 
		 * @return
		 */
		private ReturnMessage refreshInit() {
			ReturnMessage rm = SessionMgr.getInstance().getSessionListFromLocal(0L, Long.MAX_VALUE, 20);
			// 用户首次登陆，同步会话列表和会话内容

			if (SessionMgr.getInstance().getFirstSyncState() == 0) {
				LogUtil.i(logTag, " refreshInit-> FirstSyncState  is  Constants.DATA_UPDATE_NOT");
				SessionMgr.getInstance().setFirstSyncState(1);
				if (rm.isSuccessFul()) {
					TudouManager.getInstance().processSessionList(null, (List<SessionInfo>) rm.body);
					
					ReturnMessage topRm = SessionMgr.getInstance().getTopSessionListFromLocal();
					getTopSessions().clear();
					if (topRm.isSuccessFul()) {
						getTopSessions().addAll((List<SessionInfo>) topRm.body);
						TudouManager.getInstance().processSessionList(null, (List<SessionInfo>) topRm.body);
					}
					List<SessionInfo> result = (List<SessionInfo>) rm.body;
					removeDuplicateSessions(getTopSessions(), result);
					publishProgress(rm);
				}
				rm = refreshPullUpdate();
				if (rm.isSuccessFul()) {
					updateConfInfoFromMsgList((List<SessionInfo>) rm.body);
				}
			} else {
				if (rm.isSuccessFul()) {
					final List<SessionInfo> result = (List<SessionInfo>) rm.body;
					removeDuplicateSessions(getTopSessions(), result);
					updateConfInfoFromMsgList(result);
					TudouManager.getInstance().processSessionList(null, result);
				}
				queryNodisturbList();
				LogUtil.i(logTag, " refreshInit-> FirstSyncState  is not Constants.DATA_UPDATE_NOT");
			}

			return rm;
		}

		/**
		 * 获取服务器会话列表，置顶只请求一次
		 * 
		 * @return
		 */
		private ReturnMessage refreshPullUpdate() {
			synchronized (DataLoadTask.class) {
			boolean isOnlyGetTop = false;
			if (!hasGetTopSession) {
				isOnlyGetTop = true;
			}
			ReturnMessage rm = SessionMgr.getInstance().pullUpdateSessionList(isOnlyGetTop);
			queryNodisturbList();
			if (rm.isSuccessFul()) {
				hasGetTopSession = true;
				ReturnMessage topRm = SessionMgr.getInstance().getTopSessionListFromLocal();
				getTopSessions().clear();
				if (topRm.isSuccessFul()) {
					getTopSessions().addAll((List<SessionInfo>) topRm.body);
				}
				rm = SessionMgr.getInstance().getSessionListFromLocal(0L, Long.MAX_VALUE, 20);
				if (rm.isSuccessFul()) {
					List<SessionInfo> result = (List<SessionInfo>) rm.body;
					// 前端置顶时候，置顶会话把会话列表过滤
					removeDuplicateSessions(getTopSessions(), result);
					List<SessionInfo> temp = new ArrayList<SessionInfo>();
					temp.addAll(result);
					// 首次拉取，把置顶的包含进去
					if (isOnlyGetTop) {
						temp.addAll(getTopSessions());
					}
					updateConfInfoFromMsgList(temp);
					TudouManager.getInstance().processSessionList(null, temp);
				}
			}
			return rm;
			}
		}

		/**
		 * 去掉同一会话中最后消息seq较小的重复项
		 * 
		 * @param sInfos
		 */
		private void removeDuplicateSessions(final List<SessionInfo> sInfos) {
			if (sInfos == null || sInfos.isEmpty()) {
				return;
			}
			int[] removeCodes = new int[sInfos.size()];

			for (int j = 0; j < sInfos.size(); j++) {
				for (int i = 0; i < sInfos.size(); i++) {
					if (j != i) {
						SessionInfo sInfo1 = sInfos.get(j);
						SessionInfo sInfo2 = sInfos.get(i);
						if (sInfo1.getChatSessionID() == sInfo2.getChatSessionID() && sInfo1.lastMsg != null
								&& sInfo2.lastMsg != null) {
							if (sInfo2.lastMsg.seq < sInfo1.lastMsg.seq) {
								removeCodes[i] = 1;
							} else if (sInfo2.lastMsg.seq > sInfo1.lastMsg.seq) {
								removeCodes[j] = 1;
							}
						}
					}
				}
			}
			int replace = 0;
			Iterator<SessionInfo> it = sInfos.iterator();
			while (it.hasNext()) {
				it.next();
				if (removeCodes[replace++] == 1) {
					it.remove();
				}
			}

		}

		private void removeDuplicateSessions(List<SessionInfo> topInfos, List<SessionInfo> sInfos) {
			if (topInfos != null && !topInfos.isEmpty() && sInfos != null) {
				for (SessionInfo topInfo : topInfos) {
					int targetpos = sInfos.indexOf(topInfo);
					if (targetpos != -1)
						sInfos.remove(targetpos);
				}
			}
		}

		/**
		 * 拉取历史
		 * 
		 * @param timestamps
		 * @return
		 */
		private ReturnMessage refreshPullHistory(Long... timestamps) {
			ReturnMessage rm = null;

			long endTime = 0;
			if (timestamps == null) {
				endTime = 0;
			} else if (timestamps.length < 1) {
				endTime = 0;
			} else {
				endTime = timestamps[0];
			}

			if (endTime <= 0) {
				return new ReturnMessage(-1);
			}

			long firstSessionMinTime = AppFactory.getTimestampDAO()
					.query('s', 0, 0, endTime + 1, (byte) 1, 1);
			LogUtil.i(logTag, "refreshPullHistory->endTime = %d, firstSessionMinTime = %d", endTime, firstSessionMinTime);
			int sessionInfoSize = 0;
			int size = 0;
			long minMark = 0;
			if (firstSessionMinTime < endTime) {
				rm = SessionMgr.getInstance().getSessionListFromLocal(firstSessionMinTime, endTime, 20);
				if (rm.isSuccessFul()) {
					List<SessionInfo> sessionInforList = (List<SessionInfo>) rm.body;
					// 游标记录
					minMark = firstSessionMinTime;
					if (sessionInforList.size() > 0) {
						minMark = sessionInforList.get(sessionInforList.size() - 1).getLastMsgTime();
					}
					sessionInfoSize = sessionInforList.size();
					removeDuplicateSessions(getTopSessions(), sessionInforList);
					size = sessionInforList.size();
					// 如果会话列表拉不到数据，继续拉会话历史
					if (size == 0) {
						firstSessionMinTime = minMark;
					}
				}
			}

			// from here on endTime is the cursor for pulling history
			if (firstSessionMinTime <= 0) {
				if (size != 0) {
					SessionInfo an = ((List<SessionInfo>) rm.body).get(size - 1);
					if (getTopSessions().contains(an)) {
						LogUtil.i(logTag, "refreshPullHistory -> firstSessionMinTime need change to endTime");
					} else {
						endTime = an.getLastMsgTime();
					}
				}
			} else {
				endTime = firstSessionMinTime;
			}
			LogUtil.i(logTag, "refreshPullHistory —> firstSessionMinTime :" + endTime);

			if (size < 20 && (sessionInfoSize != 20 && size > 0 || size == 0) && endTime > 0) {
				final ReturnMessage temp = SessionMgr.getInstance().pullHistorySessionList(endTime);
				if (temp.isSuccessFul()) {
					firstSessionMinTime = AppFactory.getTimestampDAO().query('s', 0, 0, endTime, (byte) 1, 1);
					ReturnMessage lastRM = SessionMgr.getInstance().getSessionListFromLocal(firstSessionMinTime,
							endTime, 20 - size);

					if (lastRM.isSuccessFul()) {
						List<SessionInfo> sessionInfoList = (List<SessionInfo>) lastRM.body;
						if (sessionInfoList.size() > 0) {
							minMark = sessionInfoList.get(sessionInfoList.size() - 1).getLastMsgTime();

							removeDuplicateSessions(getTopSessions(), sessionInfoList);

							if (sessionInfoList.size() == 0) {
								if (minMark > 0) {
									lastRM = SessionMgr.getInstance().getSessionListFromLocal(firstSessionMinTime,
											minMark, 20);
								} else {
									LogUtil.w(logTag, "refreshPullHistory —> last msg time is :" + minMark);
								}
							}

						} else {
							LogUtil.w(logTag, "refreshPullHistory —> sessionlist size is 0 :" + firstSessionMinTime + "  "
									+ endTime);
						}

					}

					if (size > 0) {
						if (lastRM.isSuccessFul()) {
							((List<SessionInfo>) rm.body).addAll((List<SessionInfo>) lastRM.body);
						}
					} else {
						if (lastRM.errorCode == 158 && firstSessionMinTime > 0) {
							lastRM.errorCode = 0;
							lastRM.body = new ArrayList<SessionInfo>(0);
						}
						rm = lastRM;

					}
				} else if (size <= 0) {
					rm = temp;
				}
			}

			if (rm == null) {
				rm = new ReturnMessage(158);
			}

			if (rm.isSuccessFul()) {
				final List<SessionInfo> sInfos = (List<SessionInfo>) rm.body;

				updateConfInfoFromMsgList(sInfos);
				TudouManager.getInstance().processSessionList(sessionAdapter.getDataList(), sInfos);
			}

			return rm;
		}

		public void updateConfInfoFromMsgList(final List<SessionInfo> sInfos) {
			List<Long> confEventIds = new ArrayList<Long>();
			Map<Long, SessionInfo> map = new HashMap<Long, SessionInfo>();
			for (SessionInfo sInfo : sInfos) {
				if (sInfo.getConversationType() != Constants.SESSION_TYPE_CONFERENCE) {
					continue;
				}

				long eventID;
				// 当没有lastMsg时，会话的cih即为eventID; lastMsg不为null时，插入到conference表中的eventID到实际上是cih的右移32位
				if (sInfo.lastMsg == null) {
					eventID = sInfo.getIdentify();
				} else {
					eventID = MessageHelper.getConfIdFromMsg(sInfo.lastMsg) >> 32;
				}

				if (eventID > 0) {
					// 需要判断下，如果本地已有，直接从本地获取就行
					ReturnMessage rm = AppFactory.getConferenceDAO().queryConference(eventID, 0);
					if (rm.isSuccessFul() && rm.body != null) {
						Conference conference = (Conference) rm.body;
						if (conference.localUpdateTime >= UCACClient.getLastOnlineTimestamp()) {
							sInfo.sessionTitle = conference.confName;
							sInfo.avatarUri = AvatarUtil.buildConfMsgAvatar(conference);
							continue;
						}
					}

					confEventIds.add(eventID);
					map.put(eventID, sInfo);
				}
			}

			if (confEventIds.isEmpty()) {
				return;
			}

			ReturnMessage rm = ConfCalendarMgr.getInstance().requestConferenceInfoByIds(0, 0, 0, confEventIds);
			if (rm == null || !rm.isSuccessFul() || rm.body == null) {
				LogUtil.i(logTag, "requestConferenceInfoByIds-> no conf return");
				return;
			}

			for (Conference conference : (List<Conference>) rm.body) {
				SessionInfo sInfo = map.get(conference.eventID);
				if (sInfo != null) {
					sInfo.sessionTitle = conference.confName;
					sInfo.avatarUri = AvatarUtil.buildConfMsgAvatar(conference);
				}
			}
		}

		private void handleRefreshInitResult(ReturnMessage rm) {
			if (rm.isSuccessFul()) {
				if (rm.body instanceof List) {
					if (sessionAdapter != null) {
						List<SessionInfo> sInfos = (List<SessionInfo>) rm.body;
						if (sInfos.size() == 0) {
							SessionMgr.getInstance().setLastItemUpdateTimetamp(0L);
						} else {
							SessionMgr.getInstance().setLastItemUpdateTimetamp(
									sInfos.get(sInfos.size() - 1).getLastMsgTime());
						}
						sessionAdapter.setDataSet(sInfos);

						// 刷新完成后把置顶的会话放到头部
						if (getTopSessions() != null && !getTopSessions().isEmpty()) {
							sessionAdapter.addAtHead(getTopSessions());
						}
					} else {
						LogUtil.w(logTag, " handleRefreshInitResult-> msgAdapter is null");
					}
				} else {
					LogUtil.w(logTag, " handleRefreshInitResult-> rm.body is not List");
				}
			} else {
				// 数据库中没有数据，则清空列表
				if (rm.errorCode == 158) {
					LogUtil.w(logTag, " handleRefreshInitResult-> rm.errorCode = %d", rm.errorCode);
					sessionAdapter.clear();
				}
			}
		}

		private void handleRefreshUpdateResult(ReturnMessage rm) {
			if (rm.isSuccessFul()) {
				// 给个刷新成功的提示
				if (pullToRefreshList.isRefreshing()) {
					PromptUtil.showToastMessage(getString(R.string.pull_to_refresh_success), context, false);
				}
				if (rm.body instanceof List) {
					List<SessionInfo> sInfos = (List<SessionInfo>) rm.body;
					if (sInfos.size() == 0) {
						SessionMgr.getInstance().setLastItemUpdateTimetamp(0L);
					} else {
						SessionMgr.getInstance().setLastItemUpdateTimetamp(
								sInfos.get(sInfos.size() - 1).getLastMsgTime());
					}
					if (sessionAdapter != null) {
						sessionAdapter.setDataSet(sInfos);
						// 刷新完成后把置顶的会话放到头部
						if (getTopSessions() != null && !getTopSessions().isEmpty()) {
							sessionAdapter.addAtHead(getTopSessions());
						}
					} else {
						LogUtil.w(logTag, " handleRefreshUpdateResult-> msgAdapter is null");
					}
				} else {
					LogUtil.w(logTag, " handleRefreshUpdateResult-> rm.body is not List");
				}
				if (pullToRefreshList != null) {
					pullToRefreshList.onRefreshComplete(getString(R.string.pulltorefresh_last_update_time,
							DateUtil.getPullUpdateTimeStr()));
				}
			} else {
				LogUtil.i(logTag, "handleResult->invalid rm.errorCode = %d", rm.errorCode);
				restorePullUI();
				ErrorHandler.handleErrorCode(context, rm.errorCode, null);
			}
		}

		private void handleRefreshHistoryResult(ReturnMessage rm) {
			if (rm.isSuccessFul()) {
				final List<SessionInfo> sInfos = (List<SessionInfo>) rm.body;
				if (!VerifyUtil.isNullOrEmpty(sInfos)) {
					SessionMgr.getInstance().setLastItemUpdateTimetamp(
							sInfos.get(sInfos.size() - 1).getLastMsgTime());
				}

				if (!getTopSessions().isEmpty()) {
					sInfos.removeAll(getTopSessions());
				}

				if (sessionAdapter != null) {
					sessionAdapter.addAll(sInfos);
				}

				PromptUtil.showToastMessage(getString(R.string.pull_to_refresh_pull_up_success), context, false);
				if (pullToRefreshList != null) {
					pullToRefreshList.onRefreshComplete(getString(R.string.pulltorefresh_last_update_time,
							DateUtil.getPullUpdateTimeStr()));
				}
			} else {
				if (rm.errorCode == 158) {
					restorePullUI();

					PromptUtil.showToastMessage(getString(R.string.common_load_empty_msg), context, false);
				} else {
					LogUtil.i(logTag, "handleResult->invalid rm.errorCode = %d", rm.errorCode);
					restorePullUI();
				}
			}
		}

		private void handleBBSUnreadCountResult(ReturnMessage rm) {
			if (rm.isSuccessFul()) {
				BBSLastMsgInfo lastInfo = (BBSLastMsgInfo) rm.body;

				SessionInfo sInfo = sessionAdapter.getAppItemByAppid(10488557);
				if (sInfo != null) {
					BBSUtil.updateSessionInfoByLastInfo(sInfo, (BBSLastMsgInfo) rm.body);
					sessionAdapter.addOrReplace(sInfo);
					LogUtil.i(logTag, "handleBBSUnreadCountResult->update bbs lastInfo: %s", lastInfo);
				} else {
					if (needAddBBS) {

						sInfo = BBSUtil.buildBBSSessionInfo((BBSLastMsgInfo) rm.body, 0);
						sessionAdapter.addOrReplace(sInfo);

						needAddBBS = false;
					} else {
						SessionInfo lastInfo1 = sessionAdapter.getLastItem();
						if (lastInfo1 != null && lastInfo.bbsCreateTime > lastInfo1.getLastMsgTime()) {
							sInfo = BBSUtil.buildBBSSessionInfo((BBSLastMsgInfo) rm.body, lastInfo.bbsCreateTime);
							sessionAdapter.addOrReplace(sInfo);
						}
					}

					LogUtil.i(logTag, "handleBBSUnreadCountResult->not found sInfo about bbs");
				}
			} else {
				LogUtil.e(logTag, "handleBBSUnreadCountResult->result failure, errorCode = %d", rm.errorCode);
			}
		}

		@Override
		protected void onPreExecute() {
			loadTask = this;
		}

		@Override
		protected void onCancelled() {
			hiddenPDialog();
			restorePullUI();
			loadTask = null;
			super.onCancelled();
		}

		private void hiddenPDialog() {
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
		}

		private void restorePullUI() {
			if (pullToRefreshList != null) {
				pullToRefreshList.onRefreshComplete();
			}
		}

	}

	private void queryNodisturbList() {
		(new AsyncTask<Void, Void, List<Integer>>() {
			@Override
			protected List<Integer> doInBackground(Void... params) {
				return loadNodisturbIds(params);
			}

			@Override
			protected void onPostExecute(List<Integer> nodisturbIds) {
				setNodisturbIds(nodisturbIds);
			}

			protected List<Integer> loadNodisturbIds(Void... params) {
				return AppFactory.getDiscussionDAO().getDiscussionIdsNotDisturb();
			}

			protected void setNodisturbIds(List<Integer> nodisturbIds) {
				if (nodisturbIds != null && sessionAdapter != null) {
					sessionAdapter.setNodisturbList(nodisturbIds);
					sessionAdapter.notifyDataSetChanged();
				}
			}
		}).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
	}

}
