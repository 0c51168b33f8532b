/*
 * Shows a discussion's members in a swipe-to-delete list, lets the owner remove members and lets
 * users invite more. On create, the intent extras are read, then DataLoadTask loads the members on
 * a worker thread, either from the passed list or from DiscussionMgr. It sorts them into owner,
 * tag members and normal members and builds listData, a mixed list the adapter renders by
 * position. handleLoadResult copies the results into the activity fields on the UI thread, then
 * builds or refreshes the adapter and starts queryTag when tags are set. The tag lookup's result
 * later replaces the list slot reserved for tags. Removal goes through GroupKickMemberTask, whose
 * callback updates memberIds, the adapter, the count and the title.
 */
package com.sellelor.uc.activity.contact;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.external.swipe.listview.SwipeMenu;
import com.sellelor.external.swipe.listview.SwipeMenuListView;
import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.activity.msgmgr.GroupKickMemberTask;
import com.sellelor.uc.activity.select.QueryTagByIdTask;
import com.sellelor.uc.activity.select.SelectContacterActivity;
import com.sellelor.uc.activity.select.SelectFromGrpAddMember;
import com.sellelor.uc.adapter.DiscussionMemberAdapter;
import com.sellelor.uc.adapter.OnMemberDeleteListener;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.ListViewSwipeMenuCreate;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.base.widget.SlipLimitedListViewTouchListener;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.DiscussionMgr;
import com.sellelor.uc.biz.contact.HighLevelTag;
import com.sellelor.uc.biz.contact.MemberInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 讨论组成员列表界面
 */
public class MemberListActivity extends BaseActivity implements View.OnClickListener, OnTaskFinishListener<Discussion>, SlipLimitedListViewTouchListener.OnDismissCallback {
	public static final String TAG = "MemberListActivity";
    ImageView backButtonIV;
    TextView titleTV;
    SwipeMenuListView memberListView;
    /**
     * When this is null at load time, DataLoadTask asks DiscussionMgr for the members instead.
     */
    List<MemberInfo> contacterList; // 已加载好的成员列表
    DiscussionMemberAdapter memberAdapter;
    /**
     * Adapter data in display order: the owner, an Integer placeholder, a list slot for tags, the
     * tag members, an empty String marker, then the normal members. The tag part appears only when
     * tags are set.
     */
    List<Object> listData;
    private ImageView addMemberIV;
    private boolean isShowInviteIcon = true; // 是否显示邀请图标，会议控制邀请邀请图标的显示
    /**
     * True only when the current user is the discussion owner and the discussion has not ended;
     * set in setAdapterdata and passed to the adapter.
     */
    private boolean deleteMode = false;
    private MemberInfo owner; // 群主或发起者
    private List<MemberInfo> tagMembres; // 普通标签分组
    private List<MemberInfo> normalMembres; // 普通分组
    private int tagMembersCount = 0; // 标签成员的数量
    private List<HighLevelTag> tags;

    private boolean hasQueryTag; // 标记是否已查过标签了
    private boolean isQueryTaging; // 是否正在查询标签中
    Discussion discussion;
	/**
	 * Tag JSON text kept from the last load so that selectAddMember can start a tag lookup again.
	 */
	private String tagData;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addressbook_group_member_list);
        // Must run before initView, which reads isShowInviteIcon to decide whether the invite
        // button is shown and clickable.
        processExtraData();
        initView();
        initData();
    }

    private void processExtraData() {
        // 会议控制邀请邀请图标的显示
        isShowInviteIcon = getIntent().getBooleanExtra("extra_show_invite_icon", true);
    }

    // 初始化控件
    private void initView() {
        backButtonIV = (ImageView) this.findViewById(R.id.common_back_btn);
        backButtonIV.setVisibility(View.VISIBLE);
        titleTV = (TextView) this.findViewById(R.id.common_title_tv);
        memberListView = (SwipeMenuListView) findViewById(R.id.member_gv);
		memberListView.setDefaultAllSwipeAble(true); // 滑动删除
		addMemberIV = (ImageView) findViewById(R.id.common_option_btn);
		addMemberIV.setImageResource(R.drawable.add_member);
        // 会议控制邀请邀请图标的显示
        if (isShowInviteIcon) {
            addMemberIV.setVisibility(View.VISIBLE);
            addMemberIV.setOnClickListener(this);
        }
        backButtonIV.setOnClickListener(this);

		// 设置滑动菜单样式
		ListViewSwipeMenuCreate listViewSwipeMenuCreate = new ListViewSwipeMenuCreate(this);
		// Every row gets the delete menu here; setAdapterdata removes the creator again when the
		// user may not delete.
		memberListView.setMenuCreator(listViewSwipeMenuCreate);

		// 设置删除项回调事件:点击删除后，服务器删除，然后更新UI
		memberListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener1() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				// 调用服务器接口，执行删除操作
				if (index == 0) {
					deleteMember(position);
				}
				return true;
			}
		});

    }

	private void initData() {
        Intent intent = getIntent();
        // May be null; DataLoadTask then fetches the members by discussion ID.
        contacterList = intent.getParcelableArrayListExtra("extra_contacter_list");
        discussion = (Discussion) intent.getSerializableExtra("extra_discussion");
        if (discussion != null) {
            // 设置头部标题文字
            updateMemberListTitle();
        }

		new DataLoadTask().executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);

		// ContacterListTask runs alongside DataLoadTask and only refreshes the adapter when it
		// finishes; if the adapter does not exist yet, the later setAdapterdata shows current data
		// anyway.
		if (contacterList != null) {
			List<Integer> ids = new ArrayList<Integer>(contacterList.size());
			for (MemberInfo memberInfo : contacterList) {
				ids.add(memberInfo.userID);
			}
			new ContacterListTask(ids, new OnTaskFinishListener() {
				@Override
				public void onFinish(Object result) {
					if (memberAdapter != null) {
						memberAdapter.notifyDataSetChanged();
					}
				}
			}).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
		}
    }

	/**
	 * 设置adapter数据源
	 */
    private void setAdapterdata() {
        // 群主、会议发起者可以移除群成员
        if (MyApplication.getInstance().getAppUserId() == discussion.ownerId) {
            deleteMode = true; // 如果是会议已结束不能移除成员
            if (AppFactory.getDiscussionDAO().isDiscussionStateEnded(discussion.ID)) {
                deleteMode = false;
            }
        } else {
            // 不允许邀请时隐藏邀请图标
            if (discussion.inviteStatus == 1) {
                addMemberIV.setVisibility(View.GONE);
            }
        }

		// 当自己拥有【滑动删除】权限时，设置滑动菜单样式，否则设置为null
		if (!deleteMode) {
			memberListView.setMenuCreator(null);
		}

		// 设置adapter
		if (memberAdapter == null) {
			memberAdapter = new DiscussionMemberAdapter(this, R.layout.chat_member_item, discussion.ID, deleteMode, discussion.ownerId);
			memberAdapter.setData(listData);
			memberAdapter.setListener(this);
			memberAdapter.setTagMembersCount(tagMembersCount);
			memberAdapter.setOnMemberDeleteListener(new OnMemberDeleteListener() {
				@Override
				public void deleteMember(int position) {
					// Adapter positions exclude list headers, so the header count is added to
					// reach the matching row in the list view.
					memberListView.smoothOpenMenu(position + memberListView.getHeaderViewsCount());
				}
			});
			memberListView.setAdapter(memberAdapter);
			// 单项item点击响应功能
			memberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Object object = memberAdapter.getItem(position);
					// Placeholder, tag-list and marker entries are not MemberInfo, so taps on them
					// do nothing.
					if ((object != null) && (object instanceof MemberInfo)) {
						MemberInfo info = (MemberInfo) object;
						viewContacterCard(info);
					}
				}
			});
		} else {
			memberAdapter.setData(listData);
			memberAdapter.notifyDataSetChanged();
		}
    }

    /**
     * 获取到会议成员的回调
     */
    @Override
    public void onFinish(Discussion discuss) {
        // Replaces the discussion and its member list, then reloads. Because contacterList is now
        // set, DataLoadTask uses it directly instead of querying.
        discussion = discuss;
        contacterList = discussion.memberList;
        updateMemberListTitle();
        new DataLoadTask().executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
    }

    /*
     * 移除群组成员对应的memberId
     */
    private int[] removeArrayElement(int[] target, int element) {
        int len = target.length;
        List<Integer> target_list = new ArrayList<Integer>();
        for (int i = 0; i < len; i++) {
            target_list.add(target[i]);
        }
        // The Integer cast selects remove(Object), removing by value; an int argument would remove
        // by index.
        target_list.remove((Integer) element);
        len -= 1;
        return ArrayUtils.toPrimitive(target_list.toArray(new Integer[len]));
    }

    @Override
    protected void onActivityPostCreate(Activity activity) {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.common_back_btn) {
            onBackPressed();
        } else if (id == R.id.common_option_btn) {
            // 邀请参会者
            selectAddMember();
        }

    }

    /*
     * 查看成员详情
     */
    private void viewContacterCard(MemberInfo member) {
        if (null != member) {
            Intent intent = new Intent(MemberListActivity.this, ContacterCardActivity.class);
            // SINGLE_TOP reuses the card activity if it is already on top instead of stacking
            // another copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("extra_contacter_id", member.userID);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
				LogUtil.e(TAG, "viewContacterCard->contacter activity not found, exception: %s", e.getMessage());
			}
        }
    }

    /**
     * Shows an alert and returns true when the discussion has ended or the user has not joined it;
     * is_display 1 picks the group wording, any other value the multi-chat wording. Invite and
     * delete both use it as a guard.
     */
    public boolean checkDiscussionQuit() {
        if (AppFactory.getDiscussionDAO().isDiscussionStateEnded(discussion.ID)) {
            PromptUtil.showAlertMessage(getString(R.string.common_prompt_dialog_title),
                    getString((discussion.is_display == 1) ? R.string.chatoption_group_end_msg : R.string.chat_multichat_already_end), this);
            return true;
        } else if (!DiscussionMgr.getInstance().isDiscussionJoined(discussion.ID)) {
            PromptUtil.showAlertMessage(getString(R.string.common_prompt_dialog_title),
                    (discussion.is_display == 1) ? getString(R.string.chatoption_group_quit_msg) : getString(R.string.chatoption_multichat_quit_msg), this);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 邀请参会者
     */
    private void selectAddMember() {
        if (!checkDiscussionQuit()) {
            Intent intent = new Intent(MemberListActivity.this, SelectContacterActivity.class);

			// Stays null when normalMembres is null, meaning no load has finished; the null array
			// is still passed on in SelectFromGrpAddMember.
			int userIdArray[] = null;
			int startIndex = 0;

			// 1.创建者排在第一位
			if (normalMembres != null) {
				if (owner != null) {
					userIdArray = new int[normalMembres.size() + 1];
					userIdArray[0] = owner.userID;
					startIndex = 1;
				} else {
					userIdArray = new int[normalMembres.size()];
					startIndex = 0;
				}
				for (MemberInfo info : normalMembres) {
					userIdArray[startIndex] = info.userID;
					startIndex++;
				}
				// 2.所有成员
				intent.putExtra("extra_userid_list", userIdArray);
			}

			// 3.标签成员
			if (tagMembres != null) {
				ArrayList<Contacter> tagledSelectedContacterList = new ArrayList<Contacter>(tagMembres.size());
				for (MemberInfo info : tagMembres) {
					// Tag members with joinState 1 are left out of the preselected list.
					if (info.joinState == 1) {
						continue;
					}
					Contacter contacter = new Contacter();
					contacter.userID = info.userID;
					contacter.avatarUrl = info.avatarUrl;
					contacter.position = info.position;
					contacter.realName = info.realName;
					contacter.deptName = info.deptName;
					contacter.onlyId = true;
					tagledSelectedContacterList.add(contacter);
				}
				intent.putExtra("extra_tag_member_list", (Serializable) tagledSelectedContacterList);
			}
            SelectFromGrpAddMember extra = new SelectFromGrpAddMember(discussion.ID, userIdArray);
			extra.ownerId = discussion.ownerId;
			intent.putExtra("extra_select_from", extra);
            // 大讨论组的邀请人数上限
            if (discussion.isBigGroup()) {
                // Large groups get a cap of 1000 passed to the selection screen.
                intent.putExtra("extra_member_count_limit", 1000);
            }

            // 如果有标签，没有标签数据则阻止进入
            if (!TextUtils.isEmpty(discussion.tag_info)) { // 有设置标签
                if (tags != null) { // 已查询到标签
                    intent.putExtra("extra_tag_list", (Serializable) tags);
                } else if (isQueryTaging) {
					// 正在查询，等待
					PromptUtil.showToastMessage(getString(R.string.uc_member_tag_loading), false);
					return;
				} else if (!hasQueryTag) { // 如果还没有查询标签
					PromptUtil.showToastMessage(getString(R.string.uc_member_tag_loading), false);
					queryTag(tagData); // 查询标签
					return; // 结束这次任务！
				}
			}

            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        LogUtil.i(TAG, "onDestroy");
        super.onDestroy();
    }

	private void queryTag(String tagInfo) {
		// Cleared again in the callback so that selectAddMember stops waiting.
		isQueryTaging = true;
		new QueryTagByIdTask(MemberListActivity.this, new OnTaskFinishListener<ReturnMessage>() {
			@Override
			public void onFinish(ReturnMessage result) {
				isQueryTaging = false;
				// Set even when the lookup fails, so selectAddMember will not start another lookup
				// and opens the screen without tags instead.
				hasQueryTag = true;
				if (result.isSuccessFul()) {
					tags = (List<HighLevelTag>) result.body;
					// 通知成员adapter，更换分组名称
					for (int i = 0; i < listData.size(); i++) {
						Object data = listData.get(i);
						if (data instanceof ArrayList) {
							listData.set(i, tags);
							memberAdapter.notifyDataSetChanged();
							break;
						}
					}
				}
			}
		}).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, tagInfo);
	}


	/**
	 * Runs from the swipe menu or from onDismiss. It sends a kick request only in delete mode and
	 * never for the current user; otherwise it just closes the open swipe menu.
	 */
	private void deleteMember(final int position) {
		if (checkDiscussionQuit()) {
			return;
		}

		final MemberInfo member = (MemberInfo) memberAdapter.getItem(position);
		if ((memberAdapter.getMode()) && (member.userID != MyApplication.getInstance().getAppUserId())) {
			// 发送请求从服务器删除该成员
			List<Integer> deleteMemberIdList = new ArrayList<Integer>(0);
			deleteMemberIdList.add(member.userID);
			// A positive callback value is used as the removed member's user id, both for
			// memberIds and for the adapter's deleteItem.
			new GroupKickMemberTask(MemberListActivity.this, discussion.ID, deleteMemberIdList, new OnDelMemberCompleteListener() {
				@Override
				public void onComplete(int result) {
					if (result > 0) {
						if (discussion.memberIds != null) {
							discussion.memberIds = removeArrayElement(discussion.memberIds, result);
						}
						memberAdapter.deleteItem(result);
						// 删除某项成员后，修改群成员数量
						discussion.count = discussion.count - 1;
						if (normalMembres != null) {
							// Keeps the invite screen from preselecting the removed member.
							normalMembres.remove(member);
						}
						updateMemberListTitle();
					}
				}
			}).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
		} else {
			memberListView.smoothCloseMenu(position);
		}
	}

	/**
	 * The count comes from memberIds, or 0 when it is null; is_display values other than 1 and 2
	 * leave the title unchanged.
	 */
	private void updateMemberListTitle() {
		if (discussion.is_display == 1) {
			titleTV.setText(getString(R.string.project_team_memeber, (discussion.memberIds != null) ? discussion.memberIds.length :
					0));
		} else if (discussion.is_display == 2) {
			titleTV.setText(getString(R.string.project_multichat_memeber, (discussion.memberIds != null) ? discussion.memberIds.length :
					0));
		}
	}

	public interface OnDelMemberCompleteListener {
        void onComplete(int param);
    }

	@Override
	public void onDismiss(ListView listView, int[] reverseSortedPositions) {

	}

	/**
	 * A dismissed row follows the same path as the swipe menu's delete item.
	 */
	@Override
	public void onDismiss(int postion) {
		deleteMember(postion);
	}

	public class DataLoadTask extends AsyncTask<Void, Void, ReturnMessage> {
		@Override
		protected ReturnMessage doInBackground(Void... params) {
			return loadMembers(params);
		}

		// Filled on the worker thread and copied to the activity fields in handleLoadResult.
		private MemberInfo loadedOwner = owner;
		/**
		 * Stays null if loadMembers returns before building the lists; handleLoadResult then
		 * returns early without copying.
		 */
		private List<MemberInfo> loadedTagMembres;
		private List<MemberInfo> loadedNormalMembres;
		private int loadedTagMembersCount = tagMembersCount;

		@Override
		protected void onPostExecute(ReturnMessage result) {
			handleLoadResult(result);
		}

		/**
		 * Runs on the worker thread and collects the owner, tag members, normal members and
		 * tag member count for handleLoadResult. Returns null when the load fails or the member
		 * list is empty.
		 */
		protected ReturnMessage loadMembers(Void... params) {
			ReturnMessage ret = new ReturnMessage();
			// 获取成员列表
			if (contacterList == null) {
				// A passed member list skips this server call.
				ret = DiscussionMgr.getInstance().getDiscussionMemberList(discussion.ID);
			} else {
				ret.body = contacterList;
			}

			if ((ret != null) && ret.isSuccessFul() && (ret.body != null)) {
				@SuppressWarnings("unchecked")
				List<MemberInfo> memberInfos = (List<MemberInfo>) ret.body;
				if ((!VerifyUtil.isNullOrEmpty(memberInfos))) {
					// Two extra slots leave room for the owner and the placeholder.
					List<Object> listData = new ArrayList<Object>(memberInfos.size() + 2);
					List<MemberInfo> tagMembres = new ArrayList<MemberInfo>(memberInfos.size() / 2);
					List<MemberInfo> normalMembres = new ArrayList<MemberInfo>(memberInfos.size());
					loadedTagMembres = tagMembres;
					loadedNormalMembres = normalMembres;
					int userId = MyApplication.getInstance().getAppUserId();
					// The checks run in order: the owner first, then member_status 2 as a tag
					// member, then the current user put at the front, then the other joined
					// members. Members with any other joinState are dropped. Example: owner 1 with
					// members 1, 5 (self), 7 and 9 (status 2) gives owner 1, tags [9], normal
					// [5,7].
					for (Iterator<MemberInfo> iterator = memberInfos.iterator(); iterator.hasNext(); ) {
						MemberInfo info = iterator.next();
						if (info.userID == discussion.ownerId) {
							loadedOwner = info;
						} else if (info.member_status == 2) {
							tagMembres.add(info);
						} else if (info.userID == userId && info.joinState == 0) {
							normalMembres.add(0, info); // 自己排第一位
						} else if (info.joinState == 0) {
							normalMembres.add(info);
						}
					}
					if (loadedOwner != null) {
						// 收集： 创建者 ，增加为第一个成员
						listData.add(loadedOwner);
						listData.add(new Integer(1)); // 占位元素
					}
					// Only a non-empty JSON array is kept in ret.other. A parse failure just
					// prints the stack trace and leaves ret.other as it was.
					if (!TextUtils.isEmpty(discussion.tag_info)) {
						try {
							JSONArray tagArray = new JSONArray(discussion.tag_info);
							if (tagArray.length() > 0) {
								ret.other = tagArray.toString();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// 有标签时加入标签分组及标签成员
					if (ret.other != null) {
						// The tag section is an empty ArrayList slot, the tag members, then an
						// empty String marking the section's end.
						loadedTagMembersCount = tagMembres.size();
						listData.add(new ArrayList<MemberInfo>());
						listData.addAll(tagMembres);
						listData.add(new String());
					}
					listData.addAll(normalMembres);
					// The member list in body is replaced by the display list, which
					// handleLoadResult casts back.
					ret.body = listData;
					return ret;
				}
			}
			return null;
		}

		protected void handleLoadResult(ReturnMessage result) {

			// Null means the load failed or returned no members; the fields and the adapter keep
			// their earlier state.
			if (result == null) {
				LogUtil.w(TAG, "result is null");
				return;
			}
			// Fields are copied here on the UI thread, not in doInBackground.
			owner = loadedOwner;
			tagMembres = loadedTagMembres;
			normalMembres = loadedNormalMembres;
			tagMembersCount = loadedTagMembersCount;
			if (result.isSuccessFul()) {
				listData = (List<Object>) result.body;
				setAdapterdata();
				if (result.other != null) {
					tagData = (String) result.other;
					queryTag(tagData); // 查询标签
				} else {
					// Without tag data, the first List entry, if any, is replaced with an empty
					// tag list.
					for (int i = 0; i < listData.size(); i++) {
						Object data = listData.get(i);
						if (data instanceof List) {
							listData.set(i, new ArrayList<HighLevelTag>());
							memberAdapter.notifyDataSetChanged();
							break;
						}
					}
				}
			} else {
				ErrorHandler.handleErrorCode(MemberListActivity.this, result.errorCode, null);
			}
		}
	}

	@Override
	public boolean isEnableSildingFinishLayout() {
		return true;
	}

	@Override
	public boolean isLeftOnlySildingFinishLayout() {
		return true;
	}

}
