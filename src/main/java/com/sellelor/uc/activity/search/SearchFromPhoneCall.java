/*
 * Search source for the calling screen, where the typed text may be a number to dial or a name to
 * look up. Local search merges call records and phone book entries through CallManager, and server
 * search sends the scope through UCClient. With header views on, onHeaderBarCreate must run before
 * onKeywordChange. It builds one bar that dials the typed digits and one that opens a new contact
 * search, and onKeywordChange then attaches or detaches them as the keyword changes. Clicks on a
 * colleague, a call record or a phone book entry each start their own background task on the
 * shared thread pool.
 */
package com.sellelor.uc.activity.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.call.ContacterCallTask;
import com.sellelor.uc.activity.call.UserCallMenu;
import com.sellelor.uc.activity.contact.GetMobileDetailTask;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.biz.call.CallManager;
import com.sellelor.uc.biz.call.CallRecord;
import com.sellelor.uc.biz.call.PBXCallUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.PhoneContacter;
import com.sellelor.uc.rest.UCClient;

/**
 * 搜索来源：通话
 *
 */
public class SearchFromPhoneCall extends SearchFrom {
    private static final String TAG = "SearchFromPhoneCall";

    private static final long serialVersionUID = -8315604991530482578L;

    /**
     * Page size for server contact results, returned by getPageSize.
     */
    private static final int SEARCH_CONTACTER_PAGE_COUNT = 15;

    private static final int SEARCH_CONTACTER_MAX_COUNT = Integer.MAX_VALUE;

    /**
     * Count passed to CallManager by searchLocal.
     */
    private static final int SEARCH_PHONEBOOK_PAGE_COUNT = 30;

    private static final int SEARCH_PHONEBOOK_MAX_COUNT = Integer.MAX_VALUE;

    private static final int SEARCH_RECORDS_PAGE_COUNT = 3;

    /**
     * Call records show at most three rows in the multi adapter.
     */
    private static final int SEARCH_RECORDS_MAX_COUNT = 3;

    /** 是否支持本地搜索 */
    private boolean canSearchLocal = true;

    /** 是否支持服务器搜索 */
    private boolean canSearchServer = false;

    /** 拨打输入号码的条目 */
    private transient SearchHeaderBar headerBar;

    /** 在联系人里搜索 */
    private transient SearchHeaderBar contactBar;

    /**
     * Default: local search on, server search off and header bars shown. The scope covers
     * colleagues, call records and the phone book.
     */
    public SearchFromPhoneCall() {
        super(7, new SearchScope(SearchScopeType.SEARCH_SCOPE_ORGANIZATION,
            SearchScopeType.SEARCH_SCOPE_CALLRECORD, SearchScopeType.SEARCH_SCOPE_PHONEBOOK));

        showHeaderView = true;
    }

    /**
     * Used for narrowed searches. A single-type scope turns header bars off. Otherwise
     * showHeaderView is left as the base class set it.
     */
    public SearchFromPhoneCall(SearchScope scope, boolean canSearchLocal, boolean canSearchServer) {
        super(7, scope);

        this.canSearchLocal = canSearchLocal;
        this.canSearchServer = canSearchServer;

        if (scope.isSearchSingleItem())
            showHeaderView = false;
    }

    @Override
    public boolean canSearchLocal() {
        return canSearchLocal;
    }

    @Override
    public boolean canSearchServer() {
        return canSearchServer;
    }

    @Override
    public void onItemClick(Activity activity, Object item) {
        if (item instanceof Contacter) { // 联系人条目
            Contacter contacter = (Contacter) item;
            // Choosing one's own user id shows a toast instead of starting a call.
            if (contacter.userID == MyApplication.getInstance().getAppUserId()) {
                LogUtil.i(TAG, "onItemClick->can't call my number");
                PromptUtil.showToastMessage(activity.getString(R.string.uc_call_my_number_msg),
                        false);
            }
            else {
                // Runs off the UI thread on the shared pool, with the user id as the task
                // argument.
                new ContacterCallTask(1, true, activity, contacter).executeOnExecutor(
                    ThreadPool.COMMON_THREAD_POOL, contacter.userID);
            }
        }
        else if (item instanceof CallRecord) { // 记录条目
            CallRecord record = (CallRecord) item;
            startCallRecord(activity, record);
        }
        else if (item instanceof PhoneContacter) { // 手机电话本
            PhoneContacter contacter = (PhoneContacter) item;
            new GetMobileDetailTask(activity).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, contacter);
        }
    }

    /**
     * 根据本地记录启动通话
     * @param activity
     * @param record
     */
    private void startCallRecord(Activity activity, CallRecord record) {
        // Records for unknown numbers go to callNumber with the stored phone number. Other records
        // go through ContacterCallTask with the record itself.
        if (record.isUnknownNumberRecord()) {
            callNumber(activity, record.phoneNumber);
        }
        else {
            new ContacterCallTask(2, false, activity, record).executeOnExecutor(
                ThreadPool.COMMON_THREAD_POOL);
        }
    }

    @Override
    public ReturnMessage searchLocal(String keyWord) {
        // Passes the phone book count of 30 together with two boolean flags. The keyword is the
        // only input taken from the caller.
        return CallManager.getInstance().searchRecordsAndPhoneAddrForMap(keyWord, SEARCH_PHONEBOOK_PAGE_COUNT, true,
            false);
    }

    @Override
    public ReturnMessage searchServer(String keyWord, int index, int count) {
        ReturnMessage result = UCClient.getInstance().requestSearch(keyWord, scope, index, count);
        return handleResult(result);
    }

    /**
     * handle result if need
     */
    @Override
    protected ReturnMessage handleResult(ReturnMessage result) {
        // Only single-type scopes get base handling. Mixed results go to the multi adapter
        // unchanged.
        if (scope.isSearchSingleItem()) {
            return super.handleResult(result);
        }
        else {
            return result;
        }
    }

    @Override
    public int getPageSize() {
        return SEARCH_CONTACTER_PAGE_COUNT;
    }

    @Override
    public boolean isSupportMultiAdapter() {
        return true;
    }

    @Override
    public void onKeywordChange(ListView listView, String keyWord) {
        // Base handling runs first, even when header bars are off.
        super.onKeywordChange(listView, keyWord);

        // Past this guard, headerBar and contactBar must already have been built by
        // onHeaderBarCreate.
        if (!showHeaderView)
            return;

        if (TextUtils.isEmpty(keyWord)) {
            // Empty keyword: both bars are cleared, hidden and detached from the list.
            headerBar.setText("");
            headerBar.setVisible(false);
            contactBar.setVisible(false);
            listView.removeHeaderView(headerBar);
            listView.removeHeaderView(contactBar);
        }
        else if (TextUtils.isDigitsOnly(keyWord)) {
            // Digits only: the dial bar shows the typed number above the contact bar. For example,
            // "5551234" labels the dial bar with those digits.
            headerBar.setText(keyWord);
            headerBar.setTextVisible(true);
            headerBar.setVisible(true);
            contactBar.setVisible(true);

            // Fewer than two headers means a bar is missing. Both bars are detached and re-added
            // so the dial bar comes first. removeHeaderView on a view that is not attached just
            // returns false.
            if (listView.getHeaderViewsCount() < 2) {
                listView.removeHeaderView(headerBar);
                listView.removeHeaderView(contactBar);
                listView.addHeaderView(headerBar);
                listView.addHeaderView(contactBar);
            }
        }
        else {
            // Other text: the dial bar is dropped and only the contact bar stays, added back if no
            // header is attached.
            headerBar.setText("");
            listView.removeHeaderView(headerBar);
            contactBar.setVisible(true);
            if (listView.getHeaderViewsCount() < 1)
                listView.addHeaderView(contactBar);
        }
    }

    @Override
    public void onHeaderBarCreate(ListView listView) {
        if (!showHeaderView)
            return;

        Context context = listView.getContext();
        headerBar = new SearchHeaderBar(context);
        headerBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyword is read at click time, not when the bar is built.
                callHeaderBarText(v.getContext(), getKeyWord());
            }
        });

        contactBar = new SearchHeaderBar(context);
        contactBar.setTitle(context.getString(R.string.uc_call_search_contact_bar_title));
        contactBar.setIcon(R.drawable.common_search_word_icon);
        contactBar.setTextVisible(false);
        contactBar.setArrowVisible(true);
        contactBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSearchContacter(v.getContext());
            }
        });

        // Only the contact bar is attached at creation. The dial bar waits for a digits-only
        // keyword.
        listView.addHeaderView(contactBar);
    }

    @Override
    public int getMultiAdapterMaxCount(SearchScopeType scopeType) {
        // Colleague and phone book groups are unlimited and call records are capped at three.
        // Other types fall back to the base class.
        if (scopeType.equals(SearchScopeType.SEARCH_SCOPE_ORGANIZATION)) {
            return SEARCH_CONTACTER_MAX_COUNT;
        }
        else if (scopeType.equals(SearchScopeType.SEARCH_SCOPE_CALLRECORD)) {
            return SEARCH_RECORDS_MAX_COUNT;
        }
        else if (scopeType.equals(SearchScopeType.SEARCH_SCOPE_PHONEBOOK)) {
            return SEARCH_PHONEBOOK_MAX_COUNT;
        }
        return super.getMultiAdapterMaxCount(scopeType);
    }

    /**
     * 显示通话菜单
     * @param activity
     * @param contacter
     */
    private void showCallMenu(Activity activity, Contacter contacter) {
        // A NullPointerException from the menu shows an empty-number toast and is logged. Any
        // other exception is only logged.
        try {
            new UserCallMenu(activity, contacter).show();
        }
        catch (NullPointerException e) {
            PromptUtil.showToastMessage(activity.getString(R.string.phone_call_number_empty),
                    false);
            LogUtil.e(TAG, "onItemClick->exception: %s", e.getMessage());
        }
        catch (Exception e) {
            LogUtil.e(TAG, "onItemClick->exception: %s", e.getMessage());
        }
    }

    public void startSearchContacter(Context context) {
        // Opens a new search screen limited to colleagues, with local search off and server search
        // on, carrying the current keyword. Its scope has a single type, so it shows no header
        // bars.
        Intent i = new Intent(context, SearchActivity.class);
        i.putExtra("extra_search_from", new SearchFromPhoneCall(new SearchScope(
                SearchScopeType.SEARCH_SCOPE_ORGANIZATION), false, true));
        i.putExtra("extra_keyword", getKeyWord());
        context.startActivity(i);
    }

    private void callNumber(Context context, String number) {
    }

    /**
     * 执行当前关键字的呼叫
     * @param context
     */
    private void callHeaderBarText(Context context, String keyWord) {
        // The text is checked again at click time. Anything other than digits is logged and not
        // dialed.
        if (TextUtils.isDigitsOnly(keyWord))
            PBXCallUtil.callInputNumber(keyWord);
        else
            LogUtil.e(TAG, "onHeaderViewClick->invalid phone number: %s", keyWord);
    }
}
