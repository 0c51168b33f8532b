/*
 * Backs a discussion picker that searches only locally, through DiscussionMgr, and returns the
 * tapped discussion to the calling activity under "extra_return_discussion". The no-argument
 * constructor searches discussions and multi-chats, while the groupType constructor narrows the
 * scope to discussions and stores the type.
 */
package com.sellelor.uc.activity.search;

import android.app.Activity;
import android.content.Intent;

import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.DiscussionMgr;

public class SearchFromSelectDiscussion extends SearchFrom {
    private static final long serialVersionUID = -6895854359896777208L;
    /**
     * Stays -1 unless the groupType constructor supplies a value.
     */
    private int groupType = -1;

    public SearchFromSelectDiscussion() {
        super(7,
                new SearchScope(SearchScopeType.SEARCH_SCOPE_DISCUSSION, SearchScopeType.SEARCH_SCOPE_MULTICHAT));
    }

    public SearchFromSelectDiscussion(int groupType) {
        super(7,
                new SearchScope(SearchScopeType.SEARCH_SCOPE_DISCUSSION));
        this.groupType = groupType;
    }

    @Override
    public ReturnMessage searchLocal(String keyword) {
        return DiscussionMgr.getInstance().queryDiscussionListFromLocal(keyword);
    }

    @Override
    public ReturnMessage searchServer(String keyword, int startNo, int requestSize) {
        // Server search is turned off (canSearchServer returns false), so this returns a fixed -1
        // error code without making a request.
        return new ReturnMessage(-1);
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
    public void onItemClick(Activity activity, Object value) {
        // Any value that is not a Discussion is ignored, and the picker stays open.
        if (value instanceof Discussion) {
            Discussion discuss = (Discussion) value;
            Intent data = new Intent();
            data.putExtra("extra_return_discussion", discuss);
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        }
    }
}
