/*
 * Search source for board messages and posted content that queries only the server. searchServer
 * stores the keyword, sends it with the scope through UCClient.requestSearch, and passes the reply
 * to handleResult. handleResult uses the base class handling only when the scope targets a single
 * item. onItemClick turns a clicked result into navigation. A board message opens a task list or
 * message list screen, and a content item opens a detail view built from a URL.
 */
package com.sellelor.uc.activity.search;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.sellelor.uc.activity.appcenter.BBSMsgListActivity;
import com.sellelor.uc.activity.appcenter.BBSMyTaskListActivity;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.util.IntentUtil;
import com.sellelor.uc.biz.appcenter.BBSBoardMsg;
import com.sellelor.uc.biz.appcenter.BBSContent;
import com.sellelor.uc.rest.UCClient;
import com.sellelor.uc.thrift.APITextDetailType;

public class SearchFromBroadcast extends SearchFrom {
    /**
     * The default scope combines the broadcast and BBS scope types in one server request.
     */
    public SearchFromBroadcast() {
        super(82, new SearchScope(SearchScopeType.SEARCH_SCOPE_BROADCAST,
            SearchScopeType.SEARCH_SCOPE_BBS));
    }

    /**
     * Lets the caller supply its own scope. With a single-type scope, handleResult defers to the
     * base class.
     */
    public SearchFromBroadcast(SearchScope scope) {
        super(82, scope);
    }

    @Override
    public void onItemClick(Activity activity, Object item) {
        if (item instanceof BBSBoardMsg) {
            Intent intent;
            BBSBoardMsg msg = (BBSBoardMsg) item;
            // Only the exact category "task" opens the task list. Any other value, including null,
            // goes to the general message list.
            if ("task".equals(msg.category))
                intent = new Intent(activity, BBSMyTaskListActivity.class);
            else
                intent = new Intent(activity, BBSMsgListActivity.class);

            // Both target screens receive the same three extras: board id, board name and
            // category.
            intent.putExtra("extra_bbs_board_id", msg.boardId);
            intent.putExtra("extra_bbs_board_name", msg.boardName);
            intent.putExtra("extra_bbs_feed_type", msg.category);

            activity.startActivity(intent);
        }
        else if (item instanceof BBSContent) {
            BBSContent content = (BBSContent) item;
            boolean comment_enable = content.commentEnabled;
            // A deleted item never allows comments, whatever commentEnabled says.
            if (content.isDeleted) {
                // 公告已删除
                comment_enable = false;
            }
            String url;
            // Without its own link, the item is shown from a page on the cluster host. Otherwise
            // the same query is appended to the item's link. For example, bbsId 7, category "news"
            // with comments on gives "?id=7&category=news&comment_enable=1".
            if (TextUtils.isEmpty(content.link)) {
                url = "http://" + Constants.getClusterHost() + "/bbsapp/bbs/show/bbs.html?id=" + content.bbsId
                    + "&category=" + content.category + "&comment_enable=" + (comment_enable ? 1 : 0);
            } else {
                url = content.link + "?id=" + content.bbsId + "&category=" + content.category + "&comment_enable=" + (comment_enable ? 1 : 0);
            }
            IntentUtil.showAppMsgDetailUI(activity, null, (byte) APITextDetailType.URLType.getValue(), url,
                    (byte) 1, 10488557, null, content.category, 0);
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
    public ReturnMessage searchLocal(String keyWord) {
        return null;
    }

    @Override
    public ReturnMessage searchServer(String keyWord, int index, int count) {
        ReturnMessage result;
        // The keyword is stored before the request, so getKeyWord reflects the search now in
        // progress.
        setKeyWord(keyWord);
        result = UCClient.getInstance().requestSearch(keyWord, scope, index, count);
        return handleResult(result);
    }

    @Override
    public boolean isSupportMultiAdapter() {
        return true;
    }

    @Override
    public ReturnMessage handleResult(ReturnMessage result) {
        // Mixed-scope replies go to the multi adapter unchanged. Only single-scope replies get the
        // base processing.
        if (scope.isSearchSingleItem()) {
            return super.handleResult(result);
        }
        else {
            return result;
        }
    }
}
