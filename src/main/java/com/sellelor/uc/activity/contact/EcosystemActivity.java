/*
 * Shows one level of an organization tree as a paged list of child departments and staff, loaded
 * from ContacterMgr on a shared background executor. findView reads the organization id, name and
 * first-page flag from the starting intent, attaches the adapter under a search-bar header and
 * starts the first load; pulling the list up starts later loads. Each load task's onResult runs on
 * the UI thread, appends rows to the shared items list, sets the title and moves the activity's
 * pageIndex forward on success. Tapping a department opens another instance of this screen for it,
 * and tapping a person opens a contact card. onDestroy nulls context and the adapter, which
 * onResult checks before touching any view.
 */
package com.sellelor.uc.activity.contact;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.external.pulltorefresh.library.PullToRefreshBase;
import com.sellelor.external.pulltorefresh.library.PullToRefreshListView;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.search.SearchFromEcosystem;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.DeviceUtil;
import com.sellelor.uc.base.util.IntentUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterMgr;
import com.sellelor.uc.biz.contact.Department;

import java.util.List;
import java.util.Map;

public class EcosystemActivity extends BaseActivity implements GestureDetector.OnGestureListener, View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener {
    static final String logTag = EcosystemActivity.class.getSimpleName();

    /**
     * Refresh type of the load started from findView; on success it moves pageIndex forward only
     * when this is not the first page.
     */
    public static final int TYPE_INIT = 1;

    /**
     * Refresh type of loads started by pulling the list up; a successful one always moves
     * pageIndex forward.
     */
    public static final int TYPE_UPLOAD = 2;

    TextView titleTV;

    ImageView backBtn;

    /**
     * Part of the search header that the search field's touch handler hides; onResume shows it
     * again.
     */
    private LinearLayout hiddenBar;

    LinearLayout searchBar;

    EditText searchEdit;

    private PullToRefreshListView pullToRefreshLV;

    ListView listView;

    /**
     * Rows shown by the adapter, each a Department or a Contacter; null until the first successful
     * load, then that load's list itself, with later pages appended to it.
     */
    List<Object> items;

    Context context;

    OrganizationListAdapter orgAdapter;

    RelativeLayout loadingArea;

    ImageView progressBar;

    AnimationDrawable progressAnim;

    int orgId;

    String orgName;

    /**
     * Taken from the is_first_page extra; when true, pull-up paging is off and the title shows a
     * total count instead of a department name.
     */
    boolean firstPage;

    /**
     * Page to request next, starting at 1; only onResult changes it after the first load.
     */
    int pageIndex = 1;

    /**
     * Department described by the latest response, used only to build the title.
     */
    Department currentDept;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.addressbook_ecosystem);
        context = this;
        findView();

        // update time
        pullToRefreshLV.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            // Left empty because findView sets the mode to pull-up only or disabled.
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                LogUtil.d(logTag, "PullUpToRefresh is doing");
                // Puts the current date and time on the loading header, then requests the page
                // held in pageIndex, which onResult has already moved past the last page loaded.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                new GetEcologylistTask(orgId, pageIndex, TYPE_UPLOAD).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        // Restores the part of the search bar hidden before the search screen was opened, so it is
        // visible again on return.
        hiddenBar.setVisibility(View.VISIBLE);
        super.onResume();
    }

    private void findView() {
        titleTV = (TextView) findViewById(R.id.common_title_tv);
        // 200 dp converted to pixels, so the title's width limit matches the device density.
        titleTV.setMaxWidth((int) DeviceUtil.convertDipToPx(200));

        backBtn = (ImageView) findViewById(R.id.common_back_btn);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);

        // Inflated without a parent because it is attached below as a list header, not placed in
        // the layout.
        searchBar = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.common_search_bar, null);
        hiddenBar = (LinearLayout) searchBar.findViewById(R.id.hidden_bar);
        searchEdit = (EditText) searchBar.findViewById(R.id.common_search_btn);

        loadingArea = (RelativeLayout) findViewById(R.id.common_loading_area);
        progressBar = (ImageView) loadingArea.findViewById(R.id.common_progress_bar);
        // The bar's background is used as a frame animation; each load task starts it and a
        // successful load stops it.
        progressAnim = (AnimationDrawable) progressBar.getBackground();

        searchEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acts on ACTION_UP only but returns true for every event, so the field's own
                // touch handling never runs; a tap just opens the separate search screen.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    hiddenBar.setVisibility(View.GONE);
                    IntentUtil.showSearchUI(context, new SearchFromEcosystem());
                }
                return true;
            }
        });

        pullToRefreshLV = (PullToRefreshListView) findViewById(R.id.addressbook_ecosystem_list_view);
        listView = pullToRefreshLV.getRefreshableView();
        // Added before setAdapter, as older ListView versions require; the list then wraps the
        // adapter, which is why onItemClick reads the id and not the position.
        listView.addHeaderView(searchBar);
        listView.setOnItemClickListener(this);

        // Defaults to 0 when the extra is missing; instances opened from a department row get that
        // department's deptID.
        orgId = this.getIntent().getIntExtra("extra_organization_id", 0);
        orgName = this.getIntent().getStringExtra("extra_organization_name");
        orgAdapter = new OrganizationListAdapter(this, R.layout.addressbook_contacter_pure_item);
        listView.setAdapter(orgAdapter);
        firstPage = this.getIntent().getBooleanExtra("is_first_page", false);
        // The first page is a single load, so pull-up is turned off; other pages can load more by
        // pulling up.
        if (firstPage) {
            pullToRefreshLV.setMode(PullToRefreshBase.Mode.DISABLED);
        } else {
            pullToRefreshLV.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        }

        new GetEcologylistTask(orgId, pageIndex, TYPE_INIT).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
    }

    private void notifyAdapterToRefresh() {
        orgAdapter.notifyDataSetChanged();
    }

    public class OrganizationListAdapter extends ArrayAdapter<Object> {
        /**
         * Must match the two tags below, since ListView expects view types from 0 to
         * getViewTypeCount() - 1 and recycles convert views per type.
         */
        private static final int MAX_TYPE_COUNT = 2;

        private static final int TAG_DEPT = 0;

        private static final int TAG_STAFF = 1;

        private Context mContext;

        public OrganizationListAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
            this.mContext = context;
        }

        @Override
        public int getCount() {
            // Counts the activity's items list rather than ArrayAdapter's own storage, so
            // notifyDataSetChanged after items changes is enough to redraw.
            return (items != null) ? items.size() : 0;
        }

        @Override
        public int getViewTypeCount() {
            return MAX_TYPE_COUNT;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Returning false makes ListView ask isEnabled for each row.
            return false;
        }

        @Override
        public int getItemViewType(int position) {
            // Department rows get TAG_DEPT; every other row, and any row while items is null, is
            // treated as a staff row.
            return (items != null && items.get(position) instanceof Department) ? TAG_DEPT : TAG_STAFF;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            // The id equals the index in items; onItemClick uses it to find the tapped object.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // A recycled view comes from a row of the same view type, so the holder stored under
            // that type's tag key is there for the binding switch below.
            if (view == null) {
                switch (getItemViewType(position)) {
                case TAG_DEPT: {
                    view = LayoutInflater.from(mContext).inflate(R.layout.addressbook_organization_dept_item, null);
                    DeptViewHolder holder = new DeptViewHolder();
                    holder.nameTV = (TextView) view.findViewById(R.id.addressbook_org_dept_item_name_tv);
                    holder.staffnoTV = (TextView) view.findViewById(R.id.addressbook_org_dept_item_staffno_tv);
                    // Holders are stored under resource-id keys, one key per row type.
                    view.setTag(R.id.tag_org_dept, holder);
                    break;
                }
                case TAG_STAFF: {
                    view = LayoutInflater.from(mContext).inflate(R.layout.addressbook_org_item, null);
                    StaffViewHolder holder = new StaffViewHolder();
                    holder.portraitIV = (ImageView) view.findViewById(R.id.common_portrait_iv);
                    holder.deptTV = (TextView) view.findViewById(R.id.contact_add_item_dep_tv);
                    holder.statusIV = (ImageView) view.findViewById(R.id.common_userstate_iv);
                    holder.nameTV = (TextView) view.findViewById(R.id.contact_add_item_name_tv);
                    holder.postTV = (TextView) view.findViewById(R.id.contact_add_item_post_tv);
                    // The status icon is made visible once, when the staff row is inflated.
                    holder.statusIV.setVisibility(View.VISIBLE);
                    view.setTag(R.id.tag_org_staff, holder);
                    break;
                }
                default:
                    break;
                }
            }

            switch (getItemViewType(position)) {
            case TAG_DEPT: {
                Department dept = (Department) items.get(position);
                DeptViewHolder holder = (DeptViewHolder) view.getTag(R.id.tag_org_dept);
                holder.nameTV.setText(dept.deptName);
                break;
            }
            case TAG_STAFF: {
                Contacter staff = (Contacter) items.get(position);
                StaffViewHolder holder = (StaffViewHolder) view.getTag(R.id.tag_org_staff);
                AvatarUtil.setContacterAvatar(holder.portraitIV, null, staff.avatarUrl);
                holder.nameTV.setText(staff.realName);
                holder.postTV.setText(staff.position);
                holder.deptTV.setVisibility(View.VISIBLE);
                holder.deptTV.setText(staff.deptName);
                break;
            }
            default:
                // do nothing
                break;
            }
            return view;
        }
    }

    /**
     * Caches a department row's views, stored on the row under R.id.tag_org_dept.
     */
    public static class DeptViewHolder {
        public TextView nameTV;

        public TextView staffnoTV;
    }

    /**
     * Caches a staff row's views, stored on the row under R.id.tag_org_staff.
     */
    public static class StaffViewHolder {

        public ImageView portraitIV;

        public TextView deptTV;

        public ImageView statusIV;

        public TextView nameTV;

        public TextView postTV;

        public ImageView off;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Because of the search header the ListView wraps the adapter, and the wrapper reports the
        // adapter's id for data rows and -1 for the header; tapping the first row below the header
        // gives position 1 but id 0, the right index into items.
        int contacterPosition = (int) id;
        if (items == null || contacterPosition < 0) {
            return;
        }
        // A department opens a new instance of this screen without is_first_page, so it pages by
        // pulling up and takes the department's name as its title.
        if (items.get(contacterPosition) instanceof Department) {
            Department dept = (Department) items.get(contacterPosition);
            Intent orgacitivity = new Intent(this, EcosystemActivity.class);
            orgacitivity.putExtra("extra_organization_id", dept.deptID);
            orgacitivity.putExtra("extra_organization_name", dept.deptName);
            startActivity(orgacitivity);
        } else if (items.get(contacterPosition) instanceof Contacter) {
            Intent intent = new Intent(this, ContacterCardActivity.class);
            Contacter contacter = (Contacter) items.get(contacterPosition);
            intent.putExtra("extra_contacter_id", contacter.userID);
            intent.putExtra("extra_cardversion", contacter.cardVersion);
            // SINGLE_TOP reuses a card activity already at the top of the stack instead of
            // stacking a second one.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.common_back_btn:
            super.onBackPressed();
            break;
        default:
            break;
        }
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

    /**
     * get contact list from server
     */
    class GetEcologylistTask extends AsyncTask<Integer, Integer, ReturnMessage> {
        /**
         * Copies of the activity's orgId and pageIndex made when the task is built, so the request
         * uses the values of that moment.
         */
        int orgId;

        int pageIndex;

        int refreshType;

        public GetEcologylistTask(int org, int page, int type) {
            orgId = org;
            pageIndex = page;
            refreshType = type;
        }

        @Override
        protected void onPreExecute() {
            progressAnim.start();
            super.onPreExecute();
        }

        @Override
        protected ReturnMessage doInBackground(Integer... params) {
            return fetchEcosystemList(params);
        }

        @Override
        protected void onPostExecute(ReturnMessage result) {
            // onPostExecute runs on the main thread, so onResult may touch views.
            onResult(result);
        }

        /**
         * fetch contact list
         */
        protected ReturnMessage fetchEcosystemList(Integer... params) {
            // Blocking request made on the executor's thread, for the org and page captured at
            // construction.
            return ContacterMgr.getInstance().getEcosystemList(orgId, pageIndex);
        }

        protected void onResult(final ReturnMessage res) {
            // onDestroy nulls context and orgAdapter, so a task finishing after the screen is gone
            // stops here instead of touching released views.
            if (context == null || orgAdapter == null) {
                LogUtil.e(logTag, "This Acitvity has been destroyed ~ ");
                return;
            }
            pullToRefreshComplete();
            switch (refreshType) {
            case TYPE_INIT: {
                handleResult(res);
                // On the first page the index stays unchanged, since that screen has no pull-up;
                // otherwise a successful load of page 1 makes the next pull request page 2. On
                // failure the index is set back to this task's page, so the same page is requested
                // again.
                if (res.isSuccessFul() == true && firstPage == false) {
                    EcosystemActivity.this.pageIndex++;
                } else {
                    EcosystemActivity.this.pageIndex = pageIndex;
                }
                break;
            }
            case TYPE_UPLOAD: {
                handleResult(res);
                if (res.isSuccessFul() == true ) {
                    // Success after requesting page 2 sets the index to 3; a failure keeps 2, so
                    // the next pull retries it.
                    EcosystemActivity.this.pageIndex++;
                } else {
                    EcosystemActivity.this.pageIndex = pageIndex;
                }
                break;
            }
            default:
                break;
            }
        }

        /**
         * handle return message
         */
        private void handleResult(ReturnMessage res) {
            // errorCode 0 is success: hide the loader, stop its animation and show the rows. 170
            // shows the network error text with code 170, and any other code shows the timeout
            // text with -1; both failure paths also hide the loader and set a fallback title.
            switch (res.errorCode) {
            case 0:
                loadingArea.setVisibility(View.GONE);
                progressAnim.stop();
                showEcosystemList(res);
                break;
            case 170:
                refreshTitle();
                PromptUtil.showProgressResult(context, context.getString(R.string.common_network_error_msg), 170, null);
                break;
            default:
                refreshTitle();
                PromptUtil.showProgressResult(context, context.getString(R.string.login_network_timeout_msg), -1, null);
                break;
            }
        }

        /**
         * hide load bar and refresh title
         */
        private void refreshTitle() {
            loadingArea.setVisibility(View.GONE);
            // Fallback title: the fixed ecosystem title on the first page, otherwise the name from
            // the intent; an empty name leaves the title as it was.
            if (firstPage) {
                titleTV.setText(R.string.contact_ecosystem_title);
            } else {
                if (TextUtils.isEmpty(orgName) == false) {
                    titleTV.setText(orgName);
                }
            }
        }
    }

    /**
     * refresh view
     */
    private void pullToRefreshComplete() {
        // Ends the refresh on the list's message queue 100 ms later rather than at once.
        pullToRefreshLV.postDelayed(new Runnable() {
            @Override
            public void run() {
                pullToRefreshLV.onRefreshComplete();
            }
        }, 100);
    }

    /**
     * show contact list
     */
    public void showEcosystemList(ReturnMessage ret) {
        // The body is read as a map holding the current Department under org_current_info and the
        // child rows under org_child_list.
        Map<?, ?> result = (Map<?, ?>) ret.body;
        if (null != result) {
            currentDept = (Department) result.get("org_current_info");
            List<Object> list_dept = (List<Object>) result.get("org_child_list");
            // A null or empty page means no more data, so pull-up paging is switched off.
            if (list_dept == null || list_dept.size() == 0) {
                pullToRefreshLV.setMode(PullToRefreshBase.Mode.DISABLED);
            }
            // The first load adopts the returned list itself; later pages are appended, so 20 rows
            // on page 1 and 5 on page 2 give 25 rows.
            if (items == null) {
                items = list_dept;
            } else if (list_dept != null) {
                items.addAll(list_dept);
            }
            // On the first page the title is the formatted total count; elsewhere it is the
            // department's name, kept unchanged when that name is empty.
            if (firstPage && currentDept != null) {
                titleTV.setText(String.format(getString(R.string.contact_eco_count), currentDept.totalNum));
            } else {
                if (currentDept != null && TextUtils.isEmpty(currentDept.deptName) == false) {
                    titleTV.setText(currentDept.deptName);
                }
            }
            notifyAdapterToRefresh();
        } else {
            // A null body only shows a no-data toast; rows and title stay as they were.
            PromptUtil.showToastMessage(getString(R.string.contact_eco_nodata), context, false);
        }
    }
    
    @Override
    protected void onDestroy() {
        LogUtil.i(logTag, "onDestroy");
        super.onDestroy();
        // Clears the adapter's own storage and drops the reference, so a load task that finishes
        // later returns early in onResult.
        if (orgAdapter != null) {
            orgAdapter.clear();
            orgAdapter = null;
        }
        context = null;
    }
}
