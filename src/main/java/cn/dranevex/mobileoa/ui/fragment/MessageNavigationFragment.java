/*
 * Shows the user's message list with pull-to-refresh and load-more paging. The list starts from
 * JSON cached in AppConfig, then autoRefresh in initListener fetches the first page. One shared
 * callback handles both kinds of request and reads the refresh flag, set by whichever listener
 * fired last, to choose between replacing and appending. Only refresh results rewrite the cache. A
 * RefreshMessageEvent received while started, or becoming visible again, triggers another refresh,
 * and hiding cancels the call in flight.
 */
package cn.dranevex.mobileoa.ui.fragment;

import android.app.Fragment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.dranevex.mobileoa.AppConfig;
import cn.dranevex.mobileoa.R;
import cn.dranevex.mobileoa.adapter.MessageAdapter;
import cn.dranevex.mobileoa.event.RefreshMessageEvent;
import cn.dranevex.mobileoa.model.MessageModel;
import cn.dranevex.mobileoa.model.MessageRootModel;
import cn.dranevex.mobileoa.model.RootModel;
import cn.dranevex.mobileoa.protocol.IProcotolCallback;
import cn.dranevex.mobileoa.protocol.MobileOAProtocol;
import cn.dranevex.mobileoa.support.ActSkip;
import cn.dranevex.mobileoa.ui.BaseNavigationFragment;
import cn.dranevex.mobileoa.util.AppUtil;
import cn.dranevex.mobileoa.view.MoaToast;
import cn.dranevex.mobileoa.view.TabBarView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;

public class MessageNavigationFragment extends BaseNavigationFragment {
    private static final String TAG = "MessageNavigationFragment";
    private TabBarView mTbvBar;
    private SmartRefreshLayout mSrlRefresh;
    private ListView mLvContent;
    private LinearLayout mFvFriendly;
    /**
     * Backs the adapter directly, so each change to it is followed by a notifyDataSetChanged call.
     */
    private List<MessageModel> mModels = new ArrayList<>();
    private MessageAdapter mAdapter;
    private final Handler mHandler = new MyHandler(this);

    private View.OnClickListener _barClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tapping the bar scrolls back to the first row over 500 ms.
            mLvContent.smoothScrollToPositionFromTop(0, 0, 500);
        }
    };
    //下拉刷新为true，上啦加载为false
    private boolean refresh = true;
    private OnRefreshListener _refresh = new OnRefreshListener() {
        @Override
        public void onRefresh(RefreshLayout refreshLayout) {
            refresh = true;
            // A refresh asks for mode "0" with id "-1" and keeps the Call so onHiddenChanged can
            // cancel it.
            call = MobileOAProtocol.getInstance().getMessage("0"/*下拉*/, "-1", _callback);
        }
    };

    private OnLoadmoreListener _loadMore = new OnLoadmoreListener() {
        @Override
        public void onLoadmore(RefreshLayout refreshLayout) {
            refresh = false;
            // Load-more asks for mode "1" after the last loaded message id, so pages chain by id.
            call = MobileOAProtocol.getInstance().getMessage("1"/*上拉*/, getMessageId()/*列表中的最后一个Id*/, _callback);
        }
    };
    Call<RootModel<MessageRootModel>> call;
    private IProcotolCallback<RootModel<MessageRootModel>> _callback = new IProcotolCallback<RootModel<MessageRootModel>>() {

        @Override
        public void onBegin() {

        }

        @Override
        public void onResult(RootModel<MessageRootModel> callret) {
            if (callret.getCode() != 0) {
                // One particular server message is ignored without a toast; every other non-zero
                // code shows its message and leaves the list unchanged.
                if ("信息缺失".equals(callret.getMessage())) {
                    return;
                }
                MoaToast.makeText(context, callret.getMessage(), Toast.LENGTH_SHORT).show();
                return;
            }

            if (callret.getContent() != null) {
                // Content is decrypted in place before any of it is listed or cached.
                callret.getContent().decryptSomeField();
            }
            if (refresh) {
                mModels.clear();
                // An empty refresh clears the list and the cache and shows mFvFriendly; load-more
                // is then disabled while the content does not fill the screen.
                if (isEmpty(callret)) {
                    mFvFriendly.setVisibility(View.VISIBLE);
                    AppConfig.getInstance(context).messageListJson(null);
                    mAdapter.notifyDataSetChanged();
                    mSrlRefresh.setEnableLoadmoreWhenContentNotFull(false);
                } else {
                    mFvFriendly.setVisibility(View.GONE);
                    mModels.addAll(callret.getContent().getNewsList());
                    mAdapter.notifyDataSetChanged();
                    // The fresh page is cached as JSON so initData can show it before the next
                    // network result arrives.
                    AppConfig.getInstance(context).messageListJson(new Gson().toJson(mModels));
                    mSrlRefresh.setEnableLoadmoreWhenContentNotFull(true);
                }
            } else {
                // An empty load-more page only shows a no-more toast, and the items already loaded
                // stay.
                if (isEmpty(callret)) {
                    MoaToast.makeText(context, context.getString(R.string.toast_no_more), Toast.LENGTH_LONG).show();
                } else {
                    mModels.addAll(callret.getContent().getNewsList());
                    mAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onEnd() {
            if (refresh) {
                // After a refresh, MyHandler invalidates the adapter again one second later.
                mHandler.sendMessageDelayed(mHandler.obtainMessage(0), 1000);
            }
            // Both indicators are finished on every outcome, whichever kind of request ended.
            mSrlRefresh.finishRefresh();
            mSrlRefresh.finishLoadmore();
        }
    };
    private AdapterView.OnItemClickListener _itemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions match mModels because the adapter is built on that same list.
            MessageModel bean = mModels.get(position);
            // Items without a URL do nothing when tapped.
            if (TextUtils.isEmpty(bean.getUrl())) {
                return;
            }
            ActSkip.toWebView(context, context.getString(R.string.moa_message), bean.getTitle(), AppUtil.getUrl(getActivity(), bean.getUrl()));
        }
    };

    @Override
    protected void initView() {
        this.mTbvBar = (TabBarView) this.view.findViewById(R.id.tbv_fragment_message_navigation_bar);
        this.mSrlRefresh = (SmartRefreshLayout) this.view.findViewById(R.id.srl_fragment_message_navigation_refresh);
        this.mLvContent = (ListView) this.view.findViewById(R.id.lv_fragment_message_navigation_content);
        this.mFvFriendly = (LinearLayout) this.view.findViewById(R.id.fv_fragment_message_navigation_friendly);
        this.mTbvBar.setOrigin("工作台");
        this.mTbvBar.setTitle("消息");
        this.mTbvBar.mTvLeftClose.setVisibility(View.GONE);
        this.mTbvBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    @Override
    protected void initData() {
        // Restores the last cached page; with nothing cached Gson gives null and the list stays
        // empty.
        List<MessageModel> list = new Gson().fromJson(AppConfig.getInstance(context).messageListJson(), new TypeToken<List<MessageModel>>() {
        }.getType());
        if (list != null) {
            this.mModels.addAll(list);
        }
        // Needs mLvContent, so initView must have run first.
        this.mAdapter = new MessageAdapter(context, mModels);
        this.mLvContent.setAdapter(this.mAdapter);
    }

    @Override
    protected void initListener() {
        this.mTbvBar.setOnClickListener(_barClick);
        this.mSrlRefresh.setOnRefreshListener(_refresh);
        this.mSrlRefresh.setOnLoadmoreListener(_loadMore);
        // autoRefresh comes after the refresh listener is set, so the first load goes through
        // _refresh.
        this.mSrlRefresh.autoRefresh();
        this.mLvContent.setOnItemClickListener(_itemClick);
    }

    /**
     * Returns the id of the last item as the paging cursor: with three items, it is the id at
     * index 2. An empty list gives "-1", the same value a refresh sends.
     */
    private String getMessageId() {
        if (mModels != null && !mModels.isEmpty()) {
            return mModels.get(mModels.size() - 1).getId();
        }
        return "-1";
    }

    private boolean isEmpty(RootModel<MessageRootModel> rootModel) {
        // A null content, a null news list and an empty news list all count as empty.
        return rootModel.getContent() == null || rootModel.getContent().getNewsList() == null || rootModel.getContent().getNewsList().isEmpty();
    }

    @Override
    public int getResource() {
        return R.layout.fragment_message_navigation;
    }

    public String getClassName() {
        return this.getClass().getSimpleName();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshMessageEvent(RefreshMessageEvent event) {
        // Skips the event before initView has run or while a refresh is already running.
        if (mSrlRefresh != null && !mSrlRefresh.isRefreshing()) {
            mSrlRefresh.autoRefresh();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering only between onStart and onStop means events that arrive while stopped are
        // not delivered.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // Hiding cancels the last request once it has been executed; showing again starts a
            // fresh refresh unless one is already running.
            if (call != null && call.isExecuted()) {
                call.cancel();
            }
        }
        if (!hidden) {
            if (mSrlRefresh != null && !mSrlRefresh.isRefreshing()) {
                mSrlRefresh.autoRefresh();
            }
        }
    }

    private static class MyHandler extends Handler {
        /**
         * A weak reference keeps a pending delayed message from holding the fragment alive;
         * handleMessage does nothing once the fragment has been collected.
         */
        private final WeakReference<Fragment> mActivity;

        public MyHandler(Fragment activity) {
            mActivity = new WeakReference<Fragment>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MessageNavigationFragment fragment = (MessageNavigationFragment) mActivity.get();
            if (fragment == null) {
                return;
            }
            fragment.mAdapter.notifyDataSetInvalidated();
        }
    }
}
