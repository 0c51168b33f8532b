/*
 * Searches members by keyword and lists the results page by page, twenty per request. Each text
 * change in the search bar clears the list, resets to page 1 and issues a searchMember call whose
 * id is kept. Replies arrive in onSearchMemberLoad, which drops any whose id is not the latest.
 * Stopping a scroll at the bottom requests the next page, but only after the previous reply has
 * been handled. Tapping a member opens TaskMemListActivity with it, and search events are
 * registered at creation and unregistered on destroy.
 */
package com.sellelor.tasksdk.ui.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.ViewUtil;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.error.ErrHandler;
import com.sellelor.tasksdk.core.ServiceFactory;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.core.entity.Task;
import com.sellelor.tasksdk.core.event.TaskListEvent;
import com.sellelor.tasksdk.ui.base.BaseActivity;
import com.sellelor.tasksdk.ui.contact.TaskMemListActivity;
import com.sellelor.tasksdk.ui.view.GlobalSearchBar;

import java.util.List;

/**
 * 人员搜索
 */
public class MemSearchActivity extends BaseActivity implements TaskListEvent.ISearchEvent {
    private ListView listView;
    private MemSearchAdapter adapter;
    private Context context;
    private View loadingView;
    /**
     * True when the last row, counting the loading footer, is on screen; recomputed on every
     * scroll callback.
     */
    private boolean isLastItem;
    /**
     * Guards against overlapping page loads: it starts false, is cleared when a scroll-triggered
     * load begins, and is set again when a reply is handled.
     */
    private boolean canLoad;
    /**
     * Next page to request, counted from 1; it advances only when a reply contains members.
     */
    private int page;
    private GlobalSearchBar searchBar;
    private String keyword;
    /**
     * Id of the most recent searchMember request; replies carrying any other id are stale.
     */
    private int searchMemCallId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ts_search_task);
        LogUtil.i(simpleClassName, "onCreate");
        this.context = this;

        // Order matters: initSearchBar reads the keyword that initListView then searches with, and
        // initListView creates the adapter and footer that initData uses.
        initSearchBar();
        initListView();
        registerEvent();
    }

    private void initSearchBar() {
        searchBar = (GlobalSearchBar) findViewById(R.id.search_bar);
        // Falls back to an empty keyword when the extra is missing, and in that case the first
        // search sends no request.
        keyword = getIntent().getExtras().getString("extra_keyword", "");
        searchBar.setSearchText(keyword);
        searchBar.setSearchTip(getString(R.string.ts_common_search_members));
        searchBar.setBackIconVisible(true);

        ViewUtil.showSoftInputPanel(context, searchBar.getEditText());
        searchBar.setOnDismissListener(new GlobalSearchBar.onDismissListener() {
            @Override
            public void onDismissListener() {
                onBackPressed();
            }
        });
        searchBar.setOnTextChangedListener(new GlobalSearchBar.onTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                initData(s);
            }
        });
    }

    private void initData(CharSequence s) {
        page = 1;
        // Clears old results before the first page for the new keyword is requested, so rows from
        // different keywords never mix.
        adapter.clear();
        keyword = s.toString();
        adapter.setKeyword(keyword);
        if (TextUtils.isEmpty(keyword)) {
            // An empty keyword sends no request and only hides the footer; canLoad keeps its
            // previous value.
            loadingView.setVisibility(View.GONE);
        } else {
            searchBar.setIvClearVisible(true);
            // Overwriting the call id makes any reply still pending for the previous keyword be
            // ignored.
            searchMemCallId = ServiceFactory.instance().getTaskListService().searchMember(s.toString(), page, 20);
        }
    }

    private void initListView() {
        listView = (ListView) findViewById(R.id.ts_common_list_view);
        loadingView = View.inflate(context, R.layout.ts_list_bottom_loading, null);
        listView.addFooterView(loadingView, null, false);
        loadingView.setVisibility(View.GONE);
        adapter = new MemSearchAdapter(context);
        listView.setAdapter(adapter);
        initData(keyword);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The footer appears as soon as the bottom is reached while loading is allowed,
                // but the request itself waits until scrolling comes to rest.
                if (isLastItem && canLoad) {
                    loadingView.setVisibility(View.VISIBLE);
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        canLoad = false;
                        if (!TextUtils.isEmpty(keyword)) {
                            // For example, after page 1 returned 20 members, page is 2, so this
                            // asks for page 2 of the same keyword with size 20.
                            searchMemCallId = ServiceFactory.instance().getTaskListService().searchMember(keyword, page, 20);
                        } else {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The footer counts in totalItemCount, so this becomes true once the footer row
                // scrolls into view.
                isLastItem = firstVisibleItem + visibleItemCount == totalItemCount;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Turns the list position into an adapter index by removing header rows; the
                // footer was added as not selectable.
                int realPosition = position - listView.getHeaderViewsCount();
                final Member member = adapter.getItem(realPosition);
                if (member == null) {
                    LogUtil.w(simpleClassName, "not found member at realPosition: %d", realPosition);
                    return;
                }
                Intent intent = new Intent(context, TaskMemListActivity.class);
                intent.putExtra("extra_member", member);
                startActivity(intent);
            }
        });
    }


    /**
     * Task search replies are not used on this screen; the empty body only satisfies the event
     * interface.
     */
    @Override
    public void onSearchTaskLoad(int callId, ReturnData<List<Task>> result) {

    }

    private void registerEvent() {
        ServiceFactory.instance().getTaskListListener().registerEvent(this);
    }

    private void unregisterEvent() {
        ServiceFactory.instance().getTaskListListener().unregisterEvent(this);
    }

    @Override
    public void onSearchMemberLoad(int callId, ReturnData<List<Member>> result) {
        LogUtil.i(simpleClassName, "callId = %d, result = %s", callId, result);
        // A result whose callId is not the latest request, or that arrives after the keyword was
        // cleared, is ignored.
        if (callId != searchMemCallId || TextUtils.isEmpty(keyword)) {
            return;
        }
        if (result.isOK()) {
            // Appends instead of replacing, because initData already cleared the list when the
            // keyword changed.
            adapter.addDataSet(result.getData());
            //只有在查询到成员数据，page+1
            if (result.getData() != null && !result.getData().isEmpty()) {
                page++;
            }
        } else {
            LogUtil.i(simpleClassName, "failed callId = %d, result = %s", callId, result);
            // Every failed reply is shown to the user as a timeout toast.
            ErrHandler.toastTimeout(context);
        }
        // Re-enabled after both success and failure, so an empty or failed page can be requested
        // again at the next stop at the bottom; in that case page keeps its value.
        canLoad = true;
        loadingView.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        LogUtil.i(simpleClassName, "onDestroy");
        // Mirrors the registration made in onCreate, and is done before context is cleared.
        unregisterEvent();
        context = null;
        super.onDestroy();
    }
}
