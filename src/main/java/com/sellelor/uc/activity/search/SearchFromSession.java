/*
 * Backs the global search, which runs one server query across conversations, contacts,
 * discussions, conferences, departments and BBS boards and posts, then opens the matching screen
 * when a result is tapped. searchServer records the keyword, which onItemClick later passes to the
 * chat screens. The result goes through the inherited handleResult only when the scope targets a
 * single item; a broad search returns the raw result. onItemClick picks the destination from the
 * runtime type of the tapped value.
 */
package com.sellelor.uc.activity.search;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.activity.appcenter.BBSMsgListActivity;
import com.sellelor.uc.activity.appcenter.BBSMyTaskListActivity;
import com.sellelor.uc.activity.chat.ChatHistoryActivity;
import com.sellelor.uc.activity.contact.ContacterCardActivity;
import com.sellelor.uc.activity.contact.OrganizationActivity;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.IntentUtil;
import com.sellelor.uc.biz.appcenter.BBSBoardMsg;
import com.sellelor.uc.biz.appcenter.BBSContent;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.Department;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.msgmgr.ChatSessionHelper;
import com.sellelor.uc.biz.msgmgr.SessionInfo;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.rest.UCClient;
import com.sellelor.uc.thrift.APITextDetailType;

public class SearchFromSession extends SearchFrom {

    public SearchFromSession() {
        // The default scope lists nine types; the other constructor lets the caller pass a
        // narrower scope, which decides which path handleResult takes.
        super(1, new SearchScope(SearchScopeType.SEARCH_SCOPE_DISCUSSION, SearchScopeType.SEARCH_SCOPE_MULTICHAT,
                SearchScopeType.SEARCH_SCOPE_ORGANIZATION, SearchScopeType.SEARCH_SCOPE_CLOUDGROUP,
                SearchScopeType.SEARCH_SCOPE_CONFERENCE, SearchScopeType.SEARCH_SCOPE_MESSAGE,
                SearchScopeType.SEARCH_SCOPE_ORG, SearchScopeType.SEARCH_SCOPE_BROADCAST,
                SearchScopeType.SEARCH_SCOPE_BBS));
    }

    public SearchFromSession(SearchScope scope) {
        super(1, scope);
    }

    @Override
    public ReturnMessage searchLocal(String keyword) {
        // Local search is turned off (canSearchLocal returns false), so this returns null.
        return null;
    }

    @Override
    public ReturnMessage searchServer(String keyword, int startNo, int requestSize) {
        // The keyword is stored before the request, so later clicks use the text of the latest
        // search.
        setKeyWord(keyword);
        ReturnMessage result = UCClient.getInstance().requestSearch(keyword, scope, startNo, requestSize);
        result = handleResult(result);
        return result;
    }

    @Override
    public ReturnMessage handleResult(ReturnMessage result) {
        // Only a single-item scope gets the parent's processing; a mixed scope returns the
        // response as the server sent it.
        if (scope.isSearchSingleItem()) {
            return super.handleResult(result);
        } else {
            return result;
        }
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
    public boolean isSupportMultiAdapter() {
        return true;
    }

    @Override
    public void onItemClick(Activity activity, Object value) {
        if (value instanceof SessionInfo) {
            SessionInfo si = (SessionInfo) value;
            int matchCount = si.matchCount;
            // A session with several matches opens MutiSearchMsgActivity, passing the session and
            // this search object as extras.
            if (matchCount > 1) {
                Intent intent = new Intent(activity, MutiSearchMsgActivity.class);
                intent.putExtra("extra_message", si);
                intent.putExtra("extra_search_from", this);
                activity.startActivity(intent);
            } else if (matchCount == 1 && si.lastMsg != null) {
                ChatHistoryActivity.startSelf(activity, si, !si.lastMsg.isSingleChatMsg() ? 1 : 0, getKeyWord());
            } else {
                LogUtil.w("SearchFromSession", "there is no msg");
            }
        } else if (value instanceof Contacter) {
            MyApplication app = MyApplication.getInstance();
            UserInfo user = app.getLoginUser();
            // With no logged-in user the tap does nothing.
            if (user != null) {
                Contacter contacter = (Contacter) value;
                // The user's config decides between opening a chat and showing the contact card;
                // FLAG_ACTIVITY_SINGLE_TOP reuses a card screen already at the top instead of
                // stacking another.
                if (user.config.canChat()) {
                    ChatSessionHelper.startSingleChat(activity, contacter.userID, contacter.realName, 0,
                            contacter.siteID, null);
                } else {
                    Intent intent = new Intent(activity, ContacterCardActivity.class);
                    intent.putExtra("extra_contacter_id", contacter.userID);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    activity.startActivity(intent);
                }
            }
        } else if (value instanceof Discussion) {
            Discussion discuss = (Discussion) value;
            ChatSessionHelper.startGroupChat(activity, discuss, null);
        } else if (value instanceof Conference) {
            Conference conference = (Conference) value;
            IntentUtil.showConfMsgUI(activity, conference.eventID, conference.startTime, 0, null, null);
        } else if (value instanceof Department) {
            Intent intent = new Intent(activity, OrganizationActivity.class);
            Department department = (Department) value;
            intent.putExtra("extra_organization_id", department.deptID);
            intent.putExtra("extra_organization_name", department.deptName);
            activity.startActivity(intent);
        } else if (value instanceof BBSBoardMsg) {
            BBSBoardMsg boardMsg = (BBSBoardMsg) value;
            // The "task" category opens the task list and every other category opens the message
            // list; both screens get the same three extras.
            if ("task".equals(boardMsg.category)) {
                Intent intent = new Intent(activity, BBSMyTaskListActivity.class);
                intent.putExtra("extra_bbs_board_id", boardMsg.boardId);
                intent.putExtra("extra_bbs_board_name", boardMsg.boardName);
                intent.putExtra("extra_bbs_feed_type", boardMsg.category);
                activity.startActivity(intent);
            } else {
                Intent intent = new Intent(activity, BBSMsgListActivity.class);
                intent.putExtra("extra_bbs_board_id", boardMsg.boardId);
                intent.putExtra("extra_bbs_board_name", boardMsg.boardName);
                intent.putExtra("extra_bbs_feed_type", boardMsg.category);
                activity.startActivity(intent);
            }
        } else if (value instanceof BBSContent) {
            BBSContent bbsContent = (BBSContent) value;
            // A deleted post always gets 0; for example, commentEnabled true with isDeleted true
            // gives comment_enable=0.
            int commentEnable = bbsContent.commentEnabled ? 1 : 0;
            if (bbsContent.isDeleted) {
                commentEnable = 0;
            }

            String url;
            // 如果帖子连接为空使用拼接地址
            if (TextUtils.isEmpty(bbsContent.link)) {
                url = "http://" + Constants.getClusterHost() + "/bbsapp/bbs/show/bbs.html?id=" + bbsContent.bbsId
                        + "&category=" + bbsContent.category + "&comment_enable=" + commentEnable;
            } else {
                // The query is appended to the stored link starting with "?", so the link is
                // expected to carry no query string of its own.
                url = bbsContent.link + "?id=" + bbsContent.bbsId + "&category=" + bbsContent.category
                        + "&comment_enable=" + commentEnable;
            }

            // The built URL is opened as a URL-type detail page, with the post's category passed
            // along.
            IntentUtil.showAppMsgDetailUI(activity, null, (byte) APITextDetailType.URLType.getValue(), url,
                    (byte) 1, 10488557, null,
                    bbsContent.category, 0);
        }
    }

}
