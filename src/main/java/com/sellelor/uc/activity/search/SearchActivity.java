/*
 * Runs a search screen whose behaviour comes from a SearchFrom object read from the launching
 * intent. Each text change resets paging and, if the source searches locally, runs LocalLoadTask;
 * otherwise it clears the results and shows a footer bar for a server search. A launch keyword, a
 * footer tap or the keyboard search action starts ServerLoadTask, and its result goes to one of
 * three handlers. The choice depends on whether the multi-section SearchMsgAdapter, single-item
 * mode or the plain SearchAdapter is in use. Both tasks run on a shared thread pool and update
 * shared state on the main thread: the current page, the submitted flag, the local ID indexes used
 * to drop duplicate server results, and the footer and empty views. A null activity context marks
 * the screen as destroyed, and late task results are then ignored.
 */
package com.sellelor.uc.activity.search;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.util.ViewUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.Discussion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 模块名   : 搜索界面
 * 功能描述 : 根据搜索来源（SearchFrom）在本地或服务端搜索并显示结果
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
    public static final String TAG = "SearchActivity";

    /** 搜索的来源 */
    SearchFrom searchFrom;

    // ----------------------------
    // ---------UI-----------------
    // ----------------------------
    ListView resultListView;

    EditText searchEditText;

    // 清除输入框内容的按钮
    ImageView clearButton;

    // 取消
    TextView cancelButton;

    // 搜索结果列表底部的提示条
    SearchFooterBar footerBar;

    LinearLayout searchBar;

    /**
     * Set in onCreate and nulled in onDestroy; both load tasks test it before searching and before
     * touching views, so a null value means the activity is gone.
     */
    Context context;

    // --------------------------
    // ----------data------------
    // --------------------------
    // 简单的搜索结果显示的adapter，将在initData()中初始化
    SearchAdapter searchAdapter;

    // 较复杂的（分多种数据的）搜索结果显示的adapter，将在initData()中初始化
    SearchMsgAdapter searchMsgAdapter;

    /** 从数据库中获取数据的索引 */
    private SparseArray<Contacter> localContactData;

    /** 从数据库中获取数据的索引 */
    private SparseArray<Discussion> localGroupData;

    /** 加载搜索结果所在的页码，从1开始算起 */
    int currentPage = 1;

    /** 当前关键字是否已在服务端搜索过 */
    boolean keywordSubmitted;

    /** 启动界面时传入的关键字 */
    String keyword;

    /**
     * Empty-results layout; showNodataView and hiddenNodataView toggle its visibility against the
     * result list's.
     */
    private RelativeLayout nonListView = null;

    /**
     * True only when the intent carried a non-empty keyword. It then selects the plain
     * SearchAdapter, shows a progress dialog during server searches and sends server results to
     * handleResult4SearchSingle.
     */
    private boolean isSearchOneItem;

    /**
     * method onCreate
     * @descriaction create activity
     *               1.get need attribute
     *               2.init element
     *               3.set onItemClick method
     *               4.set onTextChange method
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addressbook_contacter_search);
        // Must be set before initView, because the footer bar is constructed from this context
        // there.
        this.context = this;

        // The order matters. initView looks up the views that initData writes the launch keyword
        // into and sets adapters on. The text watcher is attached last, so setting the launch
        // keyword does not fire afterTextChanged.
        initView();
        initData();
        initListener();
    }

    /**
     * destroy all element
     */
    @Override
    protected void onDestroy()
    {
        if (searchAdapter != null)
        {
            searchAdapter.clear();
            searchAdapter = null;
        }

        if (localContactData != null)
        {
            localContactData.clear();
            localContactData = null;
        }

        if (localGroupData != null)
        {
            localGroupData.clear();
            localGroupData = null;
        }

        resultListView = null;

        // Flags the source as cancelled before dropping the reference.
        if (searchFrom != null)
        {
            searchFrom.setCancled(true);
            searchFrom = null;
        }

        // Nulling the context is the signal the load tasks check, so results that arrive after
        // this are skipped.
        context = null;
        super.onDestroy();

    }

    // 初始化需要同步输入框输入的值进行各种操作
    private void initListener()
    {
        resultListView.setOnItemClickListener(this);
        addTextChangeListenerForSearchTV();
    }

    @SuppressWarnings("unchecked")
    // 初始化所有变量
    private void initData()
    {
        // Empty indexes keyed by contact userID and discussion ID. LocalLoadTask fills them and
        // removeDuplicate reads them, and the text watcher clears them on every keyword change.
        localContactData = new SparseArray<Contacter>();
        localGroupData = new SparseArray<Discussion>();
        // 从哪个界面点击过来
        this.searchFrom = (SearchFrom) getIntent().getSerializableExtra("extra_search_from");
        this.keyword = this.getIntent().getStringExtra("extra_keyword");
        if (!TextUtils.isEmpty(keyword))
        {
            // A launch keyword switches to single-item mode and immediately starts a server search
            // for page 1 with onlyContacter false. The text watcher does not exist yet, so no
            // local search runs for this text.
            this.isSearchOneItem = true;
            searchEditText.setText(keyword);
            searchEditText.setSelection(keyword.length());
            clearButton.setVisibility(View.VISIBLE);
            new ServerLoadTask(this.context, currentPage, false).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL,
                    new String[] { keyword });
        }

        // 1.parameter to SearchFrom by origin view
        if (this.searchFrom == null)
        {
            // Without a source there is nothing to search against, so the screen closes, and the
            // return skips adapter setup.
            LogUtil.e(TAG, "initData->unknown searchFrom, will exit");
            PromptUtil.showToastMessage(getString(R.string.search_unknown_search_from_msg), context, false);
            this.finish();
            return;
        }

        // 2.parameter to adapter by SearchFrom
        //
        // 某些界面（如选择联系人）一打开时就显示header或tips
        searchFrom.onHeaderBarCreate(resultListView);

        // 多种adapter
        if(searchFrom.isSupportMultiAdapter() && !isSearchOneItem)
        {
            // The multi-section adapter is used only when the source supports it and no launch
            // keyword was given. Later code repeats this same test to choose between
            // searchMsgAdapter and searchAdapter.
            searchMsgAdapter = new SearchMsgAdapter(this.context, this.searchFrom);
            resultListView.setAdapter(searchMsgAdapter);
        }
        else if (isSearchOneItem)
        {
            // 搜索单项
            searchAdapter = new SearchAdapter(this.context, this.searchFrom);
            resultListView.setAdapter(searchAdapter);
            // In single-item mode the list background is set at once; the other branches set it
            // only after results arrive.
            resultListView.setBackgroundColor(getResources().getColor(R.color.common_listbg_color));
        }
        else
        {
            // 单个adapter
            searchAdapter = new SearchAdapter(this.context, this.searchFrom);
            resultListView.setAdapter(searchAdapter);
        }
    }

    // 初始化所有控件
    private void initView()
    {
        resultListView = (ListView) findViewById(R.id.addressbook_contacter_search_list_view);
        // 搜索结果列表底部的提示条
        footerBar = new SearchFooterBar(context);
        // The footer is re-enabled on every text change and on every server result, so a tap
        // always reaches the listener below.
        footerBar.setClickable(true);

        // 输入框布局
        searchBar = (LinearLayout) findViewById(R.id.search_bar);
        // The field, clear button and cancel button are looked up inside the search bar layout,
        // not the whole window.
        searchEditText = (EditText) searchBar.findViewById(R.id.layer_search_et);
        clearButton = (ImageView) searchBar.findViewById(R.id.common_search_clear_btn);
        cancelButton = (TextView) searchBar.findViewById(R.id.layer_search_cancel);

        nonListView = (RelativeLayout) findViewById(R.id.no_search_layout);
        // Hidden at start; it appears only when a search yields nothing.
        nonListView.setVisibility(View.GONE);

        cancelButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        // 点击列表底部提示条，重新在服务端搜索
        footerBar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                // 是否从电话呼叫页面搜索
                boolean flag = searchFrom instanceof SearchFromPhoneCall;
                startSearchFromServer(flag);
                keywordSubmitted = false;
            }
        });

        /**
         * 软键盘enter键事件
         */
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Only the search action counts, and only while the keyword has not been submitted
                // successfully. Repeated presses after a success do nothing until the text changes
                // or the footer is tapped.
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    if (keywordSubmitted == false)
                    {
                        // The phone-call source in normal mode runs its own contact search instead
                        // of a ServerLoadTask.
                        if (searchFrom instanceof SearchFromPhoneCall && !isSearchOneItem)
                        {
                            ((SearchFromPhoneCall) searchFrom).startSearchContacter(context);
                        }
                        else
                        {
                            startSearchFromServer(false);
                        }
                    }
                }
                // Returning false leaves the default editor-action handling in place.
                return false;
            }
        });

        resultListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                String keyword = getSearchKeyword();
                // A touch on the list lower than the search bar's measured height leaves the
                // screen, but only while the field holds no non-space text. For example, with a 48
                // px bar and a touch at y = 120, an empty field closes the screen, while typed
                // "ab" does nothing. Returning false lets the list still handle the touch.
                int height = searchBar.getMeasuredHeight();
                int y = (int) event.getY();
                if ((y > height) && TextUtils.isEmpty(keyword))
                {
                    hideInputMethodPanel();
                    onBackPressed();
                }
                return false;
            }
        });
    }

    /**
     * 在服务端搜索输入框中的关键字
     */
    private void startSearchFromServer(boolean onlyContacter)
    {
        footerBar.showLoadingBar();
        // The footer shows a loading state before the request so the user sees progress while the
        // task runs.
        footerBar.setClickMoreText(context.getString(R.string.click_to_load_more));

        String keyword = searchEditText.getText().toString().trim();

        // Text made only of spaces trims to empty, so a toast is shown instead of a request.
        if (keyword.length() > 0)
        {
            // Uses currentPage, which each handled result sets to the loaded page plus one, so a
            // footer tap loads the next page. A keyword change resets it to 1 in searchData.
            new ServerLoadTask(this.context, currentPage, onlyContacter).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL,
                    new String[] { keyword });
        }
        else
        {
            PromptUtil.showToastMessage(getString(R.string.search_keyword_not_empty), context, false);
        }
    }

    /**
     * Strips every whitespace character, not only the ends, so "a b" becomes "ab". The text
     * watcher, the touch listener and local-result highlighting use this form, while server
     * searches use the trimmed text.
     */
    private String getSearchKeyword()
    {
        // 去掉空格
        return searchEditText.getText().toString().replaceAll("\\s*", "");
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /** 处理搜好的消息、文件、会议... */
    public void handleResult4Msg(ReturnMessage returnMessage, int loadPage, boolean onlyContacter)
    {
        // 结果显示前，需判断下输入框是否为空（用户已不需要搜索）
        if (TextUtils.isEmpty(searchEditText.getText().toString()))
        {
            // If the user emptied the field while the request was running, the result is dropped
            // and the clear button's handler resets the list instead.
            clearButton.performClick(); // 直接模拟清空键点击
        }
        else
        {
            // The multi-section body is a map; "total_count" and "cur_page_count" default to 0
            // when absent, and "return_contact" holds the contacts.
            Map<String, Object> map = (Map<String, Object>) returnMessage.body;

            int totalCount = map.containsKey("total_count") ? (Integer) map.get("total_count") : 0;

            int curPageCount = map.containsKey("cur_page_count") ? (Integer) map.get("cur_page_count") : 0;

            List<Contacter> listContacter = null;
            if (map.containsKey("return_contact"))
            {
                listContacter = (List<Contacter>) map.get("return_contact");
            }

            // 剔除自己
            if (listContacter != null)
            {
                // The loop stops after the first entry whose userID matches the app user. The list
                // is the one held in the map, so the removal carries into the data handed to the
                // adapter below.
                int userID = MyApplication.getInstance().getAppUserId();
                for (int i = 0; i < listContacter.size(); i++)
                {
                    Contacter contacter = listContacter.get(i);
                    if (contacter.userID == userID)
                    {
                        listContacter.remove(i);
                        break;
                    }
                }
            }

            // Contacts-only requests come from a footer tap on the phone-call source; their rows
            // are appended. The footer stays only while the page was full: with a page size of 20,
            // 20 rows keep it for another page and 7 rows remove it.
            if (onlyContacter)
            {
                if (curPageCount >= searchFrom.getPageSize())
                {
                    if (resultListView.getFooterViewsCount() <= 0)
                    {
                        resultListView.addFooterView(footerBar);
                    }
                }
                else
                {
                    resultListView.removeFooterView(footerBar);
                }
                footerBar.showClickMoreBar();
                searchMsgAdapter.setKeyword(searchEditText.getText().toString());
                searchMsgAdapter.addAll(map);
            }
            else
            {
                // A full search replaces the sections. A zero total shows the empty view, and the
                // footer is removed either way.
                if (totalCount == 0)
                {
                    showNodataView();
                }
                else
                {
                    hiddenNodataView();
                    searchMsgAdapter.setKeyword(searchEditText.getText().toString());
                    searchMsgAdapter.update(map);
                }
                resultListView.removeFooterView(footerBar);
            }
            // The next footer tap will ask for the following page.
            currentPage = loadPage + 1;
        }
    }

    /**
     * 显示单项搜索的结果
     * @param returnMessage
     * @param loadPage
     */
    public void handleResult4SearchSingle(ReturnMessage returnMessage, int loadPage)
    {
        // In single-item mode the body is a flat list of result objects.
        @SuppressWarnings("unchecked")
        List<Object> returnList = (List<Object>) returnMessage.body;

        // 第一页，加载完毕后，再判断是否需要显示footerBar
        if (currentPage == 1)
        {
            int count = returnList.size();
            // Highlights with the launch keyword from the intent, not the field's current text.
            searchAdapter.setKeyWord(this.keyword);
            if (count == 0)
            {
                resultListView.removeFooterView(footerBar);
                showNodataView();
            }
            else if (count < 12)
            {
                resultListView.removeFooterView(footerBar);
                searchAdapter.update(removeDuplicate(returnList));
            }
            else
            {
                if (resultListView.getFooterViewsCount() < 1)
                {
                    resultListView.addFooterView(footerBar);
                }
                footerBar.showClickMoreBar();
                searchAdapter.update(removeDuplicate(returnList));
            }
            resultListView.setAdapter(searchAdapter);

            currentPage = loadPage + 1;
        }
        else
        {
            searchAdapter.setKeyWord(this.keyword);
            int count = returnList.size();
            if (count == 0)
            {
                resultListView.removeFooterView(footerBar);
                // An empty later page keeps the rows already shown and only shows a toast.
                PromptUtil.showToastMessage(context.getString(R.string.common_load_empty_msg), context, false);
            }
            else if (count < 12)
            {
                resultListView.removeFooterView(footerBar);
                searchAdapter.setData(removeDuplicate(returnList));
            }
            else
            {
                footerBar.showClickMoreBar();
                searchAdapter.setData(removeDuplicate(returnList));
            }
            currentPage = loadPage + 1;
        }

        // 按职位或地区搜索时，不需要底部的提示条
        if (searchFrom.scope.isSearchTagPosition() || searchFrom.scope.isSearchTagRegion())
        {
            resultListView.removeFooterView(footerBar);
        }
    }

    /**
     * 处理其他情况的搜索结果
     */
    public void handleOtherSearch(ReturnMessage returnMessage, int loadPage)
    {
        @SuppressWarnings("unchecked")
        List<Object> returnList = (List<Object>) returnMessage.body;
        int count = returnList.size();

        // The source's keyword was set to the submitted text just before this call, on success in
        // ServerLoadTask.handleResult.
        searchAdapter.setKeyWord(searchFrom.getKeyWord());

        if (count == 0)
        {
            resultListView.removeFooterView(footerBar);
            // An empty page with rows already present only shows a toast; with no rows at all, the
            // empty view is shown.
            if (searchAdapter.getCount() > 0)
            {
                PromptUtil.showToastMessage(getString(R.string.common_load_empty_msg), false);
            }
            else
            {
                showNodataView();
            }
        }
        else if (count < 12)
        {
            resultListView.removeFooterView(footerBar);
            // 从会话或通讯录进入，直接更新数据
            if (searchFrom instanceof SearchFromSession || searchFrom instanceof SearchFromAddressBook)
            {
                searchAdapter.update(removeDuplicate(returnList));
            }
            else
            {
                searchAdapter.setData(removeDuplicate(returnList));
            }
        }
        else
        {
            resultListView.removeHeaderView(nonListView);
            // A full page switches the footer to click-more. This method never adds the footer, so
            // it shows only if searchData or LocalLoadTask added it earlier.
            footerBar.showClickMoreBar();
            // 从会话或通讯录进入，直接更新数据
            if (searchFrom instanceof SearchFromSession || searchFrom instanceof SearchFromAddressBook)
            {
                searchAdapter.update(removeDuplicate(returnList));
            }
            else
            {
                searchAdapter.setData(removeDuplicate(returnList));
            }
        }
        // On success the page always advances, even when the page was empty.
        currentPage = loadPage + 1;
    }

    /**
     * 要是搜索失败，当前已显示的为第loadPage页，需要让搜索按钮能再次出现，点击重新搜索
     */
    private void configSearchLayout()
    {
        // A failure does not advance currentPage. With nothing loaded yet, the footer goes back to
        // the prompt; otherwise it offers click-more, which retries the same page.
        if (currentPage == 1)
        {
            footerBar.showPromptBar();
        }
        else
        {
            footerBar.showClickMoreBar();
        }
    }

    /**
     * 处理服务端返回的数据，剔除自己和本地索引中已存在的数据
     * 
     * @return 返回剔除重复元素的列表
     */
    public List<Object> removeDuplicate(List<Object> serverData)
    {
        // Builds a new filtered list and leaves serverData as it was.
        List<Object> removeList = new ArrayList<Object>();
        int userID = MyApplication.getInstance().getAppUserId();
        for (Object object : serverData)
        {
            if (object instanceof Contacter)
            {
                Contacter contacter = (Contacter) object;
                // 可本地搜索时，剔除本地索引中已有的联系人
                if (searchFrom.canSearchLocal())
                {
                    // The index is null only after onDestroy, because initData always creates it.
                    // In that case every contact except the app user is kept.
                    if (localContactData == null)
                    {
                        LogUtil.i(TAG, "removeDuplicate->there is no contacter data from DB, so add all server data");
                        // 不是自己，加入查询结果
                        if (contacter.userID != userID)
                        {
                            removeList.add(object);
                        }
                    }
                    else
                    {
                        // 不存在于本地索引
                        if (localContactData.get(contacter.userID) == null)
                        {
                            // 不是自己，加入查询结果
                            if (contacter.userID != userID)
                            {
                                removeList.add(object);
                            }
                        }
                    }
                }
                else
                {
                    // 不是自己，加入查询结果
                    if (contacter.userID != userID)
                    {
                        removeList.add(object);
                    }
                }
            }
            else if (object instanceof Discussion)
            {
                // Discussions get no self-check; one is dropped only when its ID is already in the
                // local group index.
                if (searchFrom.canSearchLocal())
                {
                    Discussion discussion = (Discussion) object;
                    if (localGroupData == null)
                    {
                        LogUtil.i(TAG, "removeDuplicate->there is no group data from DB, so add all server data");
                        removeList.add(object);
                    }
                    else
                    {
                        if (localGroupData.get(discussion.ID) == null)
                        {
                            removeList.add(object);
                        }
                        else
                        {
                            LogUtil.w(TAG, "removeDuplicate->this group alreay exist in local, so drop server data, ID:%d, name:%s,", discussion.ID,
                                    discussion.name);
                        }
                    }
                }
                else
                {
                    removeList.add(object);
                }
            }
            else
            {
                // Objects that are neither contacts nor discussions always pass through.
                removeList.add(object);
            }
        }
        return removeList;
    }

    /**
     * 联系人搜索框文字改变监听
     */
    private void addTextChangeListenerForSearchTV()
    {
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                LogUtil.d(TAG, "afterTextChanged->keyword = %s", s.toString());
                footerBar.setClickable(true);

                // 清空历史显示数据
                if (!searchFrom.canSearchLocal())
                {
                    hiddenNodataView();
                }

                String keyword = getSearchKeyword();
                // 重新启动搜索后，标记搜索结果
                keywordSubmitted = false;
                // The indexes belong to the previous keyword's local results; LocalLoadTask
                // refills them for the new one.
                if (localContactData != null)
                {
                    localContactData.clear();
                }

                if (localGroupData != null)
                {
                    localGroupData.clear();
                }

                // The prompt quotes the raw text, spaces included, while the search uses the
                // stripped keyword.
                footerBar.setPromptKeywordText("\"" + s + "\"");
                // Empty means only regex whitespace was typed. Blank covers any remaining
                // whitespace characters. Both clear the list, but in the blank case the clear
                // button stays visible.
                if (StringUtils.isEmpty(keyword))// 搜索框文字为空，则搜索框内容为空,清空
                {
                    clearButton.setVisibility(View.GONE);
                    searchData(null); // 清空隐藏之前的列表
                }
                else if (StringUtils.isBlank(keyword)) // 只有空白字符
                {
                    clearButton.setVisibility(View.VISIBLE);
                    searchData(null); // 空格情况下也隐藏之前的列表
                }
                else
                // 开始动态加载
                {
                    clearButton.setVisibility(View.VISIBLE);
                    searchData(keyword);
                }

                // 经过上面的关键字变化处理后，再来处理关键字变化带给扩展界面的影响
                searchFrom.onKeywordChange(resultListView, keyword);
            }
        });
    }

    /**
     * 通过输入框关键字，在联系人中搜索，用于自动补全（联网或不联网、以及两者的组合）
     */
    private void searchData(String keyword)
    {
        // 搜索关键字改变，则从加载第一页数据开始,不会改变之前已存在数据
        currentPage = 1;
        // 若是从呼叫界面点击的搜索，则隐藏底部导航条
        if (searchFrom instanceof SearchFromPhoneCall && !isSearchOneItem)
        {
            // The phone-call source in normal mode hides the footer; nothing in this class makes
            // it visible again.
            footerBar.setVisibility(View.GONE);
        }
        footerBar.showPromptBar();

        // A null or empty keyword clears results in whichever adapter is active and removes the
        // footer.
        if (TextUtils.isEmpty(keyword))
        {
            // 输入框为空，则清空之前的搜索结果
            if (resultListView.getFooterViewsCount() > 0)
            {
                resultListView.removeFooterView(footerBar);
            }
            resultListView.removeHeaderView(nonListView);
            if(searchFrom.isSupportMultiAdapter() && !isSearchOneItem)
            {
                searchMsgAdapter.setNoneResult();
            }
            else
            {
                searchAdapter.setNoneResult();
            }
            if (!isSearchOneItem)
            {
                // The list background is cleared, except in single-item mode, which keeps the
                // color set in initData.
                resultListView.setBackgroundDrawable(null);
            }
        }
        else
        {
            // 本地数据整合处理
            if (searchFrom.canSearchLocal())
            {
                // Local search always starts at page 1 here, because currentPage was just reset.
                new LocalLoadTask(this.context, currentPage).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL,
                        new String[] { keyword });
            }
            else if (searchFrom.canSearchServer())
            {
                // 只能在服务端搜索，清空之前的结果并显示底部提示条
                if (searchMsgAdapter != null)
                {
                    // For server-only sources, the old results are cleared in every adapter that
                    // exists and the footer becomes the way to start the search.
                    searchMsgAdapter.setNoneResult();
                    searchMsgAdapter.setKeyword(keyword);
                }
                if (searchAdapter != null)
                {
                    searchAdapter.setNoneResult();
                }

                if (resultListView.getFooterViewsCount() < 1)
                {
                    // The footer is added as a non-selectable row, so tapping it runs its own
                    // click listener rather than onItemClick.
                    resultListView.addFooterView(footerBar, null, false);
                }
                
                // The adapter is set again after the footer is added, so the list shows the footer
                // together with the cleared rows.
                if(searchFrom.isSupportMultiAdapter() && !isSearchOneItem)
                {
                    resultListView.setAdapter(searchMsgAdapter);
                }
                else
                {
                    resultListView.setAdapter(searchAdapter);
                }
            }
            else
            {
                // Reached only when the source can search neither locally nor on the server.
                LogUtil.e(TAG, "searchData->invalid searchFrom: %d", searchFrom);
            }
        }
    }

    /**
     * 监听按钮点击事件,来完成对应的业务操作
     * 
     * @param v
     */
    @Override
    public void onClick(View v)
    {
        LogUtil.d(TAG, "onClick->v.id=%s", v.getId());

        switch (v.getId())
        {
            // 清除文字
            case R.id.common_search_clear_btn:
                // Setting empty text already runs afterTextChanged, which clears the list. The
                // explicit calls after it reset paging and the submitted flag and remove the
                // footer.
                footerBar.setClickable(true);
                clearButton.setVisibility(View.GONE);
                searchEditText.setText("");
                searchData(null);
                keywordSubmitted = false;
                configSearchLayout();
                resultListView.removeFooterView(footerBar);
                currentPage = 1;
                break;
            // 取消按钮
            case R.id.layer_search_cancel:
                // The keyboard is hidden before finishing so it does not stay up over the previous
                // screen.
                hideInputMethodPanel();
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 点击列表，查看详情
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {

        LogUtil.d(TAG, "onItemClick--> view.id=%d  position=%d  id=%d", view.getId(), position, id);

        // The item is looked up by the row ID instead of the list position, which also counts
        // header rows added by the source.
        position = (int) id;

        // 收起输入法
        hideInputMethodPanel();

        // The multi-section adapter's rows are not clickable results; only the plain adapter's
        // items are passed to the source.
        if(searchFrom.isSupportMultiAdapter() && !isSearchOneItem)
        {
            LogUtil.i(TAG, "onItemClick->multi adapter not support onItemClick event");
            return;
        }
        
        searchFrom.onItemClick(this, searchAdapter.getItem(position));
    }

    /**
     * 设置状态栏背景色
     */
    @Override
    protected void onActivityPostCreate(Activity act)
    {
        ViewUtil.setStatusBarBg(act, R.color.action_bar_bg);
    }

    /**
     * 显示无数据的提示文本
     */
    private void showNodataView()
    {
        nonListView.setVisibility(View.VISIBLE);
        nonListView.setBackgroundColor(getResources().getColor(R.color.base_bg_dark_grey));
        resultListView.setVisibility(View.GONE);
    }

    /**
     * searchMsgAdapter always has a row per scope, so its count says nothing of the results.
     */
    private boolean hasMultiResult()
    {
        // Returns true as soon as any value in the adapter's data map is a non-empty collection
        // and ignores values of other types. For example, an empty contact list and a group list
        // holding one item give true.
        for (Object value : searchMsgAdapter.getData().values())
        {
            if (value instanceof Collection && !((Collection<?>) value).isEmpty())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * 隐藏无数据的提示文本
     */
    private void hiddenNodataView()
    {
        nonListView.setVisibility(View.GONE);
        resultListView.setVisibility(View.VISIBLE);
    }

    /**
     * class: LocalLoadTask
     * @descriaction
     *               1.local load contact,group task implements AsyncTask
     */
    class LocalLoadTask extends AsyncTask
    {

        /**
         * The page captured at creation; it becomes currentPage after a successful result.
         */
        private int page;

        /**
         * The task's own copy of the context, nulled once the single-adapter branch has shown its
         * result.
         */
        private Context context;

        @Override
        protected Object doInBackground(Object[] params)
        {
            String[] str = (String[]) params;
            // Runs on the pool thread; the first parameter is the keyword.
            return searchLocal(str);
        }

        @Override
        protected void onPostExecute(Object result)
        {
            // Runs on the main thread, where all view changes take place.
            ReturnMessage returnMessage = (ReturnMessage) result;
            handleResult(returnMessage);
        }

        public LocalLoadTask(Context context, int page)
        {
            this.context = context;
            this.page = page;
        }

        // 开启子线程，在后台本地搜索
        protected ReturnMessage searchLocal(String... params)
        {
            String str = params[0];
            // After onDestroy the search is skipped with a -1 result, which handleResult then
            // ignores through the same check.
            if (SearchActivity.this.context == null)
            {
                LogUtil.w(TAG, "doInBackground->activity has been destroyed");
                return new ReturnMessage(-1);
            }
            return searchFrom.searchLocal(str);
        }

        // 显示本地搜索的结果
        protected void handleResult(ReturnMessage returnMessage)
        {
            if (SearchActivity.this.context == null)
            {
                LogUtil.w(TAG, "handleResult->activity has been destroyed");
                return;
            }
            LogUtil.d(TAG, "dataLoad->onPostExecute");

            // Multi-section branch: the result body is a map of sections.
            if (searchFrom.isSupportMultiAdapter() && !isSearchOneItem)
            {
                if (returnMessage.isSuccessFul())
                {
                    resultListView.removeFooterView(footerBar);
                    Map<String, Object> maps = (Map<String, Object>) returnMessage.body;

                    searchMsgAdapter.setKeyword(getSearchKeyword());
                    searchMsgAdapter.update(maps);

                    // The adapter keeps a row per section, so the empty view is hidden only when
                    // hasMultiResult finds real items.
                    if (searchMsgAdapter.getCount() > 0)
                    {
                        if (hasMultiResult())
                        {
                            hiddenNodataView();
                        }
                        resultListView.setBackgroundColor(getResources().getColor(R.color.common_listbg_color));
                    }
                    else
                    {
                        showNodataView();
                    }
                }
                else
                {
                    // Error code 158 clears the shown sections; other errors keep the previous
                    // results.
                    if (returnMessage.errorCode == 158)
                    {
                        searchMsgAdapter.setNoneResult();
                    }
                    
                    if (searchMsgAdapter.getCount() > 0)
                    {
                        resultListView.setBackgroundColor(getResources().getColor(R.color.common_listbg_color));
                    }
                    else
                    {
                        showNodataView();
                    }
                }
                
                // 显示FooterBar
                footerBar.showPromptBar();
                // The footer is re-added as a prompt only when the source can also search the
                // server, so the user can widen the search.
                if (resultListView.getFooterViewsCount() <= 0 && searchFrom.canSearchServer())
                {
                    resultListView.addFooterView(footerBar);
                }
            }
            else
            {
                if (returnMessage.isSuccessFul())
                {
                    hiddenNodataView();

                    if (resultListView.getFooterViewsCount() < 1 && searchFrom.canSearchServer())
                    {
                        resultListView.addFooterView(footerBar, null, false);
                    }

                    @SuppressWarnings("unchecked")
                    List<Object> returnList = (List<Object>) returnMessage.body;

                    // A successful result with no list only shows the footer prompt and leaves the
                    // adapter unchanged.
                    if (returnList == null)
                    {
                        footerBar.showPromptBar();
                    }
                    else
                    {
                        // 将取得的索引放入到对应的列表中，由服务端获取数据时在removeDuplicate()中比较剔除
                        if (searchFrom.canSearchServer() && localGroupData != null && localContactData != null)
                        {
                            for (Object object : returnList)
                            {
                                if (object instanceof Discussion)
                                {
                                    // 重复的群以最后一个为准
                                    Discussion discussion = (Discussion) object;
                                    localGroupData.put(discussion.ID, discussion);

                                }
                                else if (object instanceof Contacter)
                                {
                                    Contacter contacter = (Contacter) object;
                                    localContactData.put(contacter.userID, contacter);
                                }
                            }
                        }
                        // 取更新数据
                        resultListView.removeHeaderView(nonListView);
                        searchAdapter.setKeyWord(getSearchKeyword());
                        searchAdapter.update(returnList);
                    }
                    // The page becomes current only on success; a failure leaves paging as it was.
                    currentPage = page;
                }
                else
                {
                    // 在讨论组中搜索单项失败时，显示无数据提示
                    if (searchFrom.scope.isSearchDiscussion() && searchFrom.scope.isSearchSingleItem())
                    {
                        // A failed single-item discussion search shows the empty view at once; the
                        // count check below covers the other cases.
                        showNodataView();
                    }

                    searchAdapter.setNoneResult();
                    // After a failure the footer is still offered when a server search is
                    // possible.
                    if (resultListView.getFooterViewsCount() < 1 && searchFrom.canSearchServer())
                    {
                        resultListView.addFooterView(footerBar, null, false);
                    }
                }

                if (searchAdapter.getCount() > 0)
                {
                    resultListView.setBackgroundColor(getResources().getColor(R.color.common_listbg_color));
                }
                else
                {
                    showNodataView();
                }

                this.context = null;
                // The adapter is set again so the list shows its rows together with any footer
                // just added.
                resultListView.setAdapter(searchAdapter);
            }
            super.onPostExecute(returnMessage);
        }
    }

    /**
     * class: ServerLoadTask
     * @descriaction
     *               1.server load search data task implements AsyncTask
     */
    class ServerLoadTask extends AsyncTask
    {
        private boolean onlyContacter;

        private int page;

        /**
         * Written on the pool thread in searchServer and read in handleResult, which runs after
         * the background work has finished.
         */
        private String keyword;

        private Context context;

        /**
         * A progress dialog exists only in single-item mode; it is created in onPreExecute and
         * dismissed when the result arrives.
         */
        private Dialog dialog;

        protected ReturnMessage searchServer(String... params)
        {
            ReturnMessage returnMessage = new ReturnMessage();
            keyword = params[0];
            if (SearchActivity.this.context == null)
            {
                LogUtil.w(TAG, "doInBackground->activity has been destroyed");
                return new ReturnMessage(-1);
            }

            // Asks the source for the given page using the source's own page size.
            returnMessage = searchFrom.searchServer(keyword, page, searchFrom.getPageSize());
            return returnMessage;
        }

        public ServerLoadTask(Context context, int page, boolean onlyContacter)
        {
            this.context = context;
            this.page = page;
            this.onlyContacter = onlyContacter;
        }

        @Override
        protected Object doInBackground(Object[] params)
        {
            String[] str = (String[]) params;
            return searchServer(str);
        }

        @Override
        protected void onPostExecute(Object result)
        {
            ReturnMessage returnMessage = (ReturnMessage) result;
            handleResult(returnMessage);
        }

        protected void handleResult(ReturnMessage returnMessage)
        {
            LogUtil.d(TAG, "dataLoad->onPostExecute");
            if (SearchActivity.this.context == null)
            {
                LogUtil.w(TAG, "handleResult->activity has been destroyed");
                return;
            }

            if (this.dialog != null && this.dialog.isShowing())
            {
                this.dialog.dismiss();
                this.dialog = null;
            }

            footerBar.setClickable(true);
            if (returnMessage.isSuccessFul())
            {
                // 保存当前搜索关键字
                searchFrom.setKeyWord(keyword);

                // In single-item mode the window's keyboard state is set to stay hidden; otherwise
                // the keyboard is closed so more of the list is visible.
                if(isSearchOneItem)
                {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
                else
                {
                    hideSoftInput(searchEditText); // 收起软键盘，让用户看到足够的数据列表
                }
                // Blocks repeat submissions through the keyboard search action until the text
                // changes or the footer is tapped.
                keywordSubmitted = true;

                // 搜索内容显示
                if(searchFrom.isSupportMultiAdapter() && !isSearchOneItem)
                {
                    handleResult4Msg(returnMessage, page, onlyContacter);
                }
                else if (isSearchOneItem)
                {
                    handleResult4SearchSingle(returnMessage, page);
                }
                else if (searchFrom.scope.isSearchOrganization() && searchFrom.scope.isSearchSingleItem()
                        && !(searchFrom instanceof SearchFromSelectContacter) && !(searchFrom instanceof SearchFromPhoneCall))
                {
                    handleResult4SearchSingle(returnMessage, page);
                }
                else
                {
                    handleOtherSearch(returnMessage, page);
                }
            }
            else if (returnMessage.errorCode == 170)
            {
                // 网络异常
                PromptUtil.showToastMessage(SearchActivity.this.context.getString(R.string.common_network_error_msg),
                        SearchActivity.this.context, false);
                configSearchLayout();
            }
            else
            {
                // 可在服务端搜索时，提示未找到
                if (searchFrom.canSearchServer())
                {
                    PromptUtil.showToastMessage(SearchActivity.this.context.getString(R.string.contact_search_none),
                            SearchActivity.this.context, false);
                }
                configSearchLayout();
            }

            this.context = null;
            // After any outcome, the list background or the empty view is chosen from whatever the
            // active adapter now holds.
            if(searchFrom.isSupportMultiAdapter() && !isSearchOneItem)
            {
                if(searchMsgAdapter.getCount() > 0)
                {
                    resultListView.setBackgroundColor(getResources().getColor(R.color.common_listbg_color));
                }
                else
                {
                    showNodataView();
                }
            }
            else if (searchAdapter.getCount() > 0)
            {
                hiddenNodataView();
                resultListView.setBackgroundColor(getResources().getColor(R.color.common_listbg_color));
            }
            else
            {
                showNodataView();
            }
            super.onPostExecute(returnMessage);
        }

        @Override
        protected void onPreExecute()
        {
            // Only single-item mode shows a blocking progress dialog; other modes rely on the
            // footer's loading state.
            if(isSearchOneItem)
            {
                this.dialog = PromptUtil.showProgressMessage(SearchActivity.this.context.getString(R.string.common_search_ing),
                        SearchActivity.this.context, null);
            }
        }
    }
}
