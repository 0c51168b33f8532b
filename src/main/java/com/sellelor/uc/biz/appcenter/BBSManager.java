/*
 * Forwards BBS board, message, comment, sub-task, to-do and discussion-count requests to
 * UCAppcenterClient and hands each ReturnMessage back to the caller. There is one shared instance,
 * reached through getInstance. Most methods pass their arguments through unchanged. The comment
 * methods check their ids and page count first, and when a check fails they return a ReturnMessage
 * built here without calling the client. getTotalUnreadCount is the one method that writes local
 * state: on success it stores the total unread count on the BBS chat session through the session
 * DAO.
 */
package com.sellelor.uc.biz.appcenter;

import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.rest.appcenter.UCAppcenterClient;

import org.json.JSONArray;

public class BBSManager {
    private final static String TAG = "BBSManager";

    /**
     * Holder idiom: the instance is created when InstanceHolder is first initialized, which
     * happens on the first getInstance call and not when BBSManager itself is loaded.
     */
    private static class InstanceHolder {
        private static BBSManager instance = new BBSManager();
    }

    public static BBSManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Private, so the holder's instance is the only one that can exist.
     */
    private BBSManager() {
    }

    /**
     * 通过版块id获取消息列表
     */
    public ReturnMessage getBBSBoardMsgList(long boardId, long minId, int pageSize) {
        return UCAppcenterClient.getInstance().requestBBSBoardMsgList(boardId, minId, pageSize);
    }

    /**
     * 通过会话类型获取消息列表
     */
    public ReturnMessage getBBSMsgList(int sessionType, long minId, long boardId, int pageSize) {
        return UCAppcenterClient.getInstance().requestBBSList(sessionType, minId, boardId, pageSize);
    }

    /**
     * 删除消息
     */
    public ReturnMessage deleteBBSMsg(int sessionType, boolean isDeleteAll) {
        return UCAppcenterClient.getInstance().requestBBSMsgDelete(sessionType, isDeleteAll);
    }

    /**
     * 获取未读总数，成功时更新会话的未读数
     */
    public ReturnMessage getTotalUnreadCount() {
        ReturnMessage result = UCAppcenterClient.getInstance().requestBBSTotalUnreadCount();
        // On failure the result is returned untouched and the stored unread count keeps its old
        // value.
        if (result.isSuccessFul()) {
            // The success body is cast to BBSLastMsgInfo. Its totalUnreadCount is written against
            // the session id that BBSUtil gives for the BBS chat session.
            BBSLastMsgInfo bbsLastMsgInfo = (BBSLastMsgInfo) result.body;
            AppFactory.getSessionInfoDAO().updateNewMsgNum(BBSUtil.getBBSChatSessionID(), bbsLastMsgInfo.totalUnreadCount);
        }
        return result;
    }

    /**
     * 返回版块未读数量列表
     */
    public ReturnMessage getBoardUnreadCount(int[] sessionTypeList) {
        return UCAppcenterClient.getInstance().requestBBSUnreadCount(sessionTypeList);
    }

    /**
     * 查看某个版块的详细信息
     */
    public ReturnMessage getBoardInfo(int sessionType) {
        return UCAppcenterClient.getInstance().requestBBSBoardInfo(sessionType);
    }

    /**
     * 批量消息已读应答
     */
    public ReturnMessage batchAckRead(int sessionType) {
        ReturnMessage result = UCAppcenterClient.getInstance().requestBBSBatchAckRead(sessionType);

        return result;
    }

    /**
     * 创建评论
     */
    public ReturnMessage sendComment(BBSComment bbSComment) {
        // A null comment is rejected before any request, with code 101; the id and count checks
        // below return 102 instead.
        if (null == bbSComment) {
            LogUtil.e(TAG, "sendComment->Invalid param of comment null");
            return new ReturnMessage(101);
        }

        ReturnMessage ret = UCAppcenterClient.getInstance().requestBBSCmtCreate(bbSComment);

        return ret;
    }

    /**
     * 查看评论列表
     */
    public ReturnMessage getCommentList(long bbsId, long fromId, long toId, int pageCount) {
        // Only bbsId and pageCount are checked; fromId and toId go through as given. For example,
        // bbsId 5 with pageCount 0 returns 102 and no request is sent.
        if (bbsId <= 0 || pageCount <= 0) {
            LogUtil.e(TAG, "getCommentList->Invalid param of bbsId: %d, pageCount: %d", bbsId, pageCount);
            return new ReturnMessage(102);
        }

        ReturnMessage ret = UCAppcenterClient.getInstance().requestBBSCmtList(bbsId, fromId, toId, pageCount);

        return ret;
    }

    /**
     * 删除评论
     */
    public ReturnMessage deleteComment(long id) {
        // Zero and negative comment ids are rejected locally with code 102.
        if (id <= 0) {
            LogUtil.e(TAG, "deleteComment->Invalid param of commentId: %d", id);
            return new ReturnMessage(102);
        }

        ReturnMessage ret = UCAppcenterClient.getInstance().requestBBSCmtDelete(id);

        return ret;
    }

    /**
     * 返回某个帖子的评论数
     */
    public ReturnMessage getCommentCountByBBSId(long bbsId) {
        if (bbsId <= 0) {
            LogUtil.e(TAG, "getCommentCountByBBSId->Invalid param of bbsId: %d", bbsId);
            return new ReturnMessage(102);
        }

        ReturnMessage ret = UCAppcenterClient.getInstance().requestBBSCmtCount(bbsId);

        return ret;
    }

    /**
     * 查看评论的详情
     */
    public ReturnMessage getCommentInfo(long id) {
        if (id <= 0) {
            LogUtil.e(TAG, "getCommentInfo->Invalid param of commentId: %d", id);
            return new ReturnMessage(102);
        }

        ReturnMessage ret = UCAppcenterClient.getInstance().requestBBSCmtInfo(id);

        return ret;
    }

    /**
     * 保存子任务
     */
    public ReturnMessage saveBBSSubTask(long id, long bbsId, long pId, long uId, JSONArray arr) {
        // No checks here; every id and the JSON array are forwarded exactly as received.
        ReturnMessage ret = UCAppcenterClient.getInstance().requestBBSSubTaskSave(id, bbsId, pId, uId, arr);

        return ret;
    }

    /**
     * 返回待办任务数量
     */
    public ReturnMessage getTaskTodoCount(long user_id) {
        ReturnMessage ret = UCAppcenterClient.getInstance().requestTaskTodoCount(user_id);

        return ret;
    }

    /**
     * 返回话题数量
     */
    public ReturnMessage getDiscussTotalCount(int bucketType) {
        ReturnMessage ret = UCAppcenterClient.getInstance().requestDiscussTotalCount(bucketType);

        return ret;
    }


}
