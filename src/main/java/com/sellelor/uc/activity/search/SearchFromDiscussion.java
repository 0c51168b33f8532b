/*
 * Search source for discussion groups that looks only in local storage through DiscussionMgr. A
 * clicked Discussion opens its group chat through ChatSessionHelper.
 */
package com.sellelor.uc.activity.search;

import android.app.Activity;

import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.DiscussionMgr;
import com.sellelor.uc.biz.msgmgr.ChatSessionHelper;

/**
 * Discussion search from
 *
 */
public class SearchFromDiscussion extends SearchFrom {
    private static final long serialVersionUID = 2675027951993955139L;

    /**
     * Stays -1 when the no-argument constructor is used.
     */
    private int groupType = -1;

    /**
     * The default scope covers discussions and multi-person chats together.
     */
    public SearchFromDiscussion() {
        super(5, new SearchScope(SearchScopeType.SEARCH_SCOPE_DISCUSSION,
            SearchScopeType.SEARCH_SCOPE_MULTICHAT));
    }

    /**
     * This form searches discussions only and records the given group type.
     */
    public SearchFromDiscussion(int groupType) {
        super(5, new SearchScope(SearchScopeType.SEARCH_SCOPE_DISCUSSION));
        this.groupType = groupType;
    }

    @Override
    public void onItemClick(Activity activity, Object item) {
        if (item instanceof Discussion) {
            ChatSessionHelper.startGroupChat(activity, (Discussion) item, null);
        }
    }

    @Override
    public boolean canSearchLocal() {
        return true;
    }

    @Override
    public boolean canSearchServer() {
        return false;
    }

    @Override
    public ReturnMessage searchLocal(String keyWord) {
        return DiscussionMgr.getInstance().queryDiscussionListFromLocal(keyWord);
    }

    @Override
    public ReturnMessage searchServer(String keyWord, int index, int count) {
        // Server search is disabled here, so this only returns error code -1.
        return new ReturnMessage(-1);
    }
}
