/*
 * Lets the user walk the organization tree one level at a time and tick departments into the
 * shared selected list, rerunning the member query on each tick. A row tap shows that department's
 * children from a static, softly held cache. If they are not cached, a DataLoadTask first
 * publishes the locally stored children and then replaces them with the server's answer. Every
 * shown level passes through setDepartment, which caches the list and appends the department to a
 * breadcrumb trail. From the first row tap on, that trail is drawn as a scrolling bar whose
 * entries jump back up the tree or, on long press, offer a child picker.
 */
package com.sellelor.uc.activity.select;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.adapter.ChooseDeptAdapter;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DeviceUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.biz.contact.ContacterMgr;
import com.sellelor.uc.biz.contact.Department;
import com.sellelor.uc.rest.contacter.UCContacterClient;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DepartmentTagFragment extends BaseTagFragment implements AdapterView.OnItemClickListener {

    private final String TAG = "DepartmentTagFragment";

    private HorizontalScrollView slidePickerBar;

    private LinearLayout slideLayoutContainer;

    private ImageView ivHome;

    private ListView listview;

    private TagAdapter adapter;

    /**
     * Department whose children are listed now. Only setDepartment sets it, and only with a
     * non-empty list; its id marks the current entry in the trail.
     */
    private Department curOrg; //当前机构

    /**
     * Static, so once the root is found, later instances reuse it without a new root lookup.
     */
    private static Department rootDepartment;

    /**
     * Breadcrumb trail from the root down to the shown level, with no repeats. Jumping back cuts
     * off the entries after the tapped one.
     */
    private List<Department> navigationDeptEntity;

    /**
     * Static and softly held, so the child lists outlive this fragment and are shared by later
     * ones. The garbage collector may drop the whole map under memory pressure, after which
     * initData starts an empty one.
     */
    private static SoftReference<Map<Department, List<Department>>> cache;

    /**
     * Strong reference to the cached map for this instance, keyed by parent department.
     */
    private Map<Department, List<Department>> map;

    private ChooseDeptAdapter deptAdapter;

    /**
     * Becomes true on the first row tap. Until then setDepartment leaves the breadcrumb bar
     * hidden, so the initial root listing shows no trail.
     */
    private boolean isInited;

    private int screenWidth;

    /**
     * Read from the arguments and passed unchanged to every server request.
     */
    private int filter_type;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.high_level_tag_fragment, container, false);

        slidePickerBar = (HorizontalScrollView) rootView.findViewById(R.id.slide_pick_bar);
        slideLayoutContainer = (LinearLayout) rootView.findViewById(R.id.horizontal_slip_container);
        ivHome = (ImageView) rootView.findViewById(R.id.iv_home);
        listview = (ListView) rootView.findViewById(R.id.listview);
        listview.setAdapter(adapter = new TagAdapter());
        listview.setOnItemClickListener(this);

        // getArguments() must be non-null here; a missing key gives 0.
        filter_type = this.getArguments().getInt("extra_filter_type");

        // 初始化数据
        initData();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws the rows so each checkbox is read again from the selected list.
        adapter.notifyDataSetChanged();
    }

    private void initData() {
        screenWidth = DeviceUtil.getScreenWidth(getActivity());
        navigationDeptEntity = new ArrayList<Department>();
        // Reuses the shared map while the collector has not cleared it. The assignment inside the
        // condition keeps a strong reference in map before it is tested.
        if (cache == null || (map = cache.get()) == null) {
            map = new HashMap<Department, List<Department>>();
            cache = new SoftReference<Map<Department, List<Department>>>(map);
        }

        // When both the root and its child list are cached, the first level is shown at once and
        // no task runs. Otherwise a task starts with a one-element array holding null, which
        // loadDepartments reads as the root request.
        if (rootDepartment != null) {
            List<Department> list = map.get(rootDepartment);
            if (list != null) {
                setDepartment(rootDepartment, list);
                return;
            }
        }

        // 获取根目录
        new DataLoadTask().executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, new Department[1]);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        isInited = true;
        // 去下一级目录
        Department org = adapter.getItem(position);
        // Cached children are shown directly; otherwise a background load fetches them. A
        // department with no children ends in a toast and leaves the current level on screen.
        List<Department> childList = map.get(org);
        if (childList != null) {
            setDepartment(org, childList);
        } else {
            new DataLoadTask().executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, org);
        }
    }

    @Override
    public void refreshUI() {
        if (adapter != null) adapter.notifyDataSetChanged();

    }

    /**
     * Lists one level of departments. setOrgList replaces orgList whole; it is null until the
     * first level arrives, and until then getCount reports 0.
     */
    class TagAdapter extends BaseAdapter {

        private List<Department> orgList;

        @Override
        public int getCount() {
            return orgList != null ? orgList.size() : 0;
        }

        @Override
        public Department getItem(int position) {
            return orgList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.high_level_fragment_tag_item, null);
                holder.content = (TextView) convertView.findViewById(R.id.content);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
                holder.checkBox.setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.arrow).setVisibility(View.VISIBLE);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final Department department = orgList.get(position);

            holder.content.setText(department.deptName);
            // The listener is removed before setChecked because a recycled row still carries the
            // previous department's listener, which would otherwise add or remove that department
            // on the state change.
            holder.checkBox.setOnCheckedChangeListener(null);
            // selected must be set by the host before any row is drawn. contains, add and remove
            // all go by Department equality.
            holder.checkBox.setChecked(selected.contains(department));
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        selected.add(department);
                    } else {
                        selected.remove(department);
                    }
                    // The query callback is optional; with none set, a tick only changes the list.
                    if (queryMemberWithTag != null) {
                        queryMemberWithTag.queryMember();
                    }
                }
            });

            return convertView;
        }

        public void setOrgList(List<Department> orgList) {
            this.orgList = orgList;
        }

        class ViewHolder {
            TextView content;
            CheckBox checkBox;
        }
    }

    /**
     * Shows one level and records it. An empty or null list only shows a toast, so curOrg, the
     * trail and the cache keep the previous level. Otherwise the list is cached under org, org
     * joins the trail if it is not already there, and the bar is redrawn once isInited is set.
     */
    private void setDepartment(Department org, List<Department> list) {
        if (list == null || list.isEmpty()) {
            PromptUtil.showToastMessage(getString(R.string.choose_dept_no_child_dept), getActivity(), false);
            return;
        }

        curOrg = org;

        adapter.setOrgList(list);
        adapter.notifyDataSetChanged();
        map.put(curOrg, list);
        if (curOrg != null && !navigationDeptEntity.contains(curOrg)) {
            navigationDeptEntity.add(curOrg);
        }

        if (isInited) {
            initLayoutContainer();
        }
    }

    /**
     * Rebuilds the whole bar from the trail each time instead of updating it. The current
     * department is drawn blue without its arrow. The first entry, the root, is hidden and reached
     * through the home icon instead, which also hides the bar.
     */
    private void initLayoutContainer() {
        LogUtil.i(TAG, "init layout container");
        slidePickerBar.setVisibility(View.VISIBLE);
        slideLayoutContainer.removeAllViews();
        int size = navigationDeptEntity.size();
        for (int i = 0; i < size; i++) {
            final Department department = navigationDeptEntity.get(i);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            RelativeLayout rb = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.addressbook_org_guide_item, null);
            ImageView arrow = (ImageView) rb.findViewById(R.id.iv_dept_arrow);
            TextView deptName = (TextView) rb.findViewById(R.id.tv_dept_name);

            deptName.setText(department.deptName);

            deptName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doNameClick(department);
                }
            });

            deptName.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {

                    /* 如果长按当前目录，则不进行任何操作 */
                    if (islocateCurrentDept(department.deptID)) {
                        LogUtil.i(TAG, "onLongClick->click current department, nothing to do, depId = %d", department.deptID);
                    } else if (department.deptID != -1) {
                        showChooseMenu(department);
                    }
                    return false;
                }
            });

            if (islocateCurrentDept(department.deptID)) {
                deptName.setTextColor(getResources().getColor(R.color.base_text_color_blue));
                arrow.setVisibility(View.GONE);
            }
            if (i == 0) {
                rb.setVisibility(View.GONE);
                ivHome.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doNameClick(department);
                        slidePickerBar.setVisibility(View.GONE);
                    }
                });
            }

            slideLayoutContainer.addView(rb, i, params);
        }
        // Posted to the main handler instead of run directly, so the scroll happens after the
        // entries just added. It scrolls right by up to one screen width, clamped to the bar's
        // content.
        MyApplication.getInstance().getHandler().post(new Runnable() {

            @Override
            public void run() {
                slidePickerBar.smoothScrollTo(screenWidth, 0);
            }
        });
    }

    /**
     * Jumps back to a trail entry: the trail is cut after it and its cached child list is shown
     * again. Example: with trail Root, A, B and B shown, tapping A cuts B and leaves Root, A; A is
     * already in the trail, so it is not added twice. Without a cached list the trail is still
     * cut, but the list stays as it was.
     */
    private void doNameClick(Department department) {
        /* 如果点击当前目录，则不进行任何操作 */
        if (islocateCurrentDept(department.deptID)) {
            LogUtil.i(TAG, "onClick->click current department, nothing to do, depId = %d", department.deptID);
        } else if (department.deptID != -1) {
            truncateNavigation(navigationDeptEntity.indexOf(department));
            // 有子目录
            List<Department> list = map.get(department);
            if (list != null) {
                setDepartment(department, list);
            }

        }
    }

    /**
     * Keeps the entries up to and including index, looking up each entry's position again as it
     * goes. Example: Root, A, B, C with index 1: B sits at 2 and is removed, then C, now at 2, is
     * removed too. An index of -1 removes every entry.
     */
    protected void truncateNavigation(int index) {
        if (navigationDeptEntity == null) return;

        Iterator<Department> iterator = navigationDeptEntity.iterator();
        while (iterator.hasNext()) {
            Department next = iterator.next();
            int i = navigationDeptEntity.indexOf(next);
            if (i > index) {
                iterator.remove();
            }
        }
    }

    /**
     * 判断是否定位到了当前组织
     */
    private boolean islocateCurrentDept(int deptId) {
        // Needs curOrg to be set, which setDepartment does before the bar is first drawn.
        return deptId == curOrg.deptID;
    }

    /**
     * Offers a picker only when the long-pressed entry's children are cached.
     */
    private void showChooseMenu(Department department) {
        List<Department> list = map.get(department);
        if (list != null) {
            showChooseDeptMenuDialog(getActivity(), department, list);
        }
    }

    /**
     * Builds the child picker for a trail entry. The adapter gets the id of the entry that follows
     * department in the trail, so department must not be the last entry. The dialog is shown
     * first, then dimmed to 0.4, sized and filled with its own content.
     */
    public Dialog showChooseDeptMenuDialog(Context context, final Department department, List<Department> list) {
        if (context == null) {
            LogUtil.e(TAG, "showChooseDeptMenuDialog-> execute error, param of context is null!");
            return null;
        }

        final int index = navigationDeptEntity.indexOf(department);
        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.dialogViewStyle).create();

        dialog.show();

        // 设置背景灰度
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = 0.4F;
        dialog.getWindow().setAttributes(lp);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View linearLayout = inflater.inflate(R.layout.common_choose_dept_dialog, null);
        ListView choose_dept_listview = (ListView) linearLayout.findViewById(R.id.choose_dept_listview);

        deptAdapter = new ChooseDeptAdapter(context, R.layout.addressbook_org_dept_pop_item, list, navigationDeptEntity.get(index + 1).deptID);
        choose_dept_listview.setAdapter(deptAdapter);
        choose_dept_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                // The long-pressed entry is shown first, as a tap on it does, with the trail cut
                // after it. The picked child becomes the next level, and one with nothing under it
                // leaves that entry shown.
                doNameClick(department);
                Department org = deptAdapter.getItem(position);
                List<Department> childList = map.get(org);
                if (childList != null) {
                    setDepartment(org, childList);
                } else {
                    new DataLoadTask().executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, org);
                }
            }
        });

        // Up to five children get 60dp each, so three give 180dp; six or more are capped at 300dp
        // and the list scrolls. The width is 80% of the screen.
        final int chooseDeptDialogHeight = list.size() <= 5 ? (int) DeviceUtil.convertDipToPx(60 * list.size()) : (int) DeviceUtil.convertDipToPx(300);
        dialog.getWindow().setLayout((int) (screenWidth * 0.8), chooseDeptDialogHeight);
        dialog.setContentView(linearLayout);
        dialog.setCancelable(true);

        return dialog;
    }

    /**
     * Loads one level in two steps. The locally stored children are published for an immediate
     * display, then the server's list replaces them when the task ends.
     */
    class DataLoadTask extends AsyncTask<Department, List<Department>, ReturnMessage> {
        /**
         * Set on the background thread and read by the progress and result callbacks on the main
         * thread. It stays null if the root lookup does not succeed.
         */
        Department department;

        @Override
        protected ReturnMessage doInBackground(Department... params) {
            return loadDepartments(params);
        }

        @Override
        protected void onPostExecute(ReturnMessage message) {
            handleResult(message);
        }

        @Override
        protected void onProgressUpdate(List<Department>... values) {
            showChildDepartments(values);
        }

        /**
         * A null first element means the root. The first entry of the local DAO's children of id 0
         * becomes the static rootDepartment, and the server is asked for id 0 whether or not that
         * local lookup worked. For any other department, its own id is used in both steps.
         */
        protected ReturnMessage loadDepartments(Department... departments) {
            // 根目录
            if (departments[0] == null) {

                ReturnMessage message = AppFactory.getContacterDAO().querySonDepartmentList(0);
                if (message.isSuccessFul()) {
                    rootDepartment = ((List<Department>) message.body).get(0);
                    department = rootDepartment;
                    publishProgress(ContacterMgr.getInstance().getChildOrgListFromLocal(rootDepartment.deptID));
                }
                return UCContacterClient.getInstance().requestOrganizationList(0, false, filter_type);

            } else {// 子目录
                department = departments[0];

                publishProgress(ContacterMgr.getInstance().getChildOrgListFromLocal(department.deptID));

                return UCContacterClient.getInstance().requestOrganizationList(department.deptID, false, filter_type);

            }
        }

        protected void showChildDepartments(List<Department>[] values) {
            if (getActivity() == null) return; // the screen was left while the load ran
            // A null local list is only logged and the server result decides. An empty one reaches
            // setDepartment and shows the no-child toast before the server answers.
            if (values[0] != null) {
                setDepartment(department, values[0]);
            } else {
                LogUtil.w(TAG, "onProgressUpdate-> the return values is null");
            }
        }

        protected void handleResult(ReturnMessage message) {
            if (getActivity() == null) return; // the screen was left while the load ran
            // Only 0 carries data. Its body is a map holding the current org and its child list,
            // and the org replaces the department set in the background. The child list also
            // holds the org's people; only its departments are shown.
            switch (message.errorCode) {
                // Only -1 and 170 have their own messages. Any other non-zero code shows the
                // generic query failure, and the screen keeps its current level.
                case -1:
                    PromptUtil.showToastMessage(getString(R.string.choose_dept_staff_num_less_than_0), getActivity(), false);
                    break;

                case 170:
                    PromptUtil.showToastMessage(getString(R.string.common_network_error_msg), getActivity(), false);
                    break;

                case 0:
                    Map<String, Object> map = (Map<String, Object>) message.body;
                    department = (Department) map.get("org_current_info");
                    List<Department> child = new ArrayList<Department>();
                    for (Object item : (List<Object>) map.get("org_child_list")) {
                        if (item instanceof Department) {
                            child.add((Department) item);
                        }
                    }
                    setDepartment(department, child);
                    break;

                default:
                    PromptUtil.showToastMessage(getString(R.string.common_query_fail), getActivity(), false);
                    break;
            }
        }
    }
}
