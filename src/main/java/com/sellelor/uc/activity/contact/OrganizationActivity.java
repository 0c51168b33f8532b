/*
 * Lists one level of an organization tree, the departments and contacts under one department id,
 * either for browsing, where a contact opens its card, or for picking contacts and whole
 * departments in select mode. onCreate reads the intent extras, builds the list headers and
 * adapter, then starts a DataLoadTask that publishes the local data first and then the server
 * data. Both results pass through handleResult, which fills dataList, asks for online status, sets
 * the title and extends a breadcrumb list kept in the application cache. Each deeper level is a
 * new instance of this activity, and picks are gathered in the SelectedDataStore singleton.
 */
package com.sellelor.uc.activity.contact;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.search.SearchFromOrganization;
import com.sellelor.uc.activity.select.SelectFromGroupSendMsg;
import com.sellelor.uc.activity.select.SelectFromWhere;
import com.sellelor.uc.activity.select.SelectedDataStore;
import com.sellelor.uc.activity.select.SelectedListActivity;
import com.sellelor.uc.adapter.ChooseDeptAdapter;
import com.sellelor.uc.adapter.OrganizationListAdapter;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.db.ContacterDAO;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.state.UserStatusManager;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.DeviceUtil;
import com.sellelor.uc.base.util.IntentUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterMgr;
import com.sellelor.uc.biz.contact.Department;
import com.sellelor.uc.biz.settings.UserInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The gesture and touch callbacks below only return false or do nothing, so events keep their
 * default handling. The behaviour sits in the view click, list item click, adapter row callbacks
 * (onInfoClick, onCheckboxClick) and user-status callback.
 */
public class OrganizationActivity extends BaseActivity implements GestureDetector.OnGestureListener,
        View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener,
        OrganizationListAdapter.onItemViewClickListener, UserStatusManager.OnUserStatusChangeListener {
    private static final String TAG = "OrganizationActivity";
    /**
     * Extra passed to the child page and read back as isAllCheckDefault, which goes to the adapter
     * constructor. showNextDepartment sets it true when this page already had it or the clicked
     * department is already checked in the adapter.
     */
    private static final String EXTRA_NEXT_PAGE_ALL_CHECKED = "extra_next_page_all_checked";
    /**
     * Department whose children are loaded; 0 when the extra is absent. On the first page the
     * local load ignores it and uses the top department instead, but the server query and
     * ChooseDeptAdapter still receive it.
     */
    int organizationId;

    /**
     * Drives what a selection does: completeFromOrg finishes the pick, isMultiContacterSelectMode
     * picks single or multi select, and scope decides whether departments are selectable. Select
     * mode dereferences it without a null check, so a select-mode intent must carry it.
     */
    private SelectFromWhere selectFrom;
    ImageView backButton;
    TextView titleView;
    TextView titleHintView;

    EditText searchEdit;
    private LinearLayout hiddenBar;

    RelativeLayout selectedAreaLayout;
    TextView selectedContactButton;
    TextView confirmButton;
    LinearLayout ecosystemEntryView;
    ImageView backToContactTabButton;
    ListView listView;
    OrganizationListAdapter listAdapter;
    Context activityContext;
    String organizationName;
    /**
     * Rows of the current level, a mix of Department and Contacter, replaced by each handleResult
     * call and null until the first result arrives. onItemClick indexes it by item id, onInfoClick
     * and onCheckboxClick by adapter position.
     */
    List<Object> dataList;
    /**
     * handleResult appends every Contacter of each handled result here, so the local and the
     * server result both add their entries.
     */
    List<Contacter> contacters = new ArrayList<Contacter>(10);
    /**
     * Breadcrumb of departments read from the application cache under "extra_navigation_entity".
     * handleResult appends the current department, breadcrumb and menu clicks trim it, and
     * onDestroy removes this page's entry. When it is null the breadcrumb stays hidden.
     */
    private List<Department> navigationDeptEntity;
    private HorizontalScrollView slidePickerBar;
    private LinearLayout slideLayoutContainer;
    RelativeLayout guideScrollView;
    /**
     * Forwarded to the server org query and staff-id query. onCheckboxClick reads local member ids
     * only when it is above 0, and stamps a new cache time only when it is not 1.
     */
    private int filter_type;

    /**
     * 是否为选择模式
     */
    private boolean isSelectMode;
    /**
     * whether All Checked by default
     */
    private boolean isAllCheckDefault;
    private int shareUserId;
    private DisplayMetrics metric;
    /**
     * 是否要过滤掉自已
     */
    private boolean filterSelf;
    /**
     * When true the list shows only the current department as a single row and the breadcrumb
     * header is neither added nor built.
     */
    boolean onlyShowMyDept;
    /**
     * 组织成员数量限制
     */
    private int memberLimitCount;
    /**
     * Ids selected before this screen, from "extra_userid_list". Their count is added to every
     * limit check in getSelectedTotalCount and given to the SelectedDataStore counters.
     */
    private int[] selDefaultContactIDs;
    private View selected_rl;
    /**
     * Set once the breadcrumb is built. handleResult runs twice per page (local, then server), and
     * this keeps the second call from rebuilding the row.
     */
    private boolean isSuccessInit;

    /** 是否为发起会话的选择 **/
    private boolean isSelectSession;
    private LinearLayout searchBarView;
    /**
     * Blocks a second department checkbox click while one is still being handled. It is reset at
     * the end of the cached path and in the async task's onPostExecute, including the error
     * branches.
     */
    private boolean checkboxEnable = true;
    /**
     * Top of the visible display frame, measured on the first selection animation and then reused.
     * It turns window coordinates into coordinates relative to the content below the status bar.
     */
    private int statusHeight;
    /**
     * Department the current result describes, taken from "org_current_info". It stays null until
     * the first result. Breadcrumb highlighting, title text and onDestroy's breadcrumb removal all
     * rely on it.
     */
    Department currentDept;
    /**
     * Root page of the organization. It loads the top department locally, shows a member-count
     * title, adds a synthetic breadcrumb entry and clears the breadcrumb cache when destroyed.
     */
    boolean isFirstPage;
    private ChooseDeptAdapter deptChooseAdapter;
    private ViewGroup parent;

    /**
     * Used for an 800 ms debounce of list clicks in browse mode only.
     */
    private long previousClickTime; // 上次点击列表条目的时间

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. processExtraData must run before findView, which reads isSelectMode,
        // onlyShowMyDept and isFirstPage to pick headers. activityContext must be set before
        // findView inflates with it. initData creates listAdapter before initListener registers on
        // it.
        super.onCreate(savedInstanceState);
        LogUtil.i(TAG, "onCreate");
        setContentView(R.layout.addressbook_organization);

        processExtraData();
        activityContext = this;
        findView();
        initData();
        initListener();

        UserStatusManager.getInstance().registerUserStatusChangedListener(this);

        metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
    }

    private void processExtraData() {
        selectFrom = (SelectFromWhere) getIntent().getSerializableExtra(
                "extra_select_from");
        // Defaults to 0 when absent.
        organizationId = getIntent().getIntExtra("extra_organization_id", 0);
        isFirstPage = getIntent().getBooleanExtra("is_first_page", false);
        isSelectMode = getIntent().getBooleanExtra("is_select_org", false);
        shareUserId = getIntent().getIntExtra("extra_share_id", 0);
        isAllCheckDefault = getIntent().getBooleanExtra(EXTRA_NEXT_PAGE_ALL_CHECKED, false);
        // 导航栏缓存
        navigationDeptEntity = (List<Department>)MyApplication.getInstance().pullFromCache(
                "extra_navigation_entity");
        // 只显示我的部门
        onlyShowMyDept = getIntent().getBooleanExtra(
                "only_show_mydept", false);
        // 获取成员数量限制
        memberLimitCount = getIntent().getIntExtra("extra_member_count_limit", 0);
        // Marks a pick that starts a session. setSelected then leaves the logged-in user out, and
        // the over-limit alert uses the session message.
        isSelectSession = getIntent().getBooleanExtra("extra_is_select_session", false);
        // 默认选中的联系人
        selDefaultContactIDs = getIntent().getIntArrayExtra("extra_userid_list");
        // 过滤类型
        filter_type = getIntent().getIntExtra("extra_filter_type", 0);
        // A limit of 0 or less means none was passed. The login user's config supplies it, or 200
        // when no user or config is available. For example, a missing extra gives 0, then the
        // config's small member limit.
        if (memberLimitCount <= 0) {
            UserInfo userInfo = MyApplication.getInstance().getLoginUser();
            if (userInfo != null && userInfo.getConfig() != null) {
                memberLimitCount = userInfo.getConfig().getSmallMemberLimit();
            } else {
                memberLimitCount = 200;
            }
        }
    }

    @Override
    protected void onResume() {
        // The search bar is hidden when the search UI opens and is shown again here. The counter
        // is refreshed so it matches SelectedDataStore after changes made while other screens were
        // on top.
        hiddenBar.setVisibility(View.VISIBLE);
        refreshSelectionState(false);
        super.onResume();
    }

    @SuppressWarnings("deprecation")
    private void findView() {
        parent = (ViewGroup)findViewById(R.id.parent);
        titleView = (TextView) findViewById(R.id.common_title_tv);
        titleHintView = (TextView) findViewById(R.id.common_title_tv_hint);
        backButton = (ImageView) findViewById(R.id.common_back_btn);
        backButton.setVisibility(View.VISIBLE);
        selectedAreaLayout = (RelativeLayout) findViewById(R.id.selected_area_ly);
        selected_rl = findViewById(R.id.selected_rl);
        selected_rl.setOnClickListener(this);

        selectedContactButton = (TextView) findViewById(R.id.selected_contact_btn);
        confirmButton = (TextView) findViewById(R.id.confirm_btn);
        selectedContactButton.setEnabled(false);
        confirmButton.setEnabled(false);
        backToContactTabButton = (ImageView) findViewById(R.id.backto_contact_tab_btn);
        listView = (ListView) findViewById(R.id.addressbook_organization_list_view);

        // Inflated without a parent because it is added later as a list header, and only in browse
        // mode.
        searchBarView = (LinearLayout) LayoutInflater.from(activityContext).inflate(
                R.layout.common_search_bar, null);
        hiddenBar = (LinearLayout) searchBarView.findViewById(R.id.hidden_bar);

        searchEdit = (EditText) searchBarView.findViewById(R.id.common_search_btn);
        ecosystemEntryView = (LinearLayout) LayoutInflater.from(activityContext).inflate(
                R.layout.addressbook_group_item, null);
        guideScrollView = (RelativeLayout) LayoutInflater.from(activityContext).inflate(
                R.layout.addressbook_org_guide_scroll_view, null);
        slidePickerBar = (HorizontalScrollView) guideScrollView.findViewById(R.id.slide_pick_bar);
        slideLayoutContainer = (LinearLayout) guideScrollView
                .findViewById(R.id.horizontal_slip_container);

        // Tapping the search bar or its edit field hides hiddenBar and opens the search UI.
        // onItemClick ignores list clicks while hiddenBar is GONE, and onResume makes it visible
        // again.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.common_search_btn:
                    case R.id.common_search_bar:
                        hiddenBar.setVisibility(View.GONE);
                        IntentUtil.showSearchUI(activityContext, new SearchFromOrganization());
                        break;
                    default:
                        break;
                }
            }
        };
        searchBarView.setOnClickListener(onClickListener);
        searchEdit.setOnClickListener(onClickListener);

        ecosystemEntryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 进入生态系统页面
                Intent intent = new Intent(activityContext, EcosystemActivity.class);
                intent.putExtra("is_first_page", true);
                startActivity(intent);
            }
        });

        // The header count is read before any header is added. Browse mode gets the search bar
        // and, unless onlyShowMyDept, the breadcrumb. Select mode gets only the breadcrumb. The
        // breadcrumb is hidden until initLayoutContainer fills it.
        int headerCount = listView.getHeaderViewsCount();
        if (!isSelectMode) {
            listView.addHeaderView(searchBarView);
            if (headerCount < 2 && !onlyShowMyDept) {
                listView.addHeaderView(guideScrollView);
            }
        } else {
            if (headerCount < 1 && !onlyShowMyDept) {
                listView.addHeaderView(guideScrollView);
            }
        }
        guideScrollView.setVisibility(View.GONE);
        
        // The ecosystem entry header is added only on the first page and only when the login
        // user's role equals 1.
        if (MyApplication.getInstance().getLoginUser() != null) {
            int role = MyApplication.getInstance().getLoginUser().detail.role;
            if (isFirstPage && (role == 1)) {
                listView.addHeaderView(ecosystemEntryView);
            }
        }
    }

    /**
     * 初始化导航条，加载历史导航条数据
     */
    @SuppressLint("InflateParams")
    private void initLayoutContainer() {
        //如果导航条已经初始化，直接返回，不再重复初始化
        if(isSuccessInit) {
            LogUtil.i(TAG, "initLayoutContainer->navigation bar already inited");
            return;
        }
        
        LogUtil.i(TAG, "init layout container");
        // Rebuilds the breadcrumb with one item per entry, added at its own index so the views
        // keep the list order.
        slideLayoutContainer.removeAllViews();
        if (null == navigationDeptEntity) {
            slideLayoutContainer.setVisibility(View.GONE);
            LogUtil.w(TAG, "initLayoutContainer->invalid navigationDeptEntity null");
            return;
        } else {
            slideLayoutContainer.setVisibility(View.VISIBLE);
        }

        int size = navigationDeptEntity.size();
        LogUtil.i(TAG, "initLayoutContainer->size of navigationDeptEntity: %d", size);
        for (int i = 0; i < size; i++) {
            final Department department = navigationDeptEntity.get(i);
            LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            margin.gravity = Gravity.CENTER;
            RelativeLayout menuLayout = (RelativeLayout) LayoutInflater.from(activityContext)
                    .inflate(R.layout.addressbook_org_guide_item, null);
            final ImageView pointImage = (ImageView) menuLayout.findViewById(R.id.iv_dept_arrow);
            final TextView textView = (TextView) menuLayout.findViewById(R.id.tv_dept_name);
            textView.setText(department.deptName);

            // Tapping the current department does nothing. An entry with id -1 finishes size-1
            // pages. Otherwise entries after the tapped one are dropped and the pages above it are
            // finished. Example: 4 entries, tap index 1, trim leaves 2 entries and 4-1-1 = 2 pages
            // are finished.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (islocateCurrentDept(department.deptID)) {
                        LogUtil.i(TAG, "onClick->click current department, nothing to do, depId = %d", department.deptID);
                        return; /*当前部门界面，不需要跳转*/
                    } 

                    int lastLevelDeptSize = navigationDeptEntity.size();

                    if (department.deptID == -1) {
                        /*返回至组织机构界面*/
                        finishOrgActivity(activityContext, lastLevelDeptSize - 1);
                    } else {
                        /*不同级别的部门界面跳转*/
                        /*跳转过程中删除每个level的部门界面信息*/
                        int clickDepartmentIndex = navigationDeptEntity.indexOf(department);
                        trimNavigationDeptStack(clickDepartmentIndex);
                        finishOrgActivity(activityContext, lastLevelDeptSize - 1 - clickDepartmentIndex );
                    }
                }
            });

            // Long press on any entry other than the current one or -1 loads that department's
            // children and shows them as a choice menu. Returning false leaves the event
            // unconsumed.
            textView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (islocateCurrentDept(department.deptID)) {
                        LogUtil.i(TAG, "onLongClick->click current department, nothing to do, depId = %d", department.deptID);
                        /*当前部门界面，不需要下拉*/
                    } else if (department.deptID != -1) {
                        showChooseMenu(department);
                    }
                    return false;
                }
            });

            // Marks the current department with its own text color and no arrow.
            if (islocateCurrentDept(department.deptID)) {
                textView.setTextColor(getResources().getColor(R.color.btn_dept_guide_current_text));
                pointImage.setVisibility(View.GONE);
            }
            slideLayoutContainer.addView(menuLayout, i, margin);
        }
        guideScrollView.setVisibility(View.VISIBLE);

        //添加新的导航条后，使导航条右移
        if (size > 3) {
            MyApplication.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    int screenWidth = DeviceUtil.getScreenWidth(OrganizationActivity.this);
                    slidePickerBar.smoothScrollTo(screenWidth, 0);
                }
            });

        }
        
        //导航条初始化成功
        isSuccessInit = true;
    }

    /**
     * Removes every entry whose index is above maxDepartmentIndex. Each index comes from indexOf
     * on the live list, which uses equals and returns the first match. Removed entries shift later
     * ones down, but those still sit above the cut.
     */
    protected void trimNavigationDeptStack(int maxDepartmentIndex) {
        if (null == navigationDeptEntity) {
            return;
        }

        for (Iterator<Department> it = navigationDeptEntity.iterator(); it.hasNext();) {
            Department department = it.next();
            if (navigationDeptEntity.indexOf(department) > maxDepartmentIndex) {
                it.remove();
            }
        }
    }

    /**
     * Walks the application's activity list from the top and finishes up to level activities of
     * the same class as context. It stops at the first activity of another class. A level of 0 or
     * less finishes nothing. Example: [Main, Org, Org, Org] with level 2 finishes the last two.
     */
    public void finishOrgActivity(Context context, int level) {
        List<Activity> activityList = MyApplication.getInstance().getActivityList();
        int orgActivityLevelSize = activityList.size();
        int index = orgActivityLevelSize - 1;
        for (int j = index; j > (index - level); j--) {
            Activity activity = activityList.get(j);
            if (activity.getClass().getName().equals(context.getClass().getName())) {
                activity.finish();
            } else {
                break;
            }
        }
    }

    /**
     * Needs currentDept to be set. The breadcrumb that calls this is only built from handleResult,
     * after currentDept is assigned.
     */
    private boolean islocateCurrentDept(int deptID) {
        boolean _current = false;
        if (deptID == currentDept.deptID) {
            _current = true;
        }

        return _current;
    }

    @Override
    public boolean isLeftOnlySildingFinishLayout() {
        return true;
    }

    @Override
    protected void onActivityPostCreate(Activity base) {
    }

    private void initListener() {
        backButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        listAdapter.setItemViewClickListener(this);
    }

    /**
     * The adapter receives the default ids straight from the intent, plus the select flag and the
     * all-checked flag. In select mode the bottom selection area is shown only for multi select.
     * The load task then runs on the shared pool with organizationId.
     */
    private void initData() {
        organizationName = getIntent().getStringExtra("extra_organization_name");
        listAdapter = new OrganizationListAdapter(this, R.layout.addressbook_contacter_pure_item,
            isSelectMode, getIntent().getIntArrayExtra("extra_userid_list"), shareUserId, isAllCheckDefault, selectFrom);
        listView.setAdapter(listAdapter);
        backToContactTabButton.setOnClickListener(this);
        selectedContactButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        if (isSelectMode) {
            refreshSelectionState(false);
            listAdapter.setSingleSelectMode(!selectFrom.isMultiContacterSelectMode());
            int visiblity = selectFrom.isMultiContacterSelectMode() ? View.VISIBLE : View.GONE;
            selectedAreaLayout.setVisibility(visiblity);
            backToContactTabButton.setVisibility(View.GONE);
        } else {
            selectedAreaLayout.setVisibility(View.GONE);
            backToContactTabButton.setVisibility(View.VISIBLE);
        }
        // 异步通知UI部门列表 
        new DataLoadTask().executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, organizationId);
        // Only group-send selection removes the user from picks. The flag is read only in
        // setSelected, so setting it after starting the task is enough.
        if (selectFrom instanceof SelectFromGroupSendMsg) {
            filterSelf = true;
        }
    }

    private void notifyAdapterToRefresh() {
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // While the search UI is open the list ignores clicks.
        if(hiddenBar.getVisibility()==View.GONE){
            return;
        }
        // 防止频繁点击，快速打开多个Activity
        if (!isSelectMode) {
            long currentClickTime = System.currentTimeMillis();
            if ((currentClickTime - previousClickTime) < 800) {
                return;
            } else {
                previousClickTime = currentClickTime;
            }
        }

        // The adapter's item id is used as the dataList index, while the adapter lookup below
        // subtracts the header count from position instead.
        int currentDataIndex = (int) id;
        if (dataList.get(currentDataIndex) instanceof Department) {
            // 选择模式下可以选择部门时，点击部门不进入下一级
            if (!isSelectMode || !selectFrom.scope.canSelectDepartment()) {
                // 允许点击部门
                showNextDepartment((Department) dataList.get(currentDataIndex));
            }
        } else if (dataList.get(currentDataIndex) instanceof Contacter) {
            if (isSelectMode) {
                // 支持多选
                int clickPosition = position - listView.getHeaderViewsCount();
                // Relies on the row layout: the second child is a RelativeLayout whose first child
                // is the checkbox.
                LinearLayout layout = (LinearLayout) view;
                RelativeLayout relativeLayout = (RelativeLayout) layout.getChildAt(1);
                CheckBox checkBox = (CheckBox) relativeLayout.getChildAt(0);

                Contacter curSelectedContactor = (Contacter) listAdapter.getItem(clickPosition);
                // Single select finishes at once with a one-element list.
                if (!selectFrom.isMultiContacterSelectMode()) { // 单选
                    ArrayList<Object> contacters = new ArrayList<Object>();
                    contacters.add(curSelectedContactor);
                    selectFrom.completeFromOrg(activityContext, contacters);
                    return;
                }
                // Contacts the adapter reports as default-checked cannot be toggled here.
                // Unchecking removes the contact directly. Checking goes through setSelected so
                // the member limit is enforced first.
                if (!listAdapter.isDefaultChecked(curSelectedContactor.userID)) {
                    if (checkBox.isChecked()) {
                        checkBox.setBackgroundResource(R.drawable.app_radio_not_checked);
                        checkBox.setChecked(false);
                        SelectedDataStore.getIntance().removeCheckedUIData(curSelectedContactor);
                        refreshSelectionState(false);
                    } else {
                        ArrayList<Contacter> curContacters =
                                new ArrayList<Contacter>(1);
                        curContacters.add(curSelectedContactor);
                        setSelected(null, curContacters, checkBox, view.findViewById(R.id.common_portrait_iv));
                    }
                }
            } else { // 只做查看，不做多选处理（即：不在多选模式中）
                // Browse mode opens the contact card with the id and card version.
                Intent intent = new Intent(this, ContacterCardActivity.class);
                Contacter contacter = (Contacter) dataList.get(currentDataIndex);
                intent.putExtra("extra_contacter_id", contacter.userID);
                intent.putExtra("extra_cardversion", contacter.cardVersion);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);//设置所跳转的Activity模式为singleTop模式（当跳转的Activity已经在栈顶部就不会再创建一个新的）
                startActivity(intent);
            }
        }
    }

    /** 刷新多选模式的中标题部分和底部“确定”按钮部分的状态显示 */
    protected void refreshSelectionState(boolean forceDisableAll) {
        /** 已选项总数 **/
        int selectedTotalCount = SelectedDataStore.getSelectedContacterCount(selDefaultContactIDs);
        // The buttons are enabled when more contacts are selected than the old count or a tag
        // parameter is present. forceDisableAll only decides whether the counter text is
        // rewritten. Callers that just ran a selection animation pass true and leave the text to
        // the count string they handed to PromptUtil.
        if (selectedTotalCount > SelectedDataStore.getOldSelectedContacterCount(selDefaultContactIDs)
                || !TextUtils.isEmpty(SelectedDataStore.getIntance().getTagJsonParam())) {
            selectedContactButton.setEnabled(true);
            confirmButton.setEnabled(true);
            selected_rl.setEnabled(true);
        } else {
            selectedContactButton.setEnabled(false);
            confirmButton.setEnabled(false);
            selected_rl.setEnabled(false);
        }
        if (!forceDisableAll) {
            selectedContactButton.setText(selectedTotalCount + getMemberLimitCountDesc());
        }
        listAdapter.notifyDataSetChanged();
    }

    private String getMemberLimitCountDesc() {
        // An unlimited count (Integer.MAX_VALUE) adds no suffix. A limit of 200 gives "/200", so
        // the counter reads like "12/200".
        return (memberLimitCount < Integer.MAX_VALUE ? "/" + memberLimitCount : "");
    }

    /** 已选+当前列表待选中 **/
    protected int getSelectedTotalCount(List<Object> curSelectedContacters) {
        // Counts the candidate picks plus the ids selected before this screen. Example: 5
        // candidates and 3 default ids give 8, compared against memberLimitCount.
        return curSelectedContacters.size()
                + (selDefaultContactIDs != null ? selDefaultContactIDs.length : 0);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back_btn:
                onBackPressed();
                break;
            case R.id.confirm_btn: {
                // Counts only new picks: current selection minus the old count, minus members
                // selected by default through tags. More than 30 asks for confirmation first.
                // Example: old 10, now 45, 2 tag defaults gives 33, so the dialog appears.
                int oldCheckedCount =
                        SelectedDataStore.getOldSelectedContacterCount(selDefaultContactIDs, false);
                int diffCount =
                        SelectedDataStore.getSelectedContacterCount(selDefaultContactIDs)
                                - oldCheckedCount;
                if (SelectedDataStore.getIntance().getDefaultTagMembers() != null) {
                    // 去掉标签默认选中的成员
                    diffCount -= SelectedDataStore.getIntance().getDefaultTagMembers().size();
                }
                if (diffCount > 30) {
                    String totalCount = String.format(getString(R.string.uc_contact_confirm_member_count_msg), diffCount);
                    PromptUtil.showCustomAlertMessage(getString(R.string.common_prompt_dialog_title),
                            totalCount, getString(R.string.common_confirm_btn_title),
                            getString(R.string.common_cancel_btn_title), activityContext, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Completes only if there are checked contacts, a tag
                                    // parameter or phone contacts. Phone contacts are appended to
                                    // the checked list before it goes to selectFrom.
                                    ArrayList<Object> checkedContacters = SelectedDataStore.getIntance().getCheckedRealData();
                                    if (!VerifyUtil.isNullOrEmpty(checkedContacters) || !TextUtils.isEmpty(SelectedDataStore.getIntance().getTagJsonParam())
                                            || !SelectedDataStore.getIntance().getPhoneContacters().isEmpty()) {
                                        if (!SelectedDataStore.getIntance().getPhoneContacters().isEmpty()) {
                                            checkedContacters.addAll(SelectedDataStore.getIntance().getPhoneContacters());
                                        }
                                        selectFrom.completeFromOrg(activityContext, checkedContacters);
                                    }
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            },
                            true);
                } else {
                    // Same completion as the confirmed path, without a dialog, for 30 or fewer new
                    // picks.
                    ArrayList<Object> checkedContacters = SelectedDataStore.getIntance().getCheckedRealData();
                    if (!VerifyUtil.isNullOrEmpty(checkedContacters) || !TextUtils.isEmpty(SelectedDataStore.getIntance().getTagJsonParam())
                            || !SelectedDataStore.getIntance().getPhoneContacters().isEmpty()) {
                        if (!SelectedDataStore.getIntance().getPhoneContacters().isEmpty()) {
                            checkedContacters.addAll(SelectedDataStore.getIntance().getPhoneContacters());
                        }
                        selectFrom.completeFromOrg(activityContext, checkedContacters);
                    }
                }
                break;
            }
            case R.id.backto_contact_tab_btn: {
                // Leaves the organization screens through the application's own finishOrgActivity.
                MyApplication.getInstance().finishOrgActivity(activityContext);
                break;
            }
            case R.id.selected_contact_btn:
            case R.id.selected_rl:
                // The selected list gets the same selectFrom, limit and default ids, so it can
                // count and complete the same way.
                Intent intent = new Intent(activityContext, SelectedListActivity.class);
                intent.putExtra("extra_select_from", selectFrom);
                intent.putExtra("extra_member_count_limit", memberLimitCount);
                intent.putExtra("extra_userid_list", selDefaultContactIDs);
                startActivity(intent);
                overridePendingTransition(R.anim.push_bottom_in, 0);
                break;
            default:
                break;
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * 
     * DataLoadTask 获取部门数据task
     *
     */
    class DataLoadTask extends AsyncTask<Integer, ReturnMessage, ReturnMessage> {

        @Override
        protected ReturnMessage doInBackground(Integer... params) {
        	// The first page looks up the children of department 0, takes the first as the root
        	// and loads it locally. Other pages load params[0] locally. A successful local result
        	// is published so the list fills before the network answers.
        	if (isFirstPage) {
	        	// 查询顶层部门，再读取本地的组织信息
	        	ContacterDAO dao = AppFactory.getContacterDAO();
	        	ReturnMessage msg = dao.querySonDepartmentList(0);
	        	if (msg.isSuccessFul()) {
	        		List<Department> departments = (List<Department>) msg.body;
	        		msg = ContacterMgr.getInstance().getOrgListFromLocal(departments.get(0).deptID);
	        		if (msg.isSuccessFul()) {
	        			LogUtil.i(TAG, "doInBackground->get org list from local success");
	        			publishProgress(msg);
	        		}
	        	}
        	} else {
				ReturnMessage msg = ContacterMgr.getInstance().getOrgListFromLocal(params[0]);
				if (msg.isSuccessFul()) {
					LogUtil.i(TAG, "doInBackground->get org list from local success");
					publishProgress(msg);
				}
			}

            // The server query always uses params[0] and filter_type. Its result reaches
            // onPostExecute, so handleResult can run twice on a page.
            return ContacterMgr.getInstance().getOrgListFromServer(params[0], filter_type);
        }

        @Override
        protected void onProgressUpdate(ReturnMessage... msg) {
            super.onProgressUpdate(msg);
            // Both callbacks skip all work once the activity is finishing or its context or
            // adapter is missing.
            if ((null == activityContext) || (null == listAdapter) || isFinishing()) {
                LogUtil.e(TAG, "onProgressUpdate->This Acitvity has been destroyed ~ ");
            } else {
                if (msg[0].body != null) {
                    handleResult(msg[0]);
                } else {
                    LogUtil.w(TAG, "onProgressUpdate-> the return values is null");
                }
            }
        }

        @Override
        protected void onPostExecute(ReturnMessage result) {
            if ((null == activityContext) || (null == listAdapter) || isFinishing()) {
                LogUtil.e(TAG, "onPostExecute->This Acitvity has been destroyed ~ ");
            } else {
                // Only errorCode 0 fills the list. -1, 170 and any other code restore the plain
                // title and show their own toast.
                switch (result.errorCode) {
                    case 0:
                        handleResult(result);
                        notifyAdapterToRefresh();
                        break;
                    case -1:
                        refreshTitle();
                        PromptUtil.showToastMessage(
                                getString(R.string.choose_dept_staff_num_less_than_0),
                                activityContext, false);
                        break;
                    case 170:
                        refreshTitle();
                        PromptUtil.showToastMessage(
                                getString(R.string.common_network_error_msg), activityContext,
                                false);
                        break;
                    default:
                        refreshTitle();
                        PromptUtil.showToastMessage(
                                getString(R.string.common_query_fail), activityContext, false);
                        break;
                }
            }
        }
    }

    private void handleResult(ReturnMessage result) {
        // The body map carries "org_current_info" (current department) and "org_child_list"
        // (rows). With onlyShowMyDept the only row is the current department itself.
        Map<String, Object> map = (Map<String, Object>) result.body;
        currentDept = (Department) map.get("org_current_info");
        if (listAdapter != null) {
            if (onlyShowMyDept) {
                dataList = new ArrayList<Object>(1);
                dataList.add(currentDept);
                listAdapter.setData(dataList);
            } else {
                dataList = (List<Object>) map.get("org_child_list");
                listAdapter.setData(dataList);
            }
        }
        // 更新在线状态
        if (dataList != null) {
            // Gathers contact ids into an array sized for all rows, then trims it to the filled
            // part. Rows [dept, c1, c2] give length 3, index 2, and copyOf leaves 2 ids. Replies
            // arrive later in onReceive.
            int[] userIDList = new int[dataList.size()];
            int index = 0;
            for (int i = 0; i < dataList.size(); i++) {
                if (dataList.get(i) instanceof Contacter) {
                    Contacter contacter = (Contacter) dataList.get(i);
                    contacters.add(contacter);
                    userIDList[index++] = contacter.userID;
                }
            }
            userIDList = Arrays.copyOf(userIDList, index);
            if (userIDList != null && userIDList.length > 0) {
                UserStatusManager.getInstance().queryUserStatus(userIDList);
            }
        }
        // The first page shows the total count as its title. Its breadcrumb entry is a new
        // Department with the current id and the organization title name, added only if no equal
        // entry exists.
        if (isFirstPage) {
            titleView.setText(String.format(getString(R.string.contact_org_count), currentDept.totalNum));
            Department department = new Department();
            department.deptID = currentDept.deptID;
            department.deptName = getString(R.string.contact_organization_title);
            if (null != navigationDeptEntity && !navigationDeptEntity.contains(department)) {
                navigationDeptEntity.add(department);
            }
            if (!onlyShowMyDept) {
                initLayoutContainer();
            }
        } else {
            // Other pages keep their title unchanged when the current department or its name is
            // missing, and then add no breadcrumb entry either.
            if (null == currentDept || TextUtils.isEmpty(currentDept.deptName)) {
                LogUtil.i(TAG, "handleResult->invalid curOrg: %s", currentDept);
            } else {
                titleView.setText(currentDept.deptName);

                if (titleHintView != null){
                    titleHintView.setText(getString(R.string.contact_count_3, currentDept.totalNum));
                }

                if (null != navigationDeptEntity && !navigationDeptEntity.contains(currentDept)) {
                    navigationDeptEntity.add(currentDept);
                }
                if (!onlyShowMyDept) {
                    initLayoutContainer();
                }
            }
        }
        // The map is emptied only after currentDept and the row list were taken from it.
        map.clear();
    }

    private void refreshTitle() {
        // Used on failed loads. The first page shows the organization title, other pages the name
        // from the intent, and the count hint is cleared.
        if (isFirstPage) {
            titleView.setText(R.string.contact_organization_title);
        } else if (!TextUtils.isEmpty(organizationName)) {
            titleView.setText(organizationName);
        }
        titleHintView.setText("");
    }

    @Override
    protected void onDestroy() {
        LogUtil.i(TAG, "onDestroy");
        // The first page owns the breadcrumb cache and removes it. Deeper pages remove only their
        // own department, so the parent's breadcrumb again ends at the parent.
        if (isFirstPage) { // 如果是组织机构首页，要清空导航缓存
            MyApplication.getInstance().removeFromCache(
                    "extra_navigation_entity");
        }
        if (!isFirstPage && !onlyShowMyDept && null != currentDept && null != navigationDeptEntity) {
            // 要删除当前页面
            boolean success = navigationDeptEntity.remove(currentDept);
            LogUtil.e(TAG, "removed curOrg.name = %s->%s", currentDept.deptName, success);
        }
        UserStatusManager.getInstance().unRegisterUserStatusChangedListener(this);
        super.onDestroy();
    }

    public Dialog showChooseDeptMenuDialog(Context context,
                                           final Department department, final List<Department> list) {
        if (context == null) {
            LogUtil.e(TAG, "showChooseDeptMenuDialog-> execute error, param of context is null!");
            return null;
        }
        // The dialog is shown before its window attributes are read and its content is set, then
        // dimmed to 0.4. setContentView runs after show, so the custom view replaces the content
        // AlertDialog installs while showing.
        final AlertDialog dialog = (new AlertDialog.Builder(context, R.style.dialogViewStyle)).create();
        dialog.show();
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.dimAmount = 0.4F;
        dialog.getWindow().setAttributes(layoutParams);

        View dialogView = ((LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.common_choose_dept_dialog, null);
        ListView listView = (ListView)dialogView.findViewById(R.id.choose_dept_listview);

        deptChooseAdapter = new ChooseDeptAdapter(context, R.layout.addressbook_org_dept_pop_item, list, organizationId);
        listView.setAdapter(deptChooseAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Picking a child first trims the breadcrumb to the long-pressed department and
                // finishes the pages above it. It then opens the picked child as a new page.
                dialog.dismiss();

                /*点击组织机构下拉条目中的组织机构*/
                int clickDepartmentIndex = navigationDeptEntity.indexOf(department);
                int lastLevelDeptSize = navigationDeptEntity.size();

                /*每次返回的时候将当前部门离之前部门之间的导航栈、界面栈删除*/
                trimNavigationDeptStack(clickDepartmentIndex);
                finishOrgActivity(activityContext, lastLevelDeptSize - 1 - clickDepartmentIndex);

                /*然后在跳转到另一级别的页面*/
                Department clickDepartment = deptChooseAdapter.getItem(position);
                showNextDepartment(clickDepartment);
            }
        });

        int screenWidth = DeviceUtil.getScreenWidth(this);
        int dataListSize = list.size();
        int heightInDp = 0;
        // Height is 60 dp per item up to 5 items, otherwise a fixed 300 dp. Width is 80% of the
        // screen. Example: 3 children give 180 dp.
        if(dataListSize <= 5) {
            heightInDp = dataListSize * 60;
        } else {
            heightInDp = 300;
        }
        dialog.getWindow().setLayout((int) (screenWidth * 0.8), (int) DeviceUtil.convertDipToPx(heightInDp));

        dialog.setContentView(dialogView);
        dialog.setCancelable(true);
        return dialog;
    }

    private void showNextDepartment(Department clickDepartment) {
        //点击菜单，进入下一级部门界面，启动部门界面
        Intent _intent = new Intent(OrganizationActivity.this,OrganizationActivity.class);

        // The child page gets the same mode, selection source, default ids, message, limit,
        // session flag and filter.
        _intent.putExtra("extra_organization_id", clickDepartment.deptID);
        _intent.putExtra("extra_organization_name", clickDepartment.deptName);
        _intent.putExtra("is_select_org", isSelectMode);
        _intent.putExtra("extra_select_from", selectFrom);
        _intent.putExtra("extra_share_id", shareUserId);
        _intent.putExtra("extra_userid_list", getIntent().getIntArrayExtra("extra_userid_list"));
        _intent.putExtra("extra_message", getIntent().getSerializableExtra("extra_message"));
        _intent.putExtra("extra_member_count_limit", memberLimitCount);
        _intent.putExtra("extra_is_select_session", isSelectSession);
        _intent.putExtra("extra_filter_type", filter_type);

        // A page opened with all-checked passes it on. Otherwise the child is all-checked only if
        // the adapter already reports the clicked department as checked.
        if (isAllCheckDefault) {
            _intent.putExtra(EXTRA_NEXT_PAGE_ALL_CHECKED, true);
        } else {
            boolean isAllCheck = listAdapter.isAlreadyChecked(clickDepartment.deptID, true);
            _intent.putExtra(EXTRA_NEXT_PAGE_ALL_CHECKED, isAllCheck);
        }

        OrganizationActivity.this.startActivity(_intent);
    }

    /*长按导航条目弹出下拉菜单*/
    private void showChooseMenu(final Department department) {
        // Loads the children of the long-pressed department off the main thread. The menu is shown
        // only when the query succeeds; otherwise only a warning is logged.
        new AsyncTask<Integer, Object, ReturnMessage>() {
            @Override
            protected ReturnMessage doInBackground(Integer... params) {
                ContacterDAO dao = AppFactory.getContacterDAO();
                ReturnMessage msg = dao.querySonDepartmentList(params[0]);

                return msg;
            }

            @Override
            protected void onPostExecute(ReturnMessage message) {
                if (message.isSuccessFul()) {
                    List<Department> sonDepartments = (List<Department>) message.body;
                    showChooseDeptMenuDialog(activityContext, department, sonDepartments);
                } else {
                    LogUtil.w(TAG, "onPostExecute->" +
                            "can't found son department of current long clicked org, orgid = %d", department.deptID);
                }

                super.onPostExecute(message);
            }
        }.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, department.deptID);
    }

    @Override
    public void onReceive(boolean success, List<UserStatusManager.UserStatus> uss) {
        // Stores each returned status in the adapter's status map by user id, then redraws the
        // rows.
        if (listAdapter != null && uss != null) {
            Iterator<UserStatusManager.UserStatus> it = uss.iterator();
            while (it.hasNext()) {
                UserStatusManager.UserStatus us = it.next();
                listAdapter.getUserStatus().put(us.userID, us.status);
            }
            listAdapter.notifyDataSetChanged();
        }
    }
    /**
     * 选中联系人或组织成员，未超出人数限制时执行选中动画
     * @param department 点击的组织，否则点击的联系人
     * @param list 联系人集合
     */
    public void setSelected(final Department department, final ArrayList<Contacter> list, final CheckBox checkBox, final View commonPortraitImage){
        
        // Works on a clone of the checked data so candidates are counted without touching the
        // store. Items already present are skipped. In a session pick, an item equal to the login
        // user is left out of the count and removed from list.
        ArrayList<Object> localList = (ArrayList<Object>) SelectedDataStore.getIntance().getCheckedRealData().clone();
        UserInfo mineInfo = MyApplication.getInstance().getLoginUser();
        Contacter mineExisted = null;
        for (Contacter contacterItem : list) {
            if (!localList.contains(contacterItem)) {
                // 发起会话时，如果选中人员中有自己，则单独排除处理
                if (isSelectSession && contacterItem.equals(mineInfo)) {
                    mineExisted = contacterItem;
                    continue;
                }
                localList.add(contacterItem);
            }
        }
        if (mineExisted != null) {
            list.remove(mineExisted);
        }
        // For group-send selection the login user is removed from both the candidates and the
        // count.
        if (filterSelf) {
            list.remove(mineInfo);
            localList.remove(mineInfo);
        }
        
        // 人数限制检查
        if (getSelectedTotalCount(localList) > memberLimitCount) {
            PromptUtil.showCustomAlertMessage(
                    null,
                    isSelectSession ? String.format(getString(R.string.uc_contact_sessions_limit_count_msg), memberLimitCount)
                            : String.format(getString(R.string.uc_contact_member_limit_count_msg), memberLimitCount),
                    getString(R.string.call_iknow_text),
                    null,
                    this,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, null, false);
        } else {
            if(department == null){
                addContacter(commonPortraitImage, checkBox, list.get(0));
            } else {
                addDeptContacters(commonPortraitImage,checkBox,department,list);
            }
        }
    }

    private void addDeptContacters(final View commonPortraitImage, final CheckBox checkBox, final Department department, final ArrayList<Contacter> list) {
        // Stores the department with its members, checks the row, and animates from the row's
        // label toward the counter button.
        SelectedDataStore.getIntance().addDeptContacters(department, list);
        checkBox.setBackgroundResource(R.drawable.app_radio_checked);
        checkBox.setChecked(true);
        int[] location = new int[2];
        commonPortraitImage.getLocationInWindow(location);
        // 附带状态栏高度
        if (statusHeight == 0) {
            Rect frame = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            statusHeight = frame.top;
        }
        // The x start is shifted left by 27 dp. The count text already includes the new members
        // because the store was updated above.
        PromptUtil.showSelectedOrgAnim(parent, commonPortraitImage,
                selectedContactButton, SelectedDataStore.getSelectedContacterCount(selDefaultContactIDs) + getMemberLimitCountDesc(), department,
                location[0] - DeviceUtil.dip2px(this, 27.0F), location[1] - statusHeight, metric.heightPixels - commonPortraitImage.getHeight());
        refreshSelectionState(true);
    }

    private void addContacter(final View commonPortraitImage, final CheckBox checkBox, Contacter contacter){
        checkBox.setBackgroundResource(R.drawable.app_radio_checked);
        checkBox.setChecked(true);
        // A single contact goes into both the UI-side and the real-data lists of the store, unlike
        // departments, which use addDeptContacters.
        SelectedDataStore.getIntance().addCheckedUIData(contacter);
        SelectedDataStore.getIntance().addCheckedRealData(contacter);
        int[] location = new int[2];
        commonPortraitImage.getLocationInWindow(location);
        // 附带状态栏高度
        if (statusHeight == 0) {
            Rect frame = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            statusHeight = frame.top;
        }
        PromptUtil.showSelectedContacterAnim(parent, commonPortraitImage,
                selectedContactButton, SelectedDataStore.getSelectedContacterCount(selDefaultContactIDs) + getMemberLimitCountDesc(), contacter, true,
                location[0], location[1] - statusHeight, metric.heightPixels - commonPortraitImage.getHeight());
        refreshSelectionState(true);
    }

    @Override
    public void onInfoClick(int position) {
        // The info area of a department row opens its next level; position indexes dataList
        // directly.
        showNextDepartment((Department) dataList.get(position));
    }

    /**
     * 已选中则取消选中，否则选中该部门的成员
     */
    @Override
    public void onCheckboxClick(int position, View itemview) {
        // Re-entry is blocked until the current click is finished, including the network path.
        if(!checkboxEnable){
            return;
        }
        checkboxEnable = false;
        final CheckBox checkBox = (CheckBox) itemview.findViewById(R.id.check_ck);
        final View commonPortraitImage =
                itemview.findViewById(R.id.addressbook_org_dept_item_name_tv);
        final Department department = (Department) dataList.get(position);
        // Unchecking removes the department from the UI-side store and frees the guard at once.
        if (checkBox.isChecked()) {
            checkBox.setBackgroundResource(R.drawable.app_radio_not_checked);
            checkBox.setChecked(false);
            SelectedDataStore.getIntance().removeCheckedUIData(department);
            refreshSelectionState(false);
            checkboxEnable = true;
        } else {
            // Members already in the store are used directly when that department's cacheTime is
            // today. Otherwise they are fetched in the background behind a progress dialog.
            ArrayList<Contacter> curContacters = SelectedDataStore.getIntance().getContactersFromMap(2, department.deptID);
            // 任意组织如果在今天内查看过，则无须再考虑刷新的问题
            if (department != null && !VerifyUtil.isNullOrEmpty(curContacters)
                    && DateUtil.isToday(department.cacheTime)) {
                setSelected(department, curContacters, checkBox, commonPortraitImage);
                checkboxEnable = true;
            } else {
                new AsyncTask<Department, Object, ReturnMessage>() {
                Dialog dialog;
                private long cacheTime;

                @Override
                protected void onPreExecute() {
                    dialog =
                            PromptUtil.showProgressMessage(
                                    getString(R.string.common_waiting_msg), OrganizationActivity.this.activityContext, null);
                    super.onPreExecute();
                }

                @Override
                protected ReturnMessage doInBackground(Department... params) {
                    ReturnMessage _msg = null;
                    Department department = params[0];
                    // Member ids come from the local DB when cached today and filter_type is above
                    // 0, otherwise from the server with 10000 and filter_type. The member list is
                    // then loaded for those ids, and an empty id list becomes error 158.
                    if (DateUtil.isToday(department.cacheTime) && filter_type > 0) {
                        ContacterDAO dao = AppFactory.getDBDao(ContacterDAO.class);
                        _msg = dao.queryStaffUserIds(department.deptID);
                    } else {
                        _msg = ContacterMgr.getInstance().getStaffIdsFromServer(department.deptID, 10000, filter_type);
                    }
                    if (_msg.isSuccessFul()) {
                        int[] _deptone_members = (int[]) _msg.body;
                        if (null != _deptone_members && _deptone_members.length > 0) {
                            _msg = ContacterMgr.getInstance().getStaffList(department.deptID, _deptone_members);
                            if (_msg.isSuccessFul()) {
                                if (filter_type != 1) {
                                    // 更新Server获取时间
                                    cacheTime = System.currentTimeMillis() / 1000;
                                    ContacterDAO dao = AppFactory.getDBDao(ContacterDAO.class);
                                    dao.updateDeptCacheTime(department.deptID, cacheTime);
                                }
                            }
                        } else {
                            _msg = new ReturnMessage(158);
                        }
                    }
                    return _msg;
                }

                @Override
                protected void onPostExecute(ReturnMessage result) {
                    super.onPostExecute(result);
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    // On success the in-memory row's cache time is updated before setSelected
                    // applies the limit check. 158 and 10465 show their own toasts, other codes go
                    // to ErrorHandler. The guard is released in every case.
                    switch (result.errorCode) {
                        case 0: {
                            @SuppressWarnings("unchecked")
                            ArrayList<Contacter> list = (ArrayList<Contacter>) result.body;
                            if (cacheTime > 0) {
                                updateCheckedDeptCacheTime(department.deptID, cacheTime);
                            }
                            OrganizationActivity.this.setSelected(department, list, checkBox, commonPortraitImage);
                            break;
                        }
                        case 158: {
                            PromptUtil.showToastMessage(
                                    getString(R.string.choose_dept_staff_num_less_than_0),
                                    false);
                            break;
                        }
                        case 10465:
                            PromptUtil.showToastMessage(getString(R.string.org_member_reach_limit_msg), false);
                            break;
                        default:
                            ErrorHandler.handleErrorCode(OrganizationActivity.this.activityContext,
                                result.errorCode, null);
                            break;
                    }
                    checkboxEnable = true;
                }
            }.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, department);
            }
            // Runs right after the task starts, before its result, so the rows redraw with the
            // current checkbox state.
            listAdapter.notifyDataSetChanged();
        }
    }

    /** 点击组织成员后，更新组织成员的缓存时间（用作下次判断是否今天已刷新过） **/
    private void updateCheckedDeptCacheTime(int pDeptId, long pCacheTime) {
        // Sets the new time on each loaded Department row with this id, so a later click on the
        // same day can use the cached path in onCheckboxClick.
        if(VerifyUtil.isNullOrEmpty(dataList)) {
            return;
        }
        for(Object item : dataList) {
            if(!(item instanceof Department)) {
                continue;
            }
            Department dept = (Department)item;
            if(dept.deptID == pDeptId) {
                dept.cacheTime = pCacheTime;
            }
        }
    }
}
