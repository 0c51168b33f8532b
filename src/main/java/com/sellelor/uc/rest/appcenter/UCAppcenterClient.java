package com.sellelor.uc.rest.appcenter;

import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.appcenter.BBSComment;
import com.sellelor.uc.rest.UCConnection;
import com.sellelor.uc.rest.UCRequest;

import org.apache.james.mime4j.stream.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用中心（工作圈/BBS）服务的接口：版块、消息、动态、评论、统计
 */
public class UCAppcenterClient {
    private static final String TAG = UCAppcenterClient.class.getSimpleName();
    private static final String URL_BBS_BOARD_INFO_ACTION = "/board/info.json";
    private static UCAppcenterClient instance;

    private final UCConnection httpMgr;
    private final AppRequestPacker packer;
    private final AppResponseParser parser;

    private UCAppcenterClient() {
        httpMgr = UCConnection.getInstance();
        packer = new AppRequestPacker();
        parser = new AppResponseParser();
    }

    public static synchronized UCAppcenterClient getInstance() {
        if (instance == null) {
            instance = new UCAppcenterClient();
        }
        return instance;
    }

    private interface BodyParser {
        Object parse(JSONObject json) throws Exception;
    }

    /**
     * 发送请求：errorCode为服务器的code，成功时body为parser的结果
     */
    private ReturnMessage send(UCRequest request, BodyParser bodyParser) {
        ReturnMessage result = new ReturnMessage();
        JSONObject json = httpMgr.sendCommonRequest(request);
        if (json == null) {
            LogUtil.e(TAG, "send->response of %s is null", request.getUrl());
            result.errorCode = 173;
            return result;
        }
        try {
            result.errorCode = json.getInt("code");
            if (result.isSuccessFul() && bodyParser != null) {
                result.body = bodyParser.parse(json);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "send->parse exception of %s: %s", request.getUrl(), e.getMessage());
            result.errorCode = 174;
        }
        return result;
    }

    private static UCBBSRequest get(String action, List<NameValuePair> params) {
        return new UCBBSRequest(Constants.getBBSUrl(action), params, "GET");
    }

    private static UCBBSRequest post(String action, List<NameValuePair> params) {
        return new UCBBSRequest(Constants.getBBSUrl(action), params, "POST");
    }

    private static UCBBSRequest post(String action, JSONObject params) {
        return new UCBBSRequest(Constants.getBBSUrl(action), params, "POST");
    }

    private static Object intData(JSONObject json) {
        return json.optInt("data");
    }

    public ReturnMessage requestBBSBoardMsgList(long boardId, long minId, int pageSize) {
        return send(get(Constants.URL_BBS_BOARD_MSGLIST_ACTION, packer.packBBSBoardMsgListParams(0, minId, pageSize)),
                parser::parseBBSBoardMsgListResp);
    }

    public ReturnMessage requestBBSList(int sessionType, long minId, long boardId, int pageSize) {
        return send(get(Constants.URL_BBS_MSGLIST_ACTION, packer.packBBSMsgListParams(sessionType, minId, boardId, pageSize)),
                parser::parseBBSMsgListResp);
    }

    public ReturnMessage requestBBSMsgDelete(int sessionType, boolean isDeleteAll) {
        return send(post(Constants.URL_BBS_MSG_DELETE_ACTION, packer.packBBSMsgDeleteParams(sessionType, isDeleteAll)), null);
    }

    public ReturnMessage requestBBSTotalUnreadCount() {
        return send(get(Constants.URL_BBS_TOTAL_UNREADCOUNT_ACTION, packer.packTotalBBSUnreadCountParams()),
                parser::parseBBSTotalUnreadCount);
    }

    public ReturnMessage requestBBSUnreadCount(int[] boardIds) {
        return send(post(Constants.URL_BBS_BOARD_UNREADCOUNT_ACTION, packer.packBBSUnreadCountParams(boardIds)),
                parser::parseBBSBoardUnreadCount);
    }

    public ReturnMessage requestBBSBoardInfo(int boardId) {
        return send(get(URL_BBS_BOARD_INFO_ACTION, packer.packBBSBoardInfoParams(boardId)), parser::parseSingleBBSBoardInfo);
    }

    public ReturnMessage requestBBSBatchAckRead(int boardId) {
        return send(post(Constants.URL_BBS_BATCH_ACKREAD_ACTION, packer.packBBSBoardInfoParams(boardId)), null);
    }

    public ReturnMessage requestFeedList(int boardId, int groupId, String feedType, long sinceId, long maxId, int count) {
        return send(get(Constants.URL_BBS_FEED_LIST_ACTION,
                packer.packFeedListParams(boardId, groupId, feedType, null, sinceId, maxId, count)), parser::parseBBSMsgList);
    }

    public ReturnMessage requestSearchFeedList(int boardId, int groupId, String feedType, String query, int start, int count) {
        return send(get(Constants.URL_BBS_FEED_LIST_ACTION,
                packer.packFeedSearchParams(boardId, groupId, feedType, query, start, count)), parser::parseBBSMsgList);
    }

    public ReturnMessage requestFeed(int boardId, int groupId, String feedType, int feedId) {
        return send(get(Constants.URL_BBS_MSG_ACTION, packer.packFeedParams(boardId, groupId, feedType, feedId)),
                parser::parseBBSMsgList);
    }

    public ReturnMessage requestBBSCmtCreate(BBSComment comment) {
        return send(post(Constants.URL_BBS_COMMENT_CREATE_ACTION, packer.packBBSCommentCreateParams(comment)),
                parser::parseBBSCommentCreateResp);
    }

    public ReturnMessage requestBBSCmtList(long bbsId, long sinceId, long maxId, int count) {
        return send(get(Constants.URL_BBS_COMMENT_LIST_ACTION, packer.packBBSCommentListParams(bbsId, sinceId, maxId, count)),
                parser::parseBBSCommentListResp);
    }

    public ReturnMessage requestBBSCmtDelete(long commentId) {
        return send(post(Constants.URL_BBS_COMMENT_DELETE_ACTION, packer.packBBSCommentDeleteParams(commentId)),
                parser::parseBBSCommentDeleteResp);
    }

    public ReturnMessage requestBBSCmtCount(long bbsId) {
        return send(get(Constants.URL_BBS_COMMENT_COUNT_ACTION, packer.packBBSCommentCountParams(bbsId)),
                UCAppcenterClient::intData);
    }

    public ReturnMessage requestBBSCmtInfo(long commentId) {
        return send(get(Constants.URL_BBS_COMMENT_INFO_ACTION, packer.packBBSCommentInfoParams(commentId)),
                parser::parseBBSCommentInfoResp);
    }

    public ReturnMessage requestBBSSubTaskSave(long bbsId, long subTaskId, long replyId, long subReplyId, JSONArray data) {
        return send(post(Constants.URL_BBS_SUBTASK_SAVE_ACTION,
                packer.packBBSSubTaskSaveParams(bbsId, subTaskId, replyId, subReplyId, data)), json -> json);
    }

    public ReturnMessage requestTaskTodoCount(long boardId) {
        return send(get(Constants.URL_BBS_TASK_TODO_COUNT_ACTION, packer.packBBSTaskTodoCountParams(boardId)),
                UCAppcenterClient::intData);
    }

    public ReturnMessage requestDiscussTotalCount(long groupId) {
        return send(get(Constants.URL_BBS_DISCUSS_TOTAL_COUNT_ACTION, packer.packBBSDiscussTotalCountParams(groupId)),
                json -> json.optJSONObject("data"));
    }
}
