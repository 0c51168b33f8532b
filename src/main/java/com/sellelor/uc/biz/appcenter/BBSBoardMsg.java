package com.sellelor.uc.biz.appcenter;

import com.sellelor.uc.base.log.LogUtil;

import java.io.Serializable;

/**
 * Two messages are equal when they share a boardId, whatever their other fields hold.
 */
public class BBSBoardMsg implements Serializable, Comparable<BBSBoardMsg> {

    private static final String TAG = "BBSBoardMsg";

    public int boardId; //频道ID

    public String boardName; //频道名

    public String firstPinyin; //首字全拼音

    public String avatar;

    public long bbsId; //信息ID

    public String bbsTitle; //信息标题

    public long bbsCreateTime; //信息创建时间

    public int unreadCount; //未读信息数目

    /**
     * 保存着频道消息所属分组名称
     */
    public String category;

    /**
     * Sorts by bbsCreateTime descending, so the board whose latest message is newest comes first.
     */
    @Override
    public int compareTo(BBSBoardMsg another) {
        if (null == another) {
            return -1;
        }
        return this.bbsCreateTime > another.bbsCreateTime ? -1 : 1;
    }

    /**
     * 只比较两个对象是否是同一个频道
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof BBSBoardMsg)) {
            return false;
        }

        BBSBoardMsg that = (BBSBoardMsg)o;

        // Only boardId decides equality, matching hashCode, so two messages from one board count
        // as one in sets and list lookups.
        if (this.boardId != that.boardId) {
            return false;
        }

        return true;
    }

    /**
     * With isIncreaseCount the unread count grows by one, e.g. 3 becomes 4; otherwise it takes the
     * new item's count. Board name, avatar and category are left unchanged.
     */
    public void updateByMsg(BBSBoardMsg newMsgItem, boolean isIncreaseCount) {
        // A null item is logged and changes nothing.
        if (null == newMsgItem) {
            LogUtil.e(TAG, "updateFromMsg->invalid param of newMsgItem null");
            return;
        }
        // 以下属性需要根据新的消息来更新
        this.bbsId = newMsgItem.bbsId;
        this.bbsTitle = newMsgItem.bbsTitle;
        this.bbsCreateTime = newMsgItem.bbsCreateTime;
        if (isIncreaseCount) { // 在原来的未读数量上面增加1
            this.unreadCount++;
        } else {
            this.unreadCount = newMsgItem.unreadCount;
        }
    }

    @Override
    public int hashCode() {
        return boardId;
    }

    @Override
    public String toString() {
        return "BBSBoardMsg{" +
            "boardId=" + boardId +
            ", boardName='" + boardName + '\'' +
            ", firstPinyin='" + firstPinyin + '\'' +
            ", avatar='" + avatar + '\'' +
            ", bbsId=" + bbsId +
            ", bbsTitle='" + bbsTitle + '\'' +
            ", bbsCreateTime=" + bbsCreateTime +
            ", unreadCount=" + unreadCount +
            ", category=" + category +
            '}';
    }
}
