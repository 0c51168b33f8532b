/*
 * Holds one board's latest message id, title and creation time, its unread total and its board
 * name.
 */
package com.sellelor.uc.biz.appcenter;

/**
 * 存储本地所有微应用最新消息未读信息
 */
public class BBSLastMsgInfo {
    // 该板块中最新的消息ID
    public long bbsId;

    // 板块ID
    public int boardId;

    // 该板块中最新消息标题
    public String bbsTitle;

    // 该板块中最新消息的创建时间
    public long bbsCreateTime;

    // 该板块未读消息总数
    public int totalUnreadCount;

    public String board_name;
}
