/*
 * Shows the messages in one conversation that match a search keyword, loading them page by page.
 * The conversation and search settings arrive as serializable intent extras, and initData reads
 * them, sets the title and header, wires the list and starts the first query. Each query runs on
 * the shared thread pool. It sends the conversation's target user, a conversation type code and
 * the current page, and passes the results to the adapter. Scrolling to the bottom and stopping
 * triggers the next page unless a request is still in flight.
 */
package com.sellelor.uc.activity.search;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.OnAsyncTaskFinishListener;
import com.sellelor.uc.activity.chat.ChatHistoryActivity;
import com.sellelor.uc.activity.contact.ContacterTask;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.msgmgr.SessionInfo;
import com.sellelor.uc.rest.UCClient;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * 具体聊天关键字搜索结果展示Activity
 * <p>
 */
public class MutiSearchMsgActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {
	private final String TAG = "MutiSearchMsgActivity";
	private ImageView backIV;
	private TextView titleTV;

	private TextView contentTV;

	private ListView listview;

	private SearchAdapter adapter;

	private SessionInfo info;

	private SearchFrom searchFrom;

	/**
	 * Last page requested. It is raised before each request and lowered again when the request
	 * fails or returns nothing, so a retry asks for the same page.
	 */
	private int page;

	/**
	 * True while a request is running. It keeps scroll events from starting a second, overlapping
	 * request.
	 */
	private boolean loading;

	/**
	 * Set by onScroll when the last visible item is the last one in the list, footer included.
	 */
	private boolean atBottom;

	protected View loadingFooter;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_muti_msg);
		findViews();
		initData();
	}

	private void findViews() {
		backIV = (ImageView) findViewById(R.id.common_back_btn);
		backIV.setOnClickListener(this);
		titleTV = (TextView) findViewById(R.id.common_chat_title_tv);
		contentTV = (TextView) findViewById(R.id.content);
		listview = (ListView) findViewById(R.id.list_view);
		// The footer is always part of the list, but it is only visible while a request is
		// running.
		loadingFooter = getLayoutInflater().inflate(R.layout.common_loading_progress, null, false);
		loadingFooter.setVisibility(View.GONE);
		listview.addFooterView(loadingFooter);
		listview.setOnScrollListener(this);
	}

	private void initData() {
		Intent data = getIntent();
		info = (SessionInfo) data.getSerializableExtra("extra_message");
		searchFrom = (SearchFrom) data.getSerializableExtra("extra_search_from");
		searchFrom.setShowPerson(true);
		if (info == null || searchFrom == null) {
			LogUtil.w(TAG, "info or searchFrom is null");
			return;
		}

		// A stored session title wins. Otherwise, for a single chat, the title is filled in
		// asynchronously with the contact's real name.
		if (!TextUtils.isEmpty(info.sessionTitle)) {
			titleTV.setText(info.sessionTitle);
		} else if (info.lastMsg != null) {
			if (info.lastMsg.isSingleChatMsg()) {
				new ContacterTask<Contacter>(null, info.lastMsg.getIdentify(), new OnAsyncTaskFinishListener<Contacter>() {
					@Override public void onFinish(Contacter data, Object extra) {
						titleTV.setText(data.realName);
					}
				}).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
			}
		}

		int matchCount = info.matchCount;
		contentTV.setText(String.format(getString(R.string.msg_muti_search), matchCount, searchFrom.getKeyWord()));
		adapter = new SearchAdapter(this, searchFrom);
		adapter.setKeyWord(searchFrom.getKeyWord());
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions at or beyond the adapter count belong to the loading footer, so those
				// clicks are ignored.
				if (position >= adapter.getCount()) {
					return;
				}
				SessionInfo sessionInfo = (SessionInfo) adapter.getData().get(position);
				// The opened message gets this screen's session title, since the search results
				// are passed on without it.
				sessionInfo.sessionTitle = MutiSearchMsgActivity.this.info.sessionTitle;

				// 1 marks a non-single chat and 0 a single chat for the history screen.
				ChatHistoryActivity.startSelf(MutiSearchMsgActivity.this, sessionInfo,
					!sessionInfo.lastMsg.isSingleChatMsg() ? 1 : 0, searchFrom.getKeyWord());
			}
		});
		queryData();
	}

	@Override public void onClick(View view) {
		switch (view.getId()) {
			case R.id.common_back_btn:
				onBackPressed();
				break;
			default:
				break;
		}
	}

	private void queryData() {
		if (info.lastMsg != null) {
			// 会话类型: 1 项目组, 2 多人聊天, 3 云盘组, 0 会议
			int searchType = -1;
			if (info.lastMsg.isProjectTeamMsg()) {
				searchType = 1;
			} else if (info.lastMsg.isMultiChatMsg()) {
				searchType = 2;
			} else if (info.lastMsg.isCloudChatMsg()) {
				searchType = 3;
			} else if (info.lastMsg.isConfChatMsg()) {
				searchType = 0;
			}
			// Incremented before the request starts, so the first call fetches page 1.
			page++;
			loading = true;
			final int type = searchType;

			new AsyncTask<Void, Void, ReturnMessage>() {

				@Override protected ReturnMessage doInBackground(Void... params) {
					return requestSearchResults(params);
				}

				@Override protected void onPostExecute(ReturnMessage message) {
					handleSearchResult(message);
				}

				@Override protected void onPreExecute() {
					loadingFooter.setVisibility(View.VISIBLE);
				}

				protected ReturnMessage requestSearchResults(Void... params) {
					SearchScope searchScope = new SearchScope(SearchScopeType.SEARCH_SCOPE_SPECIFIED_MESSAGE);

					return UCClient.getInstance()
						.requestSearch(searchFrom.getKeyWord(), searchScope, page, searchFrom.getPageSize(),
							info.lastMsg.getToUserID(), type);
				}

				protected void handleSearchResult(ReturnMessage message) {
					loadingFooter.setVisibility(View.GONE);
					loading = false;
					if (message.isSuccessFul()) {
						@SuppressWarnings("unchecked") Map<String, Object> resultMap =
								(Map<String, Object>) message.body;
						List<Object> data = new ArrayList<Object>();
						if (resultMap == null) {
							LogUtil.w(TAG, "queryData-> resultMap is null");
							return;
						}
						// Only the list under this key is shown. Other keys in the result map are
						// ignored.
						if (resultMap.containsKey("return_p2p_group_msg")) {
							data.addAll((Collection) resultMap.get("return_p2p_group_msg"));
						}

						if (!data.isEmpty()) {
							adapter.setData(data);
						} else {
							PromptUtil.showToastMessage(getString(R.string.common_load_empty_msg), false);
							// An empty page rolls the counter back, so the next scroll to the
							// bottom asks for the same page again.
							page--;
						}
					} else {
						page--;
						PromptUtil
							.showToastMessage(getString(R.string.common_loading_failure_msg), false);
					}
				}
			}.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
		} else {
			// With no last message there is nothing to query, so the flag is cleared and no page
			// change is made.
			loading = false;
			LogUtil.w(TAG, "queryData-> info.lastMag is null");
		}
	}

	@Override public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A new page is loaded only when scrolling has stopped at the bottom and no request is
		// pending.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (!loading && atBottom) {
				queryData();
			}
		}
	}

	@Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		atBottom = ((firstVisibleItem + visibleItemCount) == totalItemCount);
	}
}
