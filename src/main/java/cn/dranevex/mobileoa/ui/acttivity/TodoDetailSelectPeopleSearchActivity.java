package cn.dranevex.mobileoa.ui.acttivity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dranevex.mobileoa.R;
import cn.dranevex.mobileoa.adapter.SelectAllPeopleAdapter;
import cn.dranevex.mobileoa.model.RootModel;
import cn.dranevex.mobileoa.model.TodoDetailBPMUserDataModel;
import cn.dranevex.mobileoa.model.TodoDetailBPMUserModel;
import cn.dranevex.mobileoa.protocol.IProcotolCallback;
import cn.dranevex.mobileoa.protocol.MobileOAProtocol;
import cn.dranevex.mobileoa.ui.BaseActivity;
import cn.dranevex.mobileoa.view.MoaToast;
import cn.dranevex.mobileoa.view.TabBarView;

import com.apkfuns.xprogressdialog.XProgressDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class TodoDetailSelectPeopleSearchActivity  extends BaseActivity {

    //title
    private TabBarView titleBar;

    private EditText mInputSearchKey;
    private ImageView mDeleteSearchKey;
    private TextView mSearch;

    private SmartRefreshLayout mRefreshLayout;

    private ListView mContentList;

    private ListView mContentListSearch;

    private Button mSubmit;

    private XProgressDialog mDialog;

    /**
     * Tells _callback whether the response came from a pull-up, so a failure can roll back
     * pageIndex and an empty page can end paging.
     */
    private boolean bLoadMore = false;
    private boolean bSearch = false;
    /**
     * Starts at 1 and is reset to 1 on every refresh; a pull-up increments it before sending the
     * request.
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    /**
     * Footer shown when paging ends; created at most once, and its presence is what stops later
     * calls from adding it again.
     */
    private View noMoreView = null;

    /**
     * Set to 1 before every search, so a search only ever fetches one page of up to pageSizeSearch
     * (100) users.
     */
    private int pageIndexSearch = 0;
    private int pageSizeSearch = 100;
    private View noMoreViewSearch = null;

    private String key;

    private SelectAllPeopleAdapter adapter;
    private SelectAllPeopleAdapter adapterSearch;

    /**
     * The adapter holds this same list instance, so it must be changed in place (clear/addAll) and
     * never reassigned, or the list view would stop reflecting it.
     */
    private List<TodoDetailBPMUserDataModel>  mAlllist = new ArrayList<>();
    /**
     * Refilled in place on each non-empty search result, then handed to a fresh adapter in
     * initSearch.
     */
    private List<TodoDetailBPMUserDataModel>  mAlllistSearch = new ArrayList<>();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        //输入法弹出时调整布局大小
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_todo_detail_select_people_serach);
        initView();
        loadDataAndShowUi();
        registerListener();

        // Created after the first auto-refresh starts; that is fine because only _callbackSearch
        // uses the dialog, and a search needs user input.
        mDialog = new XProgressDialog(context, getString(R.string.progress_query), XProgressDialog.THEME_SPOT);
    }

    @Override
    public void initView() {
        titleBar = (TabBarView) findViewById(R.id.act_todo_detail_title);

        mInputSearchKey = (EditText)findViewById(R.id.search_item_et_input);
        mDeleteSearchKey = (ImageView)findViewById(R.id.search_item_iv_delete);
        mDeleteSearchKey.setVisibility(View.GONE);
        mSearch = (TextView)findViewById(R.id.search_item_tv_ok);

        mRefreshLayout = (SmartRefreshLayout) findViewById(R.id.todo_select_lv_content_refresh);
        mContentList = (ListView)findViewById(R.id.todo_select_lv_content);
        mContentListSearch = (ListView)findViewById(R.id.todo_select_lv_search);
        mContentListSearch.setVisibility(View.GONE);

        mSubmit = (Button)findViewById(R.id.act_todo_detail_submit);
        mSubmit.setOnClickListener(_submitListener);

        // Returns true for every editor action, so the IME never handles one itself; only the
        // search action sends a request, and only when key is non-empty, e.g. typing "li" and
        // pressing search asks for page 1 of up to 100 matches.
        mInputSearchKey.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int action, KeyEvent keyEvent) {
                switch(action){
                    case EditorInfo.IME_ACTION_SEARCH:
                        hideKeyboard(mInputSearchKey);
                        if(!TextUtils.isEmpty(key)){
                            pageIndexSearch = 1;
                            MobileOAProtocol.getInstance().getTodoUser(String.valueOf(pageIndexSearch), String.valueOf(pageSizeSearch), key, _callbackSearch);
                        }
                        break;
                }
                return true;
            }
        });

        mInputSearchKey.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps key in step with the field so the search action reads the current text
                // without querying the EditText.
                key = s.toString();
                if(s.length() == 0){
                    mDeleteSearchKey.setVisibility(View.GONE);
                } else {
                    mDeleteSearchKey.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        mDeleteSearchKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires onTextChanged with length 0, which hides this delete
                // icon and clears key; the paged list is then shown again in place of the search
                // results.
                mInputSearchKey.setText("");
                mRefreshLayout.setVisibility(View.VISIBLE);
                mContentListSearch.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void loadDataAndShowUi() {
        mRefreshLayout.setEnableLoadmore(true);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                Log.d("wolf", "======Refresh=======");
                // Clearing the list and notifying the adapter before the request removes stale
                // rows, and with bLoadMore false the result is appended to an empty list.
                bLoadMore = false;
                mAlllist.clear();
                adapter.notifyDataSetChanged();
                pageIndex = 1;
                MobileOAProtocol.getInstance().getTodoUser(String.valueOf(pageIndex), String.valueOf(pageSize), "", _callback);
            }
        });
        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                bLoadMore = true;
                Log.d("wolf", "======onLoadmore=======");
                // Incremented before the request; if _callback sees an error it decrements it,
                // e.g. a failed page 3 drops back to 2 so the next pull-up asks for 3 again.
                pageIndex++;
                MobileOAProtocol.getInstance().getTodoUser(String.valueOf(pageIndex), String.valueOf(pageSize), "", _callback);
            }
        });

        adapter = new SelectAllPeopleAdapter(context, mAlllist, true);
        mContentList.setAdapter(adapter);
        mContentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The footer is the row after the last user, so its position equals
                // mAlllist.size(); returning here keeps get(i) from running past the end.
                if(view == noMoreView) {
                    return;
                }
                // The tag is the adapter's ViewHolder; the checkbox is toggled directly and the
                // model's selected flag flipped to match, so submit reads the choice from the
                // model rather than from the view.
                SelectAllPeopleAdapter.ViewHolder holder = (SelectAllPeopleAdapter.ViewHolder) view.getTag();
                holder.check.toggle();

                boolean b = !mAlllist.get(i).selected;
                mAlllist.get(i).selected = b;
                Log.e("wolf", "TodoDetailSelectPeopleSearchActivity OnItemClickListener i:" + i + " b" + b);
            }
        });

        // Fires the onRefresh listener above, so the first page loads by the same path as a manual
        // pull-down.
        mRefreshLayout.autoRefresh();
    }

    /**
     * Runs after every non-empty search, building a new adapter and click listener over the
     * already-refilled mAlllistSearch; this list has no footer, so each position maps directly to
     * an entry.
     */
    private void initSearch() {

        adapterSearch = new SelectAllPeopleAdapter(context, mAlllistSearch, true);
        mContentListSearch.setAdapter(adapterSearch);
        mContentListSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                SelectAllPeopleAdapter.ViewHolder holder = (SelectAllPeopleAdapter.ViewHolder) view.getTag();
                holder.check.toggle();

                boolean b = !mAlllistSearch.get(i).selected;
                mAlllistSearch.get(i).selected = b;
                Log.e("wolf", "TodoDetailSelectPeopleSearchActivity search adapter OnItemClickListener i:" + i + " b" + b);
            }
        });


    }

    @Override
    public void registerListener() {
        titleBar.mTvTitle.setText("选择审批人");
        titleBar.setBackListener(_backListener);
    }

    /**
     * Attaches the end-of-list footer to the paged list and turns off pull-up loading; nothing in
     * this class clears noMoreView or turns loading back on, so both stay that way for the life of
     * the activity.
     */
    private void addNodataView() {
        if(noMoreView == null){
            noMoreView = LayoutInflater.from(context).inflate(R.layout.approved_select_people_no_date, null);
            mContentList.addFooterView(noMoreView);
            //没有更多数据时关闭上拉加载
            mRefreshLayout.setEnableLoadmore(false);
        }
    }

    /**
     * Same as addNodataView but attaches to the search list; it shares the noMoreView field, so
     * whichever method runs first stops the other from adding its footer.
     */
    private void addNodataViewMore() {
        if(noMoreView == null){
            noMoreView = LayoutInflater.from(context).inflate(R.layout.approved_select_people_no_date, null);
            mContentListSearch.addFooterView(noMoreView);
            //没有更多数据时关闭上拉加载
            mRefreshLayout.setEnableLoadmore(false);
        }
    }

    /**
     * Linear scan over the shared list by userId, used by submit to avoid adding a user twice;
     * calls equals on each stored userId, so stored entries need a non-null userId.
     */
    private boolean isHave(String id) {
        for(int i=0;i<TodoDetailSelectPeopleAllActivity.mList.size();i++) {
            if(TodoDetailSelectPeopleAllActivity.mList.get(i).userId.equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 显示键盘
     */
    public void showKeyBoard(EditText editText) {
        // Focus is made possible and requested first because the input method only shows a
        // keyboard for a focused view.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard(View view) {
        // Uses the view's window token to close whatever keyboard belongs to that window; a null
        // manager is skipped.
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    private IProcotolCallback<RootModel<TodoDetailBPMUserModel>> _callback = new IProcotolCallback<RootModel<TodoDetailBPMUserModel>>() {

        @Override
        public void onBegin() {
        }

        @Override
        public void onResult(RootModel<TodoDetailBPMUserModel> data) {
            // Errors come at two levels: a non-zero transport code, or a content status other than
            // the string "200". Either way the message is toasted, a pull-up page number is rolled
            // back, and the list is left unchanged.
            if(data.getCode() != 0){
                MoaToast.makeText(context, data.getMessage(), Toast.LENGTH_SHORT).show();
                if(bLoadMore) pageIndex--;
                return;
            }
            if(!"200".equals(data.getContent().status)){
                MoaToast.makeText(context, data.getContent().errmsg, Toast.LENGTH_SHORT).show();
                if(bLoadMore) pageIndex--;
                return;
            }

            List<TodoDetailBPMUserDataModel> list = data.getContent().data;
            int start = mAlllist.size();
            mAlllist.addAll(list);
            adapter.notifyDataSetChanged();

            // Paging ends only when a pull-up returns an empty page, e.g. 45 users at 20 per page
            // arrive as 20, 20, 5, and the footer appears after the fourth, empty, request; an
            // empty first page from refresh adds no footer.
            if (bLoadMore) {
                if(list.size() > 0){
                    Log.e("=======wolf=====", "size:" + start + " allsize" + mAlllist.size());
                } else {
                    addNodataView();
                }
            }
            Log.e("=======wolf=====", "content:" + data.getContent().data.size());
        }

        @Override
        public void onEnd() {
            // Both are finished whichever gesture started the request, so the indicator stops
            // after success or failure alike.
            mRefreshLayout.finishRefresh();
            mRefreshLayout.finishLoadmore();
        }
    };

    private IProcotolCallback<RootModel<TodoDetailBPMUserModel>> _callbackSearch = new IProcotolCallback<RootModel<TodoDetailBPMUserModel>>() {

        @Override
        public void onBegin() {
            mDialog.show();
        }

        @Override
        public void onResult(RootModel<TodoDetailBPMUserModel> data) {
            if(data.getCode() != 0){
                MoaToast.makeText(context, data.getMessage(), Toast.LENGTH_SHORT).show();
                return;
            }
            if(!"200".equals(data.getContent().status)){
                MoaToast.makeText(context, data.getContent().errmsg, Toast.LENGTH_SHORT).show();
                return;
            }

            List<TodoDetailBPMUserDataModel> list = data.getContent().data;
            // An empty result keeps whatever list is on screen and just toasts; a non-empty one
            // replaces the previous search results, so only the latest search's check marks reach
            // submit.
            if(list.size() > 0){
                mRefreshLayout.setVisibility(View.GONE);
                mContentListSearch.setVisibility(View.VISIBLE);

                mAlllistSearch.clear();
                mAlllistSearch.addAll(list);
                initSearch();
            } else {
                MoaToast.makeText(context, "没有搜索结果", Toast.LENGTH_SHORT).show();
            }
            Log.e("=======wolf=====", "more content:" + data.getContent().data.size());
        }

        @Override
        public void onEnd() {
            mDialog.dismiss();
        }
    };

    private View.OnClickListener _backListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    private View.OnClickListener _submitListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The counts track users newly added to the shared list, while select and selectSearch
            // track whether anything was checked at all, even users already present.
            int countMain = 0;
            int countSearch = 0;
            boolean select = false;
            boolean selectSearch = false;

            for(int i=0; i < mAlllist.size(); i++){
                if(mAlllist.get(i).selected){
                    if(!isHave(mAlllist.get(i).userId)){
                        countMain++;
                        TodoDetailSelectPeopleAllActivity.mList.add(mAlllist.get(i));
                    }
                    select = true;
                }
            }

            for(int j=0; j< mAlllistSearch.size(); j++){
                if(mAlllistSearch.get(j).selected){
                    // isHave is checked after the first loop has already added to the shared list,
                    // so a user checked in both lists is added once and counts only toward
                    // countMain.
                    if(!isHave(mAlllistSearch.get(j).userId)){
                        countSearch++;
                        TodoDetailSelectPeopleAllActivity.mList.add(mAlllistSearch.get(j));
                    }

                    selectSearch = true;
                }

            }

            // Nothing checked in either list keeps the screen open with a prompt.
            if(!select && !selectSearch){
                MoaToast.makeText(context, "请选择审批人员", Toast.LENGTH_SHORT).show();
                return;
            }

            if(countMain > 0 || countSearch > 0){
                // Result code 200 tells the caller the shared list grew; if every checked user was
                // already present, the activity closes with no result set.
                setResult(200);
                finish();
            } else{
                finish();
            }


        }
    };


}
