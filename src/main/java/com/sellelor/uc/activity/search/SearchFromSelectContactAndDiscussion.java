/*
 * Backs a picker that searches the server for contacts, multi-chats and discussions, then returns
 * the chosen item to the calling activity as its result. searchServer asks UCClient for matches.
 * Once setBigDiscussion has supplied an ID list, it removes multi-chat hits whose ID is in that
 * list before passing the result to the inherited handleResult. onItemClick returns a tapped
 * contact at once; for a tapped discussion it first loads the member list from the local database
 * off the UI thread, then returns the members together with the discussion. The isLoding flag is
 * shared by the click handler and the background task so only one member load runs at a time.
 */
package com.sellelor.uc.activity.search;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Parcelable;

import com.sellelor.uc.R;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.db.DiscussionDAO;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.rest.UCClient;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SearchFromSelectContactAndDiscussion extends SearchFrom {
    /**
     * IDs of discussions to drop from multi-chat results; while this is null, no filtering is
     * done.
     */
    private List<Integer> bigDiscussion;
    /**
     * Set on the UI thread when a member load starts and cleared in onPostExecute, which also runs
     * on the UI thread, so further discussion taps are ignored until the load finishes, whether it
     * succeeds or fails.
     */
    private boolean isLoding;

    public SearchFromSelectContactAndDiscussion() {
        super(2,
                new SearchScope(SearchScopeType.SEARCH_SCOPE_ORGANIZATION, SearchScopeType.SEARCH_SCOPE_MULTICHAT, SearchScopeType.SEARCH_SCOPE_DISCUSSION));
    }

    @Override
    public ReturnMessage searchLocal(String keyword) {
        // Local search is turned off (canSearchLocal returns false), so this returns null instead
        // of a result.
        return null;
    }

    @Override
    public ReturnMessage searchServer(String keyword, int startNo, int requestSize) {
        ReturnMessage result = UCClient.getInstance().requestSearch(keyword, scope, startNo, requestSize);

        if (bigDiscussion != null) {
            //remove big discussion
            Map<String, Object> result_map = (Map<String, Object>) result.body;
            if (scope.isSearchMultiChat() && result_map != null && result_map.containsKey("return_multichat")) {

                List<Discussion> list_multi = (List<Discussion>) result_map.get("return_multichat");
                if (list_multi != null) {
                    Iterator<Discussion> iterator = list_multi.iterator();
                    while (iterator.hasNext()) {
                        Discussion dcs = iterator.next();
                        // IDs are compared through List.indexOf, so equality is by equals. For
                        // example, with bigDiscussion [12, 40], a hit whose ID is 40 is removed;
                        // removal goes through the iterator so the list can shrink while it is
                        // walked.
                        int index = bigDiscussion.indexOf(dcs.ID);
                        if (index != -1) {
                            iterator.remove();
                        }
                    }
                }
            }
        }
        // Filtering runs before the inherited handleResult, so that step sees only the remaining
        // multi-chats.
        return handleResult(result);
    }

    @Override
    public boolean canSearchLocal() {
        return false;
    }

    @Override
    public boolean canSearchServer() {
        return true;
    }

    @Override
    public void onItemClick(final Activity activity, Object value) {
        if (value instanceof Contacter) {
            // 选择联系人
            Contacter contact = (Contacter) value;
            List<Contacter> contactList = new ArrayList<>(1);
            contactList.add(contact);
            Intent data = new Intent();
            // The cast holds because contactList was built as an ArrayList just above; the
            // discussion branch uses the same key, so the caller reads members from one extra in
            // both cases.
            data.putParcelableArrayListExtra("extra_return_contacter", (ArrayList<? extends Parcelable>) contactList);
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        } else if (value instanceof Discussion) {
            final Discussion discussion = (Discussion) value;
            // A tap that arrives while a member load is still running is dropped.
            if (isLoding) {
                return;
            }
            isLoding = true;

            // Runs on ThreadPool.COMMON_THREAD_POOL, so the database query stays off the UI thread
            // and onPostExecute brings the result back to it.
            new AsyncTask<Discussion, Void, ReturnMessage>() {

                @Override
                protected ReturnMessage doInBackground(Discussion... params) {
                    return loadMembers(params);
                }

                @Override
                protected void onPostExecute(ReturnMessage result) {
                    onMembersLoaded(result);
                }

                protected ReturnMessage loadMembers(Discussion... params) {
                    // params[0] is the discussion passed to executeOnExecutor; its ID selects the
                    // members in the local DiscussionDAO.
                    return AppFactory.getDBDao(DiscussionDAO.class).queryGroupMemberList(params[0].ID);
                }

                protected void onMembersLoaded(ReturnMessage msg) {
                    // Cleared before the error check, so after a failed load the user can tap
                    // again.
                    isLoding = false;
                    // A nonzero errorCode shows a toast and leaves the picker open; only success
                    // sets a result and finishes.
                    if (msg.errorCode != 0) {
                        PromptUtil.showToastMessage(activity.getString(R.string.chat_multi_me_quit_notice), false);
                    } else {
                        List<Contacter> discussion_member_list = (ArrayList<Contacter>) msg.body;
                        Intent data = new Intent();
                        data.putParcelableArrayListExtra("extra_return_contacter", (ArrayList<? extends Parcelable>) discussion_member_list);
                        // The discussion itself is returned next to its members, using the final
                        // copy captured from the enclosing method.
                        data.putExtra("extra_discussion", discussion);
                        activity.setResult(Activity.RESULT_OK, data);
                        activity.finish();
                    }
                }
            }.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, discussion);
        }
    }

    /**
     * Returns this so it can be chained after the constructor; it must be called before
     * searchServer for any multi-chat to be filtered.
     */
    public SearchFromSelectContactAndDiscussion setBigDiscussion(List<Integer> bigDiscussion) {
        this.bigDiscussion = bigDiscussion;
        return this;
    }
}
