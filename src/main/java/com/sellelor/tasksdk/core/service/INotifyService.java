/*
 * Declares notification creation and message queries. These cover at-me lists, unread counts and
 * sessions, per-task message lists, deletion, revocation, state changes and content URL rewrites.
 */
package com.sellelor.tasksdk.core.service;

import com.sellelor.tasksdk.core.entity.content.IContent;

public interface INotifyService {

    /**
     * The overload below is the same call without the tag argument.
     */
    int createNotify(String taskList, IContent content, String tag);
    int createNotify(String taskList, IContent content);

    /**
     * 获取人员在清单中的未读@我消息
     * */
    int queryAtMsgList(String inMfUid, int count, int totalCount);

    /**
     * Deletes the given message ids under one notify uid.
     */
    int deleteAtMsg(String notifyUid, long[] msgIds);

    int deleteMessage(String notifyUid);

    int queryUnreadUserCount(String atExceptConv, long[] uids);

    int queryUnreadUserList(String inMfUid, long[] uids);

    int queryMsgListByTaskId(String taskUid, long msgId, long timestamp, int loadType, boolean isClean);

    /**
     * Accepts any number of extra arguments as varargs after the old URL.
     */
    int updateContentUrl(String inMfUid, String oldUrl, Object... params);

    int queryTaskMsgList(long inMfUid, long msgId, long timestamp, int loadType);

    int updateMsgState(String notifyUid, byte verifyState);

    /**
     * Marked deprecated, so new callers should not rely on it.
     */
    @Deprecated
    int undoDeleteComment(String notifyUid);

    int changeNotifyUnread(String uid);

    int revocationMsg(String noticeUid, String originNoticeUid);

    int queryUnreadCountByTaskId(String taskUid);

    /**
     * Counts by an array of string uids; the overload below takes long uids instead.
     */
    int queryUnreadCount(String[] inMfUid, int isAt);

    int queryUnreadCount(long[] uids, int isAt);

    int queryUnreadSessions(long[] uids, int isAt);

}
