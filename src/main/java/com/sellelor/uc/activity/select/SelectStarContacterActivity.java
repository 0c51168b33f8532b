/*
 * Lets the user pick contacts, or sessions when forwarding, from the local contact list plus any
 * organisation staff passed in, and hands the result to a SelectFromWhere strategy read from the
 * launching intent. That strategy sets single or multi select mode, the default checked ids, which
 * search screen opens, and what happens on confirm through completeFromSelectGroup. The chosen
 * items live in the SelectedDataStore singleton, which keeps a UI list for the horizontal bar and
 * a real-data list for the result; the selected-list screen and search results change it too, so
 * onResume re-syncs the adapter with it. A list tap goes through onItemClick, then
 * checkShowLimitDialog for the member limit, then addMember, which writes to the store, checks the
 * adapter row and calls refreshSelectionState to update the buttons and the count label.
 */
package com.sellelor.uc.activity.select;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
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
import com.sellelor.uc.activity.contact.OnTouchingLetterChangedListener;
import com.sellelor.uc.activity.contact.SideBar;
import com.sellelor.uc.activity.search.SearchFromSelectContactAndDiscussion;
import com.sellelor.uc.activity.search.SearchFromSelectContacter;
import com.sellelor.uc.activity.search.SearchFromSelectGroupCallMember;
import com.sellelor.uc.adapter.CheckedImgAdapter;
import com.sellelor.uc.adapter.SelectContacterAdapter;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.IntentUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.base.widget.HorizontalListView;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterMgr;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.settings.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One class handles both list row taps and button clicks; the selected bar and the search bar each
 * get their own anonymous listener.
 */
public class SelectStarContacterActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    public final static String TAG = "SelectStarContacterActivity";
    /**
     * Request code for the search screen; onActivityResult only acts on results that carry this
     * code.
     */
    public final static int REQUEST_FOR_SEARCH = 1;
    /** 此界面允许单选 */
    private boolean isMultiContacterSelectMode = true;
    /**
     * Set only for message forwarding; it makes checkShowLimitDialog count one new session at a
     * time and show the sessions variant of the limit message.
     */
    private boolean isSelectSession;

    private Context instance;

    private boolean isForward;

    TextView selectedContactBtn;
    /** 用于完成指定的业务，因为现在很多跟选人相关的操作都走这个界面 */
    private SelectFromWhere paramFrom;
    /**
     * shareId and judgeChangeTitle default to 0 and false and are only passed on to the
     * SelectContacterAdapter constructor.
     */
    int shareId;
    boolean judgeChangeTitle;

    /** 会员数上限值 */
    private int memberLimitCount;
    /**
     * Header element whose measured height is copied into the side bar's top before every draw.
     */
    private LinearLayout calculateHeight;
    private ImageView backBtn;
    public TextView titleTV;
    private EditText searchTV;
    private LinearLayout searchBar;
    private ListView contacterLV;
    private SideBar indexBar;
    private TextView dialog;
    public SelectContacterAdapter adapter;

    public CheckedImgAdapter<Object> selectedAdapter;
    private HorizontalListView selectedBar;
    private RelativeLayout selectedAreaLy;
    /**
     * Its visibility also acts as a tap gate: it is set GONE when the search screen is opened and
     * made VISIBLE again in onResume, and onItemClick ignores rows while it is GONE.
     */
    private LinearLayout hiddenBar;
    TextView confirmBtn;
    private View selected_rl;
    private int groupId;

    /** 本地用户实例 */
    private UserInfo curUser;
    private DisplayMetrics metric;
    /**
     * Top of the window's visible frame, measured on the first animated add and cached; 0 means it
     * has not been measured yet.
     */
    int visibleFrameTop;

    /** 默认勾选人 */
    int[] defaultSelectUserIds;
    int[] defaultSelectGroupIds;
    /**
     * Filled only in group call mode, and then handed to the group member search.
     */
    List<Contacter> groupMemberList;

    private ViewGroup parent;// 所在的layout

    @Override
    protected void onActivityPostCreate(Activity activity) {}

    /**
     * initIntentData must run first because initViews' search listener and setupContent both read
     * paramFrom; metric is filled last because only addMember reads it, on a later user tap.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addbressbook_contacter_select);
        instance = this;
        initIntentData();
        initViews();
        setListeners();
        setupContent();
        metric = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metric);

    }

    /**
     * The extra_select_from extra must be present: getSerializableExtra returns null when it is
     * absent, and the loadExtraData call would then throw a NullPointerException.
     */
    protected void initIntentData() {
        curUser = MyApplication.getInstance().getLoginUser();

        Intent rcvIntent = getIntent();
        paramFrom = (SelectFromWhere) rcvIntent.getSerializableExtra("extra_select_from");
        paramFrom.loadExtraData(rcvIntent);

        judgeChangeTitle = rcvIntent.getBooleanExtra("extra_judge_change_title", false);
        shareId = rcvIntent.getIntExtra("extra_share_id", 0);

        if (paramFrom instanceof SelectFromStartGroupCall) {
            groupMemberList = rcvIntent.getParcelableArrayListExtra("extra_group_member_list");
        } else if (paramFrom instanceof SelectFromAtUser) {
            groupId = rcvIntent.getIntExtra("extra_group_id", 0);
        } else if (paramFrom instanceof SelectFromMsgForward) {
            this.isForward = true;
            // 消息转发时选择的是会话
            this.isSelectSession = true;
        }

        this.isMultiContacterSelectMode = paramFrom.isMultiContacterSelectMode();

        // A positive extra always wins. Otherwise forwarding and group calls (start or
        // add-in-call) get 9, and all other modes use the user's configured small member limit, or
        // 200 when there is no user or config. For example, extra 0 in a start-chat mode with no
        // logged-in user gives 200.
        memberLimitCount = rcvIntent.getIntExtra("extra_member_count_limit", 0);
        if (memberLimitCount <= 0) {
            if (paramFrom instanceof SelectFromMsgForward) {
                memberLimitCount = 9;
            } else if ((paramFrom instanceof SelectFromStartGroupCall) || (paramFrom instanceof SelectFromAddInCall)) {
                memberLimitCount = 9;
            } else {
                if (curUser != null && curUser.getConfig() != null) {
                    memberLimitCount = curUser.getConfig().getSmallMemberLimit();
                } else {
                    memberLimitCount = 200;
                }
            }
        }
    }

    /**
     * This runs after onCreate and again on each return from search or the selected-list screen,
     * so the checks, the count label and the tap gate are refreshed from the store each time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // 处理选中列表中移除了事件后，地址蒲列表状态的刷新
        adapter.deleteCheck();
        adapter.notifyDataSetChanged();
        // false makes the count label update directly, since no add animation is running here.
        refreshSelectionState(false);
        hiddenBar.setVisibility(View.VISIBLE);
    }

    protected void initViews() {
        parent = (ViewGroup) findViewById(R.id.parent);
        titleTV = (TextView) this.findViewById(R.id.common_title_tv);
        backBtn = (ImageView) this.findViewById(R.id.common_back_btn);
        backBtn.setVisibility(View.VISIBLE);
        contacterLV = (ListView) this.findViewById(R.id.addressbook_contacter_select_list_view);
        selected_rl = findViewById(R.id.selected_rl);
        selected_rl.setOnClickListener(this);
        selectedContactBtn = (TextView) this.findViewById(R.id.selected_contact_btn);
        confirmBtn = (TextView) this.findViewById(R.id.confirm_btn);
        selectedContactBtn.setEnabled(false);
        confirmBtn.setEnabled(false);

        // The bar is inflated without a parent and added as a list header, so every list position
        // is one ahead of its adapter index.
        searchBar = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.common_search_bar, null);
        hiddenBar = (LinearLayout) searchBar.findViewById(R.id.hidden_bar);
        calculateHeight = (LinearLayout) searchBar.findViewById(R.id.calculate_view_height);
        searchTV = (EditText) searchBar.findViewById(R.id.common_search_btn);
        selectedAreaLy = (RelativeLayout) findViewById(R.id.selected_area_ly);
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The search field and the bar share this listener. The search screen chosen
                // depends on the mode: group calls search only the passed group members, chat,
                // group-add and forwarding modes search contacts and discussions, and all other
                // modes search contacts only.
                int vId = v.getId();
                if (vId == R.id.common_search_btn || vId == R.id.common_search_bar) {
                    // Hiding this bar blocks list taps until onResume shows it again after the
                    // search screen returns.
                    hiddenBar.setVisibility(View.GONE);
                    if (paramFrom instanceof SelectFromStartGroupCall) {// 发起群组通话时只能搜索群成员
                        IntentUtil.showSearchUIForResult(SelectStarContacterActivity.this,
                                new SearchFromSelectGroupCallMember(groupMemberList), REQUEST_FOR_SEARCH);
                    } else if ((paramFrom instanceof SelectFromStartChat) || (paramFrom instanceof SelectFromGrpAddMember)
                            || (paramFrom instanceof SelectFromConfForward) || paramFrom instanceof SelectFromMsgForward) {
                        IntentUtil.showSearchUIForResult(SelectStarContacterActivity.this, new SearchFromSelectContactAndDiscussion(),
                                REQUEST_FOR_SEARCH);
                    } else {
                        IntentUtil.showSearchUIForResult(SelectStarContacterActivity.this, new SearchFromSelectContacter(),
                                REQUEST_FOR_SEARCH);
                    }
                }
            }
        };

        searchBar.setOnClickListener(listener);
        searchTV.setOnClickListener(listener);
        // With TYPE_NULL the field takes no typed input, so it acts only as a button that opens
        // the search screen.
        searchTV.setInputType(InputType.TYPE_NULL);

        contacterLV.addHeaderView(searchBar);

        selectedBar = (HorizontalListView) this.findViewById(R.id.common_select_bar);
    }

    /**
     * Builds the contact adapter with the default ids and select mode, restores checks from the
     * store, wires the selected bar and side bar, and finally appends organisation staff passed by
     * the caller.
     */
    protected void setupContent() {
        titleTV.setText(R.string.contact_select_star_title);
        defaultSelectUserIds = paramFrom.getDefaultSelectUserIds();
        defaultSelectGroupIds = paramFrom.getDefaultSelectGroupIds();

        indexBar = (SideBar) this.findViewById(R.id.common_side_bar);
        dialog = (TextView) this.findViewById(R.id.common_sidebar_dialog);
        indexBar.setTextView(dialog);

        adapter =
                new SelectContacterAdapter(instance, R.layout.addressbook_contacter_select_item, defaultSelectUserIds, shareId,
                        judgeChangeTitle, this.isMultiContacterSelectMode);
        adapter.setData(ContacterMgr.getInstance().getContacters());

        // 恢复之前已选择的数据
        for (Object itemObj : SelectedDataStore.getIntance().getCheckedRealData()) {
            // Only Contacter entries have rows in this list; Discussion entries are shown only in
            // the selected bar.
            if (itemObj instanceof Contacter) {
                adapter.checkItem((Contacter) itemObj);
            }
        }

        contacterLV.setAdapter(adapter);
        // The count is taken before the organisation staff are appended, so the side bar stays
        // hidden when only organisation staff would be listed.
        if (adapter.getCount() <= 0) {
            indexBar.setVisibility(View.GONE);
        }

        // The bar renders the store's UI list. A contacter shows its avatar and real name; a
        // discussion shows its name with a project avatar, or the default group icon otherwise.
        selectedAdapter = new CheckedImgAdapter<>(instance,
                SelectedDataStore.getIntance().getCheckedUIData(), new CheckedImgAdapter.OnItemShowListener<Object>() {

            @Override
            public void onItemShow(View v, TextView tv, Object contacter) {
                ImageView imageView = (ImageView) v;
                if (contacter instanceof Contacter) {
                    Contacter tmpContacter = (Contacter) contacter;
                    AvatarUtil.setContacterAvatar(imageView, null, tmpContacter.avatarUrl);
                    tv.setText(tmpContacter.realName);
                } else if (contacter instanceof Discussion) {
                    Discussion discussion = (Discussion) contacter;
                    tv.setText(discussion.name);
                    if (discussion.isProjectGroup()) {
                        AvatarUtil.setProjectAvatar(imageView, discussion.avatarUrl);
                    } else {
                        imageView.setImageResource(R.drawable.group_default_icon);
                        imageView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        selectedBar.setAdapter(selectedAdapter);
        // Fires before every frame, so the side bar top follows the header height whenever it
        // changes; returning true lets the draw go ahead.
        calculateHeight.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                indexBar.setTop(calculateHeight.getMeasuredHeight());
                return true;
            }
        });

        // 实现联系人列表的索引滚动
        indexBar.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母呈现的位置
                if (s.length() > 0) {
                    // The adapter position ignores the list header, so the header count is added;
                    // with one header, section position 4 scrolls to list row 5, and -1 means the
                    // letter has no section.
                    int position = adapter.getPositionForSection(s.charAt(0));
                    LogUtil.i(TAG, "view.count = %d ", contacterLV.getHeaderViewsCount());
                    if (position != -1) {
                        contacterLV.setSelection(position + contacterLV.getHeaderViewsCount());
                    }
                } else {
                    // An empty letter scrolls back to the top, where the search header sits.
                    contacterLV.setSelection(0);
                }
            }
        });

        // Keyed by userID, so a duplicate staff entry collapses to the last one put. Only staff
        // missing from the contact cache are added, each marked as an organisation member with the
        // department name in realPinyin; HashMap values come back in no fixed order.
        Map<Integer, Contacter> mapList = new HashMap<>();

        String original = getIntent().getStringExtra("extra_cur_deptname");
        List<Contacter> chooseFromOrgStaffs =
                this.getIntent().<Contacter>getParcelableArrayListExtra("extra_contacter_list");
        if (chooseFromOrgStaffs == null || chooseFromOrgStaffs.size() == 0) {
            LogUtil.d(TAG, "chooseFromOrgStaffs is null");
        } else {
            for (int i = 0, size = chooseFromOrgStaffs.size(); i < size; i++) {
                Contacter contacter = chooseFromOrgStaffs.get(i);
                if (ContacterMgr.getInstance().getContacterFromCache(contacter.userID) == null) {
                    contacter.realPinyin = original;
                    contacter.isOrgMember = true;
                    mapList.put(contacter.userID, contacter);
                }
            }
            adapter.addAll(mapList.values());
        }
    }

    /**
     * The contact list and the buttons share this activity's handlers; the selected bar gets its
     * own listener, which removes the tapped entry.
     */
    protected void setListeners() {
        backBtn.setOnClickListener(this);
        selectedContactBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        contacterLV.setOnItemClickListener(this);
        selectedBar.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // A null result means nothing was removed at that position, so the state stays as
                // it is. The bar shows the store's UI list, so the removal takes the item out of
                // it; the real data goes with it.
                Object rtnSelectObj = selectedAdapter.remove(position);
                if (rtnSelectObj == null) {
                    return;
                }
                SelectedDataStore.getIntance().removeCheckedRealData(rtnSelectObj);

                if (rtnSelectObj instanceof Contacter) {
                    Contacter contacter = (Contacter) rtnSelectObj;
                    adapter.unCheckItem(contacter);
                    adapter.notifyDataSetChanged();
                    // A contacter has a list row to uncheck before the counts refresh; a
                    // discussion has no row, so only the counts and the bar are refreshed.
                    refreshSelectionState(false);
                } else if (rtnSelectObj instanceof Discussion) {
                    refreshSelectionState(false);
                }
            }
        });
    }

    /**
     * Ignores taps while a search is pending. Otherwise it maps the list position to an adapter
     * index, skips rows in state 2, and in single select mode finishes at once with the tapped
     * contact, storing nothing. In multi select mode, the row's checkbox decides between removing
     * the contact and trying to add it.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (this.hiddenBar.getVisibility() == View.GONE) {
            return;
        }
        List<Integer> tag = adapter.getCheckedArray();

        // With one header, list position 3 becomes index 2, and a tap on the header gives -1 and
        // is ignored.
        position = position - contacterLV.getHeaderViewsCount();
        if (position < 0) {
            return;
        }

        // 状态为2的条目不可点选
        if (tag.get(position) == 2) {
            return;
        }

        // The row layout must hold a RelativeLayout as child 1 with the CheckBox as its first
        // child, or these casts throw a ClassCastException.
        LinearLayout layout = (LinearLayout) view;
        RelativeLayout checkboxLayout = (RelativeLayout) layout.getChildAt(1);
        CheckBox checkbox = (CheckBox) checkboxLayout.getChildAt(0);
        Object obj = adapter.getItem(position);
        if (obj instanceof Contacter) {

            Contacter contacter = (Contacter) obj;

            if (!this.isMultiContacterSelectMode) {
                ArrayList<Object> selectResult = new ArrayList<>();
                selectResult.add(contacter);
                paramFrom.completeFromSelectGroup(instance, selectResult);
                return;
            }
            // A current user who is checked by default stays locked and cannot be toggled.
            if (adapter.isCurUserDefaultChecked(contacter.userID)) {
                return;
            }

            if (checkbox.isChecked()) {
                // Clearing the state entry and the store's UI entry, then notifying, redraws the
                // row unchecked and drops it from the bar.
                tag.set(position, 0);
                SelectedDataStore.getIntance().removeCheckedUIData(contacter);
                refreshSelectionState(false);
                adapter.notifyDataSetChanged();
            } else {
                ArrayList<Contacter> list = new ArrayList<>(1);
                list.add(contacter);
                // The row's avatar view is passed so a successful add can animate from it toward
                // the selected button.
                checkShowLimitDialog(null, list, view.findViewById(R.id.common_portrait_iv), contacter.avatarUrl);
            }
        }
    }

    /***
     * 检查是否超过设置的人数上限，超过上限则提示，否则直接加入已选成员
     * 
     * @param discussion 搜索结果中选中的讨论组，可为null
     * @param contacters 要加入的联系人
     * @param view 点击的头像，用于显示动画，可为null
     */
    private void checkShowLimitDialog(final Discussion discussion, final ArrayList<Contacter> contacters, final View view,
            String avatarUrl) {
        // In session mode the count is the store's contact count plus one. Otherwise the store's
        // real data is cloned so the trial count leaves the store unchanged, each contact not
        // already in the clone or the store is added, and the default ids are counted too. For
        // example, 5 selected, 2 new and 1 default give 8.
        int count;
        if (isSelectSession) {
            count = SelectedDataStore.getSelectedContacterCount(defaultSelectUserIds) + 1;
        } else {
            ArrayList<Object> dataSet = (ArrayList<Object>) SelectedDataStore.getIntance().getCheckedRealData().clone();
            for (Contacter contacter : contacters) {
                if (!dataSet.contains(contacter) && !SelectedDataStore.getIntance().exist(contacter)) {
                    dataSet.add(contacter);
                }
            }
            count = countWithDefaults(dataSet);
        }

        // 是否达到上限,达到上限提示，否则加入到已选成员中
        if (count > memberLimitCount) {
            PromptUtil.showCustomAlertMessage(null,
                    isSelectSession ? String.format(getString(R.string.uc_contact_sessions_limit_count_msg), memberLimitCount)
                            : String.format(getString(R.string.uc_contact_member_limit_count_msg), memberLimitCount),
                    getString(R.string.call_iknow_text), null, SelectStarContacterActivity.this, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, null, false);
        } else {
            // Search results pass a null view, so their contacts are added without the animation.
            if (discussion == null) {
                addMember(view, contacters);
            } else {
                // 按讨论组加入已选联系人
                addMember(discussion, contacters);
            }
        }
    }

    /**
     * Adds each contact to both store lists and checks its row. With an avatar view it animates:
     * the view's window coordinates minus the visible frame top give the start point, the first
     * user is shown, and the screen height minus the avatar height is passed as the travel extent.
     * In that case the count label text is handed to the animation rather than set directly, and
     * selectedUsers must not be empty because its first item is read.
     */
    private void addMember(View avatarView, List<Contacter> selectedUsers) {
        if (avatarView != null) {
            int[] location = new int[2];
            avatarView.getLocationInWindow(location);

            // Measured once on the first animated add; later adds reuse the cached top.
            if (visibleFrameTop == 0) {
                Rect rect = new Rect();
                SelectStarContacterActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                visibleFrameTop = rect.top;
            }

            for (Contacter contacter : selectedUsers) {
                SelectedDataStore.getIntance().addCheckedUIData(contacter);
                SelectedDataStore.getIntance().addCheckedRealData(contacter);
                adapter.checkItem(contacter);
            }

            PromptUtil.showSelectedContacterAnim(parent, avatarView, selectedContactBtn,
                    SelectedDataStore.getSelectedContacterCount(defaultSelectUserIds) + getMemberLimitCountDesc(),
                    selectedUsers.get(0), false, location[0], (location[1]) - visibleFrameTop, metric.heightPixels
                            - avatarView.getHeight());

            refreshSelectionState(true);
        } else {
            for (Contacter contacter : selectedUsers) {
                SelectedDataStore.getIntance().addCheckedUIData(contacter);
                SelectedDataStore.getIntance().addCheckedRealData(contacter);
                adapter.checkItem(contacter);
            }
            refreshSelectionState(false);
        }

        adapter.notifyDataSetChanged();

    }

    /**
     * A limit of Integer.MAX_VALUE shows the count alone; any other limit adds a suffix, so 3
     * selected with limit 9 reads "3/9".
     */
    private String getMemberLimitCountDesc() {
        String desc = "";
        if (memberLimitCount < (Integer.MAX_VALUE)) {
            desc = "/" + memberLimitCount;
        }
        return desc;
    }

    /**
     * The store records the discussion with its contacters; the list rows are not checked one by
     * one here, and the notify redraws them from the adapter's state.
     */
    private void addMember(Discussion discussion, ArrayList<Contacter> contacters) {
        SelectedDataStore.getIntance().addGroupContacters(discussion, contacters);
        refreshSelectionState(false);
        adapter.notifyDataSetChanged();
    }

    /**
     * Static, so the last accepted click time is shared by all instances of this activity.
     */
    private static long lastClickTime;

    /**
     * A click counts as fast if it comes within the given milliseconds of the last accepted one;
     * fast clicks do not move lastClickTime. With 3000, clicks at 0, 2000 and 3500 give false,
     * true and false.
     */
    public synchronized static boolean isFastClick(int milliseconds) {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < (long) milliseconds) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    @Override
    public void onClick(View v) {
        // 处理事件
        LogUtil.d(TAG, "onClick->v.id = %d", v.getId());
        int vId = v.getId();
        if (vId == R.id.common_back_btn) {
            onBackPressed();
        } else if (vId == R.id.selected_contact_btn || vId == R.id.selected_rl) {// 已选的成员列表
            if (paramFrom instanceof SelectFromStartGroupCall) {// 发起群组通话时无法浏览列表
                return;
            }
            Intent intent = new Intent(instance, SelectedListActivity.class);
            intent.putExtra("extra_select_from", paramFrom);
            intent.putExtra("extra_member_count_limit", this.memberLimitCount);
            intent.putExtra("extra_userid_list", defaultSelectUserIds);
            startActivity(intent);
            overridePendingTransition(R.anim.push_bottom_in, 0);
        } else if (vId == R.id.confirm_btn) {
            // Ignores repeated confirm taps within 3 seconds, so the result is not completed
            // twice.
            if (isFastClick(3000)) {
                return;
            }
            // Default users and default tag members are left out of the count. For example, 40 in
            // the store, 3 default ids and 5 default tag members give 32, which is above 30 and
            // asks for confirmation first.
            int selectNum = SelectedDataStore.getSelectedContacterCount(defaultSelectUserIds);
            if(defaultSelectUserIds != null){
                selectNum = selectNum -defaultSelectUserIds.length;
            }
            if(SelectedDataStore.getIntance().getDefaultTagMembers() != null){
                selectNum = selectNum -SelectedDataStore.getIntance().getDefaultTagMembers().size();
            }
            if (selectNum > 30) {
                PromptUtil.showCustomAlertMessage(getString(R.string.common_prompt_dialog_title),
                        String.format(getString(R.string.uc_contact_confirm_member_count_msg), selectNum),
                        getString(R.string.common_confirm_btn_title), getString(R.string.common_cancel_btn_title),
                        instance, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ArrayList<Object> data = SelectedDataStore.getIntance().getCheckedRealData();
                                // The result is completed only if something is chosen: real data,
                                // a tag parameter, or phone contacts.
                                if (!VerifyUtil.isNullOrEmpty(data)
                                        || !TextUtils.isEmpty(SelectedDataStore.getIntance().getTagJsonParam())
                                        || !SelectedDataStore.getIntance().getPhoneContacters().isEmpty()) {
                                    paramFrom.completeFromSelectGroup(instance, data);
                                }
                            }
                        },
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, true);
            } else {
                ArrayList<Object> data = SelectedDataStore.getIntance().getCheckedRealData();
                // The same completion rule as in the confirm dialog, applied without asking when
                // 30 or fewer are chosen.
                if (!VerifyUtil.isNullOrEmpty(data) || !TextUtils.isEmpty(SelectedDataStore.getIntance().getTagJsonParam())
                        || !SelectedDataStore.getIntance().getPhoneContacters().isEmpty()) {
                    paramFrom.completeFromSelectGroup(instance, data);
                }
            }

        }
    }

    @Override
    public boolean isLeftOnlySildingFinishLayout() {
        return true;
    }

    /**
     * 统计包含defaultSelectUserIds的联系人个数(包括已选的联系人和选中的联系人)
     * 
     * @param dataSet
     * @return
     */
    protected int countWithDefaults(List<Object> dataSet) {
        int count = dataSet.size();
        if (defaultSelectUserIds != null) {
            count = count + defaultSelectUserIds.length;
        }
        return count;
    }

    /**
     * The buttons are enabled only when the count has grown past the store's old count or a tag
     * parameter is set; an old count of 2 and a current count of 2 with no tags leaves them
     * disabled. When isAdd is true the count label is left to the running animation.
     */
    protected void refreshSelectionState(boolean isAdd) {
        int selectNum = SelectedDataStore.getSelectedContacterCount(defaultSelectUserIds);

        if (selectNum <= SelectedDataStore.getOldSelectedContacterCount(defaultSelectUserIds)
                && TextUtils.isEmpty(SelectedDataStore.getIntance().getTagJsonParam())) {
            selectedContactBtn.setEnabled(false);
            confirmBtn.setEnabled(false);
            selected_rl.setEnabled(false);
        } else {
            selectedContactBtn.setEnabled(true);
            confirmBtn.setEnabled(true);
            selected_rl.setEnabled(true);
        }

        // 添加时由动画更新已选数量，否则直接更新
        if (!isAdd) {
            selectedContactBtn.setText(selectNum + getMemberLimitCountDesc());
        }

        selectedAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_FOR_SEARCH) {
                ArrayList<Contacter> contacterList = data.getParcelableArrayListExtra("extra_return_contacter");
                if (contacterList == null || contacterList.isEmpty()) {
                    LogUtil.w(TAG, "select contacter is null");
                    return;
                }

                Serializable sDiscussion = data.getSerializableExtra("extra_discussion");
                Discussion discussion = null;
                if (sDiscussion != null) {
                    discussion = (Discussion) sDiscussion;
                }
                checkShowLimitDialog(discussion, contacterList, null, null);
            }
        } else {
            LogUtil.w(TAG, "invalid resultCode or empty data from activity result");
            return;
        }
    }
}
