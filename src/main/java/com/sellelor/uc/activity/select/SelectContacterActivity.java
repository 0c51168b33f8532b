/*
 * Shows a picker for contacts or chat sessions whose behaviour is set by a SelectFromWhere object
 * read from the launching intent; that object fixes the list source, the header shortcuts, the
 * selection limit, and receives the result through doneSelect. onCreate runs loadIntentExtras,
 * bindViews, bindListeners, setupSelection and initViewByParamFrom in that order, because each
 * step reads flags or views the earlier ones set. Every selection, whether from a list tap, the
 * search screen or a sub-screen, is kept in the singleton SelectedDataStore, which is cleared when
 * the screen is created and when it is destroyed. Each addition is checked against
 * memberLimitCount, and the confirm button hands the store's real data to doneSelect.
 */
package com.sellelor.uc.activity.select;

import android.app.Activity;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.sellelor.uc.activity.OnAsyncTaskFinishListener;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.activity.chat.QueryDiscussionInfoTask;
import com.sellelor.uc.activity.contact.ContacterTask;
import com.sellelor.uc.activity.contact.OnTouchingLetterChangedListener;
import com.sellelor.uc.activity.contact.OrganizationActivity;
import com.sellelor.uc.activity.contact.PhoneBookActivity;
import com.sellelor.uc.activity.contact.SideBar;
import com.sellelor.uc.activity.msgmgr.SessionListActivity;
import com.sellelor.uc.activity.search.SearchCloudUserFromOrganization;
import com.sellelor.uc.activity.search.SearchFromAtUser;
import com.sellelor.uc.activity.search.SearchFromSelectContactAndDiscussion;
import com.sellelor.uc.activity.search.SearchFromSelectContacter;
import com.sellelor.uc.activity.search.SearchFromSelectGroupCallMember;
import com.sellelor.uc.activity.search.SearchFromTransferGroup;
import com.sellelor.uc.activity.search.SearchTaskUserFromOrganization;
import com.sellelor.uc.adapter.CheckedImgAdapter;
import com.sellelor.uc.adapter.SelectContacterAdapter;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.PreferenceMgr;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.IntentUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.base.widget.HorizontalListView;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterMgr;
import com.sellelor.uc.biz.contact.Department;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.ExternalContact;
import com.sellelor.uc.biz.contact.HighLevelTag;
import com.sellelor.uc.biz.contact.PhoneContacter;
import com.sellelor.uc.biz.msgmgr.SessionInfo;
import com.sellelor.uc.biz.msgmgr.SessionMgr;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.thrift.DiscussionClose;
import com.sellelor.uc.thrift.GroupMemberDelContent;
import com.sellelor.uc.thrift.GroupMemberKickContent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 选择联系人
 */
public class SelectContacterActivity extends BaseActivity implements OnClickListener, OnItemClickListener,
        SelectCallbackListener {
    public static final String TAG = "SelectContacterActivity";
    private static final long serialVersionUID = 4674169780827741305L;
    /**
     * Request codes for startActivityForResult; onActivityResult uses them to tell a search result
     * from an @-user or transfer-manager pick. REQUEST_FOR_SELECT_GROUP and
     * REQUEST_FOR_SELECT_STAR_CONTACTER have no case there, so their results fall through to the
     * default branch.
     */
    public static final int REQUEST_FOR_SEARCH = 0x01;
    public static final int REQUEST_FOR_SELECT_GROUP = 0x02;
    public static final int REQUEST_FOR_AT_USER = 0x03;
    public static final int REQUEST_FOR_SELECT_STAR_CONTACTER = 0x04;
    public static final int REQUEST_FOR_TRANSFER_GROUP = 0x05;

    /**
     * Confirm threshold: when more than this many members have been added beyond the defaults,
     * confirming asks the user again before finishing.
     */
    public static final int SECOND_REMINDERS_MEMBER_COUNT = 30;
    /**
     * Default cap for forwarding, system sharing and calls when the intent gives no limit;
     * group-call members are also all pre-checked when their list has at most this many entries.
     */
    public static final int FORWARD_SESSIONS_COUNT_LIMIT = 9;
    
    /**
     * Backs the horizontal bar of selected avatars; it shows the store's checked UI list, so
     * refreshConfirmState notifies it after every change.
     */
    public CheckedImgAdapter<Object> selectedAdapter;
    private LinearLayout searchBar;
    private LinearLayout hiddenBar;
    private EditText searchTV;
    private View bottomSelectBar;
    private ListView contacterLV; //联系人列表
    private SideBar indexBar;
    private TextView dialog; //选中索引字母时显示的区域
    
    private LinearLayout calculateHeight;
    private ImageView backBtn;
    private HorizontalListView selectedBar;
    private RelativeLayout selectedAreaLy;

    TextView selectedContacterBtn;
    TextView confirmBtn;
    RelativeLayout multiChatArea;
    RelativeLayout highLevelArea; //高级搜索区域
    RelativeLayout outContacterArea;
    RelativeLayout orgTreeArea;
    RelativeLayout myDeptArea;
    RelativeLayout starContactArea;
    
    RelativeLayout phoneContacterArea; //通讯录
    LinearLayout headerBar;
    LinearLayout subGroupBar;

    public TextView titleTV;
    public SelectContacterAdapter adapter;
    /**
     * The select-mode strategy; loadIntentExtras returns early when it stays null, leaving every
     * flag below at its default.
     */
    private SelectFromWhere paramFrom; //区分选人类型
    private boolean isForward; //标识是否转发类型
    private boolean isSelectSession; //标识是否是选择会话
    private boolean hidemultiChat; //是否隐藏多人聊天
    private boolean showHighLevel;
    private boolean showPhoneContacter; //是否显示通讯录
    private Context instance;
    private View selected_rl;
    private DisplayMetrics metric;
    /**
     * Zero means not measured yet; it is read lazily from the window's visible frame the first
     * time a selection animation needs it.
     */
    int statusBarTop; //状态栏顶部的位置y坐标
    private ViewGroup parent; //根布局
    /**
     * Static, so one quiet window is shared by every instance of this screen through isFastClick.
     */
    private static long lastClickTime;
    
    private UserInfo curUser;
    private int groupId;
    /**
     * A value above zero stops the current user from being pre-selected in setupSelection.
     */
    int shareId;
    /**
     * 1 loads collaboration-group users, 2 loads task users, anything else loads all contacts in
     * LoadUserTask; the value is also passed on to the organization and advanced-search screens.
     */
    private int filterValue;
    /**
     * Loaded from the intent or derived in loadIntentExtras, and compared against the store's
     * count before each addition.
     */
    private int memberLimitCount; //选择联系人的数目限制
    
    /**
     * Ids already selected when the screen opens; counts and the confirm button's enabled state
     * are measured against them.
     */
    int[] defaultUserIds;
    int[] defaultGroupIds;
    /**
     * Filled only for group calls and the @-user/transfer-manager modes, then handed to the
     * matching search screen so it searches the same members.
     */
    List<Contacter> contacterList;
    /**
     * Passed to the list adapter and, as a constant true, to the discussion picker; its effect
     * lies in the adapter.
     */
    boolean shouldChangeTitle;
    private boolean isMultiContacterSelectMode = true; //是否多选模式
    private boolean needFilter; //是否从服务器加载筛选后的用户
    
    /**
     * When true and no share id is given, setupSelection adds the current user to the selection
     * before anything is shown.
     */
    private boolean defaultIncludeMe = true; //默认选上自己
    private List<Integer> bigDiscussion; //不可选的大群

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addbressbook_contacter_select);
        instance = this;

        // Must run before bindViews, because bindViews reads isForward to relabel the session
        // header.
        loadIntentExtras();

        bindViews();
        bindListeners();
        setupSelection();

        // Runs after setupSelection so its titles for group call, @-user, conference participants
        // and transfer manager replace the generic title set there; the other modes keep the
        // generic one.
        initViewByParamFrom(paramFrom);

        // Screen height from these metrics is the end point of the selection fly-in animations.
        metric = new DisplayMetrics(); // 获取屏幕尺寸
        getWindowManager().getDefaultDisplay().getMetrics(metric);
    }
    
    protected void loadIntentExtras() {
        curUser = MyApplication.getInstance().getLoginUser();
        Intent intent = getIntent();
        paramFrom = (SelectFromWhere) intent.getSerializableExtra("extra_select_from");
        int type = intent.getIntExtra("extra_select_from_type", 0);
        // 如果没有提供选人的Java实例，则根据type创建一个默认的实例
        if (paramFrom == null && type != 0) {
            // Falls back to a default strategy built from the numeric type when no serialized
            // instance was supplied; type 0 leaves paramFrom null.
            paramFrom = SelectFromUtil.createSelectFromByType(type);
            LogUtil.i(TAG, "processExtraData->create select from by type:%d", type);
        }
        if (paramFrom == null) {
            return;
        }

        // The strategy reads its own extras first, so the mode checks below see a fully loaded
        // object.
        paramFrom.loadExtraData(intent);
        shouldChangeTitle = intent.getBooleanExtra("extra_judge_change_title", false);
        shareId = intent.getIntExtra("extra_share_id", 0);
       
        // Mode flags are chosen by the strategy's runtime class, and only the first matching
        // branch applies; for example a task-executor pick sets needFilter, filterValue 2 and
        // turns off the default inclusion of the current user.
        if (paramFrom instanceof SelectFromStartGroupCall) { //呼叫
            contacterList = intent.getParcelableArrayListExtra("extra_group_member_list");
        } else if (paramFrom instanceof SelectFromAtUser || paramFrom instanceof SelectFromTransferGroup) { //@用户/转移管理者
            groupId = intent.getIntExtra("extra_group_id", 0);
        } else if (paramFrom instanceof SelectFromMsgForward || paramFrom instanceof SelectFromSystemShare
                || paramFrom instanceof SelectFromSystemLinkShare) {
            isForward = true; //消息转发，系统分享
            isSelectSession = true;
        } else if (paramFrom instanceof SelectFromCloudAddMember) { //协作组添加成员
            needFilter = true;        
            filterValue = 1;
        } else if (paramFrom instanceof SelectFromMFAddMember || paramFrom instanceof SelectFromTaskExecutor
                || paramFrom instanceof SelectFromTaskAttentions || paramFrom instanceof SelectFromTaskManager) {
            needFilter = true;
            filterValue = 2;
            defaultIncludeMe = false;
        } else if (paramFrom instanceof SelectFromGroupSendMsg) {
            defaultIncludeMe = false;
            hidemultiChat = true;
        } else if (paramFrom instanceof SelectFromStartChat) { //选择联系人，发起聊天
            showHighLevel = true;
        } else if (paramFrom instanceof SelectFromGrpAddMember) {
            // The advanced-search entry is shown when adding to a group only if the group owner is
            // the logged-in user.
            showHighLevel = ((SelectFromGrpAddMember) paramFrom).ownerId == MyApplication.getInstance()
                    .getAppUserId() ? true : false;
        } else if (paramFrom instanceof SelectFromAddConfPart
                || paramFrom instanceof SelectFromConfForward) { //会议邀请参与人/会议转发
            // The phone-book entry appears for conference invites only when the user's config
            // allows both conferencing and e-mail invitations; a missing user or config counts as
            // neither.
            boolean canUseConf = false;
            boolean canInivitEmailParticipant = false;
            if (curUser != null && curUser.config != null) {
                canUseConf = curUser.config.canUseConf();
                canInivitEmailParticipant = curUser.config.canInivitEmailParticipant();
            }
            if (canInivitEmailParticipant && canUseConf) { //支持邮件邀请
                showPhoneContacter = true;
            }
        }
        
        isMultiContacterSelectMode = paramFrom.isMultiContacterSelectMode(); //是否多选模式
        memberLimitCount = intent.getIntExtra("extra_member_count_limit", 0);
        // Zero or a negative extra means no limit was given, so a default is chosen by mode; with
        // no config the fallback is 200, so a screen showing 5 selections labels the button
        // "5/200".
        if (memberLimitCount <= 0) {
            if (paramFrom instanceof SelectFromMsgForward) {
                memberLimitCount = FORWARD_SESSIONS_COUNT_LIMIT; //消息转发
            } else if (paramFrom instanceof SelectFromStartGroupCall || paramFrom instanceof SelectFromAddInCall) {
                memberLimitCount = FORWARD_SESSIONS_COUNT_LIMIT; //发起呼叫
            } else if (paramFrom instanceof SelectFromTaskAttentions) {
                memberLimitCount = paramFrom.getSelectableMaximumMemberCount();
            } else if (paramFrom instanceof SelectFromSystemShare) { //系统分享转发
                memberLimitCount = FORWARD_SESSIONS_COUNT_LIMIT; 
            } else {
                if (curUser != null && curUser.getConfig() != null) {
                    memberLimitCount = curUser.getConfig().getSmallMemberLimit();
                } else { //默认限制
                    memberLimitCount = 200;
                }
            }
        }
    }

    /** 根据群组成员列表载入选择列表(@用户/转移管理者) */
    private void loadContacterForAtUser(int groupId) {
        // A group id of zero or less (the default of the extra) loads nothing, leaving the list
        // without an adapter.
        if (groupId <= 0) {
            return;
        }
        // The query runs on the shared thread pool, and the listener fills the list once it
        // finishes.
        QueryDiscussionInfoTask task = new QueryDiscussionInfoTask(groupId, new OnTaskFinishListener<ReturnMessage>() {
            @Override
            public void onFinish(ReturnMessage result) {
                if (result == null || !result.isSuccessFul()) {
                    return;
                }
                // On success the body is an Object array holding the Discussion at index 0 and its
                // member list at index 1.
                Object[] bodys = (Object[]) result.body;
                Discussion info = (Discussion) bodys[0];
                List<Contacter> contacterList = (List<Contacter>) bodys[1];
                if (VerifyUtil.isNullOrEmpty(contacterList)) {
                    return;
                }
                // Only the first member is compared with the current user, so the user is dropped
                // from the list only when listed first.
                Contacter sysContacter = contacterList.get(0);
                if (sysContacter.userID == MyApplication.getInstance().getAppUserId()) {
                    contacterList.remove(0);
                }
                if (VerifyUtil.isNullOrEmpty(contacterList)) {
                    return;
                }
                // Members are sorted by their own ordering, and the result is kept in the field so
                // the search screen searches the same list.
                Collections.sort(contacterList); //首字母排序
                SelectContacterActivity.this.contacterList = contacterList;
                adapter.setData(contacterList);
                contacterLV.setAdapter(adapter);
                // The letter index is hidden when there are no rows to jump to.
                if (adapter.getCount() <= 0) {
                    indexBar.setVisibility(View.GONE);
                }
            }
        });
        task.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
    }

    /** 根据入口判断导航栏筛选 */
    public void initViewByParamFrom(final SelectFromWhere paramFrom) {
        // Group call, @-user and transfer-manager modes return before the header bar is built, so
        // their list keeps only the search bar as a header.
        if (paramFrom instanceof SelectFromStartGroupCall) {
            titleTV.setText(R.string.call_group_select_contacter_title);
            return;
        }
        if (paramFrom instanceof SelectFromAtUser) {
            titleTV.setText(R.string.chat_select_at_title);
            selectedAreaLy.setVisibility(View.GONE);//@用户时，不显示底部区域
            return;
        } else if (paramFrom instanceof SelectFromAddConfPart) {
            titleTV.setText(R.string.contact_add_parts_title);
        } else if (paramFrom instanceof SelectFromTransferGroup) {
            titleTV.setText(R.string.contact_transfer_group_title);
            selectedAreaLy.setVisibility(View.GONE);//转移管理者时，不显示底部区域
            return;
        }
        
        // The header bar holds the navigation shortcuts; each area's visibility depends on the
        // flags set in loadIntentExtras.
        headerBar = (LinearLayout) getLayoutInflater().inflate(R.layout.addressbook_header_bar, null);
        // The external-contacts entry is added only when the strategy's scope allows external
        // contacts.
        if (paramFrom.scope.canSelectExternalContacts()) { //可选择外部联系人
            outContacterArea = (RelativeLayout) headerBar.findViewById(R.id.out_contacter_rl);
            outContacterArea.setVisibility(View.VISIBLE);
            outContacterArea.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.d(TAG, "externalContsBar->onClick");
                    // A GONE hidden bar means the search screen is opening, so taps on this entry
                    // are ignored until onResume shows the bar again.
                    if (hiddenBar.getVisibility() == View.GONE) {
                        return;
                    }
                    Intent intent = new Intent(instance, ExternalContactsActivity.class);
                    intent.putExtra("extra_select_from", paramFrom);
                    intent.putExtra("extra_member_count_limit", memberLimitCount);
                    // Only the number of default user ids is passed on, not the ids themselves.
                    if (defaultUserIds != null) {
                        intent.putExtra("extra_data", defaultUserIds.length);
                    }
                    startActivity(intent);
                }
            });
        }
        multiChatArea = (RelativeLayout) headerBar.findViewById(R.id.multi_chat_area);
        multiChatArea.setOnClickListener(this);
        orgTreeArea = (RelativeLayout) headerBar.findViewById(R.id.org_tree_area);
        orgTreeArea.setOnClickListener(this);
        myDeptArea = (RelativeLayout) headerBar.findViewById(R.id.my_dept_area);
        myDeptArea.setOnClickListener(this);
        starContactArea = (RelativeLayout) headerBar.findViewById(R.id.star_contact_area);
        highLevelArea = (RelativeLayout) headerBar.findViewById(R.id.high_level_rl);
        UserInfo user = MyApplication.getInstance(instance).getLoginUser();
        // Starred contacts are offered only when forwarding or sharing.
        if (isForward) {
            starContactArea.setVisibility(View.VISIBLE);
            headerBar.findViewById(R.id.line).setVisibility(View.VISIBLE);
            starContactArea.setOnClickListener(this);
        }
        // Multi-person chat is hidden for server-filtered modes, for group messaging, or when the
        // user's config forbids chat.
        if (needFilter || hidemultiChat || (user != null && user.config != null && !user.config.canChat())) {
            multiChatArea.setVisibility(View.GONE);
            headerBar.findViewById(R.id.line1).setVisibility(View.GONE);
        }
        if (showHighLevel) {
            headerBar.findViewById(R.id.line4).setVisibility(View.VISIBLE);
            highLevelArea.setVisibility(View.VISIBLE);
            highLevelArea.setOnClickListener(this);
        }
        if (showPhoneContacter) {
            headerBar.findViewById(R.id.line5).setVisibility(View.VISIBLE);
            phoneContacterArea = (RelativeLayout) headerBar.findViewById(R.id.phone_contacter_rl);
            phoneContacterArea.setVisibility(View.VISIBLE);
            phoneContacterArea.setOnClickListener(this);
        }
        // Headers end up in the order search bar, header bar, sub-group bar; onItemClick and the
        // letter index rely on getHeaderViewsCount to skip all of them.
        contacterLV.addHeaderView(headerBar);
        contacterLV.addHeaderView(subGroupBar);
    }

    protected void bindViews() {
        parent = (ViewGroup) this.findViewById(R.id.parent);
        titleTV = (TextView) findViewById(R.id.common_title_tv);
        backBtn = (ImageView) findViewById(R.id.common_back_btn);
        backBtn.setVisibility(View.VISIBLE);
        
        contacterLV = (ListView) findViewById(R.id.addressbook_contacter_select_list_view);
        // Inflated without a parent so it can be added later as a list header in
        // initViewByParamFrom.
        subGroupBar = (LinearLayout) LayoutInflater.from(instance).inflate(R.layout.contact_subgroup_bar, null);
        // When forwarding, the sub-group header is relabelled as a session-records heading, since
        // the list then shows sessions.
        if (isForward) {
            TextView headerTV = (TextView) subGroupBar.findViewById(R.id.swipe_item_head);
            headerTV.setText(getString(R.string.contact_sessions_record));
        }
        
        bottomSelectBar = findViewById(R.id.selected_area_ly);
        selected_rl = findViewById(R.id.selected_rl);
        selected_rl.setOnClickListener(this);
        selectedContacterBtn = (TextView) findViewById(R.id.selected_contact_btn);
        confirmBtn = (TextView) findViewById(R.id.confirm_btn);
        selectedContacterBtn.setEnabled(false);
        confirmBtn.setEnabled(false);
        
        // The search bar is a list header and not a real input: tapping it opens a separate search
        // screen chosen by mode.
        searchBar = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.common_search_bar, null);
        hiddenBar = (LinearLayout) searchBar.findViewById(R.id.hidden_bar);
        calculateHeight = (LinearLayout) searchBar.findViewById(R.id.calculate_view_height);
        searchTV = (EditText) searchBar.findViewById(R.id.common_search_btn);
        selectedAreaLy = (RelativeLayout) findViewById(R.id.selected_area_ly);
        //监听搜索项
        OnClickListener l = new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                case R.id.common_search_bar:
                case R.id.common_search_btn: {
                    // Hiding the bar marks a search in progress; the list, the org-tree entry and
                    // other entries check for GONE and ignore taps until onResume restores it.
                    hiddenBar.setVisibility(View.GONE);
                    if (paramFrom instanceof SelectFromStartGroupCall) {
                        IntentUtil.showSearchUIForResult(SelectContacterActivity.this, new SearchFromSelectGroupCallMember(contacterList), REQUEST_FOR_SEARCH);
                    } else if (paramFrom instanceof SelectFromAtUser) {
                        IntentUtil.showSearchUIForResult(SelectContacterActivity.this, new SearchFromAtUser(contacterList), REQUEST_FOR_AT_USER);
                    } else if (paramFrom instanceof SelectFromTransferGroup) {
                        IntentUtil.showSearchUIForResult(SelectContacterActivity.this, new SearchFromTransferGroup(groupId, contacterList), REQUEST_FOR_TRANSFER_GROUP);
                    } else if (paramFrom instanceof SelectFromStartChat || paramFrom instanceof SelectFromGrpAddMember
                            || paramFrom instanceof SelectFromConfForward || paramFrom instanceof SelectFromMsgForward) {
                        IntentUtil.showSearchUIForResult(SelectContacterActivity.this, new SearchFromSelectContactAndDiscussion().setBigDiscussion(bigDiscussion), REQUEST_FOR_SEARCH);
                    } else if (paramFrom instanceof SelectFromCloudAddMember) {
                        IntentUtil.showSearchUIForResult(SelectContacterActivity.this, new SearchCloudUserFromOrganization(), REQUEST_FOR_SEARCH);
                    } else if (paramFrom instanceof SelectFromMFAddMember || paramFrom instanceof SelectFromTaskExecutor
                            || paramFrom instanceof SelectFromTaskAttentions || paramFrom instanceof SelectFromTaskManager) {
                        IntentUtil.showSearchUIForResult(SelectContacterActivity.this, new SearchTaskUserFromOrganization(), REQUEST_FOR_SEARCH);
                    } else if (paramFrom instanceof SelectFromAddConfPart) {
                        // Conference-participant search receives the inverse of the stored
                        // "delete_phone_contacter" flag.
                        boolean isDeleted = !PreferenceMgr.getUserInstance().getBooleanConfigValue("delete_phone_contacter");
                        IntentUtil.showSearchUIForResult(SelectContacterActivity.this, new SearchFromSelectContacter(isDeleted), REQUEST_FOR_SEARCH);
                    } else {
                        IntentUtil.showSearchUIForResult(SelectContacterActivity.this, new SearchFromSelectContacter(), REQUEST_FOR_SEARCH);
                    }
                }
                    break;
                default:
                    break;
                }
            }
        };
        searchBar.setOnClickListener(l);
        searchTV.setOnClickListener(l);
        // TYPE_NULL keeps the soft keyboard from opening, so a tap only triggers the click
        // listener.
        searchTV.setInputType(InputType.TYPE_NULL);
        // The search bar is the first list header because it is added here, before
        // initViewByParamFrom adds the others.
        contacterLV.addHeaderView(searchBar);
        selectedBar = (HorizontalListView) findViewById(R.id.common_select_bar);
    }
    
    /** 创建组织架构导航的第一级 */
    private List<Department> createFirstStage() {
        // Builds the one-element root of the organization breadcrumb, which onClick puts in the
        // application cache before opening the org tree.
        List<Department> stageList = new ArrayList<Department>(0);
        Department stage = new Department();
        stage.deptID = -1; //ID为-1时，表示本地通讯录
        stage.deptName = instance.getString(R.string.address_book);
        stageList.add(stage);
        return stageList;
    }

    protected void setupSelection() {
        // The defaults come from the strategy, so they are available before the store is seeded
        // and the adapter is built below.
        defaultUserIds = paramFrom.getDefaultSelectUserIds();
        defaultGroupIds = paramFrom.getDefaultSelectGroupIds();
        if (paramFrom instanceof SelectFromTaskExecutor || paramFrom instanceof SelectFromTaskManager) {
            if (!paramFrom.isMultiContacterSelectMode()) { //单选模式隐藏选择条
                bottomSelectBar.setVisibility(View.GONE);
            }
        }
        // Clears whatever a previous picker left in the shared store so this screen starts with
        // only the defaults seeded below.
        SelectedDataStore.getIntance().clear();
        @SuppressWarnings("unchecked")
        List<HighLevelTag> tagList = (List<HighLevelTag>) getIntent().getSerializableExtra("extra_tag_list");
        if (tagList != null) {
            for (HighLevelTag tag : tagList) {
                if (tag.valueList == null) {
                    continue;
                }
                // Department tags are turned into Department objects keyed by each value's id and
                // text; other tags keep their raw values. Tags with a null value list are skipped.
                if ("tag_u_g_department".equals(tag.code_name)) { //部门标签转换为部门对象
                    List<Department> deptList = new ArrayList<Department>(tag.valueList.size());
                    for (HighLevelTag.Value value : tag.valueList) {
                        Department department = new Department();
                        department.deptID = value.id;
                        department.deptName = value.value;
                        deptList.add(department);
                    }
                    SelectedDataStore.getIntance().getHighLevelTag(tag).addAll(deptList);
                } else {
                    SelectedDataStore.getIntance().getHighLevelTag(tag).addAll(tag.valueList);
                }
            }
        }

        @SuppressWarnings("unchecked")
        List<Contacter> tagMembers = (List<Contacter>) getIntent().getSerializableExtra("extra_tag_member_list");
        // The same list is stored as current and as default tag members, so confirm can subtract
        // the defaults from the count.
        if (tagMembers != null) {
            SelectedDataStore.getIntance().setTagMembers(tagMembers);
            SelectedDataStore.getIntance().setDefaultTagMembers(tagMembers); //用于确认按钮时统计人数
        }
        
        @SuppressWarnings("unchecked")
        List<PhoneContacter> phoneContacters = (List<PhoneContacter>) getIntent().getSerializableExtra("extra_phone_contacter_list");
        if (phoneContacters != null && !phoneContacters.isEmpty()) { //默认选中的手机联系人
            SelectedDataStore.getIntance().setDefaultPhoneContacters(phoneContacters);
        }
        
        UserInfo curUser = this.curUser;
        SelectedDataStore.getIntance().setSelectedContacters(defaultUserIds);
        // Session pickers never pre-select the user or conference e-mails; they select whole
        // sessions instead.
        if (!isSelectSession) {
            // Pre-selects the current user only when no share id is given and the mode keeps
            // defaultIncludeMe.
            if (shareId <= 0 && defaultIncludeMe) {
                SelectedDataStore.getIntance().setDefaultIncludeMe(defaultIncludeMe);
                SelectedDataStore.getIntance().addCheckedRealData(curUser);
            }
            
            // Previously chosen e-mail or phone participants are restored as external selections
            // for conference modes.
            if (paramFrom instanceof SelectFromAddConfPart || paramFrom instanceof SelectFromConfForward) {
                @SuppressWarnings("unchecked")
                List<ExternalContact> emails = (List<ExternalContact>) getIntent().getSerializableExtra("extra_email_phone_list");
                if (emails != null) {
                    SelectedDataStore.getIntance().setOut(emails);
                    for (ExternalContact e : emails) {
                        SelectedDataStore.getIntance().addCheckedRealData(e);
                    }
                }
            }
        }
        
        titleTV.setText(R.string.contact_select_members_title);

        indexBar = (SideBar) findViewById(R.id.common_side_bar);
        dialog = (TextView) findViewById(R.id.common_sidebar_dialog);
        indexBar.setTextView(dialog);
        
        // The adapter gets the defaults and the single-or-multi mode so it can render fixed and
        // disabled rows.
        adapter = new SelectContacterAdapter(instance, R.layout.addressbook_contacter_select_item, defaultUserIds, shareId, shouldChangeTitle, isMultiContacterSelectMode);
        if (paramFrom instanceof SelectFromStartGroupCall) {
            adapter.setData(contacterList);
            // Group-call members are all pre-checked when there are at most 9 of them; with 10 or
            // more none are.
            if (contacterList != null && contacterList.size() <= FORWARD_SESSIONS_COUNT_LIMIT) {
                adapter.checkAllItem(contacterList);
            }
            contacterLV.setAdapter(adapter);
            if (adapter.getCount() <= 0) {
                indexBar.setVisibility(View.GONE);
            }
        } else if (paramFrom instanceof SelectFromAtUser || paramFrom instanceof SelectFromTransferGroup) {
            // Loads asynchronously; the adapter is attached only when the group's members arrive.
            loadContacterForAtUser(groupId); //@用户、转移管理者
        } else if (isForward) {
            indexBar.setVisibility(View.GONE);
            contacterLV.setAdapter(adapter); //会话列表
            LoadSessionsTask task = new SelectContacterActivity.LoadSessionsTask();
            task.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
        } else if (needFilter) {
            contacterLV.setAdapter(adapter);
            LoadUserTask task = new SelectContacterActivity.LoadUserTask();
            task.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
        } else {
            adapter.setData(ContacterMgr.getInstance().getContacters());
            contacterLV.setAdapter(adapter);
            if (adapter.getCount() <= 0) {
                indexBar.setVisibility(View.GONE);
            }
        }

        //初始化底部已选区
        selectedAdapter = new CheckedImgAdapter<Object>(instance, SelectedDataStore.getIntance().getCheckedUIData(), new CheckedImgAdapter.OnItemShowListener<Object>() {
            @Override
            public void onItemShow(View view, TextView selectedTV, Object obj) {
                ImageView imageView = (ImageView) view;
                if (obj instanceof Contacter) {
                    Contacter c = (Contacter) obj;
                    AvatarUtil.setContacterAvatar(imageView, null, c.avatarUrl);
                    selectedTV.setText(c.realName);
                } else if (obj instanceof Discussion) {
                    Discussion discussion = (Discussion) obj;
                    selectedTV.setText(discussion.name);
                    if (discussion.isProjectGroup()) { //显示项目图标
                        AvatarUtil.setProjectAvatar(imageView, discussion.avatarUrl);
                    } else {
                        imageView.setImageResource(R.drawable.group_default_icon);
                        imageView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        selectedBar.setAdapter(selectedAdapter);
        
        // The header's height is read again before every draw so the letter index sits below the
        // search bar once layout has run; returning true lets the draw go ahead.
        calculateHeight.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // 如果在onCreate中获得的高度总是为0，所以这里采用动态获得
                int height = calculateHeight.getMeasuredHeight();
                indexBar.setTop(height);
                return true;
            }
        });

        indexBar.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // An empty letter scrolls to the top; otherwise the adapter's first row for that
                // letter is offset by the header count, and -1 means no row starts with it.
                if (s.length() > 0) {
                    int position = adapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        contacterLV.setSelection(position + contacterLV.getHeaderViewsCount());
                    }
                } else {
                    contacterLV.setSelection(0);
                }
            }
        });
        
        // Keyed by user id, so the same person appearing twice in the extra is added only once
        // (the later entry wins).
        Map<Integer, Contacter> orgMemberMap = new HashMap<Integer, Contacter>();
        // 处理传值
        String deptName = getIntent().getStringExtra("extra_cur_deptname");
        @SuppressWarnings("unchecked")
        List<Contacter> chooseFromOrgStaffs = getIntent().getParcelableArrayListExtra("extra_contacter_list");
        // Staff chosen in the organization screen are added only if the contact cache lacks them,
        // and they show the department name in place of their pinyin.
        if (chooseFromOrgStaffs != null && chooseFromOrgStaffs.size() != 0) {
            int chooseFromOrgStaffsSize = chooseFromOrgStaffs.size();
            for (int i = 0; i < chooseFromOrgStaffsSize; i++) {
                Contacter contacter = chooseFromOrgStaffs.get(i);
                //避免被重复添加
                if (ContacterMgr.getInstance().getContacterFromCache(contacter.userID) == null) {
                    contacter.realPinyin = deptName; //搜索到的用户显示部门信息
                    contacter.isOrgMember = true; //是从组织架构选择的成员
                    orgMemberMap.put(contacter.userID, contacter);
                }
            }
            adapter.addAll(orgMemberMap.values());
        } else {
            LogUtil.d(TAG, "chooseFromOrgStaffs is null");
        }
    }
    
    protected void bindListeners() {
        backBtn.setOnClickListener(this);

        selectedContacterBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        contacterLV.setOnItemClickListener(this);
        selectedBar.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Removing a chip from the selected bar unchecks the matching list row for
                // contacters. Groups only refresh the count and label. The bar shows the store's UI
                // list, so the removal takes the item out of it; the real data goes with it.
                Object item = selectedAdapter.remove(position);
                // A null return means there was nothing at that position to remove, so the store
                // and list are left alone.
                if (item == null) {
                    return;
                }
                SelectedDataStore.getIntance().removeCheckedRealData(item);
                if (item instanceof Contacter) {
                    Contacter c = (Contacter) item;
                    adapter.unCheckItem(c);
                    adapter.notifyDataSetChanged();
                    refreshConfirmState(false); //刷新确定的text,true表示标题未改变
                } else if (item instanceof Discussion) { // 群组
                    refreshConfirmState(false); //刷新确定的text,true表示标题未改变
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.i(TAG, "onResume");
        // In forwarding mode the list's checks are cleared each time the screen returns to the
        // front.
        if (isForward) {
            adapter.deleteCheck(); //清空上次选择
        }
        // Pulls in selections made on other screens, refreshes the list and count, then re-enables
        // taps by showing the hidden bar.
        addNotExistInList();
        adapter.notifyDataSetChanged();
        refreshConfirmState(false);
        hiddenBar.setVisibility(View.VISIBLE);
    }

    //1、从组织架构列表返回时添加不存在的联系人
    private void addNotExistInList() {
        // Group-call and forwarding lists are not kept in step with the store here.
        if (paramFrom instanceof SelectFromStartGroupCall || isForward) {
            return;
        }
        // Only Contacter entries of the store's UI list count as selected members for this sync.
        List<Contacter> members = getSelectedContacterDataSet();
        List<Contacter> selectList = new ArrayList<Contacter>();
        List<Integer> checkedArray = adapter.getCheckedArray();
        int length = adapter.getCount();
        //同步列表中成员的选中状态
        for (int i = 0; i < length; i++) {
            // Each row's check flag is set to 1 or 0 from the store, except rows fixed by the
            // defaults, which keep their state.
            Contacter c = (Contacter) adapter.getItem(i);
            if (adapter.isDefaultChecked(c.userID)) {
                continue;
            }
            if (members.contains(c)) { 
                checkedArray.set(i, 1);
            } else {
                checkedArray.set(i, 0);
            }
        }
        // Selected contacters missing from the list are added once, labelled as coming from the
        // organization, and checked.
        if (members != null) {
            //向通讯录中添加新增人员，不重复添加
            for (Contacter c : members) {
                if (!adapter.contains(c)) { 
                    selectList.add(c);
                }
                if (adapter.isDefaultChecked(c.userID)) {
                    continue;
                }
                adapter.checkItem(c);
            }
            adapter.addAll(selectList);
            // 标记新增成员来自组织架构并选中
            for (Contacter c : selectList) {
                c.realPinyin = getString(R.string.contact_select_from_org);
                c.isOrgMember = true;
                adapter.checkItem(c);
            }
        }
        //清空
        MyApplication.getInstance().removeFromCache("extra_selected_entity");
    }

    //2、返回已选数据中的联系人
    private List<Contacter> getSelectedContacterDataSet() {
        // Returns an empty list when the store has no UI data, so callers never get null.
        List<Contacter> datas = new ArrayList<Contacter>();
        List<Object> uiDatas = SelectedDataStore.getIntance().getCheckedUIData();
        if (uiDatas != null) {
            datas = new ArrayList<Contacter>(uiDatas.size());
            for (Object obj : uiDatas) {
                if (obj instanceof Contacter) {
                    datas.add((Contacter) obj);
                }
            }
        }
        return datas;
    }

    //列表项点击：选中或取消联系人/会话，并检查数量限制
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps are ignored while the search screen is opening.
        if (hiddenBar.getVisibility() == View.GONE) {
            return;
        }
        List<Integer> checkedArray = adapter.getCheckedArray();
        // Converts the list position to an adapter index; with three headers, position 3 is item 0
        // and any header tap gives a negative index.
        int i = position - contacterLV.getHeaderViewsCount();
        if (i <= -1) {
            return;
        }
        // A check flag of 2 marks a row that cannot be toggled.
        if (checkedArray.get(i).intValue() == 2) { //状态为2的项不可点击
            return;
        }
        //列表项为LinearLayout，第二个子View中的CheckBox为选择框
        LinearLayout ll = (LinearLayout) view;
        // Assumes the row layout: the second child of the row is a RelativeLayout whose first
        // child is the CheckBox.
        RelativeLayout item = (RelativeLayout) ll.getChildAt(1);
        CheckBox check = (CheckBox) item.getChildAt(0);
        Comparable<?> data = (Comparable<?>) adapter.getItem(i);
        if (data instanceof Contacter) {
            Contacter c = (Contacter) data;
            // In single-select mode a tap finishes at once with a one-element list passed to the
            // strategy.
            if (!isMultiContacterSelectMode) { //回传数据并关闭
                ArrayList<Contacter> list = new ArrayList<Contacter>();
                list.add(c);
                paramFrom.doneSelect(instance, list);
                return;
            }
            // The pre-selected current user cannot be unchecked.
            if (adapter.isCurUserDefaultChecked(c.userID)) { //默认选中的当前用户不可取消
                return;
            }
            // Unchecking a contacter updates the store at once; checking goes through
            // checkShowLimitDialog, which enforces the limit before adding.
            if (check.isChecked()) {
                checkedArray.set(i, 0);
                SelectedDataStore.getIntance().removeCheckedUIData(c);
                refreshConfirmState(false); //刷新确定的text，true表示标题未改变
                adapter.notifyDataSetChanged();
            } else {
                ArrayList<Contacter> members = new ArrayList<Contacter>(1);
                members.add(c);
                checkShowLimitDialog(null, members, view.findViewById(R.id.common_portrait_iv), c.avatarUrl);
            }
        } else if (data instanceof SessionInfo) {
            SessionInfo session = (SessionInfo) data;
            int type = session.getConversationType();
            if (check.isChecked()) {
                checkedArray.set(i, 0);
                // Removal uses an id-only placeholder object, so the store must find entries by
                // id; group, cluster and conference sessions map to Discussion, single chats to
                // Contacter.
                if (type == Constants.SESSION_TYPE_CLUCHAT || type == Constants.SESSION_TYPE_GRPCHAT) {
                    Discussion discussion = new Discussion();
                    discussion.ID = session.getChatJID().userID;
                    SelectedDataStore.getIntance().removeCheckedUIData(discussion);
                } else if (type == Constants.SESSION_TYPE_SINGLECHAT) {
                    Contacter c = new Contacter();
                    c.userID = session.getChatJID().userID;
                    SelectedDataStore.getIntance().removeCheckedUIData(c);
                } else if (type == Constants.SESSION_TYPE_CONFERENCE) {
                    Discussion discussion = new Discussion();
                    discussion.ID = session.getChatJID().userID;
                    SelectedDataStore.getIntance().removeCheckedUIData(discussion);
                }
                refreshConfirmState(false); //刷新确定的text，true表示标题未改变
                adapter.notifyDataSetChanged();
            } else {
                // Checking a session first fetches the full group or contact, then adds it in the
                // task callback.
                if (type == Constants.SESSION_TYPE_CLUCHAT || type == Constants.SESSION_TYPE_GRPCHAT) {
                    queryDiscussion(view.findViewById(R.id.common_portrait_iv), session, i);
                } else if (type == Constants.SESSION_TYPE_SINGLECHAT) {
                    queryContacter(view.findViewById(R.id.common_portrait_iv), session.getChatJID().userID, i);
                } else if (type == Constants.SESSION_TYPE_CONFERENCE) {
                    //取消的会话不可选
                    boolean isCanceled = session.avatarUri != null && Integer.parseInt(session.avatarUri.split("#")[0]) == 1 ? true : false;
                    // A conference session whose avatar string has 1 as its first "#"-separated
                    // field is refused with a toast.
                    if (isCanceled) {
                        PromptUtil.showToastMessage(this.getString(R.string.uc_forward_session_conf_cancled_invald), false);
                    } else {
                        queryDiscussion(view.findViewById(R.id.common_portrait_iv), session, i);
                    }
                }
            }
        }
    }
    
    /** 查询群组信息并选中 */
    private void queryDiscussion(final View view, final SessionInfo sessionInfo, final int i) {
        // Uses >= because this adds one more item: with a limit of 9 and 9 already selected, the
        // alert shows and nothing is queried.
        int currentCount = SelectedDataStore.getSelectedContacterCount(defaultUserIds);
        if (currentCount >= memberLimitCount) {
            PromptUtil.showCustomAlertMessage(null, String.format(getString(R.string.uc_contact_sessions_limit_count_msg), memberLimitCount),
                    getString(R.string.call_iknow_text), null, this, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, null, false);
            return;
        }
        // The discussion is fetched from the server, and the store and the check are updated only
        // on success.
        new QueryDiscussionInfoTask(sessionInfo.getChatJID().userID, false, new
                OnTaskFinishListener<ReturnMessage>() {
                    @Override
                    public void onFinish(ReturnMessage result) {
                        if (result.isSuccessFul()) {
                            Discussion discussion = (Discussion) result.body;
                            if (discussion == null) {
                                LogUtil.e(TAG, "QueryDiscussionInfoTask discussion is null");
                                return;
                            }
                            // Conference sessions get the session's event id, avatar and title
                            // copied onto the fetched discussion.
                            if (sessionInfo.getConversationType() == Constants.SESSION_TYPE_CONFERENCE) { //会议小群需添加eventID
                                discussion.eventId = sessionInfo.getIdentify();
                                discussion.avatarUrl = sessionInfo.avatarUri;
                                discussion.name = sessionInfo.sessionTitle;
                            }
                            SelectedDataStore.getIntance().addGroup(discussion);
                            adapter.checkItem(i);
                            adapter.notifyDataSetChanged();
                            // The status-bar top is measured once and then reused to turn window
                            // coordinates into positions within the root layout for the animation.
                            if (statusBarTop == 0) { // 计算状态栏高度
                                Rect rect = new Rect();
                                getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                                statusBarTop = rect.top;
                            }
                            
                            int[] location = new int[2];
                            view.getLocationInWindow(location);
                            // The animation is given the new count label, so refreshConfirmState
                            // is told not to rewrite the label itself.
                            PromptUtil.showSelectedDiscussionAnim(parent, view, selectedContacterBtn,
                                    SelectedDataStore.getSelectedContacterCount(defaultUserIds) + getMemberLimitCountDesc(), discussion,
                                    location[0], location[1] - statusBarTop, metric.heightPixels - view.getHeight());
                            refreshConfirmState(true); //不修改标题文字
                        } else {
                            return;
                        }
                    }
                }).setQueryFromServer(true).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL); //从服务器获取成员信息
    }
    
    /** 加载联系人信息 (单聊) */
    private void queryContacter(final View view, int userId, final int i) {
        // Same limit rule as queryDiscussion: the dialog shows once the count already equals the
        // limit.
        int currentCount = SelectedDataStore.getSelectedContacterCount(defaultUserIds);
        if (currentCount >= memberLimitCount) {
            PromptUtil.showCustomAlertMessage(null, String.format(getString(R.string.uc_contact_sessions_limit_count_msg), memberLimitCount),
                    getString(R.string.call_iknow_text), null, this, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, null, false);
            return;
        }
        // Loads the single-chat partner, and the callback adds it to both UI and real data before
        // animating.
        new ContacterTask<Contacter>(null, userId,
                new OnAsyncTaskFinishListener<Contacter>() {
                    @Override
                    public void onFinish(Contacter contacter, Object extraData) {
                        SelectedDataStore.getIntance().addCheckedUIData(contacter);
                        SelectedDataStore.getIntance().addCheckedRealData(contacter);
                        adapter.checkItem(i);
                        adapter.notifyDataSetChanged();
                        if (statusBarTop == 0) { // 计算状态栏高度
                            Rect rect = new Rect();
                            getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                            statusBarTop = rect.top;
                        }

                        int[] location = new int[2];
                        view.getLocationInWindow(location);
                        PromptUtil.showSelectedContacterAnim(parent, view, selectedContacterBtn,
                                SelectedDataStore.getSelectedContacterCount(defaultUserIds) + getMemberLimitCountDesc(), contacter, false,
                                location[0], location[1] - statusBarTop, metric.heightPixels - view.getHeight());
                        refreshConfirmState(true); //不修改标题文字
                    }
                }).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
    }

    /**
     * Builds the forward/share list from recent local sessions, moves pinned sessions to the
     * front, and drops sessions that cannot receive messages.
     */
    class LoadSessionsTask extends AsyncTask<Void, Void, ReturnMessage> {
        @Override
        protected ReturnMessage doInBackground(Void... voids) {
            // Asks the local session store with the arguments 0, Long.MAX_VALUE and 40; a failure
            // or a non-ArrayList body yields null.
            ReturnMessage result = SessionMgr.getInstance().getSessionListFromLocal(0, Long.MAX_VALUE, 40);
            if (!result.isSuccessFul() || !(result.body instanceof ArrayList)) {
                return null;
            }
            // This list is the body of result itself, so the edits below change what onPostExecute
            // receives.
            List<SessionInfo> dataSet = (ArrayList<SessionInfo>) result.body;
            // 获取置顶会话列表
            List<SessionInfo> topList = SessionListActivity.getTopSessions();
            // 获取去除重复后的普通会话列表
            if (topList != null && !topList.isEmpty()) {
            	// Pinned sessions already in the list are removed by equality before they are
            	// inserted at the top, so none appears twice.
            	removeDuplicateSessions(topList, dataSet);
            	dataSet.addAll(0, topList);
            }
            // An iterator is used so sessions can be removed while walking the list.
            Iterator<SessionInfo> it = dataSet.iterator();
            int appUid = MyApplication.getInstance().getAppUserId();
            while (it.hasNext()) {
                SessionInfo session = it.next();
                int type = session.getConversationType();
                // Conference sessions are dropped when the stored conference reports being
                // cancelled for the current user.
                if (type == Constants.SESSION_TYPE_CONFERENCE) {
                    ReturnMessage cr = AppFactory.getConferenceDAO().queryConference(session.getIdentify(), 0);
                    if (cr.isSuccessFul() && cr.body != null && ((Conference) cr.body).isCanceled(appUid)) {
                        it.remove();
                        continue;
                    }
                } else if ((type != Constants.SESSION_TYPE_SINGLECHAT) && (type != Constants.SESSION_TYPE_GRPCHAT) && (type != Constants.SESSION_TYPE_CLUCHAT)) {
                    // Only single, group and cluster chats and conferences survive this check.
                    it.remove();
                    continue; //非单聊和群聊去掉
                }
                //最后一条消息裁减
                if (session.lastMsg != null) {
                    // Sessions whose last message closes the group, deletes a member, or kicks the
                    // current user are dropped.
                    Object content = session.lastMsg.content;
                    if (content instanceof DiscussionClose || content instanceof GroupMemberDelContent) {
                        it.remove();
                        continue;
                    }
                    if (content instanceof GroupMemberKickContent) {
                        GroupMemberKickContent kick = (GroupMemberKickContent) content;
                        int userId = MyApplication.getInstance().getAppUserId();
                        if (kick.memberList != null && kick.memberList.contains(userId)) {
                            it.remove();
                            continue;
                        }
                    }
                }
                //移除大群
                if (bigDiscussion != null && bigDiscussion.indexOf(session.getIdentify()) != -1) {
                    it.remove();
                }
            }
            // Runs off the main thread; the list is handed to the adapter only in onPostExecute.
            return result;
        }

        @Override
        protected void onPostExecute(ReturnMessage result) {
            // A null result or missing adapter leaves the list empty.
            if (result == null || !result.isSuccessFul() || adapter == null) {
                return;
            }
            adapter.setData((ArrayList<SessionInfo>) result.body);
        }

		/**
		 * Uses equals through indexOf and removes at most one match per pinned session.
		 */
		private void removeDuplicateSessions(List<SessionInfo> topList, List<SessionInfo> dataSet) {
			for (SessionInfo top : topList) {
				int index = dataSet.indexOf(top);
				if (index != -1) {
					dataSet.remove(index);// 去除dataSet中重复的置顶会话
				}
			}
		}
    }
    
    /**
     * Loads users from the server for modes that need a filtered list; the source is picked by
     * filterValue.
     */
    class LoadUserTask extends AsyncTask<Void, Void, ReturnMessage> {
        @Override
        protected ReturnMessage doInBackground(Void... voids) {
            if (filterValue == 1) {
                return ContacterMgr.getInstance().getCloudUserFromServer();
            } else if (filterValue == 2) {
                return ContacterMgr.getInstance().getTaskUserFromServer();
            }
            return ContacterMgr.getInstance().getContactersFromServer();
        }

        @Override
        protected void onPostExecute(ReturnMessage result) {
            // On failure only the error code is logged and the list stays empty.
            if (result.isSuccessFul()) {
                @SuppressWarnings("unchecked")
                List<Contacter> contacterList = (List<Contacter>) result.body;
                adapter.setData(contacterList);
                if (adapter.getCount() <= 0) {
                    indexBar.setVisibility(View.GONE);
                }
            } else {
                LogUtil.e(TAG, "LoadUserTask->error code:%d", result.errorCode);
            }
        }
    }

    //刷新确定按钮状态
    protected void refreshConfirmState(boolean changed) {
        // Recounts selections and sets the button states; passing true keeps the count label
        // because a selection animation was just given the new text.
        int count = SelectedDataStore.getSelectedContacterCount(defaultUserIds);
        // The buttons are enabled only once the count rises above the count for the defaults or
        // tag parameters exist, so the defaults alone cannot be confirmed.
        if (count <= SelectedDataStore.getOldSelectedContacterCount(defaultUserIds)
                && TextUtils.isEmpty(SelectedDataStore.getIntance().getTagJsonParam())) {
            selectedContacterBtn.setEnabled(false);
            confirmBtn.setEnabled(false);
            selected_rl.setEnabled(false);
        } else {
            selectedContacterBtn.setEnabled(true);
            confirmBtn.setEnabled(true);
            selected_rl.setEnabled(true);
        }
        if (!changed) {
            selectedContacterBtn.setText(count + getMemberLimitCountDesc());
        }
        // Refreshes the bar of selected avatars in every case.
        selectedAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the "/limit" suffix of the count label; with a limit of 200 and 30 selected the label
     * reads "30/200", and a limit of Integer.MAX_VALUE adds nothing.
     */
    private String getMemberLimitCountDesc() {
        if (memberLimitCount < Integer.MAX_VALUE) {
            return "/" + memberLimitCount; //eg:30/300
        }
        return "";
    }
    
    //检查额度限制
    private void checkShowLimitDialog(final Discussion discussion,
            final ArrayList<Contacter> contacters, final View view, final String headUrl) {
        // Works out the count that would result from the addition and shows the limit alert when
        // it would exceed memberLimitCount; otherwise it adds the contacters or the group.
        int currentCount = 0;
        // Session picking counts one more item, because the addition is one session.
        if (isSelectSession) {
            currentCount = SelectedDataStore.getSelectedContacterCount(defaultUserIds) + 1;
        } else {
            // The store's list is cloned so that a trial count does not change the real selection.
            ArrayList<Object> checkedDatas = (ArrayList<Object>) SelectedDataStore.getIntance().getCheckedRealData().clone();
            if (contacters != null) {
                Iterator<Contacter> it = contacters.iterator();
                while (it.hasNext()) {
                    Contacter contacter = it.next();
                    // Contacters already in the store are removed from the caller's list, so only
                    // new people are counted and then added.
                    if (SelectedDataStore.getIntance().exist(contacter)) {
                        it.remove();
                        continue;
                    }
                    if (!checkedDatas.contains(contacter)) {
                        checkedDatas.add(contacter);
                    }
                }
            }
            // With a limit of 200, 199 selected and two new people, the count is 201 > 200, so the
            // alert shows and nothing is added.
            currentCount = SelectedDataStore.getSelectedContacterCount(checkedDatas, defaultUserIds);
        }
        if (currentCount > memberLimitCount) {
            PromptUtil.showCustomAlertMessage(null, String.format(
                    getString(isSelectSession ? R.string.uc_contact_sessions_limit_count_msg : R.string.uc_contact_member_limit_count_msg),
                    memberLimitCount), getString(R.string.call_iknow_text), null, this,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, null, false);
            return;
        }
        // A null discussion means individual contacters; otherwise the group path adds the
        // discussion or its members.
        if (discussion == null) {
            addMember(view, contacters);
        } else {
            addMember(discussion, contacters);
        }
    }
    
    //添加联系人
    private void addMember(final View view, final List<Contacter> contacters) {
        // A row view means a list tap, which animates the avatar toward the count button; a null
        // view comes from search results and only refreshes the label.
        if (view != null) {
            int[] location = new int[2];
            view.getLocationInWindow(location);
            if (statusBarTop == 0) { // 计算状态栏的高度
                Rect rect = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                statusBarTop = rect.top;
            }
            if (contacters != null) {
                for (Contacter contacter : contacters) {
                    SelectedDataStore.getIntance().addCheckedUIData(contacter);
                    SelectedDataStore.getIntance().addCheckedRealData(contacter);
                    adapter.checkItem(contacter);
                }
            }
            // Animates the first contacter of the list; the list tap passes a one-element list.
            PromptUtil.showSelectedContacterAnim(parent, view, selectedContacterBtn,
                    SelectedDataStore.getSelectedContacterCount(defaultUserIds) + getMemberLimitCountDesc(),
                    contacters.get(0), false, location[0], location[1] - statusBarTop, metric.heightPixels - view.getHeight());
            refreshConfirmState(true); //不修改标题文字
        } else {
            // Without a view, each contacter is added to UI and real data and checked in the list,
            // and the count label is rewritten.
            if (contacters != null) {
                for (Contacter contacter : contacters) {
                    SelectedDataStore.getIntance().addCheckedUIData(contacter);
                    SelectedDataStore.getIntance().addCheckedRealData(contacter);
                    adapter.checkItem(contacter);
                }
            }
            refreshConfirmState(false);
        }
        adapter.notifyDataSetChanged();
    }
    
    //添加群组
    private void addMember(Discussion discussion, final ArrayList<Contacter> contacters) {
        // Session picking stores the discussion itself; otherwise its members are added under the
        // discussion.
        if (isSelectSession) {
            SelectedDataStore.getIntance().addGroup(discussion);
        } else {
            SelectedDataStore.getIntance().addGroupContacters(discussion, contacters);
        }
        refreshConfirmState(false);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Dispatches the clicks of the back button, the selected-count area, confirm and the
        // header shortcuts registered in bindListeners and initViewByParamFrom.
        switch (v.getId()) {
        case R.id.common_back_btn: {
            onBackPressed();
        }
            break;
        case R.id.selected_contact_btn:
        case R.id.selected_rl:
            // In the call panel the selected-count area does nothing.
            if (paramFrom instanceof SelectFromStartGroupCall) { // 呼叫面板的选择联系人，点击已选不做处理
                return;
            }
            // Opens the review screen for the current selection, passing the mode, limit and
            // defaults.
            Intent intent = new Intent(instance, SelectedListActivity.class);
            intent.putExtra("extra_select_from", paramFrom);
            intent.putExtra("extra_member_count_limit", memberLimitCount);
            intent.putExtra("extra_userid_list", defaultUserIds);
            startActivity(intent);
            overridePendingTransition(R.anim.push_bottom_in, 0);
            break;
        case R.id.confirm_btn: {
            // Taps within 3000 ms of the last accepted confirm are ignored.
            if (isFastClick(3000)) { // 重复检测点击事件
                return;
            }
            // Counts only additions: defaults, default tag members and default phone contacters
            // are subtracted; 40 selected with 5 default ids gives 35.
            int currentCount = SelectedDataStore.getSelectedContacterCount(defaultUserIds);
            if (defaultUserIds != null) { // 减去默认选中的成员
                currentCount -= defaultUserIds.length;
            }
            if (SelectedDataStore.getIntance().getDefaultTagMembers() != null) {
                currentCount -= SelectedDataStore.getIntance().getDefaultTagMembers().size();
            }
            if (SelectedDataStore.getIntance().getDefaultPhoneContacters() != null) {
                currentCount -= SelectedDataStore.getIntance().getDefaultPhoneContacters().size();
            }
            // More than 30 added members needs confirmation in a dialog before finishing; the
            // cancel button only closes it.
            if (currentCount > SECOND_REMINDERS_MEMBER_COUNT) {
                PromptUtil.showCustomAlertMessage(getString(R.string.common_prompt_dialog_title), String.format(
                        getString(R.string.uc_contact_confirm_member_count_msg), currentCount),
                        getString(R.string.common_confirm_btn_title), getString(R.string.common_cancel_btn_title), instance,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Nothing is done when no real data, no tag parameters and no
                                // phone contacters exist; otherwise phone contacters are appended
                                // and everything goes to the strategy.
                                ArrayList<Object> datas = SelectedDataStore.getIntance().getCheckedRealData();
                                if (VerifyUtil.isNullOrEmpty(datas)
                                        && TextUtils.isEmpty(SelectedDataStore.getIntance().getTagJsonParam()) 
                                        && SelectedDataStore.getIntance().getPhoneContacters().isEmpty()) {
                                    return;
                                }
                                if (!SelectedDataStore.getIntance().getPhoneContacters().isEmpty()) { //手机联系人
                                    datas.addAll(SelectedDataStore.getIntance().getPhoneContacters());
                                }
                                paramFrom.doneSelect(instance, datas);
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }

                        }, true);
            } else {
                // Same finish path as the dialog, run directly when the count is 30 or less.
                final ArrayList<Object> datas = SelectedDataStore.getIntance().getCheckedRealData();
                if (VerifyUtil.isNullOrEmpty(datas)
                        && TextUtils.isEmpty(SelectedDataStore.getIntance().getTagJsonParam())
                        && SelectedDataStore.getIntance().getPhoneContacters().isEmpty()) {
                    return;
                }
                if (!SelectedDataStore.getIntance().getPhoneContacters().isEmpty()) { //手机联系人
                    datas.addAll(SelectedDataStore.getIntance().getPhoneContacters());
                }
                paramFrom.doneSelect(instance, datas);
            }
        }
            break;
        case R.id.multi_chat_area: { //多人会话
            if (hiddenBar.getVisibility() == View.GONE) {
                return;
            }
            // Opens the discussion picker for a result, passing the defaults, limit and whether
            // sessions are being picked.
            Intent multiIntent = new Intent(instance, SelectDiscussionActivity.class);
            multiIntent.putExtra("extra_select_from", paramFrom);
            multiIntent.putExtra("extra_share_id", getIntent().getIntExtra("extra_share_id", 0));
            
            multiIntent.putExtra("extra_judge_change_title", true);
            
            multiIntent.putExtra("extra_groupid_list", defaultGroupIds);
            multiIntent.putExtra("extra_userid_list", defaultUserIds);
            
            multiIntent.putExtra("extra_member_count_limit", memberLimitCount);
            multiIntent.putExtra("extra_is_select_session", isSelectSession);
            // No case in onActivityResult handles this request code.
            startActivityForResult(multiIntent, REQUEST_FOR_SELECT_GROUP);
        }
            break;
        case R.id.org_tree_area: { //公司团队架构
            if (hiddenBar.getVisibility() == View.GONE) {
                return;
            }
            Intent orgIntent = new Intent(instance, OrganizationActivity.class);
            orgIntent.putExtra("is_first_page", true);
            orgIntent.putExtra("is_select_org", true);
            orgIntent.putExtra("extra_select_from", paramFrom);
            orgIntent.putExtra("extra_userid_list", defaultUserIds);
            orgIntent.putExtra("extra_share_id", shareId);
            orgIntent.putExtra("extra_member_count_limit", memberLimitCount);
            orgIntent.putExtra("extra_is_select_session", isSelectSession);
            orgIntent.putExtra("extra_filter_type", filterValue);
            // The breadcrumb root is put in the application cache before the organization screen
            // starts, so it is there when that screen loads.
            MyApplication.getInstance().pushToCache("extra_navigation_entity", createFirstStage());
            startActivity(orgIntent);
        }
            break;
        case R.id.my_dept_area: { //公司团队架构-我的部门
            // Opens the organization screen limited to the user's own department; the department
            // id is sent only when a logged-in user is known.
            Intent meIntent = new Intent(instance, OrganizationActivity.class);
            if (curUser != null) {
                meIntent.putExtra("extra_organization_id", curUser.deptID);
            }
            meIntent.putExtra("only_show_mydept", true);
            // With FLAG_ACTIVITY_SINGLE_TOP, an organization screen already on top is reused, not
            // stacked again.
            meIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            meIntent.putExtra("extra_select_from", paramFrom);
            meIntent.putExtra("extra_userid_list", defaultUserIds);
            meIntent.putExtra("extra_share_id", shareId);
            meIntent.putExtra("is_select_org", true);
            meIntent.putExtra("extra_member_count_limit", memberLimitCount);
            meIntent.putExtra("extra_is_select_session", isSelectSession);
            meIntent.putExtra("extra_filter_type", filterValue);
            startActivity(meIntent);
        }
            break;
        case R.id.star_contact_area: { //星标联系人
            // Opens the starred-contacts picker for a result; this entry is shown only in
            // forwarding mode.
            Intent starIntent = new Intent(instance, SelectStarContacterActivity.class);
            starIntent.putExtra("extra_select_from", paramFrom);
            starIntent.putExtra("extra_share_id", shareId);
            starIntent.putExtra("extra_groupid_list", defaultGroupIds);
            starIntent.putExtra("extra_userid_list", defaultUserIds);
            starIntent.putExtra("extra_member_count_limit", memberLimitCount);
            starIntent.putExtra("extra_is_select_session", isSelectSession);
            startActivityForResult(starIntent, REQUEST_FOR_SELECT_STAR_CONTACTER);
        }
            break;
        // Advanced search receives the filter type and limit so its tag choices respect the same
        // bounds.
        case R.id.high_level_rl:  //高级搜索
            Intent tagIntent = new Intent(this, HighLevelActivity.class);
            tagIntent.putExtra("extra_filter_type", filterValue);
            tagIntent.putExtra("extra_member_count_limit", memberLimitCount); //高级搜索限制选项
            tagIntent.putExtra("extra_userid_list", defaultUserIds);
            tagIntent.putExtra("extra_select_from", paramFrom);
            startActivity(tagIntent);
            break;
        // The phone book opens in edit mode so its contacts can be picked for conference invites.
        case R.id.phone_contacter_rl: //通讯录
            Intent phoneIntent = new Intent(this, PhoneBookActivity.class);
            phoneIntent.putExtra("is_edit_mode", true);
            phoneIntent.putExtra("extra_select_from", paramFrom);
            phoneIntent.putExtra("extra_member_count_limit", memberLimitCount);
            startActivity(phoneIntent);
            break;
        }
    }

    @Override
    protected void onDestroy() {
        LogUtil.i(TAG, "onDestroy");
        // Clears the shared store so the next picker does not inherit these selections.
        SelectedDataStore.getIntance().clear();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or empty results are ignored.
        if (data == null || resultCode != Activity.RESULT_OK) {
            LogUtil.w(TAG, "invalid resultCode or empty data from activity result");
            return;
        }
        switch (requestCode) {
        case REQUEST_FOR_SEARCH: {//搜索
            @SuppressWarnings("unchecked")
            ArrayList<Contacter> selectedList = data.getParcelableArrayListExtra("extra_return_contacter");
            // A search can return contacters, a phone contacter, or both; with neither the result
            // is ignored.
            PhoneContacter selectedPhoneContacter = (PhoneContacter) data.getSerializableExtra("extra_return_phone_contacter");
            if ((selectedList == null || selectedList.isEmpty()) && selectedPhoneContacter == null) {
                LogUtil.w(TAG, "select contacter is null");
                return;
            }
            // Single-select mode finishes at once with the returned contacters.
            if (!paramFrom.isMultiContacterSelectMode()) { //选择并返回
                paramFrom.doneSelect(instance, selectedList);
                return;
            }
            // A returned phone contacter is added only if it is not already present.
            if (selectedPhoneContacter != null && !SelectedDataStore.getIntance().getPhoneContacters().contains(selectedPhoneContacter)) {
                SelectedDataStore.getIntance().getPhoneContacters().add(selectedPhoneContacter);//手机联系人
            }
            // A returned discussion makes checkShowLimitDialog take the group path; otherwise the
            // contacters go through the null-view path of addMember.
            Serializable temp = data.getSerializableExtra("extra_discussion");
            Discussion discussionInfo = temp != null ? (Discussion) temp : null;
            checkShowLimitDialog(discussionInfo, selectedList, null, null);
        }
            break;
        case REQUEST_FOR_AT_USER: {//@用户
            @SuppressWarnings("unchecked")
            ArrayList<Contacter> selectedList = data.getParcelableArrayListExtra("extra_contacter_list");
            // The @-user and transfer-manager results finish straight away, with no limit check.
            paramFrom.doneSelect(SelectContacterActivity.this, selectedList);
        }
            break;
        case REQUEST_FOR_TRANSFER_GROUP: {//转移管理者
            @SuppressWarnings("unchecked")
            ArrayList<Contacter> selectedList = data.getParcelableArrayListExtra("extra_contacter_list");
            paramFrom.doneSelect(SelectContacterActivity.this, selectedList);
        }
            break;
        default:
            break;
        }
    }

    /** 快速单击 */
    public static synchronized boolean isFastClick(int tm) {
        // Returns true when the last accepted call was under tm ms ago; blocked calls do not move
        // lastClickTime, so the window runs from the last accepted click, and the first call
        // always passes.
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime < tm) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

    // 选择结果回调，交由选人类型处理
    @Override
    public <T> void callback(Context context, ArrayList<T> list) {
        // The given context is ignored; the strategy always finishes with this activity.
        paramFrom.doneSelect(instance, list);
    }

    @Override
    protected void onActivityPostCreate(Activity context) {
    }

    @Override
    public boolean isLeftOnlySildingFinishLayout() {
        return true;
    }
}
