/*
 * Shows and edits the members of the manifest passed in the intent: search with a filter, adding
 * through a contact picker, swipe-to-delete with undo, and copying members from another manifest.
 * Requests go to the manifest and member services, and results come back later through the
 * registered listener callbacks, where stored call ids tell this screen's own requests apart. A
 * copy queries the chosen manifest's members, adds those not yet listed, and the add result
 * triggers a member lookup whose result is appended, sorted and closes the progress popup.
 * Archived manifests get no add header and no swipe.
 */
package com.sellelor.tasksdk.ui.tasklist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.DialogUtil;
import com.sellelor.base.util.DimenUtil;
import com.sellelor.base.util.NumberUtil;
import com.sellelor.base.util.ToastUtil;
import com.sellelor.base.util.ViewUtil;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.api.UCExtAPI;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.CacheManager;
import com.sellelor.tasksdk.core.ServiceFactory;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.core.entity.MfMemRelation;
import com.sellelor.tasksdk.core.entity.UpdateReturnValue;
import com.sellelor.tasksdk.core.entity.comparator.MemberListComparator;
import com.sellelor.tasksdk.core.event.ManifestEvent;
import com.sellelor.tasksdk.core.event.MemberEvent;
import com.sellelor.tasksdk.ui.base.BaseActivity;
import com.sellelor.tasksdk.ui.view.MemSearchFloatingBar;
import com.sellelor.tasksdk.ui.view.OrganizationSelectBar;
import com.sellelor.tasksdk.util.SnackBarUtil;
import com.sellelor.tasksdk.util.UserUtil;
import com.yydcdut.sdlv.Menu;
import com.yydcdut.sdlv.MenuItem;
import com.yydcdut.sdlv.SlideAndDragListView;

import java.util.Collections;
import java.util.List;

public class MFMemberListActivity extends BaseActivity implements ManifestEvent.IMFMembersLoadEvent,
		ManifestEvent.IManifestMemEvent, MemberEvent.IMemberListLoadEvent,
		SlideAndDragListView.OnMenuItemClickListener, SlideAndDragListView.OnSlideListener {
	private Context mContext;
	private long mUserId;

	private Manifest mMF;
	/**
	 * Manifest chosen as the source for copying members; its member query is tracked through
	 * copyMemberCallId.
	 */
	private Manifest mMFForCopyMem;

	private Toolbar mToolbar;
	private TextView mTitleTV;
	private SlideAndDragListView mMemListView;
	private MemberListAdapter mMemListAdapter;
	private OrganizationSelectBar memberAddBar;
	private ImageView mMemListMaskIV;
	private RelativeLayout mSearchEntryBarRL;
	private LinearLayout mSearchEntryBarLL;
	private RelativeLayout mMemSearchFloatingBarRL;
	private final int REQUEST_CODE_SELECT_MEMBER = 0;
	private final int REQUEST_FOR_SELECT_MF = 1;

	private int delMfMemberCallId;// 移除manifest成员callId
	/**
	 * Progress popup shown while a copy runs; closed when the copy ends or fails, or when the
	 * screen is destroyed.
	 */
	private PopupWindow pop;
	private MemSearchFloatingBar mMemSearchFloatingBar;// 搜索浮动框
	private MemberListComparator memberListComparator;
	private int copyMemberCallId;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.i(simpleClassName, "onCreate");
		mContext = this;
		setContentView(R.layout.ts_task_list_member);
		initSetting();
		initView();
		initData();
		// The callbacks write straight into mMemListAdapter, so they rely on initData having
		// created it first.
		registerEvent();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUEST_CODE_SELECT_MEMBER:
				if (null != data) {
					// Ids of the contacts picked; only a non-empty array triggers an add, whose
					// result arrives in onMfMemAdd.
					int[] memberIds = data.getIntArrayExtra("extra_userid_list");
					if (memberIds != null && memberIds.length > 0) {
						ServiceFactory.instance().getManifestService().addMfMember(mMF.uid, NumberUtil.intToLong(memberIds));
					}
				}
				break;

			case REQUEST_FOR_SELECT_MF:
				if (resultCode == Activity.RESULT_OK) {
					mMFForCopyMem = data.getParcelableExtra("extra_manifest");
					if (mMFForCopyMem != null) {
						// Starts the copy; the call id is kept so onMFMembersLoad can tell this
						// query from the initial one made in initData.
						copyMemberCallId = ServiceFactory.instance().getManifestService().queryMfMembers(mMFForCopyMem.uid);
						pop = DialogUtil.showProgressMsg(MFMemberListActivity.this, getString(R.string.ts_task_list_setting_copy_loding));
					}
				}
				break;

			default:
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.i(simpleClassName, "onDestroy");
		unregisterEvent();
		// Closes a progress popup that is still open when the activity goes away, so no window
		// stays attached to it.
		if (pop != null && pop.isShowing()) {
			pop.dismiss();
		}
	}

	private void initSetting() {
		mMF = getIntent().getParcelableExtra("extra_manifest");
		mUserId = CacheManager.instance().getUserId();
	}

	private void initView() {
		initToolBar();
		initSearchFloatingBar();
		initSearchEntryBar();
		initMemberAddBar();
		initMemListView();
	}

	private void initSearchFloatingBar() {
		mMemSearchFloatingBar = new MemSearchFloatingBar(this.mContext);
		mMemSearchFloatingBar.setSearchTip(getString(R.string.ts_common_search_members));
		mMemSearchFloatingBar.setOnTextChangedListener(new MemSearchFloatingBar.onTextChangedListener() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Empty text restores the add header (unless archived), shows the mask and clears
				// the filter; any text hides the header and mask and filters the adapter.
				if (TextUtils.isEmpty(s.toString())) {
					if (!mMF.isArchived) {
						setOrgBarVisible(true);
					}
					mMemListMaskIV.setVisibility(View.VISIBLE);
					mMemListAdapter.setFilter(null);
				} else {
					if (!mMF.isArchived) {
						setOrgBarVisible(false);
					}
					mMemListMaskIV.setVisibility(View.GONE);
					mMemListAdapter.setFilter(s);
				}
			}
		});
		mMemSearchFloatingBar.setOnDismissListener(new MemSearchFloatingBar.onSearchEventListener() {
			@Override
			public void onSearchDismiss() {
				disableSearchMode();
			}

			@Override
			public void onSearchShow() {
			}
		});
		mMemSearchFloatingBarRL = (RelativeLayout) findViewById(R.id.search_floating_bar);
		mMemSearchFloatingBarRL.addView(mMemSearchFloatingBar);
	}

	private void initToolBar() {
		mToolbar = (Toolbar) findViewById(R.id.ts_common_tool_bar);
		setSupportActionBar(mToolbar);

		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		mTitleTV = (TextView) mToolbar.findViewById(R.id.ts_common_title_tv);
		mTitleTV.setText(getString(R.string.ts_task_list_setting_member));
	}

	private void initSearchEntryBar() {
		mSearchEntryBarRL = (RelativeLayout) findViewById(R.id.member_search_entry_bar);
		mSearchEntryBarRL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				LogUtil.d(simpleClassName, "onSearch");
				enableSearchMode();
			}
		});
	}

	private void initMemberAddBar() {
		memberAddBar = new OrganizationSelectBar(mContext);
		memberAddBar.setSingleTitle(getString(R.string.ts_member_add_label));
		memberAddBar.setPadding(DimenUtil.dip2px(mContext, 5), 0, 0, 0);
		memberAddBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ids of the members already listed are handed to the contact picker, with the
				// request code that onActivityResult handles.
				long[] userIds = UserUtil.parseMemberIdsFromMembers(mMemListAdapter.getData());
				UCExtAPI.instance().selectContacter(MFMemberListActivity.this, REQUEST_CODE_SELECT_MEMBER, userIds);
			}
		});
	}

	private void initMemListView() {
		mMemListView = (SlideAndDragListView) findViewById(R.id.ts_common_list_view);

		Menu menu = new Menu(true, false, 0);
		menu.addItem(new MenuItem.Builder().setIcon(getResources().getDrawable(R.mipmap.ts_common_delete_icon))
				.setBackground(new ColorDrawable(getResources().getColor(R.color.ts_item_expire_num_color)))
				.setText(getString(R.string.ts_common_delete)).setTextColor(Color.WHITE).setTextSize(11)
				.setWidth(DimenUtil.dip2px(this, 80)).setDirection(-1).build());
		mMemListView.setMenu(menu);
		mMemListView.setOnMenuItemClickListener(this);
		mMemListView.setOnSlideListener(this);

		// Without this header the offset taken from getHeaderViewsCount in canSlide and
		// onMenuItemClick drops accordingly.
		if (!mMF.isArchived) {
			mMemListView.addHeaderView(memberAddBar);
		}

		mMemListMaskIV = (ImageView) findViewById(R.id.member_list_mask);
		// Touching the mask leaves search mode; returning true consumes the touch so it does not
		// pass on.
		mMemListMaskIV.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				disableSearchMode();
				return true;
			}
		});
	}

	private void setOrgBarVisible(boolean isShow) {
		// The list is measured with both specs at 0, and a negative top padding of that measured
		// height shifts the content up to hide the header; zero padding shows it again.
		mMemListView.measure(0, 0);
		int bannerHeight = mMemListView.getMeasuredHeight();
		if (isShow) {
			mMemListView.setPadding(0, 0, 0, 0);
		} else {
			mMemListView.setPadding(0, -bannerHeight, 0, 0);
		}
	}

	private void initData() {
		// Built from the manager's id and the local user's id, this comparator is used for every
		// sort of the member list.
		this.memberListComparator = new MemberListComparator(mMF.getManagerId(), mUserId);
		mMemListAdapter = new MemberListAdapter(this, mMF);
		mMemListView.setAdapter(mMemListAdapter);
		// Initial member query; its call id is not stored, so its result takes the non-copy branch
		// of onMFMembersLoad.
		ServiceFactory.instance().getManifestService().queryMfMembers(mMF.uid);
	}

	private void registerEvent() {
		ServiceFactory.instance().getMfListener().registerEvent(this);
		ServiceFactory.instance().getMemberListener().registerEvent(this);
	}

	private void unregisterEvent() {
		ServiceFactory.instance().getMfListener().unregisterEvent(this);
		ServiceFactory.instance().getMemberListener().unregisterEvent(this);
	}

	private void enableSearchMode() {
		hideSearchTitleBar();
		showSearchFloatingBar();

		EditText inputET = (EditText) mMemSearchFloatingBarRL.findViewById(R.id.layer_search_et);
		ViewUtil.showSoftInputPanel(this, inputET);
	}

	private void disableSearchMode() {
		hideSearchFloatingBar();
		showSearchTitleBar();
		ViewUtil.hideSoftInputPanel(this, mMemSearchFloatingBarRL);
		// Clearing the filter on exit brings back the unfiltered list, whatever text is left in
		// the floating bar.
		mMemListAdapter.setFilter(null);
	}

	private void showSearchFloatingBar() {
		mMemSearchFloatingBarRL.setVisibility(View.VISIBLE);
		mMemListMaskIV.setVisibility(View.VISIBLE);
	}

	private void hideSearchFloatingBar() {
		mMemSearchFloatingBarRL.setVisibility(View.GONE);
		mMemListMaskIV.setVisibility(View.GONE);
	}

	private void showSearchTitleBar() {
		mToolbar.setVisibility(View.VISIBLE);
		mSearchEntryBarRL.setVisibility(View.VISIBLE);
	}

	private void hideSearchTitleBar() {
		mToolbar.setVisibility(View.GONE);
		mSearchEntryBarRL.setVisibility(View.GONE);
	}

	/**
	 * 列表项支持向前/向后滑动
	 */
	@Override
	public boolean canSlide(View v, View parent, int position, int direction) {
		if (mMF.isArchived) {
			// 归档后不能操作
			return false;
		}
		// List positions count header views; e.g. with the add header present, position 3 maps to
		// adapter item 2.
		int newPosition = position - mMemListView.getHeaderViewsCount();
		Member member = mMemListAdapter.getItem(newPosition);
		if (member == null)
			return false;

		long managerId = this.mMF.getManagerId();
		long localUserId = CacheManager.instance().getUserId();
		// Only the manifest's manager may swipe a row, and never on the manager's own row.
		if (localUserId != managerId) {
			return false;
		}
		if (managerId == member.userId)
			return false;

		return true;
	}

	@Override
	public void onSlideOpen(View v, View parent, int position, int direction) {
	}

	@Override
	public void onSlideClose(View v, View parent, int position, int direction) {
	}

	@Override
	public int onMenuItemClick(View v, int position, int itemPosition, int direction) {
		int newPosition = position - mMemListView.getHeaderViewsCount();
		// -1 is the direction given to the delete menu item; the call id is kept so onMfMemDel
		// offers undo only for this screen's own delete.
		if (direction == -1) {
			delMfMemberCallId = ServiceFactory.instance().getManifestService()
					.delMfMember(mMF.uid, mMemListAdapter.getItem(newPosition).userId);
		}
		return 1;
	}

	@Override
	public void onMFMembersLoad(int mfCallId, ReturnData<List<Member>> result) {
		// Copy result: members not already in the adapter, matched through List.contains and so
		// through Member's equality, are gathered into userIds and then trimmed to num entries.
		// E.g. 5 loaded members with 2 already listed give num 3 and a 3-element newUserIds.
		if (mfCallId == copyMemberCallId) {
			if (result.isOK()) {
				long[] userIds = new long[result.getData().size()];
				int num = 0;
				for (Member mem : result.getData()) {
					if (!mMemListAdapter.getData().contains(mem)) {
						userIds[num] = mem.userId;
						num++;
					}
				}
				long[] newUserIds = new long[num];
				System.arraycopy(userIds, 0, newUserIds, 0, num);
				// With nothing new to add the copy ends here and the popup is closed; otherwise it
				// is closed later in onMemberListLoad.
				if (newUserIds.length > 0) {
					ServiceFactory.instance().getManifestService().addMfMember(mMF.uid, newUserIds);
				} else {
					dismissPop();
				}
			} else {
				ToastUtil.showToast(this, getString(R.string.ts_err_common_operate_failed));
				dismissPop();
			}
		} else {
			if (result.isOK()) {
				// Any other call id, including the initial query, sorts the result and appends it
				// to the adapter's data.
				Collections.sort(result.getData(), memberListComparator);
				this.mMemListAdapter.getData().addAll(result.getData());
				this.mMemListAdapter.notifyDataSetChanged();
			} else {
				ToastUtil.showToast(this, getString(R.string.ts_common_query_fail_msg));
			}
		}
	}

	private void dismissPop() {
		if (pop != null) {
			if (pop.isShowing()) {
				pop.dismiss();
			}
		}
	}

	@Override
	public void onMfMemQuit(int callId, ReturnData<MfMemRelation> result) {

	}

	@Override
	public void onMfMemAdd(int callId, ReturnData<UpdateReturnValue<long[]>> result) {
		// Adds for other manifests are ignored; mMF.uid is turned into a string before comparing
		// it with the result's uid. For this manifest the added ids are looked up as members,
		// which arrive in onMemberListLoad.
		if (result.isOK() && String.valueOf(mMF.uid).equals( result.getData().uid)) {
			ServiceFactory.instance().getMemberService().getMembers(result.getData().value);
		}
	}

	@Override
	public void onMfMemDel(int callId, final ReturnData<MfMemRelation> result) {
		if (result.isOK()) {
			// Every successful delete removes that member from the list, but the undo bar appears
			// only for the delete this screen started.
			this.mMemListAdapter.removeMemberById(result.getData().memberId);
			if (callId == delMfMemberCallId) {
				SnackBarUtil.showDelSnackBar((Activity) mContext,
						getString(R.string.ts_task_detail_delete_member_hint),
						getString(R.string.ts_common_action_undo_title), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Undo re-adds the same member through addMfMember, so the row
								// comes back through onMfMemAdd and onMemberListLoad.
								long[] memberIds = {result.getData().memberId};
								ServiceFactory.instance().getManifestService().addMfMember(mMF.uid, memberIds);
							}
						});
			}
		} else {
			ToastUtil.showToast(this, getString(R.string.ts_err_common_operate_failed));
		}
	}

	@Override
	public void onMemberListLoad(int callId, ReturnData<List<Member>> result) {
		// The popup is closed for every load result, which ends a copy that has reached this step.
		dismissPop();
		if (result.isOK()) {
			this.mMemListAdapter.getData().addAll(result.getData());
			Collections.sort(this.mMemListAdapter.getData(), memberListComparator);
			// While a filter is active the adapter's temporary list also gets the new members and
			// is sorted with the same comparator.
			if (this.mMemListAdapter.isFilter()) {
				this.mMemListAdapter.getTempData().addAll(result.getData());
				Collections.sort(this.mMemListAdapter.getTempData(), memberListComparator);
			}
			this.mMemListAdapter.notifyDataSetChanged();
		}
	}
}
