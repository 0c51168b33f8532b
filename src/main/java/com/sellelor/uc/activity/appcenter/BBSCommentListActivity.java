/*
 * Shows the comments on one board post in an expandable list, with root comments as groups and
 * their replies as children, and lets the user add, reply to and delete comments. onCreate finds
 * the views, then wires the listeners, then initData reads the post id from the intent, builds the
 * adapter and starts the first page load. Every server call goes through executeTask, which runs a
 * DataLoadTask on a shared thread pool. runTask picks the call in the background, and
 * handleTaskResult hands the result to a per-type handler on the UI thread. Deletes and results
 * from the respond screen both end in processCommentByAction, which applies an action string to
 * the adapter.
 */
package com.sellelor.uc.activity.appcenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.chat.ChatActionBar;
import com.sellelor.uc.activity.chat.ChatMediaPanel;
import com.sellelor.uc.activity.chat.ChatRecordPanel;
import com.sellelor.uc.activity.chat.ChatRoomSession;
import com.sellelor.uc.activity.chat.OnMessageSendListener;
import com.sellelor.uc.activity.chat.SmileyPanel;
import com.sellelor.uc.adapter.BBSCommentListAdapter;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.util.TimerUtil;
import com.sellelor.uc.base.widget.EmojiIconEditText;
import com.sellelor.uc.base.widget.MsgPopupMenu;
import com.sellelor.uc.biz.appcenter.BBSBoardMsg;
import com.sellelor.uc.biz.appcenter.BBSComment;
import com.sellelor.uc.biz.appcenter.BBSManager;
import com.sellelor.uc.thrift.APITextContent;
import com.sellelor.uc.thrift.EmojiContent;
import com.sellelor.uc.thrift.JID;
import com.sellelor.uc.thrift.MediaContent;
import com.sellelor.uc.thrift.TextContent;

import java.util.List;
import java.util.Map;

/**
 * ClassName: BBSCommentListActivity <br/>
 * Function:  评论列表.<br/>
 *
 */
public class BBSCommentListActivity extends BaseActivity implements OnClickListener,
		OnChildClickListener, OnGroupClickListener {
	
	private static final String TAG = "BBSCommentListActivity";

	/**
	 * The activity itself, set in onCreate. It is used as the Context everywhere and is cast to
	 * Activity for the progress dialog.
	 */
	private Context instance;
	private TextView titleTV;
	private ImageView backBtn;
	private ExpandableListView cmtListView;
	private View footerBar;
	/**
	 * Set when a comment is inserted or removed, but not on "update". onBackPressed then returns
	 * RESULT_OK so the caller can tell the comment list changed.
	 */
	private boolean commentChange;
	
	private ChatActionBar chatActionBar;
	private View bottomPanel;
	private ChatMediaPanel chatMediaPanel;
	private SmileyPanel chatSmileyPanel;
	private ChatRecordPanel chatRecordPanel;
	private BBSCommentListAdapter adapter;
	/**
	 * Read from the "group_id" extra, default 0, and passed only to the adapter.
	 */
	private int group_id;
	private ChatRoomSession chatSession;

	/**
	 * Post id from the "extra_bbs_id" extra, default 0. It goes into the first load, every history
	 * page and every new comment.
	 */
	private long bbsId;
	private int totalCount; // 帖子总共评论数
	/**
	 * Set once a history page comes back empty. After that, scrolling to the bottom no longer
	 * requests pages.
	 */
	private boolean loadOver = false;
	
	/**
	 * Request code for the respond screen opened by respondComment, matched in onActivityResult.
	 */
	private static final int REQUESTCODE_RESPOND_COMMENT = 1;

	/**
	 * Only API text sends create a comment; every other message type from the action bar is
	 * ignored here.
	 */
	private OnMessageSendListener msgSendListener = new OnMessageSendListener() {

		@Override
		public void onTextSend(TextContent textContent, List<JID> toIDs) {
		}

		@Override
		public void onApiTextSend(APITextContent apiTextContent) {
			String content = apiTextContent.content;

			// Comments are capped at 500 characters; a 620-character text is sent as its first
			// 500.
			if (content.length() > 500) {
				content = content.substring(0, 500);
			}

			BBSComment comment = new BBSComment();
			comment.content = content;
			comment.bbsId = bbsId;
			comment.parentId = 0;
			comment.isEditor = false;
			
			// showLoading is true, so a progress dialog stays up until handleSendCommentResult
			// runs.
			executeTask(DataLoadTask.TASK_TYPE_SEND_COMMENT, true, comment);			
		}

		@Override
		public void onMimeSend(TextContent textContent) {
		}

		@Override
		public void onImageSend(MediaContent imageContent) {
		}

		@Override
		public void onEmojiSend(EmojiContent emojiContent) {
		}

		@Override
		public void onVideoSend(MediaContent videoContent) {
			
		}

		@Override
		public void onVoiceSend(MediaContent voiceContent) {
			
		}

	};

	
	/**
	 * Pages in older comments when the user stops scrolling with the last row on screen.
	 */
	private OnScrollListener scrollListener = new OnScrollListener() {
		// Written by onScroll and read by onScrollStateChanged, so the idle check sees the
		// position from the last scroll event.
		private boolean isLastRow;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (adapter == null) {
				return;
			}
			
			if (!(isLastRow)) {
				return;
			}

			if (scrollState != OnScrollListener.SCROLL_STATE_IDLE) {
				return;
			}
			
			if (loadOver) {
				return;
			}

			// The footer's visibility doubles as the in-flight flag, so a second idle event cannot
			// request the same page twice.
			if (isHistoryLoading()) {
				return;
			}

			// The footer is shown before the cursor is read. If no group exists it is hidden again
			// at once; otherwise handleTaskResult hides it when the page returns.
			showLoadingBar();
			BBSComment lastItem = adapter.getLastGroupItem();
			if (lastItem == null) {
				hideLoadingBar();
				return;
			}
			// The last group's id is the cursor; runTask passes it to getCommentList as lastCmtId.
			executeTask(DataLoadTask.TASK_TYPE_LOAD_HISTORYCOMMENTS, false, bbsId, lastItem.id);
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
			// True when the last visible position is the last position. For example, first 10,
			// visible 6 and total 16 gives 10 + 6 = 16, so true.
			isLastRow = firstVisibleItem + visibleItemCount == totalItemCount;
			LogUtil.d(TAG, "onScroll->first:%d, visible: %d, total: %d", firstVisibleItem, visibleItemCount, totalItemCount);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uc_bbs_comment_list);
		instance = this;
		// Order matters: initListener uses the views found in initView, and initData configures
		// the action bar those listeners were attached to.
		initView();
		initListener();
		initData();
	}
	
	private void initView() {
		titleTV = (TextView) findViewById(R.id.common_title_tv);
		titleTV.setText(R.string.uc_bbs_comment_title);
		backBtn = (ImageView) findViewById(R.id.common_back_btn);
		backBtn.setVisibility(View.VISIBLE);

		chatActionBar = (ChatActionBar) findViewById(R.id.chat_action_bar);
		bottomPanel = findViewById(R.id.chat_bottom_panel);
		chatMediaPanel = (ChatMediaPanel) findViewById(R.id.chat_media_panel);
		chatSmileyPanel = (SmileyPanel) findViewById(R.id.chat_smiley_panel);
		chatRecordPanel = (ChatRecordPanel) findViewById(R.id.chat_record_panel);

		EmojiIconEditText et = (EmojiIconEditText) (chatActionBar.findViewById(R.id.chat_text_tv));
		et.setHint(R.string.uc_bbs_comment_hint);
		
		cmtListView = (ExpandableListView) findViewById(R.id.uc_bbscmt_list_lv);
		// Removes the default expand arrow. Groups stay expanded through the data set observer set
		// up in initData.
		cmtListView.setGroupIndicator(null);
		// The footer is added here, before initData calls setAdapter.
		addFooterBar();
	}

	private void initListener() {
		backBtn.setOnClickListener(this);
		chatActionBar.initListener(msgSendListener);
		cmtListView.setOnGroupClickListener(this);
		cmtListView.setOnChildClickListener(this);
		cmtListView.setOnScrollListener(scrollListener);
	}

	private void addFooterBar() {
		LayoutInflater inflater = LayoutInflater.from(instance);
		footerBar = inflater.inflate(R.layout.common_loading_progress, null, false);
		footerBar.setBackgroundColor(getResources().getColor(R.color.base_bg_white));
		cmtListView.addFooterView(footerBar);
		// The footer starts hidden; from then on its visibility is the history-loading flag read
		// by isHistoryLoading.
		footerBar.setVisibility(View.GONE);
	}

	private void showLoadingBar() {
		footerBar.setVisibility(View.VISIBLE);
		LogUtil.d(TAG, "showLoadingBar->set loading visible");
	}

	private boolean isHistoryLoading() {
		return footerBar.getVisibility() == View.VISIBLE;
	}

	private void hideLoadingBar() {
		footerBar.setVisibility(View.GONE);
		LogUtil.d(TAG, "hideLoadingBar->set loading gone");
	}
	
	private void initData() {
		// The chat session is built from the same intent so the shared chat action bar and panels
		// can be reused for comment input.
		chatSession = new ChatRoomSession(instance, getIntent());
		chatActionBar.setChatSession(chatSession);
		chatActionBar.setSmileyPanel(chatSmileyPanel);
		chatActionBar.setMediaPanel(chatMediaPanel);
		chatActionBar.setChatRecordPanel(chatRecordPanel);
		chatActionBar.setBottomLayout(bottomPanel);
		chatActionBar.setIsBigGroupChat(true);
		chatActionBar.attachKeyBoardSwitchworkAround();
		
		bbsId = getIntent().getLongExtra("extra_bbs_id", 0);
		group_id = getIntent().getIntExtra("group_id", 0);
		adapter = new BBSCommentListAdapter(instance, group_id);
		// Every data change re-expands all groups, so replies stay visible after inserts, removals
		// and new pages.
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				adapter.expandAll(cmtListView);
			}
		});
		cmtListView.setAdapter(adapter);

		// 处理action
		int action = getIntent().getIntExtra("extra_bbs_comments_action", 0);
		LogUtil.i(TAG, "initData->bbsId: %d, action: %d", bbsId, action);
		// Runs before the first load starts, so the keyboard can open while the list is still
		// empty.
		processAction(action);

		// 拉取评论
		executeTask(DataLoadTask.TASK_TYPE_INIT_COMMENTS, false, bbsId);
	}


	private void processAction(int action) {
		switch (action) {
		// Action 1 opens the input panel on the message field after a 500 ms timer; any other
		// value does nothing.
		case 1: // 评论
			// 显示输入面板
			TimerUtil.execute(new Runnable() {
				@Override
				public void run() {
					showSoftInputPanel(chatActionBar.getChatMsgEt());
				}
			}, 500);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// The keyboard is hidden before the result is set and the activity finishes.
		hideInputMethodPanel();
		if (commentChange) {
			// 反馈评论有更改
			setResult(RESULT_OK);
		}
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUESTCODE_RESPOND_COMMENT: // 回复评论
			if (resultCode == RESULT_OK) {
				// The respond screen returns the same action words that the delete task produces,
				// so both go through processCommentByAction.
				String action = data.getStringExtra("extra_action");
				BBSComment comment = (BBSComment)data.getSerializableExtra("extra_bbs_comment");
				if (comment != null) {
					processCommentByAction(action, comment);
				} else {
					LogUtil.w(TAG, "onActivityResult->unexpected respond comment null, bbsId = %d", bbsId);
				}
			} else {
				LogUtil.w(TAG, "onActivityResult->unknown resultCode = %d", resultCode);
			}
			break;
			
		default:
			LogUtil.w(TAG, "onActivityResult->unknown requestCode = %d", requestCode);
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * "delete" and "insert" change the list and set commentChange. "update" replaces a group in
	 * place without setting it. "deleteRoot" treats the comment as a reply and removes the group
	 * found by its rootId, if that group is still listed. Any other word is logged.
	 */
	private void processCommentByAction(String action, BBSComment comment) {
		if ("delete".equalsIgnoreCase(action)) { // 评论已经被删掉
			adapter.remove(comment);
			commentChange = true;
		} else if ("insert".equalsIgnoreCase(action)) { 
			adapter.insert(comment);
			commentChange = true;
		} else if ("update".equalsIgnoreCase(action)) {
			adapter.updateGroup(comment);
		} else if ("deleteRoot".equalsIgnoreCase(action)) {
			// 根评论被删除了
			BBSComment needRemoveObj = adapter.getGroupItemById(comment.rootId);
			if (needRemoveObj != null) {
				adapter.remove(needRemoveObj);
				commentChange = true;
			}
		} else {
			LogUtil.e(TAG, "processCommentByAction->invalid action: %s", action);
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (R.id.common_back_btn == id) {
			onBackPressed();
			return;
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
			int childPosition, long id) {
		// Both click handlers return true even when no item is found, so the list never handles
		// the click itself. Groups therefore cannot be collapsed by a tap.
		BBSComment item = (BBSComment) adapter.getChild(groupPosition, childPosition);
		if (item == null) {
			LogUtil.e(TAG, "onChildClick->Not found comment at groupPosition=%d, childPos = %d, id = %d", groupPosition, childPosition, id);
			return true;
		}

		showItemMenu(item);
		return true;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		BBSComment item = (BBSComment) adapter.getGroup(groupPosition);
		if (item == null) {
			LogUtil.e(TAG, "onGroupClick->Not found comment at postion:%d, id = %d", groupPosition, id);
			return true;
		}

		showItemMenu(item);
		return true;
	}

	/**
	 * Closes the keyboard, then shows a popup with "respond" always and "delete" only for the
	 * user's own comments. Each button dismisses the menu before acting.
	 */
	private void showItemMenu(final BBSComment comment) {
		hideInputMethodPanel();
		final MsgPopupMenu menu = new MsgPopupMenu(this);
		OnClickListener menuListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				menu.dismiss();
				if (v.getId() == R.id.common_menu_btn1) {
					respondComment(comment);
				} else if (v.getId() == R.id.common_menu_btn2) {
					deleteComment(comment);
				}
			}
		};
		menu.setMenu1(getString(R.string.uc_bbs_comment_menu_respond_title), menuListener, true);
		if (comment.isFromMe()) {
			menu.setMenu2(getString(R.string.uc_bbs_comment_menu_delete_title), menuListener, true);
		}
		menu.show();
		
	}

	private void respondComment(BBSComment comment) {
		Intent intent = new Intent(instance, BBSCommentRespondActivity.class);
		intent.putExtra("extra_bbs_comment", comment);
		// The result comes back through onActivityResult with REQUESTCODE_RESPOND_COMMENT.
		startActivityForResult(intent, REQUESTCODE_RESPOND_COMMENT);
	}

	private void deleteComment(BBSComment comment) {
		executeTask(DataLoadTask.TASK_TYPE_DELETE_COMMENT, true, comment);		
	}

	/**
	 * Each call creates a new task, because an AsyncTask can run only once. executeOnExecutor on
	 * the shared pool lets a history load and a send run at the same time.
	 */
	private void executeTask(int taskType, boolean showLoading, Object... params) {
		DataLoadTask task = new DataLoadTask(taskType, showLoading);
		task.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, params);
	}
	
	class DataLoadTask extends AsyncTask<Object, Object, ReturnMessage> {

		/**
		 * Created only when showLoading is true; both dismiss paths check the same flag before
		 * touching it.
		 */
		private PopupWindow dialog;
		private int taskType;
		private boolean showLoading;

		public static final int TASK_TYPE_INIT_COMMENTS = 1;
		public static final int TASK_TYPE_SEND_COMMENT = 2;
		public static final int TASK_TYPE_DELETE_COMMENT = 3;
		public static final int TASK_TYPE_LOAD_HISTORYCOMMENTS = 4;

		public DataLoadTask(int taskType, boolean showLoading) {
			this.taskType = taskType;
			this.showLoading = showLoading;
		}

		@Override
		protected ReturnMessage doInBackground(Object... params) {
			return runTask(params);
		}

		@Override
		protected void onPostExecute(ReturnMessage result) {
			handleTaskResult(result);
		}
		
		/**
		 * Steps run in this order: dismiss the dialog, return if the activity reference is gone,
		 * dispatch by type, then drop the task from the base activity's list.
		 */
		protected void handleTaskResult(ReturnMessage result) {
			super.onPostExecute(result);

			if (showLoading) {
				dialog.dismiss();
				dialog = null;
			}

			if (instance == null) {
				LogUtil.i(TAG, "onPostExecute->activity has been destroyed");
				return;
			}

			switch (taskType) {
			case TASK_TYPE_INIT_COMMENTS:
				handleInitCommentsResult(result);
				break;

			case TASK_TYPE_SEND_COMMENT:
				handleSendCommentResult(result);
				break;

			case TASK_TYPE_DELETE_COMMENT:
				handleDeleteCommentResult(result);
				break;

			case TASK_TYPE_LOAD_HISTORYCOMMENTS:
				handleHistoryCommentsResult(result);
				// The loading bar is cleared whether or not the page succeeded, so the next idle
				// scroll at the bottom retries a failed page.
				hideLoadingBar();
				break;
				
			default:
				LogUtil.e(TAG, "onPostExecute->Unknown taskType = %d", taskType);
				break;
			}

			// 从列表缓存中移除
			removeTask(this);
		}

		@Override
		protected void onCancelled() {
			removeTask(this);
			if (showLoading) {
				dialog.dismiss();
				dialog = null;
			}
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			// Registered with the base activity before the dialog opens; removeTask in
			// handleTaskResult or onCancelled undoes this.
			addTask(this);
			if (showLoading) {
				dialog = PromptUtil.showProgressMsg((Activity) instance,
						instance.getString(R.string.common_waiting_msg));
			}
			super.onPreExecute();
		}

		protected ReturnMessage runTask(Object... params) {
			ReturnMessage result;

			// No params gives error 101 before any server call.
			if (params == null || params.length <= 0) {
				LogUtil.e(TAG, "doInBackground->invalid params empty");
				return new ReturnMessage(101);
			}

			switch (taskType) {
			case TASK_TYPE_INIT_COMMENTS:
				// A parameter that is not a Long falls back to id 0.
				long msgId = (params[0] instanceof Long) ? ((Long)params[0]).longValue() : 0L;
				result = BBSManager.getInstance().getCommentList(msgId, 0, 0, 8);
				break;

			case TASK_TYPE_SEND_COMMENT:
				BBSComment comment = (params[0] instanceof BBSComment) ? (BBSComment)params[0] : null;
				result = BBSManager.getInstance().sendComment(comment);
				break;

			// On delete, the UI action is passed back in errorMessage and the affected comment in
			// body; handleDeleteCommentResult reads them. For example, deleting a reply whose root
			// is also gone gives 710704 twice, which yields "deleteRoot" with the reply as body,
			// and processCommentByAction then removes the root group found by the reply's rootId.
			case TASK_TYPE_DELETE_COMMENT:
				BBSComment deletedComment = (params[0] instanceof BBSComment) ? (BBSComment)params[0] : null;
				if (deletedComment == null) {
					result = new ReturnMessage(101);
					break;
				}
				result = BBSManager.getInstance().deleteComment(deletedComment.id);
				if (result.isSuccessFul()) {
					if (deletedComment.isRootComment()) { 
						// 根评论被删除
						result.body = deletedComment;
						result.errorMessage = "delete";
					} else {
						// 非根评论
						result.errorMessage = "update";	
					}
				} else if (result.errorCode == 710704) {
					// 已经被删除
					if (deletedComment.isRootComment()) {
						// 向界面反馈的错误信息
						result.errorMessage = "delete";
						result.body = deletedComment;
					} else {
						// 获取根评论的详情
						ReturnMessage rootRet = BBSManager.getInstance().getCommentInfo(deletedComment.rootId);
						if (rootRet.isSuccessFul()) {
							result.errorMessage = "update";
							result.body = rootRet.body;
						} else if (rootRet.errorCode == 710704) {
							// 根评论也被删除
							result.errorMessage = "deleteRoot";
							result.body = deletedComment; // 用于反馈给界面被删除的子评论id
						} else {
							LogUtil.e(TAG, "doInBackground->get cmt info failed, errorCode = %d", rootRet.errorCode);
							// 向界面反馈删除根评论非子评论
							result.errorMessage = "delete";
							result.body = deletedComment;
						}
					}
				} 
				break;
				
			case TASK_TYPE_LOAD_HISTORYCOMMENTS:
				// History needs both the post id and the cursor; fewer gives error 102.
				if (params.length < 2) {
					LogUtil.e(TAG, "doInBackground->invalid params.length less than 2");
					return new ReturnMessage(102);
				}
				long bbsId = (params[0] instanceof Long) ? ((Long)params[0]).longValue() : 0L;
				long lastCmtId = (params[1] instanceof Long) ? ((Long)params[1]).longValue() : 0L;
				result = BBSManager.getInstance().getCommentList(bbsId, 0, lastCmtId, 8);
				break;
				
			default:
				LogUtil.e(TAG, "doInBackground->Unknown taskType = %d", taskType);
				result = new ReturnMessage(102);
				break;
			}
			return result;
		}

		@SuppressWarnings("unchecked")
		private void handleInitCommentsResult(ReturnMessage result) {
			if (result.isSuccessFul()) {
				Map<String, Object> value = (Map<String, Object>)result.body;
				List<BBSComment> cmts = (List<BBSComment>)value.get("data");
				totalCount = (Integer)value.get("total_count");
				BBSBoardMsg boardMsg = (BBSBoardMsg)value.get("board_info");
				adapter.setBoardInfo(boardMsg);
				adapter.setDataSet(cmts);
			} else {
				LogUtil.e(TAG, "handleInitCommentsResult->load init comments failed, errorCode = %d", result.errorCode);
			}
		}
		
		@SuppressWarnings("unchecked")
		private void handleHistoryCommentsResult(ReturnMessage result) {
			if (result.isSuccessFul()) {
				Map<String, Object> value = (Map<String, Object>)result.body;
				List<BBSComment> cmts = (List<BBSComment>)value.get("data");
				// An empty page marks the end of the history; a non-empty one is appended.
				if (cmts.size() <= 0) {
					// 数据已经都加载完了
					loadOver = true;
				} else {
					adapter.addAll(cmts);
				}
			} else {
				LogUtil.e(TAG, "handleHistoryCommentsResult->load history comments failed, errorCode = %d", result.errorCode);
			}
		}
		
		/**
		 * On success, the server's comment from the result body is inserted. 710701 shows a
		 * dedicated toast; any other error goes to ErrorHandler.
		 */
		private void handleSendCommentResult(ReturnMessage result) {
			if (result.isSuccessFul()) {
				BBSComment cmt = (BBSComment)result.body;
				adapter.insert(cmt);
				commentChange = true;
			} else if(710701 == result.errorCode){
				String message = getResources().getString(R.string.uc_bbs_comment_fail);
				PromptUtil.showToastMessage(message, BBSCommentListActivity.this, true);
			}else {
				LogUtil.e(TAG, "handleSendCommentResult->send comment failed, errorCode = %d", result.errorCode);
				ErrorHandler.handleErrorCode(instance, result.errorCode, null);
			}
		}

		private void handleDeleteCommentResult(ReturnMessage result) {
			// Both success and 710704 are applied, because runTask fills in the action and comment
			// for both outcomes.
			if (result.isSuccessFul() || result.errorCode == 710704) {
				// 删除成功或评论已不存在
				BBSComment comment = (BBSComment)result.body;
				String action = result.errorMessage;
				processCommentByAction(action, comment);
			} else {
				LogUtil.e(TAG, "handleSendCommentResult->send comment failed, errorCode = %d", result.errorCode);
				ErrorHandler.handleErrorCode(instance, result.errorCode, null);
			}
		}
		
	}

	@Override
	public boolean isLeftOnlySildingFinishLayout() {
		return true;
	}

}
