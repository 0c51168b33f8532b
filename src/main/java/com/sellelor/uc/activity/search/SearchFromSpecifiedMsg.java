/*
 * Searches the messages of one conversation on the server, identified by a target user ID and a
 * group type, and opens the chat history at a tapped result. searchServer sends both values with
 * the keyword, and handleMyResult then reduces the response map to a plain list of sessions.
 * onItemClick uses the stored group type to choose the history mode.
 */
package com.sellelor.uc.activity.search;

import android.app.Activity;

import com.sellelor.uc.activity.chat.ChatHistoryActivity;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.biz.msgmgr.SessionInfo;
import com.sellelor.uc.rest.UCClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SearchFromSpecifiedMsg extends SearchFrom {

    /**
     * Fixed at construction and sent with every request, so the search stays inside this one
     * conversation.
     */
    private int to_user_id;
    private int group_type;

    public SearchFromSpecifiedMsg(int to_user_id, int group_type) {
        super(31, new SearchScope(SearchScopeType.SEARCH_SCOPE_SPECIFIED_MESSAGE));
        this.to_user_id = to_user_id;
        this.group_type = group_type;
        this.setShowPerson(true);
    }

    @Override
    public ReturnMessage searchLocal(String keyword) {
        return null;
    }

    @Override
    public ReturnMessage searchServer(String keyword, int startNo, int requestSize) {
        ReturnMessage result = UCClient.getInstance().requestSearch(keyword, scope, startNo, requestSize, to_user_id, group_type);
        return handleMyResult(result);
    }

    private ReturnMessage handleMyResult(ReturnMessage msg) {
        Map<String, Object> result_map = (Map<String, Object>) msg.body;
        // A null body is returned unchanged, so callers can get a message whose body is not a
        // list.
        if (result_map == null)
            return msg;

        List<SessionInfo> list = new ArrayList<>();
        // The body is always replaced by a list; if the scope is not a P2P message search or the
        // key is missing, that list is empty.
        if (scope.isP2PSearchMessage() && result_map.containsKey("return_p2p_group_msg")) {
            List<SessionInfo> temp_list = (List<SessionInfo>) result_map.get("return_p2p_group_msg");
            list.addAll(temp_list);
        }
        msg.body = list;
        return msg;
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
    public void onItemClick(Activity activity, Object value) {
        if (value instanceof SessionInfo) {
            // Group types 0 to 3 open the history with mode 1, and every other value opens it with
            // mode 0.
            switch (group_type) {
                case 0:
                case 1:
                case 2:
                case 3:
                    ChatHistoryActivity.startSelf(activity, (SessionInfo) value, 1, getKeyWord());
                    break;
                default:
                    ChatHistoryActivity.startSelf(activity, (SessionInfo) value, 0, getKeyWord());
                    break;
            }
        }
    }

}
