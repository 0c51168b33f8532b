/*
 * Shows one level of the organisation tree as a list of child departments and people, followed by
 * the video rooms that belong to the department, and opens a new instance of itself for each level
 * the user drills into. The organisation id and the breadcrumb path arrive as intent extras. A
 * DataLoadTask first publishes the locally stored department data as progress and then replaces it
 * with the server result. Each result goes through handleResult, which updates the list, adds the
 * department to the breadcrumb bar and, when the department changes, starts a GetVideoRoomTask
 * whose rooms are appended to the same list. Breadcrumb clicks and the sub-department dialog trim
 * the path and finish the stacked instances above the chosen level.
 */
package com.sellelor.uc.activity.conf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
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
import com.sellelor.uc.activity.select.SelectFromWhere;
import com.sellelor.uc.adapter.ChooseDeptAdapter;
import com.sellelor.uc.adapter.OrganizationListAdapter;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DeviceUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.biz.conf.VideoRoom;
import com.sellelor.uc.biz.contact.ContacterMgr;
import com.sellelor.uc.biz.contact.Department;
import com.sellelor.uc.rest.conf.UCConfClient;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class VideoRoomActivity extends BaseActivity implements GestureDetector.OnGestureListener, View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, OrganizationListAdapter.onItemViewClickListener
{
    private static final String TAG = VideoRoomActivity.class.getSimpleName();

    EditText searchEdit;

    TextView titleView;

    ImageView backButton;

    ListView organizationListView;

    OrganizationListAdapter organizationAdapter;

    ChooseDeptAdapter chooseDeptAdapter;

    private LinearLayout hiddenBar;

    LinearLayout searchBar;

    RelativeLayout guideLayout;

    private HorizontalScrollView slidePickerBar;

    private LinearLayout slideLayoutContainer;

    private List<Department> navigationDeptEntity;

    private boolean isSuccessInit; // 标志是否成功初始化过

    int organizationId;

    /**
     * Set by handleResult from each load result; islocateCurrentDept reads it, so it must be
     * non-null before the breadcrumb bar is built.
     */
    Department currentDept;

    /**
     * 是否是root部门入口
     */
    boolean isFirstPage;

    /**
     * 从哪进入的组织机构页面
     */
    SelectFromWhere selectFrom;

    /**
     * Last room list fetched by GetVideoRoomTask; handleResult appends it to every later child
     * list so the rooms stay visible after the data is reloaded.
     */
    private List<VideoRoom> videoRoom;

    /**
     * Assigned in DataLoadTask.onPreExecute and cleared in onCancelled; initData keeps its own
     * local variable.
     */
    DataLoadTask dataLoadTask;

    /**
     * Time of the last accepted list click, used by onItemClick to ignore clicks within 800 ms of
     * it.
     */
    private long previousClickTime;

    /**
     * Department id whose room list was last requested; it starts at 0, and a new request is made
     * only when the current department id differs from it.
     */
    private int qureyOrgId;

    private int shareUserId;

    @Override
    protected void onActivityPostCreate(Activity activity)
    {}

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_room);

        processExtraData();
        findView();
        initData();
    }

    /**
     * Reads the launch extras; showNextDepartment writes the same keys, except is_first_page.
     * Missing ids default to 0, and the navigation list is null when that extra is absent.
     */
    private void processExtraData()
    {
        Intent intent = getIntent();
        selectFrom = (SelectFromWhere) intent.getSerializableExtra("extra_select_from");
        organizationId = intent.getIntExtra("extra_organization_id", 0);
        isFirstPage = intent.getBooleanExtra("is_first_page", false);
        shareUserId = intent.getIntExtra("extra_share_id", 0);
        navigationDeptEntity = (List<Department>) intent.getSerializableExtra("extra_navigation_entity");
    }

    @Override
    protected void onResume()
    {
        // onItemClick ignores clicks while this bar is GONE, so it is made visible again each time
        // the activity comes back to the foreground.
        hiddenBar.setVisibility(View.VISIBLE);
        super.onResume();
    }

    @Override
    public boolean isLeftOnlySildingFinishLayout()
    {
        return true;
    }

    private void findView()
    {
        titleView = (TextView) findViewById(R.id.common_title_tv);
        titleView.setMaxWidth((int) DeviceUtil.convertDipToPx(200));
        titleView.setText(getString(R.string.videoroom_title));

        backButton = (ImageView) findViewById(R.id.common_back_btn);
        backButton.setVisibility(View.VISIBLE);

        organizationListView = (ListView) findViewById(R.id.addressbook_organization_list_view);

        searchBar = (LinearLayout) getLayoutInflater().inflate(R.layout.common_search_bar, null);
        hiddenBar = (LinearLayout) searchBar.findViewById(R.id.hidden_bar);
        searchEdit = (EditText) searchBar.findViewById(R.id.common_search_btn);

        guideLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.addressbook_org_guide_scroll_view, null);
        slidePickerBar = (HorizontalScrollView) guideLayout.findViewById(R.id.slide_pick_bar);
        slideLayoutContainer = (LinearLayout) guideLayout.findViewById(R.id.horizontal_slip_container);

        backButton.setOnClickListener(this);
        organizationListView.setOnItemClickListener(this);

        // The breadcrumb layout is added as a list header before setAdapter runs, and it stays
        // hidden until initLayoutContainer has entries to show.
        organizationListView.addHeaderView(guideLayout);

        guideLayout.setVisibility(View.GONE);
    }

    // 初始化导航条
    private void initLayoutContainer()
    {
        // The bar is built only once per activity; later results only update the path list and the
        // list data.
        if (isSuccessInit)
        {
            LogUtil.i(TAG, "initLayoutContainer->navigation bar already inited");
            return;
        }
        LogUtil.i(TAG, "init layout container");
        slideLayoutContainer.removeAllViews();

        if (navigationDeptEntity == null)
        {
            LogUtil.w(TAG, "initLayoutContainer->invalid navigationDeptEntity null");
            return;
        }

        final int size = navigationDeptEntity.size();
        LogUtil.i(TAG, "initLayoutContainer->size of navigationDeptEntity: %d", size);
        // Adds one breadcrumb item per path entry in path order, each with its own click and
        // long-click handlers that capture that entry's department.
        for (int i = 0; i < size; ++i)
        {
            final Department dept = navigationDeptEntity.get(i);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER;
            RelativeLayout itemLayout = (RelativeLayout) LayoutInflater
                    .from(VideoRoomActivity.this).inflate(
                            R.layout.addressbook_org_guide_item, null);
            ImageView image = (ImageView) itemLayout
                    .findViewById(R.id.iv_dept_arrow);
            TextView tv = (TextView) itemLayout
                    .findViewById(R.id.tv_dept_name);
            tv.setText(dept.deptName);
            tv.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // Clicking an earlier entry trims the path to that entry and closes the
                    // instances above it. For example, with the path [A,B,C,D] and D current,
                    // clicking B (index 1) removes C and D, and finishes 4-1-1 = 2 instances,
                    // returning to B's screen.
                    if (!islocateCurrentDept(dept.deptID))
                    {
                        int groupSize = navigationDeptEntity.size();
                        if (dept.deptID == -1)
                        {
                            // An entry with deptID -1 keeps the whole path and finishes size-1
                            // instances.
                            finishOrgActivity(VideoRoomActivity.this, groupSize - 1);
                        }
                        else {
                            int index = navigationDeptEntity.indexOf(dept);
                            removeNavigationAfter(index);
                            int decline = groupSize - 1 - index;
                            finishOrgActivity(VideoRoomActivity.this, decline);
                        }
                    }
                    else {
                        LogUtil.i(TAG, "onClick->click current department, nothing to do, depId = %d", dept.deptID);
                    }
                }

            });
            tv.setOnLongClickListener(new View.OnLongClickListener()
            {

                @Override
                public boolean onLongClick(View v)
                {
                    // A long press on any entry except the current one and an entry with id -1
                    // loads that department's children and offers them in a dialog.
                    if (!islocateCurrentDept(dept.deptID))
                    {
                        if (dept.deptID != -1)
                        {
                            showChooseMenu(dept);
                        }
                    }
                    else {
                        LogUtil.i(TAG, "onLongClick->click current department, nothing to do, depId = %d", dept.deptID);
                    }

                    return true;
                }
            });
            // The current department's item is highlighted, and its trailing arrow is hidden
            // because it is the last level.
            if (islocateCurrentDept(dept.deptID))
            { // 当前部门位置
                tv.setTextColor(getResources().getColor(
                        R.color.btn_dept_guide_current_text));
                image.setVisibility(View.GONE);
            }

            slideLayoutContainer.addView(itemLayout, i, layoutParams);
        }
        guideLayout.setVisibility(View.VISIBLE);
        // With more than three items the bar scrolls to its right end, so that the current
        // department is visible.
        if (size > 3)
        {
            Runnable run = new Runnable()
            {

                @Override
                public void run()
                {
                    int screenWidth = DeviceUtil.getScreenWidth(VideoRoomActivity.this);
                    slidePickerBar.smoothScrollTo(screenWidth, 0);
                }
            };
            // The scroll is posted to the app handler so it runs after the new items have been
            // laid out.
            MyApplication.getInstance().getHandler().post(run);
        }
        isSuccessInit = true;
    }

    /**
     * 根据传入的index删除掉这个值以后的列表记录
     *
     * @param index
     */
    protected void removeNavigationAfter(int index)
    {
        if (navigationDeptEntity == null)
            return;
        Iterator<Department> it = navigationDeptEntity.iterator();
        while (it.hasNext())
        {
            Department deptBean = it.next();
            // Each element is looked up by its position in the list as it now stands. For
            // [A,B,C,D] and index 1: C is at 2 and is removed, giving [A,B,D]; D is then at 2 and
            // is also removed, leaving [A,B].
            if (navigationDeptEntity.indexOf(deptBean) > index)
            {
                it.remove();
            }
        }
    }

    /**
     * Finishes up to num activities from the top of the application's activity list, but only
     * while they are of the same class as ctx. It stops at the first activity of any other class,
     * so screens below the tree are left open.
     */
    public void finishOrgActivity(Context ctx, int num)
    {
        List<Activity> organActs = MyApplication.getInstance().getActivityList();
        int size = organActs.size();
        // With 5 tracked activities and num 2, i takes the values 4 and 3; with num 0 or less the
        // loop does not run.
        for (int i = size - 1; i > size - 1 - num; i--)
        {
            Activity act = organActs.get(i);
            String openClzName = act.getClass().getName();
            String activityClzName = ctx.getClass().getName();
            if (openClzName.equals(activityClzName))
            {
                act.finish();
            }
            else {
                break;
            }
        }
    }

    private boolean islocateCurrentDept(int id)
    {
        // Throws if called before handleResult has set currentDept; the callers only run after a
        // non-null department has been received.
        return id == currentDept.deptID;
    }

    private void initData()
    {
        // The adapter is created empty; the data arrives in stages, first the local result, then
        // the server result, then the appended rooms.
        organizationAdapter = new OrganizationListAdapter(this, R.layout.addressbook_contacter_pure_item, false, null, shareUserId, false, selectFrom);
        organizationAdapter.setItemViewClickListener(this);
        organizationListView.setAdapter(organizationAdapter);
        DataLoadTask dataLoadTask = new DataLoadTask();
        dataLoadTask.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, organizationId);
    }

    private void notifyAdapterToRefresh()
    {
        organizationAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.common_back_btn:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed()
    {
        Activity parentView = getParent();
        if (parentView != null)
        {
            parentView.onBackPressed();
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Clicks are ignored while the search bar is hidden; onResume shows the bar again.
        if (hiddenBar.getVisibility() == View.GONE)
            return;
        // The header view has no adapter data; its id is -1.
        if (id < 0)
            return;
        // Debounce: a second click within 800 ms is dropped, which keeps a double tap from
        // starting two activities.
        long endTime = System.currentTimeMillis();
        if (endTime - previousClickTime < 800)
        {
            return;
        }
        previousClickTime = endTime;
        // The header shifts the positions, so the row id is used to index the adapter data. A
        // department opens the next level, and a video room opens its detail screen.
        Object obj = organizationAdapter.getData().get((int)id);
        if (obj instanceof Department)
        {
            showNextDepartment((Department)obj);
        }
        if (obj instanceof VideoRoom)
        {
            Intent intent1 = new Intent(this, VideoRoomDetailActivity.class);
            intent1.putExtra("extra_data", (Serializable) obj);
            startActivity(intent1);
        }
    }
    
    @Override
    public void onInfoClick(int position)
    {
        // Positions reported by the adapter's info button are assumed to be department rows; the
        // cast fails on any other item.
        Department model = (Department) organizationAdapter.getData().get(position);
        showNextDepartment(model);
    }
    
    @Override
    public void onCheckboxClick(int position, View imageView)
    {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e)
    {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e)
    {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e)
    {

        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY)
    {

        return false;
    }

    @Override
    public void onShowPress(MotionEvent e)
    {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY)
    {

        return false;
    }

    /**
     * Shared by the progress step and the final result. It expects a body map with the current
     * department and its child list, and reuses that child list as the adapter data after adding
     * any rooms already fetched.
     */
    private void handleResult(ReturnMessage ret)
    {
        Map<String, Object> result = (Map<String, Object>) ret.body;
        // 当前组织架构信息
        currentDept = (Department) result.get("org_current_info");
        // 当前组织架构下的子组织架构和人员信息列表
        List<Object> orgChildList = (List<Object>) result.get("org_child_list");
        // 更新ListView的数据
        if (organizationAdapter != null)
        {
            if (videoRoom != null)
            {
                orgChildList.addAll(videoRoom);
            }

            organizationAdapter.setData(orgChildList);
        }

        if (currentDept != null)
        {
            // 更新导航条记录
            if (!navigationDeptEntity.contains(currentDept))
            {
                navigationDeptEntity.add(currentDept);
            }
            initLayoutContainer();

            //更新会场列表
            if (qureyOrgId != currentDept.deptID) {
                qureyOrgId = currentDept.deptID;
                GetVideoRoomTask getVideoRoomTask = new GetVideoRoomTask();
                getVideoRoomTask.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, qureyOrgId);
            }
        }
        else {
            LogUtil.i(TAG, "handleResult->invalid curOrg: %s", currentDept);
        }
    }

    /**
     * Loads one organisation level off the main thread. Local data is published through
     * publishProgress for an early display, and the server result is delivered to onPostExecute.
     */
    class DataLoadTask extends AsyncTask<Integer, ReturnMessage, Object>
    {
        @Override
        protected void onPreExecute()
        {
            dataLoadTask = this;
            super.onPreExecute();
        }

        @Override
        protected ReturnMessage doInBackground(Integer... orgIds)
        {
            return loadOrgList(orgIds);
        }

        @Override
        protected void onProgressUpdate(ReturnMessage... params)
        {
            handleProgress(params);
        }

        @Override
        protected void onPostExecute(Object result)
        {
            handleLoadResult((ReturnMessage) result);
        }

        @Override
        protected void onCancelled()
        {
            dataLoadTask = null;
            super.onCancelled();
        }

        /**
         * 加载人员和组织架构列表
         *
         * @param orgIds 组织架构ID
         */
        protected ReturnMessage loadOrgList(Integer... orgIds)
        {
            // On the first page, the first child of the local department with id 0 is used for the
            // local preview, while the server query below still uses the passed id.
            if (isFirstPage)
            {
                ReturnMessage tmpResult = AppFactory.getContacterDAO().querySonDepartmentList(0);
                if (tmpResult.isSuccessFul())
                {
                    List<Department> lst = (List<Department>) tmpResult.body;
                    Department company = lst.get(0);
                    query(company.deptID);
                }

            }
            else
            {
                query(orgIds[0]);
            }
            // The server result always becomes the final result, even when the local query failed.
            return ContacterMgr.getInstance().getOrgListFromServer(orgIds[0], false);
        }

        private void query(int organizationId)
        {
            ReturnMessage result2 = AppFactory.getContacterDAO().querySonDepartmentList(organizationId);// 子组织架构UI信息
            ReturnMessage result3 = AppFactory.getContacterDAO().queryDepartmentInfo(organizationId);// 当前组织架构UI信息
            // Progress is published only when both local queries succeed; otherwise the screen
            // waits for the server result.
            if (result2.isSuccessFul() && result3.isSuccessFul())
            {
                ReturnMessage result = new ReturnMessage();
                result.errorCode = 0;
                Map<String, Object> dataMap = new HashMap<String, Object>();
                dataMap.put("org_current_info", result3.body);
                dataMap.put("org_child_list", result2.body);
                result.body = dataMap;
                publishProgress(result);
            }
            else
            {
                LogUtil.w(TAG, "doInBackground-> query fail :" + result2.toString() + result3.toString());
            }
        }

        protected void handleProgress(ReturnMessage... params)
        {
            super.onProgressUpdate(params);
            // 显示部门名称等信息
            if (params[0].body != null)
            {
                handleResult(params[0]);
            }
            else
            {
                LogUtil.w(TAG, "onProgressUpdate-> the return values is null");
            }
        }

        protected void handleLoadResult(ReturnMessage result)
        {
            // Error code 0 shows the data, -1 and 170 each have their own message, and any other
            // code is reported as a network timeout.
            switch (result.errorCode)
            {
                case 0:
                    // 处理获取到的结果
                    handleResult(result);
                    notifyAdapterToRefresh();
                    break;
                case -1:
                    // 人数少于0
                    String message = getString(R.string.choose_dept_staff_num_less_than_0);
                    PromptUtil.showToastMessage(message, VideoRoomActivity.this, false);
                    break;
                case 170:
                    message = getString(R.string.common_network_error_msg);
                    PromptUtil.showToastMessage(message, VideoRoomActivity.this, false);
                    break;
                default:
                    message = getString(R.string.login_network_timeout_msg);
                    PromptUtil.showToastMessage(message, VideoRoomActivity.this, false);
                    break;
            }
        }
    }

    /**
     * Builds the sub-department picker for a breadcrumb entry and returns the shown dialog, or
     * null when context is null.
     */
    public Dialog showChooseDeptMenuDialog(final Context context, final Department department, final List<Department> deptList)
    {
        Dialog dialog = null;
        if (context == null)
        {
            LogUtil.e(TAG, "showChooseDeptMenuDialog-> execute error, param of context is null!");
            return dialog;
        }

        // The dialog is shown first so that its window exists before the dim amount, size and
        // content are set on it.
        final AlertDialog dialog2 = new AlertDialog.Builder(context, R.style.dialogViewStyle).create();
        dialog2.show();
        WindowManager.LayoutParams lp = dialog2.getWindow().getAttributes();
        lp.dimAmount = 0.4F;
        dialog2.getWindow().setAttributes(lp);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = layoutInflater.inflate(R.layout.common_choose_dept_dialog, null);
        ListView listView = (ListView) dialogView.findViewById(R.id.choose_dept_listview);
        chooseDeptAdapter = new ChooseDeptAdapter(context, R.layout.addressbook_org_dept_pop_item, deptList, organizationId);
        listView.setAdapter(chooseDeptAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?>parent, View view, int position, long id)
            {
                // Choosing a child first trims the path and closes the instances above the
                // long-pressed entry, the same way a breadcrumb click does, and then opens the
                // child's level on top of that entry.
                dialog2.dismiss();
                int index = navigationDeptEntity.indexOf(department);
                int groupSize = navigationDeptEntity.size();
                removeNavigationAfter(index);
                int decline = groupSize - 1 - index;
                finishOrgActivity(VideoRoomActivity.this, decline);
                Department deptBean = chooseDeptAdapter.getItem(position);
                //点击item项则进入下一层的部门
                showNextDepartment(deptBean);
            }
        });

        int screenWidth = DeviceUtil.getScreenWidth(this);
        int size = deptList.size();
        // The height is 60 dp per item for up to five items, and a fixed 300 dp otherwise; for
        // example, 3 items give 180 dp. The width is 80% of the screen.
        int dialogHeight = 300;
        if (size <= 5)
        {
            dialogHeight = size * 60;
        }
        Window window = dialog2.getWindow();
        window.setLayout((int) (screenWidth * 0.80), (int) DeviceUtil.convertDipToPx(dialogHeight));
        dialog2.setContentView(dialogView);
        dialog2.setCancelable(true);
        dialog = dialog2;
        return dialog;
    }

    private void showNextDepartment(Department department)
    {
        // Starts a fresh instance for the child department and passes on the selection source, the
        // share id and the current path, which that instance extends.
        Intent intent = new Intent(this, VideoRoomActivity.class);
        intent.putExtra("extra_organization_id", department.deptID);
        intent.putExtra("extra_select_from", selectFrom);
        intent.putExtra("extra_share_id", shareUserId);
        intent.putExtra("extra_navigation_entity", (Serializable)navigationDeptEntity);
        startActivity(intent);
    }

    private void showChooseMenu(final Department department)
    {
        // 只显示孩子信息
        AsyncTask<Integer, ReturnMessage, Object> loadSonDepartmentTask = new AsyncTask<Integer, ReturnMessage, Object>()
        {
            @Override
            protected ReturnMessage doInBackground(Integer... param)
            {
                return loadSonDepartments(param);
            }

            protected void onPostExecute(Object result)
            {
                handleSonDepartments((ReturnMessage) result);
            }

            protected ReturnMessage loadSonDepartments(Integer... param)
            {
                ReturnMessage r2 = AppFactory.getContacterDAO().querySonDepartmentList(param[0]);// 子组织架构UI信息
                return r2;
            }

            protected void handleSonDepartments(ReturnMessage r)
            {
                if (r.isSuccessFul()) {
                    List<Department> list = (List<Department>) r.body;
                    showChooseDeptMenuDialog(VideoRoomActivity.this, department, list);
                } else {
                    LogUtil.w(TAG, "onPostExecute->can't found son department of current long clicked org, orgid = %d", department.deptID);
                }
                super.onPostExecute(r);
            }
        };
        loadSonDepartmentTask.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, department.deptID);
    }

    /**
     * Fetches the rooms of one department from the conference client and appends them to the list
     * already shown.
     */
    class GetVideoRoomTask extends AsyncTask<Integer, ReturnMessage, Object>
    {
        @Override
        protected ReturnMessage doInBackground(Integer... orgIds)
        {
            return fetchRoomList(orgIds);
        }

        @Override
        protected void onPostExecute(Object result)
        {
            handleRoomList((ReturnMessage) result);
        }

        protected ReturnMessage fetchRoomList(Integer... orgIds)
        {
            LogUtil.i(TAG, "get room list, orgId :" + orgIds[0]);
            return UCConfClient.getInstance().requestRoomList(orgIds[0]);
        }

        protected void handleRoomList(ReturnMessage result)
        {
            // On failure the list is left unchanged, and videoRoom keeps its earlier value.
            if (result.isSuccessFul())
            {
                videoRoom = (List<VideoRoom>)result.body;
                organizationAdapter.getData().addAll(videoRoom);
                organizationAdapter.notifyDataSetChanged();
            }
        }
    }
}
