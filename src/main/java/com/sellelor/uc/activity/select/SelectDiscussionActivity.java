/*
 * Lists discussion groups for the user to pick, either one at a time or several, and hands the
 * choice to the caller's SelectFromWhere object. onCreate reads the intent extras, builds the list
 * with the search bar and a group header as list headers, and starts DiscussionTask to load groups
 * in the background and fill the adapter. In multi-select mode each tap goes through
 * loadAndCheckGroup, which either stores the group or loads its members into SelectedDataStore
 * while enforcing memberLimitCount. refreshSelectedState then brings the count label, the button
 * states and the adapter's check marks back in line with that store. Confirm passes the stored
 * selection to paramFrom.completeFromSelectGroup, asking the user first when more than 30 new
 * contacters are chosen.
 */
package com.sellelor.uc.activity.select;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.contact.GroupSideBar;
import com.sellelor.uc.activity.contact.OnTouchingLetterChangedListener;
import com.sellelor.uc.activity.search.SearchFromSelectDiscussion;
import com.sellelor.uc.adapter.SelectDiscussionAdapter;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.db.DiscussionDAO;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.IntentUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.DiscussionMgr;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.thrift.ChatMediaType;
import com.sellelor.uc.thrift.DocumentContent;
import com.sellelor.uc.thrift.MediaContent;
import com.sellelor.uc.thrift.SummaryCreateContent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SelectDiscussionActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
	public static final String TAG = "SelectDiscussionActivity";

	/**
	 * Request code passed to the search screen and matched in onActivityResult.
	 */
	public static final int REQUEST_FOR_SEARCH = 1;

	// 类型：初始化
	private final static int TYPE_INIT = 3;
	// 类型：下拉刷新
	private final static int TYPE_PULL_DOWN_UPDATE = 4;
	// 类型：上拉加载
	private final static int TYPE_PULL_UP_LOAD = 5;

	private ListView discussionLV;
	private SelectDiscussionAdapter adapter;

	/**
	 * Inflated in findView and added as the second list header; loadData sets its title text.
	 */
	LinearLayout subgroupBar;
	TextView subgroupHeadTV;

	/**
	 * Filled at the end of onCreate; showAnim reads its screen height in pixels.
	 */
	private DisplayMetrics metric;// 屏幕高宽值
	TextView sideBarDialog;
	GroupSideBar sideBar;
	private LinearLayout searchBar;// 搜索栏
	/**
	 * Its visibility also acts as a flag. It is GONE while the search screen is open, onItemClick
	 * ignores taps in that state, and onResume shows it again.
	 */
	private LinearLayout hiddenBar;// 搜索栏隐藏区域
	private LinearLayout calculateHeight; // 动态计算父页面高度

	private Context instance; // 上下文
	private ViewGroup parent;
	private TextView titleTV;
	private View selected_rl;
	TextView selectedCountTV;// 已选择的人数
	TextView confirmBtn;// 确定操作按钮
	private ImageView backBtn;// 返回操作按钮
	private EditText searchTV;

	/**
	 * Passed to every SelectedDataStore count call and forwarded to SelectedListActivity.
	 */
	private int[] selDefaultContactIDs;// 已经选择的联系人
	/**
	 * Handed to the adapter when it is built in loadData.
	 */
	private int[] selDefaultGroupIDs;// 已经选择的群组
	/**
	 * The "extra_select_from" extra is required, because processExtraData calls a method on it
	 * without a null check.
	 */
	private SelectFromWhere paramFrom;
	/**
	 * A value of 0 or less from the intent is replaced in processExtraData.
	 */
	private int memberLimitCount;//成员数限制
	private boolean isMultiSelectMode = false; // 是否为多选模式
	/**
	 * Zero means not yet measured; showAnim fills it in on first use and then reuses it.
	 */
	private int statusHeight; // 状态栏高度
	private boolean isSelectSession;// 是否为选择会话

	@Override
	protected void onActivityPostCreate(Activity activity)
	{

	}

	/**
	 * processExtraData has to run before findView and loadData, because loadData uses
	 * isMultiSelectMode and selDefaultGroupIDs. metric is filled last, which is early enough
	 * because it is only read when an animation runs after a click.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addressbook_select_discussion);
		instance = this;

		processExtraData();

		findView();
		setListeners();
		loadData();

		metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
	}

	/**
	 * Reads the selection parameters from the launching intent. For example, with no
	 * "extra_member_count_limit" extra the limit is 0, so it becomes the login user's small-member
	 * limit, or 200 when there is no user or config.
	 */
	private void processExtraData()
	{
		Intent intent = getIntent();
		paramFrom = (SelectFromWhere) intent.getSerializableExtra("extra_select_from");

		isMultiSelectMode = paramFrom.isMultiGroupSelectMode();
		selDefaultGroupIDs = intent.getIntArrayExtra("extra_groupid_list");
		memberLimitCount = intent.getIntExtra("extra_member_count_limit", 0); // 最大限制数
		isSelectSession = intent.getBooleanExtra("extra_is_select_session", false);
		selDefaultContactIDs = intent.getIntArrayExtra("extra_userid_list");

		if (memberLimitCount <= 0)
		{
			// 若没有最大限制数，则取默认值
			UserInfo userInfo = MyApplication.getInstance().getLoginUser();
			if (userInfo != null && userInfo.getConfig() != null)
			{
				memberLimitCount = userInfo.getConfig().getSmallMemberLimit();
			}
			else
			{
				memberLimitCount = 200;
			}
		}
	}

	private void findView()
	{
		parent = (ViewGroup) findViewById(R.id.parent);
		titleTV = (TextView) findViewById(R.id.common_title_tv);
		backBtn = (ImageView) findViewById(R.id.common_back_btn);
		backBtn.setVisibility(View.VISIBLE);

		discussionLV = (ListView) findViewById(R.id.addressbook_select_discussion_list_view);
		searchBar = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.common_search_bar, null);
		hiddenBar = (LinearLayout) this.searchBar.findViewById(R.id.hidden_bar);
		calculateHeight = (LinearLayout) this.searchBar.findViewById(R.id.calculate_view_height);// 矫正动态计算父窗口高度
		sideBar = (GroupSideBar) findViewById(R.id.common_sidebar);
		sideBarDialog = (TextView) findViewById(R.id.common_sidebar_dialog);
		sideBar.setTextView(sideBarDialog);
		sideBar.setVisibility(View.GONE);

		// 重新设置sidebar的top值，得到搜索bar真正的高度
		ViewTreeObserver vto = calculateHeight.getViewTreeObserver();
		// Before each draw, moves the sidebar's top to the measured height of calculateHeight so
		// the sidebar starts below the search bar. Returning true lets the draw go ahead.
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
		{
			@Override
			public boolean onPreDraw()
			{
				int pageTop = calculateHeight.getMeasuredHeight();// 获取父窗口真实高度值
				sideBar.setTop(pageTop);
				return true;
			}
		});

		// 添加索引监听事件
		sideBar.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener()
		{
			@Override
			public void onTouchingLetterChanged(String s)
			{
				// 该字母首次出现的位置
				if (s.length() > 0)
				{
					// Finds the first adapter row for the touched letter; -1 means no group starts
					// with it and the list does not scroll. The header count is added because list
					// positions include both headers, so adapter row 5 becomes list position 7.
					int position = adapter.getPositionForSection(s.charAt(0));
					if (position != -1)
					{
						discussionLV.setSelection(position + discussionLV.getHeaderViewsCount());
					}
				}
				else
				{
					// An empty letter scrolls back to the top.
					discussionLV.setSelection(0);
				}
			}
		});

		searchTV = (EditText) this.searchBar.findViewById(R.id.common_search_btn);
		// With TYPE_NULL no keyboard appears, so the field works only as a button that opens the
		// search screen.
		searchTV.setInputType(InputType.TYPE_NULL);// 不显示软键盘

		this.selected_rl = findViewById(R.id.selected_rl);
		selected_rl.setOnClickListener(this);

		selectedCountTV = (TextView) findViewById(R.id.selected_contact_btn);
		confirmBtn = (TextView) findViewById(R.id.confirm_btn);
		subgroupBar = (LinearLayout) LayoutInflater.from(instance).inflate(R.layout.contact_subgroup_bar, null);
		subgroupHeadTV = (TextView) subgroupBar.findViewById(R.id.swipe_item_head);

		// Both stay disabled until refreshSelectedState finds a new selection.
		selectedCountTV.setEnabled(false);
		confirmBtn.setEnabled(false);

		// 添加搜索栏和分组栏作为列表头
		discussionLV.addHeaderView(this.searchBar);
		// Both headers are added before loadData calls setAdapter; older ListView versions reject
		// headers added after an adapter is set.
		discussionLV.addHeaderView(subgroupBar);
	}

	protected void loadData()
	{
		titleTV.setText(R.string.contact_select_members_title);
		subgroupHeadTV.setText(R.string.multi_chat);

		adapter = new SelectDiscussionAdapter(this, R.layout.addressbook_discussion_items, isMultiSelectMode, selDefaultGroupIDs);
		discussionLV.setAdapter(adapter);

		// The initial load reads groups from local storage, not from a sync.
		new DiscussionTask(TYPE_INIT).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
	}

	protected void setListeners()
	{
		backBtn.setOnClickListener(this);
		selectedCountTV.setOnClickListener(this);
		confirmBtn.setOnClickListener(this);
		discussionLV.setOnItemClickListener(this);

		// The bar and the text field share this listener, so a tap on either one opens search.
		View.OnClickListener searchClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				switch (v.getId())
				{
					case R.id.common_search_btn:
					case R.id.common_search_bar:
						// Hiding hiddenBar marks that search is open, so list taps are ignored
						// until onResume.
						hiddenBar.setVisibility(View.GONE);
						IntentUtil.showSearchUIForResult((Activity) instance, new SearchFromSelectDiscussion(), REQUEST_FOR_SEARCH);
						break;
				}
			}
		};
		this.searchBar.setOnClickListener(searchClickListener);
		this.searchTV.setOnClickListener(searchClickListener);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Runs after returning from search or SelectedListActivity. The refresh picks up changes
		// those screens made to SelectedDataStore and also rewrites the count label.
		hiddenBar.setVisibility(View.VISIBLE);

		refreshSelectedState(false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		if (hiddenBar.getVisibility() == View.GONE)
		{
			// 隐藏状态显示整个联系人则不处理点击事件
			return;
		}

		if (isMultiSelectMode)
		{
			// Turns the list position into an adapter index. Taps on the two headers give a
			// negative index and are ignored.
			position = position - discussionLV.getHeaderViewsCount();
			if (position < 0)
			{
				return;
			}

			boolean isChecked = false;
			// Reads the check state from the row's view tree: the second child is a RelativeLayout
			// whose first child is the CheckBox. Changing the row layout breaks this lookup.
			LinearLayout cl = (LinearLayout) view;
			RelativeLayout rl = (RelativeLayout) cl.getChildAt(1);
			CheckBox cb = (CheckBox) rl.getChildAt(0);
			isChecked = cb.isChecked();

			Discussion checkedItem = adapter.getItem(position);
			// Groups that were checked by default cannot be toggled here.
			if (!adapter.isDefaultChecked(checkedItem.ID))
			{
				if (isChecked)
				{
					// Unchecking removes the group from the store and the adapter; no limit check
					// is needed when removing.
					SelectedDataStore.getIntance().removeCheckedUIData(checkedItem);
					adapter.unCheckItem(checkedItem);
					refreshSelectedState(false);
				}
				else
				{
					// Checking passes the row's portrait view so the add can be animated.
					loadAndCheckGroup(checkedItem, view.findViewById(R.id.common_portrait_iv));
				}
			}
		}
		else
		{
			// Single mode uses the row id, not the position, to fetch the item, and finishes at
			// once.
			Discussion discussion = adapter.getItem((int) id);
			if (discussion != null)
			{
				selectedDiscusion(discussion);
			}
			else
			{
				LogUtil.w(TAG, "onItemClick->selected discussion is null ");
			}
		}
	}

	/**
	 * 加载单群组信息，并选中
	 */
	@SuppressWarnings("restriction")
	private void loadAndCheckGroup(Discussion item, View targetPortraitView)
	{
		// If paramFrom does not expand groups into contacters, the group itself is stored;
		// otherwise its members are loaded. A null portrait view, as passed from the search result
		// path, turns off the animation.
		if (!paramFrom.isGroupToContacter())
		{
			boolean noAnim = targetPortraitView == null ? true : false;
			if (isSelectSession)
			{
				int selectedContacterCount = SelectedDataStore.getSelectedContacterCount(selDefaultContactIDs);
				// In session mode the group is refused once the selected contacter count reaches
				// the limit. For example, with a limit of 200 and 200 already selected, only the
				// alert is shown.
				if (selectedContacterCount >= memberLimitCount)
				{
					PromptUtil.showCustomAlertMessage(null,
							String.format(getString(R.string.uc_contact_sessions_limit_count_msg), memberLimitCount),
							getString(R.string.call_iknow_text), null, this, new DialogInterface.OnClickListener()
							{
			
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									dialog.dismiss();
								}
							}, null, false);
				}
				else
				{
					SelectedDataStore.getIntance().addGroup(item);
					adapter.CheckItem(item);
					if(!noAnim)
						showAnim(targetPortraitView, item);
					// When animating, passes true so refreshSelectedState leaves the label text
					// alone; showAnim supplies the new count text to the animation.
					refreshSelectedState(!noAnim);
				}
			}
			else
			{
				SelectedDataStore.getIntance().addGroup(item);
				adapter.CheckItem(item);
				if(!noAnim)
					showAnim(targetPortraitView, item);
				refreshSelectedState(!noAnim);
			}
		}
		else
		{
			addGroupMember(item, targetPortraitView);
		}
	}

	/**
	 * 显示动画
	 */
	private void showAnim(View targetPortraitView, Discussion realData)
	{
		// Takes the status bar height as the top of the visible display frame, measured once.
		if(statusHeight == 0) {
			Rect frame = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			statusHeight = frame.top;
		}
		
		int[] start_location = new int[2];
		targetPortraitView.getLocationInWindow(start_location);// 获取头像在窗口中的位置
		// Subtracts the status bar height from the window y position. The count text is built
		// after the add, for example "12/200".
		PromptUtil.showSelectedDiscussionAnim(parent, targetPortraitView, selectedCountTV,
		        SelectedDataStore.getSelectedContacterCount(selDefaultContactIDs) + getMemberLimitCountDesc(), realData, start_location[0], (start_location[1] - statusHeight), (metric.heightPixels - targetPortraitView.getHeight()));
	}
	
	/**
	 * 成员限制提示语
	 */
	private String getMemberLimitCountDesc()
	{
		// For example, 200 gives "/200", while Integer.MAX_VALUE gives an empty suffix, so no
		// limit is shown.
		return memberLimitCount < Integer.MAX_VALUE ? "/" + memberLimitCount : "";
	}

	/**
	 * Loads the group's members from DiscussionDAO on the common thread pool, then checks the
	 * limit and stores them on the UI thread.
	 */
	private void addGroupMember(final Discussion item, final View targetPortraitView)
	{
		new AsyncTask<Discussion, Void, ReturnMessage>()
		{
			@Override
			protected ReturnMessage doInBackground(Discussion... params)
			{
				return queryGroupMembers(params);
			}

			@Override
			protected void onPostExecute(ReturnMessage result)
			{
				onGroupMembersLoaded(result);
			}

			protected ReturnMessage queryGroupMembers(Discussion... params)
			{
				return AppFactory.getDBDao(DiscussionDAO.class).queryGroupMemberList(params[0].ID);
			}

			protected void onGroupMembersLoaded(ReturnMessage result)
			{
				super.onPostExecute(result);
				// A nonzero error code shows a failure toast and selects nothing.
				if (result.errorCode != 0)
				{
					PromptUtil.showToastMessage(getString(R.string.common_operate_failure_msg), false);
				}
				else
				{
					@SuppressWarnings("restriction")
					ArrayList<Contacter> members = (ArrayList<Contacter>) result.body;
					int selectedTotalCount = 0;
					// Session mode counts only the current selection. Otherwise it counts a copy
					// of the stored real data plus those members not already present, so shared
					// contacters are counted once and the store stays unchanged while estimating.
					if (isSelectSession)
					{
						selectedTotalCount = SelectedDataStore.getSelectedContacterCount(selDefaultContactIDs);
					}
					else
					{
						ArrayList<Object> clone = (ArrayList<Object>) SelectedDataStore.getIntance().getCheckedRealData().clone();
						for (Contacter cm : members)
						{
							if (!clone.contains(cm) && !SelectedDataStore.getIntance().exist(cm))
							{
								clone.add(cm);
							}
						}
						selectedTotalCount = SelectedDataStore.getSelectedContacterCount(clone, selDefaultContactIDs);
					}
					// The comparison is strict, so reaching the limit exactly is allowed. For
					// example, with a limit of 200, 190 selected, and a 15-member group sharing 5
					// of them, the total is 200 and the add passes.
					if (selectedTotalCount > memberLimitCount)
					{
						PromptUtil.showCustomAlertMessage(null,
								String.format(getString(R.string.uc_contact_member_limit_count_msg), memberLimitCount),
								getString(R.string.call_iknow_text), null, SelectDiscussionActivity.this, new DialogInterface.OnClickListener()
								{

									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										dialog.dismiss();
									}
								}, null, false);
					}
					else
					{
						// The group and its members are stored together in one call.
						SelectedDataStore.getIntance().addGroupContacters(item, members);

						if (targetPortraitView != null)
						{
							showAnim(targetPortraitView, item);
							refreshSelectedState(true);
						}
						else
						{
							refreshSelectedState(false);
						}
					}
				}
			}
		}.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, new Discussion[] { item });
	}

	/**
	 * Enables confirm when more contacters are selected than were preselected, or when a tag
	 * parameter is set. For example, opened with 3 default contacts, the button stays off until a
	 * fourth is added or a tag is chosen.
	 */
	protected void refreshSelectedState(boolean isAnim)
	{
		int selectedContacterCount = SelectedDataStore.getSelectedContacterCount(selDefaultContactIDs);
		int oldSelectedContacterCount = SelectedDataStore.getOldSelectedContacterCount(selDefaultContactIDs);
		if (selectedContacterCount > oldSelectedContacterCount || !TextUtils.isEmpty(SelectedDataStore.getIntance().getTagJsonParam()))
		{
			selectedCountTV.setEnabled(true);
			confirmBtn.setEnabled(true);
			selected_rl.setEnabled(true);
		}
		else
		{
			selectedCountTV.setEnabled(false);
			confirmBtn.setEnabled(false);
			selected_rl.setEnabled(false);
		}

		if (!isAnim)
		{
			selectedCountTV.setText(selectedContacterCount + getMemberLimitCountDesc());
		}
		// Check marks are rebuilt from the store before redrawing, so the rows match the current
		// selection.
		updateCheckedArray();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Clears the adapter's check marks and re-checks every Discussion held in SelectedDataStore,
	 * including ones changed on other screens.
	 */
	private void updateCheckedArray()
	{
		List<Discussion> discussionList = getSelectedDiscussionDataSet();
		adapter.initCheckedArray();
		for (Discussion discussion : discussionList)
		{
			adapter.CheckItem(discussion);
		}
	}
	
	/**
	 * Keeps only the Discussion entries from the store's UI data; a null list gives an empty
	 * result.
	 */
	private List<Discussion> getSelectedDiscussionDataSet()
	{
		List<Discussion> ds = new ArrayList<Discussion>(0);
		@SuppressWarnings("restriction")
		List<Object> checkedUIData = SelectedDataStore.getIntance().getCheckedUIData();
		if (checkedUIData != null)
		{
			for (Object data : checkedUIData)
			{
				if (data instanceof Discussion)
				{
					ds.add((Discussion) data);
				}
			}
		}
		return ds;
	}

	/**
	 * A single choice is completed entirely by paramFrom.
	 */
	private void selectedDiscusion(Discussion discussion)
	{
		paramFrom.doneSelect(instance, discussion);
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		switch (id)
		{
			case R.id.common_back_btn:
				onBackPressed();
				break;

			case R.id.confirm_btn:
				@SuppressWarnings("restriction")
				int oldSelectedContacterCount = SelectedDataStore.getOldSelectedContacterCount(selDefaultContactIDs, false);
				// 选择的新联系人
				int selectedContacterCount = SelectedDataStore.getSelectedContacterCount(selDefaultContactIDs);
				int selectedNewContacter = selectedContacterCount - oldSelectedContacterCount;
				if (SelectedDataStore.getIntance().getDefaultTagMembers() != null)
				{
					selectedNewContacter -= SelectedDataStore.getIntance().getDefaultTagMembers().size();
				}
				if (selectedNewContacter > 30)
				{
					PromptUtil.showCustomAlertMessage(getString(R.string.common_prompt_dialog_title),
							String.format(getString(R.string.uc_contact_confirm_member_count_msg), selectedNewContacter),
							getString(R.string.common_confirm_btn_title), getString(R.string.common_cancel_btn_title), instance,
							new DialogInterface.OnClickListener()
							{

								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									// Same finishing step as the branch below, run only when the
									// user confirms. Phone contacters are appended to the stored
									// real data before it is handed on.
									ArrayList<Object> realData = SelectedDataStore.getIntance().getCheckedRealData();
									// Nothing is submitted unless there is real data, a tag
									// parameter or a phone contacter.
									if (!VerifyUtil.isNullOrEmpty(realData) || !TextUtils.isEmpty(SelectedDataStore.getIntance().getTagJsonParam())
											|| !SelectedDataStore.getIntance().getPhoneContacters().isEmpty())
									{
										if (!SelectedDataStore.getIntance().getPhoneContacters().isEmpty())
										{
											realData.addAll(SelectedDataStore.getIntance().getPhoneContacters());
										}
										paramFrom.completeFromSelectGroup(instance, realData);
									}
								}
							}, new DialogInterface.OnClickListener()
							{

								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									dialog.dismiss();
								}
							}, true);
				}
				else
				{
					@SuppressWarnings("restriction")
					ArrayList<Object> realData = SelectedDataStore.getIntance().getCheckedRealData();
					if (!VerifyUtil.isNullOrEmpty(realData) || !TextUtils.isEmpty(SelectedDataStore.getIntance().getTagJsonParam())
							|| !SelectedDataStore.getIntance().getPhoneContacters().isEmpty())
					{
						if (!SelectedDataStore.getIntance().getPhoneContacters().isEmpty())
						{
							realData.addAll(SelectedDataStore.getIntance().getPhoneContacters());
						}
						paramFrom.completeFromSelectGroup(instance, realData);
					}
				}
				break;

			case R.id.selected_contact_btn:
			case R.id.selected_rl:
				// Opens the current selection with the same parameters; onResume picks up any
				// edits made there.
				Intent intent = new Intent(instance, SelectedListActivity.class);
				intent.putExtra("extra_select_from", paramFrom);
				intent.putExtra("extra_userid_list", selDefaultContactIDs);
				intent.putExtra("extra_member_count_limit", memberLimitCount);
				startActivity(intent);
				overridePendingTransition(R.anim.push_bottom_in, 0);
				break;
		}

	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	@SuppressWarnings("restriction")
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled result or one without data is only logged.
		if (data == null || resultCode != RESULT_OK)
		{
			LogUtil.w(TAG, "invalid resultCode or empty data from activity result.resultCode= %d", Integer.valueOf(resultCode));
			return;
		}
		else if (requestCode == REQUEST_FOR_SEARCH)
		{
			Discussion dm = (Discussion) data.getSerializableExtra("extra_return_discussion");
			// Single mode picks the found group at once. Multi mode checks it unless it is already
			// checked, passing a null view so there is no animation.
			if (!isMultiSelectMode)
			{
				if (dm != null)
				{
					selectedDiscusion(dm);
				}
			}
			else
			{
				if (dm != null && !adapter.isAlreadyChecked(dm.ID))
				{
					loadAndCheckGroup(dm, null);
				}
				else
				{
					LogUtil.w(TAG, "the group selected from search result is null");
				}
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		LogUtil.i(TAG, "onDestroy");
		// Clears and drops the adapter; pullUpLoadMore checks for null before using it.
		if (adapter != null)
		{
			adapter.clear();
			adapter = null;
		}
		super.onDestroy();
	}

	void refreshAdapter()
	{
		adapter.notifyDataSetChanged();
	}


	/***
	 * 群组会话业务流程
	 */
	class DiscussionTask extends AsyncTask<Void, Integer, ReturnMessage>
	{
		/**
		 * Shown in onPreExecute and dismissed in showResult.
		 */
		Dialog progressDialog = null;
		/**
		 * One of the TYPE_ constants; it chooses the load in loadDiscussions.
		 */
		int type;

		public DiscussionTask(int type)
		{
			this.type = type;
		}

		/**
		 * Picks local load, sync or load-more by type. An unknown type returns an empty
		 * ReturnMessage. This screen only starts the task with TYPE_INIT.
		 */
		protected ReturnMessage loadDiscussions(Void... params)
		{
			ReturnMessage result = new ReturnMessage();

			switch (type)
			{
				case TYPE_INIT: // 加载已有的查询数据
					result = DiscussionMgr.getInstance().getDiscussionsFromLocal();
					break;

				case TYPE_PULL_DOWN_UPDATE: // 下拉刷新
					result = DiscussionMgr.getInstance().syncDiscussionList();
					break;

				case TYPE_PULL_UP_LOAD: // 上拉加载
					result = pullUpLoadMore();
					break;
			}
			return result;
		}

		@Override
		protected ReturnMessage doInBackground(Void... params)
		{
			// Filtering runs here in the background because it queries DiscussionDAO.
			ReturnMessage result = loadDiscussions(params);
			filterBigDiscussion(result);
			return result;
		}

		/**
		 * 转发图片、视频、纪要或文档时，过滤掉大群组
		 */
		private void filterBigDiscussion(ReturnMessage result)
		{
			// Filters only when forwarding a message whose content is image or video media, a
			// summary or a document; in every other case the list stays whole.
			if (result != null && result.isSuccessFul())
			{
				List<Integer> bigDiscussionIds = null;
				if (paramFrom instanceof SelectFromMsgForward)
				{
					Serializable content = ((SelectFromMsgForward) paramFrom).message;
					if (content instanceof MediaContent)
					{
						ChatMediaType mediaType = ((MediaContent) content).media_type;
						if (mediaType == ChatMediaType.MediaTypeImage || mediaType == ChatMediaType.MediaTypeVideo)
						{
							bigDiscussionIds = AppFactory.getDiscussionDAO().queryBigDiscussion(4);
						}
					}
					else if (content instanceof SummaryCreateContent || content instanceof DocumentContent)
					{
						bigDiscussionIds = AppFactory.getDiscussionDAO().queryBigDiscussion(4);
					}
				}
				if (bigDiscussionIds != null)
				{
					// Walks the loaded list and removes each group whose ID is in the big-group
					// list, also dropping the matched ID. The loop stops early once every ID has
					// been matched.
					Iterator iterator = ((List) result.body).iterator();
					while (iterator.hasNext())
					{
						int index = bigDiscussionIds.indexOf(((Discussion) iterator.next()).ID);
						if (bigDiscussionIds.isEmpty())
						{
							return;
						}
						if (index != -1)
						{
							bigDiscussionIds.remove(index);
							iterator.remove();
						}
					}
				}
			}
		}

		/**
		 * 获取上拉加载的分组信息
		 */
		public ReturnMessage pullUpLoadMore()
		{
			// Returns an empty ReturnMessage when the adapter is gone or has no groups.
			ReturnMessage message = new ReturnMessage();
			// 如果当前没有群组，则不可进行加载信息
			if (adapter != null && adapter.getCount() > 0)
			{
				message = DiscussionMgr.getInstance().upLoadDiscussionsFromLocal();
			}

			return message;
		}

		@Override
		protected void onPostExecute(ReturnMessage result)
		{
			showResult(result);
		}

		/**
		 * 请求结果处理
		 * 
		 * @param result 返回结果信息
		 */
		protected void showResult(ReturnMessage result)
		{
			super.onPostExecute(result);

			if (progressDialog != null)
			{
				progressDialog.dismiss();
				progressDialog = null;
			}

			// On success, loads the groups, re-applies check marks and redraws, and shows the
			// sidebar only when there is at least one group. On failure it hides the sidebar and
			// leaves the list as it was.
			if (result.isSuccessFul())
			{
				final List<Discussion> groups = (List<Discussion>) result.body;
				adapter.setData(groups);
				updateCheckedArray();
				refreshAdapter();
				if (adapter.getCount() <= 0)
					sideBar.setVisibility(View.GONE);
				else
					sideBar.setVisibility(View.VISIBLE);
			}
			else
			{
				sideBar.setVisibility(View.GONE);
			}
		}

		@Override
		protected void onPreExecute()
		{
			// The progress dialog is created on the UI thread before the background load starts.
			progressDialog = PromptUtil.showProgressMessage(instance.getString(R.string.common_waiting_msg), instance, null);
			super.onPreExecute();
		}

	}


}
