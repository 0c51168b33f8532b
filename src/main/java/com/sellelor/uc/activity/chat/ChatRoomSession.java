/*
 * Chat session that adds a context, the chat target object and a group-quit flag to the state
 * inherited from ChatSession. It answers whether messages may be sent or a conference started,
 * returns the target as a Contacter, Discussion or Conference by type check, and counts members by
 * session type. clear drops the held references.
 */
package com.sellelor.uc.activity.chat;

import android.content.Context;
import android.content.Intent;

import com.sellelor.uc.R;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.DiscussionMgr;

/**
 * ChatRoomSession
 * <p>
 * 聊天对象信息
 */
public class ChatRoomSession extends ChatSession {

    private static final String TAG = "ChatRoomSession";

    /**
     * 上下文
     */
    public transient Context context;

    /**
     * 是否已退出该群
     */
    public transient boolean groupQuit;

    /**
     * volatile, so a change made on one thread is seen by readers on other threads.
     */
    public volatile boolean hasSyncContacterInfo;
    /**
     * 对应的会话对象
     */
    private transient Object chatToObj;


    public ChatRoomSession() {
    }

    /**
     * Sets only the conversation type; context stays null, so cannotSendMsg must not be called
     * with showNotice true on such a session.
     */
    public ChatRoomSession(int type) {
        this.conversationType = type;
    }


    /**
     * 会话对象构造方法
     */
    public ChatRoomSession(Context context, Intent intent) {
        super(intent);
        this.context = context;
    }


    /**
     * 判断个人/群聊对象是否可发起消息
     *
     * @return boolean
     */
    public boolean cannotSendMsg(boolean showNotice) {

        // noSendMsg is checked first, so when both conditions hold only its notice appears;
        // context must be set whenever showNotice is true.
        if (noSendMsg) {
            if (showNotice) {
                PromptUtil.showToastMessage(context.getString(R.string.conf_chat_cancel_msg), context, true);
            }
            return true;
        }

        if (checkDiscussionQuit()) {
            if (showNotice) {
                PromptUtil.showToastMessage(context.getString(R.string.chat_group_me_quit_notice), context, true);
            }
            return true;
        }

        return false;
    }

    /**
     * 检查讨论组状态
     *
     * @return boolean 讨论组（群聊）不能发送消息时返回true，否则返回false
     */
    public boolean checkDiscussionQuit() {
        // 群聊天对象(讨论组或会议)且用户未加入该讨论组
        return (isGroupChat() || isConfChat()) && !DiscussionMgr.getInstance().isDiscussionJoined(getToId());
    }

    /**
     * 判断是否可发起多方会议
     *
     * @return boolean
     */
    public boolean cannotCreateConf() {

        // Uses the stored flags only, whereas cannotSendMsg also asks DiscussionMgr whether the
        // user has joined.
        return (noSendMsg || groupQuit);
    }

    /**
     * 会话对象清理
     */
    public void clear() {
        LogUtil.d(TAG, "clear");
        // Only references are dropped; the conversation type and flags remain, and context is null
        // afterwards.
        this.fromJID = null;
        this.toJID = null;
        this.sessionTitle = null;
        this.chatToObj = null;
        this.context = null;
    }


    public Contacter getChatToContactor() {
        // Each of the three getters returns null when the target is of another type, so at most
        // one of them is non-null.
        if (chatToObj instanceof Contacter) {
            return (Contacter) chatToObj;
        } else {
            return null;
        }
    }


    public Discussion getChatToDiscussion() {
        if (chatToObj instanceof Discussion) {
            return (Discussion) chatToObj;
        } else {
            return null;
        }
    }


    public Conference getChatToConference() {
        if (chatToObj instanceof Conference) {
            return (Conference) chatToObj;
        } else {
            return null;
        }
    }

    public void setChatToObj(Object object) {
        this.chatToObj = object;
    }

    /**
     * 获取当前会话的人数
     */
    public int getChatMemberCount() {
        int count = 0;
        // A single chat always counts 2. Group and conference counts read the target object and
        // stay 0 while it is unset; any other session type gives 0.
        if (isSingleChat()) {
            count = 2;
        } else if (isGroupChat()) {
            if (chatToObj != null) {
                count = getChatToDiscussion().count;
            }
        } else if (isConfChat()) {
            if (chatToObj != null) {
                count = getChatToConference().getConfPartSize();
            }
        }
        return count;
    }

    /**
     * 判断当前会话是否可以从云盘中选择文件
     */
    public boolean canSelectCloudFile() {
        // Always false for this session type.
        return false;
    }
}
