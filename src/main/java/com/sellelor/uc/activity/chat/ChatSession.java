/*
 * Holds the identity of one chat session: a 64-bit session id, the session type taken from it, a
 * conversation id, a title, and the sender and recipient JIDs. Instances come from an Intent's
 * extras, from explicit values through init, from a received Message, or from a Discussion or
 * Contacter through the static factories. Every one of these paths sets fromJID to the current
 * user's JID. The type predicates compare conversationType with the Constants session types.
 * getMsgTypeCondition supplies the conference message types that ChatTransceiver uses to filter
 * state updates.
 */
package com.sellelor.uc.activity.chat;

import android.content.Intent;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.MessageHelper;
import com.sellelor.uc.mq.msgparser.MessageParserUtil;
import com.sellelor.uc.thrift.ConfMessageType;
import com.sellelor.uc.thrift.JID;

import java.io.Serializable;

public class ChatSession implements Serializable {
    private final static String TAG = "ChatSession";
    private static final long serialVersionUID = 6519149408824277598L;
    /**
     * Packs the session type into the high 32 bits and, per the note on
     * getIdentifyFromChatSessionID, the peer id into the low 32 bits.
     */
    public long chatSessionID;      // use as key
    public int conversationType;    // session type, taken from the high 32 bits of chatSessionID
    public int conversation;        // conversation id
    public String sessionTitle;
    public JID fromJID;
    public JID toJID;
    public boolean noSendMsg;
    public int confId;

    protected ChatSession(){

    }

    /**
     * Missing numeric extras default to 0, so an Intent without a session id yields
     * conversationType 0. confId is set only by this constructor; every other path leaves it at 0.
     */
    public ChatSession(Intent data){
        this.conversation = data.getIntExtra("extra_conversation",0);
        this.sessionTitle = data.getStringExtra("extra_session_title");
        this.chatSessionID = data.getLongExtra("extra_session_id",0);
        this.toJID = (JID) data.getSerializableExtra("extra_chat_tojid");
        this.noSendMsg = data.getBooleanExtra("no_send_msg",false);
        this.fromJID = MessageParserUtil.getCurrentUserJID();
        // The shift followed by the int cast keeps the high 32 bits; for example
        // 0x0000000300000064 gives type 3, while its low half is 100.
        this.conversationType = (int) (chatSessionID >> 32);
        this.confId = data.getIntExtra("extra_conf_id", 0);
        LogUtil.i(TAG, "Constructor->build from param: chsid = %d, stitle = %s, conv = %d, toJid - %s, noSendMsg = %b", chatSessionID, sessionTitle, conversation, toJID, noSendMsg);
    }

    public ChatSession(long chatSessID,String sessionTitle, int conversation, JID toJID,boolean noSendMsg){
        init(chatSessID, sessionTitle, conversation, toJID, noSendMsg);
    }

    /**
     * Can re-point an existing instance; it leaves confId untouched.
     */
    public void init(long chatSessID,String sessionTitle,int conversation,JID toJID,boolean noSendMsg){
        this.chatSessionID = chatSessID;
        this.sessionTitle = sessionTitle;
        this.conversation = conversation;
        this.toJID = toJID;
        this.noSendMsg = noSendMsg;
        this.fromJID = MessageParserUtil.getCurrentUserJID();
        this.conversationType = (int) (chatSessionID >> 32);
        LogUtil.i(TAG, "init->init from param: chsid = %d, stitle = %s, conv = %d, toJid - %s, noSendMsg = %b", chatSessionID, sessionTitle, conversation, toJID, noSendMsg);
    }

    /**
     * The title is the first entry returned by getMsgTitle and stays null when that call returns
     * null or an empty array. noSendMsg keeps its default of false.
     */
    public ChatSession(Message msg){
        this.conversation = msg.conversation;
        this.chatSessionID = msg.getChatSessionID();
        this.conversationType = msg.getConversationType();
        this.toJID = msg.getChatJID();
        this.fromJID = MessageParserUtil.getCurrentUserJID();
        String[] temp = MessageHelper.getMsgTitle(MyApplication.getInstance(), msg);
        if(temp != null && temp.length >= 1) {
            this.sessionTitle = temp[0];
        }
        LogUtil.i(TAG, "Constructor->build from msg: %s", msg);
    }

    /**
     * Any other type, including null (instanceof is false for null), yields null.
     */
    public static ChatSession fromChatToObj(Object chatToObj) {
        if(chatToObj instanceof Discussion) {
            return fromDiscussion((Discussion) chatToObj);
        } else if(chatToObj instanceof Contacter) {
            return fromContacter((Contacter) chatToObj);
        }
        return null;
    }

    /**
     * Takes the session id from the discussion and derives the type from it; conversation is reset
     * to 0.
     */
    public static ChatSession fromDiscussion(Discussion p_discussion) {
        ChatSession instance = new ChatSession();
        instance.chatSessionID = p_discussion.getChatSessionID();
        instance.conversationType =(int) (instance.chatSessionID >> 32);
        instance.fromJID = MessageParserUtil.getCurrentUserJID();
        instance.conversation = 0;
        instance.toJID = new JID(p_discussion.ID,p_discussion.siteID,0);
        instance.noSendMsg = false;
        instance.sessionTitle = p_discussion.name;
        return instance;
    }

    /**
     * Works in the opposite direction from fromDiscussion: it fixes the single-chat type and
     * builds the session id from that type and the user id.
     */
    public static ChatSession fromContacter(Contacter p_contacter) {
        ChatSession instance = new ChatSession();
        instance.conversationType = Constants.SESSION_TYPE_SINGLECHAT;
        instance.chatSessionID = Message.getChatSessionID(instance.conversationType,p_contacter.userID);
        instance.fromJID = MessageParserUtil.getCurrentUserJID();
        instance.conversation = 0;
        instance.toJID = new JID(p_contacter.userID,p_contacter.siteID,0);
        instance.noSendMsg = false;
        instance.sessionTitle = p_contacter.realName;
        return instance;
    }

    public boolean isConfChat(){
        return conversationType == Constants.SESSION_TYPE_CONFERENCE;
    }

    public boolean isCloudChat(){
        return conversationType == Constants.SESSION_TYPE_CLOUDCHAT;
    }

    public boolean isSingleChat(){
        return conversationType == Constants.SESSION_TYPE_SINGLECHAT;
    }

    public boolean isAppChat(){
        return conversationType == Constants.SESSION_TYPE_APPLY;
    }

    /**
     * Cloud chat is also listed here, so a cloud session answers true to both isCloudChat and
     * isGroupChat.
     */
    public boolean isGroupChat(){
        return conversationType == Constants.SESSION_TYPE_GRPCHAT || conversationType == Constants.SESSION_TYPE_CLUCHAT || conversationType == Constants.SESSION_TYPE_CLOUDCHAT;
    }

    /**
     * chatSessionID: high 32 | low 32
     *                msgType   toId
     * 所以可以直接从chatSessionID的低32位转换出toId
     */
    public int getIdentifyFromChatSessionID(){
        // The cast truncates to the low 32 bits; 0x0000000300000064 returns 100.
        return (int) chatSessionID;
    }

    public int getToId(){
        // Requires toJID to be set; otherwise the field access throws a NullPointerException.
        return toJID.userID;
    }

    /**
     * Returns null for every non-conference session, so callers must accept a null condition.
     */
    public int[] getMsgTypeCondition() {
        if(isConfChat()) {
            return new int[]{ConfMessageType.ConfChatMsg.getValue(), ConfMessageType.ConfSummaryMsg.getValue(),
                    ConfMessageType.ConfUploadMsg.getValue(), ConfMessageType.ConfDelDocMsg.getValue(),
                    ConfMessageType.ConfReportMsg.getValue()};
        }
        return null;
    }
}
