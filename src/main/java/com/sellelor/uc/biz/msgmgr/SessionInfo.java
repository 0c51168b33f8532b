package com.sellelor.uc.biz.msgmgr;

import android.text.TextUtils;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterMgr;
import com.sellelor.uc.thrift.JID;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 会话列表中的一个会话：由会话id（高32位会话类型，低32位对象id）标识，带最后一条消息、
 * 标题、头像、未读数、@标记、置顶序号和草稿
 */
public class SessionInfo implements Serializable, Comparable<SessionInfo> {
    private static final long serialVersionUID = 1L;

    public Message lastMsg;
    public String sessionTitle;
    public String avatarUri;
    public int newMsgNum;
    public boolean atFlag;
    /** 从会话列表删除（收到新消息时重新出现） */
    public boolean hidden;
    public boolean isArchived;
    public boolean isDeleted;
    public boolean needSoundPrompt;
    public boolean needVibratePrompt;
    /** 置顶的时间 */
    public long sessionTopTime;
    public String lastDraft;
    public long lastDraftTimestamp;
    /** 草稿中@的用户id，逗号分隔 */
    public String draftAtUserString;
    /** 搜索命中的消息数 */
    public int matchCount;

    private long chatSessionID;
    private int conversation;
    /** 置顶序号，越大越靠前；空为不置顶 */
    private String topIndex;

    public SessionInfo() {
    }

    public SessionInfo(Message lastMsg) {
        this.lastMsg = lastMsg;
        if (lastMsg != null) {
            this.chatSessionID = lastMsg.getChatSessionID();
            this.conversation = lastMsg.conversation;
        }
    }

    public long getChatSessionID() {
        if (chatSessionID == 0 && lastMsg != null) {
            chatSessionID = lastMsg.getChatSessionID();
        }
        return chatSessionID;
    }

    public void setChatSessionID(long chatSessionID) {
        this.chatSessionID = chatSessionID;
    }

    public int getConversationType() {
        return (int) (getChatSessionID() >> 32);
    }

    public int getIdentify() {
        return (int) getChatSessionID();
    }

    public int getConversation() {
        if (conversation == 0 && lastMsg != null) {
            conversation = lastMsg.conversation;
        }
        return conversation;
    }

    public void setConversation(int conversation) {
        this.conversation = conversation;
    }

    /**
     * 会话的对方：单聊为联系人，多人会话为群组
     */
    public JID getChatJID() {
        if (lastMsg != null && lastMsg.from != null && lastMsg.to != null) {
            return lastMsg.getChatJID();
        }
        return new JID(getIdentify(), MyApplication.getInstance().getCurSiteId(), 0);
    }

    public String getTopIndex() {
        return topIndex;
    }

    public void setTopIndex(String topIndex) {
        this.topIndex = TextUtils.isEmpty(topIndex) || "null".equals(topIndex) || "0".equals(topIndex) ? null : topIndex;
    }

    public void clearTopIndex() {
        topIndex = null;
        sessionTopTime = 0;
    }

    public boolean isTopSession() {
        return !TextUtils.isEmpty(topIndex);
    }

    /**
     * 由应用固定在列表顶部、不能取消置顶的会话（会议室管理）
     */
    public boolean isSystemTopSession() {
        return getConversationType() == Constants.SESSION_TYPE_ROOM_MANAGER;
    }

    public long getLastMsgTime() {
        return lastMsg != null ? lastMsg.timestamp : 0;
    }

    /**
     * 会话最后更新的时间：最后一条消息和草稿中较晚的
     */
    public long lastUpdateTimestamp() {
        return Math.max(getLastMsgTime(), TextUtils.isEmpty(lastDraft) ? 0 : lastDraftTimestamp);
    }

    public String getLastMsgTitle() {
        if (TextUtils.isEmpty(sessionTitle)) {
            initSessionTitleFromLocal();
        }
        return sessionTitle;
    }

    /**
     * 最后一条消息发送者的名称
     */
    public String getLastMsgFromName() {
        if (lastMsg == null || lastMsg.from == null) {
            return "";
        }
        Contacter contacter = ContacterMgr.getInstance().getContacter(lastMsg.from.userID);
        return contacter != null ? contacter.realName : MessageHelper.getContacterNameById(lastMsg.from.userID);
    }

    public String getLastMsgDesc() {
        if (lastMsg == null) {
            return "";
        }
        return lastMsg.getMsgDesc(true);
    }

    /**
     * 从本地（会话表、联系人、群组）取标题和头像
     */
    public void initSessionTitleFromLocal() {
        if (lastMsg == null) {
            return;
        }
        String[] title = MessageHelper.getMsgTitle(MyApplication.getInstance(), lastMsg);
        if (title != null && title.length >= 2) {
            if (!TextUtils.isEmpty(title[0])) {
                sessionTitle = title[0];
            }
            if (!TextUtils.isEmpty(title[1])) {
                avatarUri = title[1];
            }
        }
        if (TextUtils.isEmpty(sessionTitle) && getConversationType() == Constants.SESSION_TYPE_SINGLECHAT) {
            Contacter contacter = ContacterMgr.getInstance().getContacter(getIdentify());
            if (contacter != null) {
                sessionTitle = contacter.realName;
                avatarUri = contacter.avatarUrl;
            }
        }
    }

    /**
     * 本地没有时从服务器取联系人或群组的信息作为标题
     */
    public String getMsgTitleFromServer() {
        int type = getConversationType();
        if (type == Constants.SESSION_TYPE_SINGLECHAT) {
            com.sellelor.uc.base.common.ReturnMessage rm = ContacterMgr.getInstance().getContacterByIdFromServer(getIdentify(), 1, 0);
            Contacter contacter = rm.isSuccessFul() ? (Contacter) rm.body : null;
            if (contacter != null) {
                sessionTitle = contacter.realName;
                avatarUri = contacter.avatarUrl;
            }
        } else if (type == Constants.SESSION_TYPE_GRPCHAT || type == Constants.SESSION_TYPE_CLUCHAT
                || type == Constants.SESSION_TYPE_CLOUDCHAT) {
            com.sellelor.uc.base.common.ReturnMessage rm = com.sellelor.uc.biz.contact.DiscussionMgr.getInstance()
                    .getDiscussionFromServer(getIdentify(), 0);
            if (rm.isSuccessFul() && rm.body instanceof com.sellelor.uc.biz.contact.Discussion) {
                com.sellelor.uc.biz.contact.Discussion d = (com.sellelor.uc.biz.contact.Discussion) rm.body;
                sessionTitle = d.name;
                avatarUri = d.avatarUrl;
            }
        }
        return sessionTitle;
    }

    public List<Integer> draftAtUserList() {
        List<Integer> list = new ArrayList<Integer>();
        if (!TextUtils.isEmpty(draftAtUserString)) {
            for (String id : draftAtUserString.split(",")) {
                try {
                    list.add(Integer.valueOf(id.trim()));
                } catch (NumberFormatException e) {
                    // skip
                }
            }
        }
        return list;
    }

    /**
     * 用other的内容更新本会话（id不变）
     */
    public void copyValue(SessionInfo other) {
        if (other == null) {
            return;
        }
        lastMsg = other.lastMsg;
        if (!TextUtils.isEmpty(other.sessionTitle)) {
            sessionTitle = other.sessionTitle;
        }
        if (!TextUtils.isEmpty(other.avatarUri)) {
            avatarUri = other.avatarUri;
        }
        newMsgNum = other.newMsgNum;
        atFlag = other.atFlag;
        hidden = other.hidden;
        conversation = other.getConversation();
        lastDraft = other.lastDraft;
        lastDraftTimestamp = other.lastDraftTimestamp;
        draftAtUserString = other.draftAtUserString;
    }

    /**
     * 置顶会话在前（置顶序号大的在前），其余按更新时间从新到旧
     */
    @Override
    public int compareTo(SessionInfo another) {
        boolean top = isTopSession(), otherTop = another.isTopSession();
        if (top != otherTop) {
            return top ? -1 : 1;
        }
        if (top) {
            long a = parse(topIndex), b = parse(another.topIndex);
            if (a != b) {
                return a > b ? -1 : 1;
            }
        }
        long t1 = lastUpdateTimestamp(), t2 = another.lastUpdateTimestamp();
        return t1 == t2 ? 0 : (t1 > t2 ? -1 : 1);
    }

    private static long parse(String s) {
        try {
            return Long.parseLong(s);
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SessionInfo && ((SessionInfo) o).getChatSessionID() == getChatSessionID();
    }

    @Override
    public int hashCode() {
        long id = getChatSessionID();
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public String toString() {
        return "SessionInfo[id=" + getChatSessionID() + ", title=" + sessionTitle + ", new=" + newMsgNum + ", top="
                + topIndex + ", lastMsg=" + lastMsg + "]";
    }
}
