/*
 * Shows one category of approval items as a pull-to-refresh, pageable list, and opens the matching
 * detail screen when an item is tapped. onCreateView reads the user's email, binds the views,
 * builds the adapter from the host intent's status and type extras, and then registers listeners.
 * Refresh, load-more and onSearchData all send requests to MobileOAProtocol with the shared
 * _callback, which fills mModels. The flag `refresh` tells the callback whether to replace the
 * list or append to it. Status 100 uses getDoneMineList with page size 10 and the email; every
 * other status uses getTodoAndDoneList.
 */
package cn.dranevex.mobileoa.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dranevex.mobileoa.AppConfig;
import cn.dranevex.mobileoa.R;
import cn.dranevex.mobileoa.adapter.TodoListAdapter;
import cn.dranevex.mobileoa.model.RootModel;
import cn.dranevex.mobileoa.model.TodoListModel;
import cn.dranevex.mobileoa.model.TodoListRootModel;
import cn.dranevex.mobileoa.protocol.IProcotolCallback;
import cn.dranevex.mobileoa.protocol.MobileOAProtocol;
import cn.dranevex.mobileoa.protocol.enums.DescriptionType;
import cn.dranevex.mobileoa.protocol.enums.TodoStatus;
import cn.dranevex.mobileoa.support.ActSkip;
import cn.dranevex.mobileoa.ui.acttivity.KeySearchActivity;
import cn.dranevex.mobileoa.util.AppUtil;
import cn.dranevex.mobileoa.view.FriendlyView;
import cn.dranevex.mobileoa.view.MoaToast;
import cn.dranevex.mobileoa.view.TabBarView;

import com.apkfuns.xprogressdialog.XProgressDialog;
import com.dranevex.android.LogAgent;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommonApproveFragment extends Fragment {

    private ListView mLvContent;
    private SmartRefreshLayout mSrlRefresh;
    private FriendlyView mFvFriendly;
    private XProgressDialog mDialog;
    private TodoStatus mStatus;
    private String mOriginal;
    private String mTodoTypeCode;
    private String mTodoTypeName;
    private DescriptionType mCurrentType;
    private List<TodoListModel> mModels = new ArrayList<>();
    private TodoListAdapter mAdapter;
    private RelativeLayout mRlRoot;
    /**
     * True for a refresh or a search, where results replace mModels; false for load-more, where
     * results are appended.
     */
    private boolean refresh = true;
    private boolean update = false;
    private RelativeLayout mSelectView;
    private TextView mTvTittle, mTextView;
    private TextView mTvCount;
    private TextView mTvAgree;
    public boolean ifApproved;
    private TabBarView mTbvBar;
    private ImageView mImageview;
    private View activityRootView;
    private int agreed = -1, oldSize = -1;
    /**
     * Next page to request; refresh and search reset it to 1, and load-more advances it.
     */
    private int indexMine = 1;//个人中心索引
    private boolean isLoadMoneOk = true;//个人中心是否可以继续往前翻
    private CommonApproveFragment fragment;
    private int status;//审批状态

    private String email;//用户email

    private String mKey;
    private boolean ifSearch;

    public String getmKey() {
        return mKey;
    }

    public void setmKey(String mKey) {
        this.mKey = mKey;
    }

    public boolean isIfSearch() {
        return ifSearch;
    }

    public void setIfSearch(boolean ifSearch) {
        this.ifSearch = ifSearch;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragment = this;

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_approve_common_layout, container, false);
        email = AppConfig.getInstance(getActivity()).email();
        initView(view);
        loadDataAndShowUi();
        registerListener();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    public void initView(View view) {
        mRlRoot = (RelativeLayout) view.findViewById(R.id.rl_activity_todo_list_root);
        mSrlRefresh = (SmartRefreshLayout) view.findViewById(R.id.srl_activity_todo_list_refresh);
        mLvContent = (ListView) view.findViewById(R.id.lv_activity_todo_list_content);
        mFvFriendly = (FriendlyView) view.findViewById(R.id.fv_activity_todo_list_friendly);
    }

    public void loadDataAndShowUi() {
        mStatus = TodoStatus.values()[getActivity().getIntent().getIntExtra("todoStatus", 1)];
        // The numeric status is parsed from the enum's index string and later sent as the
        // request's status; a non-numeric index would throw NumberFormatException.
        status = Integer.parseInt(mStatus.getIndex());
        mOriginal = getActivity().getIntent().getStringExtra("original");
        mTodoTypeCode = getActivity().getIntent().getStringExtra("todoTypeCode");
        mTodoTypeName = getActivity().getIntent().getStringExtra("todoTypeName");
        mAdapter = new TodoListAdapter(getActivity(), mModels, status,this);
        mLvContent.setAdapter(mAdapter);
    }


    public void registerListener() {
        mSrlRefresh.setOnRefreshListener(_refresh);
        mSrlRefresh.setOnLoadmoreListener(_loadMore);
        // In search mode no automatic load happens; the list stays empty until a key is entered
        // and a refresh or onSearchData runs.
        if (!ifSearch) {
            mSrlRefresh.autoRefresh();
        }
        mLvContent.setOnItemClickListener(_itemClick);
    }


    /**
     * A pull-down refresh always restarts at page 1 and lets the callback replace the list.
     */
    private OnRefreshListener _refresh = new OnRefreshListener() {
        @Override
        public void onRefresh(RefreshLayout refreshLayout) {
            refresh = true;
            if (isIfSearch()) {
                // Search mode requires the host activity to be a KeySearchActivity, otherwise this
                // cast throws ClassCastException; the key is copied into mKey so that load-more
                // pages use the same key.
                KeySearchActivity keySearchActivity = (KeySearchActivity) getActivity();
                setmKey(keySearchActivity.getKey());
                // An empty key ends the refresh animation without sending any request, so the
                // current list is left as it was.
                if (TextUtils.isEmpty(keySearchActivity.getKey())) {
                    mSrlRefresh.finishRefresh();
                    return;
                } else {
                    isLoadMoneOk = true;
                    indexMine = 1;
                    if (status == 100) {//已办
                        MobileOAProtocol.getInstance().getDoneMineList(indexMine, mTodoTypeCode, email, 10, keySearchActivity.getKey(), _callback);
                    } else {
                        MobileOAProtocol.getInstance().getTodoAndDoneList(String.valueOf(status), mTodoTypeCode, 1, keySearchActivity.getKey(), _callback);

                    }
                }

            } else {
                isLoadMoneOk = true;
                indexMine = 1;
                Log.d("wolf", "CommonApproveFragment mTodoTypeCode:" + mTodoTypeCode + " status:" + status);
                if (status == 100) {//如果是已办
                    MobileOAProtocol.getInstance().getDoneMineList(indexMine, mTodoTypeCode, email, 10, "", _callback);
                } else {
                    MobileOAProtocol.getInstance().getTodoAndDoneList(String.valueOf(status), mTodoTypeCode, 1, "", _callback);
                }
            }


        }
    };


    /**
     * Example: after a refresh indexMine is 1, and a load-more requests page 2. If page 2 comes
     * back empty, isLoadMoneOk becomes false, and the next load-more sends page 2 again instead of
     * page 3.
     */
    private OnLoadmoreListener _loadMore = new OnLoadmoreListener() {
        @Override
        public void onLoadmore(RefreshLayout refreshLayout) {
            refresh = false;
            if (isLoadMoneOk) {
                indexMine++;
            }
            // Load-more passes mKey, so it reuses whatever key the last search or search refresh
            // stored.
            if (status == 100) {//如果是已办
                Log.d("wolf", "CommonApproveFragment isLoadMoneOk:" + isLoadMoneOk + " indexMine:" + indexMine);
                MobileOAProtocol.getInstance().getDoneMineList(indexMine, mTodoTypeCode, email, 10, mKey, _callback);
            } else {
                MobileOAProtocol.getInstance().getTodoAndDoneList(String.valueOf(status), mTodoTypeCode, indexMine, mKey, _callback);
            }
        }
    };


    /**
     * Only result handler for every request; it checks getActivity() first so that the views are
     * not touched after the fragment has been detached.
     */
    private IProcotolCallback<RootModel<TodoListRootModel>> _callback = new IProcotolCallback<RootModel<TodoListRootModel>>() {
        @Override
        public void onBegin() {
        }

        @Override
        public void onEnd() {
            if (getActivity() == null) {
                return;
            }
            // After a refresh, a delayed message reaches MyHandler one second later and
            // invalidates the adapter; both refresh and load-more spinners are stopped either way.
            if (refresh) {
                mHandler.sendMessageDelayed(mHandler.obtainMessage(0), 1000);
            }
            mSrlRefresh.finishRefresh();
            mSrlRefresh.finishLoadmore();
        }

        @Override
        public void onResult(RootModel<TodoListRootModel> model) {
            // A result that arrives after detach only blocks paging, so the following load-more
            // repeats the same page.
            if (getActivity() == null) {
                isLoadMoneOk = false;
                return;
            }

            // A non-zero code shows the server message and stops page advancing; the list is left
            // unchanged.
            if (model.getCode() != 0) {
                MoaToast.makeText(getActivity(), model.getMessage(), Toast.LENGTH_SHORT).show();
                isLoadMoneOk = false;//加载更多失败
                return;
            }

            if (refresh) {
                mModels.clear();
                // A search with no key shows the no-data hint and an empty list, and ignores
                // whatever the server sent.
                if (isIfSearch() && TextUtils.isEmpty(mKey)) {
                    mFvFriendly.setVisibility(View.VISIBLE);
                    mFvFriendly.setTitle(getActivity().getString(R.string.friendly_no_data_hint));
                    String json = null;
                    AppConfig.getInstance(getActivity()).todoListJson(json, mStatus.ordinal(), mTodoTypeCode);
                    mModels.clear();
                    mAdapter.notifyDataSetChanged();
                    return;
                }

                if (isEmpty(model)) {
                    if (isIfSearch()) {
                        mFvFriendly.setTitle(getActivity().getString(R.string.friendly_no_data_hint));
                    } else {
                        mFvFriendly.setTitle(getActivity().getString(R.string.friendly_todo_list_hint, mStatus.getName(), mTodoTypeName));
                    }
                    mFvFriendly.setVisibility(View.VISIBLE);
                    String json = null;
                    AppConfig.getInstance(getActivity()).todoListJson(json, mStatus.ordinal(), mTodoTypeCode);
                    mModels.clear();
                    mAdapter.notifyDataSetChanged();
                } else {
                    Gson gson = new Gson();
                    String json = gson.toJson(model.getContent().getTodoList());
                    AppConfig.getInstance(getActivity()).todoListJson(json, mStatus.ordinal(), mTodoTypeCode);
                    mFvFriendly.setVisibility(View.GONE);
                    mModels.addAll(model.getContent().getTodoList());
                    mAdapter.notifyDataSetChanged();

                }

                // The method returns when oldSize is -1 or equals the new size; only a changed
                // size sets update and resets oldSize to -1.
                int newSize = mModels.size();
                if (oldSize == -1 || oldSize == newSize)
                    return;

                update = true;
                oldSize = -1;

            } else {
                // loadMore
                if (isEmpty(model)) {
                    // An empty page stops the page index from advancing and shows a "no more"
                    // toast; a non-empty page appends its items and allows advancing again.
                    isLoadMoneOk = false;//加载更多失败
                    MoaToast.makeText(getActivity(), getActivity().getString(R.string.toast_no_more), Toast.LENGTH_LONG).show();
                } else {
                    isLoadMoneOk = true;//加载更多成功，可以继续往后翻
                    mModels.addAll(model.getContent().getTodoList());
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    private AdapterView.OnItemClickListener _itemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The tapped position indexes mModels directly; null entries are ignored.
            TodoListModel model = mModels.get(position);
            if (model == null) {
                return;
            }

            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("todoUrl", model.getDetailUrl());
            hashMap.put("todoId", String.valueOf(model.getTodoId()));
            hashMap.put("todoFlag", String.valueOf(model.getFlag()));
            hashMap.put("initiatorName", model.getInitiatorName());

            // Records a detail-view analytics event carrying the URL, id, flag and initiator of
            // the item.
            LogAgent.onEvent("查看业务详情", hashMap);

            if (model.getFlag() == 1) {
                if (mStatus == TodoStatus.UNAPPROVE) { //待审批
                    ActSkip.todoDetail(getActivity(), String.valueOf(model.getTodoId()), "0", mTodoTypeName);
                } else {
                    ActSkip.todoDetail(getActivity(), String.valueOf(model.getTodoId()), "1", mTodoTypeName);
                }
            } else if (model.getFlag() == 2) {
                if (mStatus == TodoStatus.MINE) {
                    ActSkip.todoDetailBPM(getActivity(), String.valueOf(model.getTodoId()), "2", mTodoTypeName);
                } else {
                    ActSkip.todoDetailBPM(getActivity(), String.valueOf(model.getTodoId()), "1", mTodoTypeName);
                }
            } else {
                // Items without a detail URL do nothing for the web-view case.
                if (TextUtils.isEmpty(model.getDetailUrl())) {
                    return;
                }
                ActSkip.toSystemWebView(getActivity(), "", model.getComments(), AppUtil.getUrl(getActivity(),
                        model.getDetailUrl()));
            }
        }
    };


    /**
     * Static and holding only a WeakReference, so a delayed message does not keep the fragment
     * reachable; once the fragment is collected, the message is dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<CommonApproveFragment> mActivity;

        public MyHandler(CommonApproveFragment activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CommonApproveFragment activity = mActivity.get();
            if (activity == null) {
                return;
            }
            // Any message, whatever its what value, invalidates the adapter so that the ListView
            // rebuilds its rows.
            activity.mAdapter.notifyDataSetInvalidated();
        }
    }

    private final Handler mHandler = new MyHandler(this);

    private int getTodoId() {
        if (mModels == null || mModels.isEmpty()) {
            return -1;
        }
        return mModels.get(mModels.size() - 1).getTodoId();
    }

    private boolean isEmpty(RootModel<TodoListRootModel> model) {
        return (model.getContent() == null || model.getContent().getTodoList() == null || model.getContent().getTodoList().isEmpty());
    }


    /**
     * 按关键字搜索列表
     */
    public void onSearchData(String str, int status) {
        // Replaces both the key and the status with the caller's values, then restarts from page 1
        // so that the callback replaces the list.
        mKey = str;
        refresh = true;
        this.status = status;
        Log.d("wolf", "commonApprove fragment onSearchData mTodoTypeCode:" + mTodoTypeCode);
        isLoadMoneOk = true;
        indexMine = 1;
        if (status == 100) {
            MobileOAProtocol.getInstance().getDoneMineList(indexMine, mTodoTypeCode, email, 10, str, _callback);
        } else {
            MobileOAProtocol.getInstance().getTodoAndDoneList(String.valueOf(this.status), mTodoTypeCode, 1, str, _callback);
        }

    }

    /**
     * Empties the shared list in place and redraws, without sending a request.
     */
    public void clearView() {
        mModels.clear();
        mAdapter.notifyDataSetChanged();
    }


}
