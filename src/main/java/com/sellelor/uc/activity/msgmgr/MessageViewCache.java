package com.sellelor.uc.activity.msgmgr;

import com.sellelor.uc.biz.msgmgr.Message;

/**
 * 消息列表的数据与行视图缓存：后台任务按消息本地 key 找到显示该消息的行来更新进度和状态，
 * 也按编号查找、判断消息是否已在列表中。
 */
public interface MessageViewCache {
    MsgHolder.ChatViewHolder getViewHolder(long localKey);

    Message getMsg(int msgId, int msgType);

    Message getFirstMessage();

    Message getLastMessage();

    boolean contains(Message message);
}
