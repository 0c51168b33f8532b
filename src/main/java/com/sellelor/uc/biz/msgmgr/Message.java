/*
 * Holds one UC message: its sender and recipient JIDs (from, to and an optional toPrivate), three
 * priority bytes, the appid, protocoltype and protocolid codes, and a content object that may be a
 * ConfChatContent wrapper. getChatSessionID turns appid, protocoltype and the JIDs into a 64-bit
 * key, with the conversation type in the high 32 bits and an identifier in the low 32 bits, and
 * caches it in chatSessionID. getIdentify, getConversationType, getToUserID and getChatJID all
 * read that key back. getChatContent unwraps conference content by protocolid, and the is...Msg
 * predicates classify that result. Static mappers convert between SessionType and the
 * conversation-type constants, pri bytes pack into one long for storage, and the @ list
 * round-trips through JSON.
 */
package com.sellelor.uc.biz.msgmgr;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.file.FileTransportManager;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.CalendarUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.biz.appcenter.TudouManager;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.mq.msgparser.MessageSerializer;
import com.sellelor.uc.mq.msgsender.MessageBuilder;
import com.sellelor.uc.thrift.APIFileContent;
import com.sellelor.uc.thrift.APIImageContent;
import com.sellelor.uc.thrift.APIMessageType;
import com.sellelor.uc.thrift.AppId;
import com.sellelor.uc.thrift.AudioChatMessageType;
import com.sellelor.uc.thrift.ChannelPriType;
import com.sellelor.uc.thrift.ChatMediaType;
import com.sellelor.uc.thrift.ChatMessageType;
import com.sellelor.uc.thrift.CloudFileContent;
import com.sellelor.uc.thrift.CloudFileMessageId;
import com.sellelor.uc.thrift.CodeCreateContent;
import com.sellelor.uc.thrift.CommentCreateContent;
import com.sellelor.uc.thrift.ConfChatContent;
import com.sellelor.uc.thrift.ConfChatMessageId;
import com.sellelor.uc.thrift.ConfMessageType;
import com.sellelor.uc.thrift.ConfSummaryContent;
import com.sellelor.uc.thrift.ConfUploadContent;
import com.sellelor.uc.thrift.DocumentContent;
import com.sellelor.uc.thrift.EmojiContent;
import com.sellelor.uc.thrift.GroupMessageId;
import com.sellelor.uc.thrift.IQInviteContent;
import com.sellelor.uc.thrift.IQRejectContent;
import com.sellelor.uc.thrift.InstantConfInviteMessageId;
import com.sellelor.uc.thrift.JID;
import com.sellelor.uc.thrift.LinkShareContent;
import com.sellelor.uc.thrift.MediaContent;
import com.sellelor.uc.thrift.MessageForwardContent;
import com.sellelor.uc.thrift.PriType;
import com.sellelor.uc.thrift.ReportContent;
import com.sellelor.uc.thrift.SessionType;
import com.sellelor.uc.thrift.SummaryCreateContent;
import com.sellelor.uc.thrift.SystemProtoMessageType;
import com.sellelor.uc.thrift.TextContent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 统一的UC消息类型
 */
public class Message implements Serializable, Comparable<Message> {
    private static final String TAG = "Message";

    private static final long serialVersionUID = -5211270990225277400L;

    public int id;

    public short version;

    public byte pri;

    public byte protocoltype;

    public short protocolid;

    public short appid;

    public String msgContent;

    public Object content;

    public String reserve;

    public long timestamp;

    public long seq;

    /**
     * Starts at -1 and is not touched by any method in this class.
     */
    public long dbUpdateTime = -1L;

    public int conversation;

    public JID from;

    public JID to;

    /**
     * Cache for getChatSessionID; only a positive value is reused, so 0 means it has not been
     * derived yet or could not be derived. setChatSesssionID can also preset it.
     */
    private long chatSessionID;

    /**
     * Read by isSending (0), isSended (2 or higher) and rewritten by setMsgReadState to 3, 4 or 5.
     */
    public byte state;

    /**
     * Starts at -1 and is not touched by any method in this class.
     */
    public int unReadCount = -1;

    public int contentLen;

    public long serviceId;

    public short contentFieldId;

    public JID toPrivate;

    /**
     * Default for new messages; the constructor overrides it. It is packed into bits 8 to 15 by
     * getDBPri.
     */
    public byte controlPri = MessageBuilder.getControlPri(true, true, true, true);

    /**
     * Default channel; the constructor overrides it. It is packed from bit 16 upward by getDBPri.
     */
    public short channelPri = (short)ChannelPriType.channel0.getValue();

    /**
     * isRecording reports true only when this equals 1.
     */
    public byte msgState;

    public String keyWord;

    public boolean canSave = true;

    public String topindex;

    public int event_id;

    public int[] relateUIds;

    /**
     * Users mentioned with @. createGroupAtUserList fills it, getAtUserList writes it out as JSON,
     * and atMe(true) can remove the current user from it.
     */
    public List<JID> groupAtUsers;

    public Message() {

    }

    public Message(int id, short version, byte pri, byte protocoltype, short protocolid, short appid, Object content, long timestamp, int conversation,
            JID from, JID to, long seq, int state, short contentFieldId, byte controlPri, short channelPri, JID toPrivate) {
        // Field initializers have already run at this point. The assignments below override the
        // controlPri and channelPri defaults. msgContent, serviceId and groupAtUsers stay at their
        // defaults.
        this();
        this.id = id;
        this.version = version;
        this.pri = pri;
        this.protocoltype = protocoltype;
        this.protocolid = protocolid;
        this.appid = appid;
        this.content = content;
        this.timestamp = timestamp;
        this.conversation = conversation;
        this.from = from;
        this.to = to;
        this.seq = seq;
        // state arrives as an int and is narrowed to a byte, so only its low 8 bits are kept.
        this.state = (byte)state;
        this.contentFieldId = contentFieldId;
        this.controlPri = controlPri;
        this.channelPri = channelPri;
        this.toPrivate = toPrivate;
    }

    @Override
    public String toString() {
        // Content text is cut to its first 100 characters so large payloads do not flood the log
        // line; a null content prints as an empty string.
        String contentStr = "";
        if (content != null) {
            contentStr = content.toString();
            if (contentStr.length() > 100) {
                contentStr = contentStr.substring(0, 100);
            }
        }
        return "Message [id=" + id + ", version=" + version + ", pri=" + pri + ", protocoltype=" + protocoltype + ", protocolid=" + protocolid
                + ", appid=" + appid + ", msgContent=" + msgContent + ", timestamp=" + timestamp + ", conversation=" + conversation + ", from="
                + from + ", to=" + to + ", seq=" + seq + ", chatSessionID=" + chatSessionID + ", state=" + state + ", contentLen= " + contentLen
                + ", contentFieldId=" + contentFieldId + ", toPrivate=" + toPrivate + ", controlPri=" + controlPri + ", channelPri=" + channelPri
                + ", groupAtUsers=" + groupAtUsers + ", serviceId=" + serviceId + ", content=" + contentStr + "]";
    }

    /**
     * Built from sender userID alone: copies of one message that equals matches by seq may carry
     * different local ids, so the local id is left out.
     */
    public int hashCode() {
        int prime = 31;
        int result = 1;
        // When from is null the result is 31; for sender userID 1000 it is 31 + 1000 = 1031.
        result = prime * result + ((from == null) ? 0 : from.userID);
        return result;
    }

    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null) {
            return false;
        }
        if (getClass() != object.getClass()) {
            return false;
        }
        Message message = (Message)object;
        // When both messages carry a server seq, seq alone decides equality, even if the senders
        // or local ids differ.
        if (seq > 0 && message.seq > 0) {
            return seq == message.seq;
        }

        // Without two positive seqs, equality falls back to same sender plus same local id. A null
        // from on either side, or one seq set and the other 0, therefore gives false unless both
        // are the same object.
        if (from != null && message.from != null) {
            if (from.equals(message.from)) {
                return this.id == message.id;
            }
        }
        return false;
    }

    @Override
    public int compareTo(Message message) {
        // A null argument makes this message sort first, so nulls end up after every message.
        if (message == null) {
            return -1;
        }
        // Orders by timestamp first. For example, timestamps 100 and 200 give -1 no matter what
        // the seqs are.
        if (this.timestamp > message.timestamp) {
            return 1;
        } else if (this.timestamp < message.timestamp) {
            return -1;
        } else {
            // On equal timestamps, seq breaks the tie only when both are positive; otherwise the
            // two messages compare as equal.
            if (this.seq > 0 && message.seq > 0) {
                if (this.seq > message.seq) {
                    return 1;
                } else if (this.seq < message.seq) {
                    return -1;
                } else {
                    return 0;
                }
            }
            return 0;
        }
    }

    private int getOppositeId(int myId) {
        // Returns the other party: the recipient if the given user sent the message, otherwise the
        // sender. Both from and to must be non-null.
        if (from.userID == myId) {
            return to.userID;
        } else {
            return from.userID;
        }
    }

    public long getChatSessionID() {
        // Derives the key at most once per positive result. A result of 0 is not cached, so the
        // derivation repeats on each call.
        if (chatSessionID > 0) {
            return chatSessionID;
        }
        // The logged-in user id picks the other party for one-to-one sessions in several branches
        // below.
        int myId = MyApplication.getInstance().getAppUserId();
        if (appid == AppId.AppChat.getValue()) {
            if (this.protocoltype == ChatMessageType.NormalChat.getValue()) {
                // One-to-one chat is keyed by the other user. The same conversation therefore gets
                // the same key whether the message was sent or received.
                chatSessionID = getChatSessionID(Constants.SESSION_TYPE_SINGLECHAT, getOppositeId(myId));
            } else if (this.protocoltype == ChatMessageType.DiscussionChat.getValue()) {
                chatSessionID = getChatSessionID(Constants.SESSION_TYPE_GRPCHAT, to.userID);
            } else if (this.protocoltype == ChatMessageType.GroupChat.getValue()) {
                chatSessionID = getChatSessionID(Constants.SESSION_TYPE_CLUCHAT, to.userID);
            } else if (this.protocoltype == ChatMessageType.CloudFileChat.getValue()) {
                chatSessionID = getChatSessionID(Constants.SESSION_TYPE_CLOUDCHAT, to.userID);
            }
        } else if (appid == AppId.AppOrganization.getValue()) {
            chatSessionID = getChatSessionID(Constants.SESSION_TYPE_ORGANIZE, 0);
        } else if (appid == AppId.AppMeeting.getValue()) {
            if (this.protocoltype == ConfMessageType.NormalInstantConfInviteMsg.getValue()) {
                if (this.protocolid == InstantConfInviteMessageId.IQInvite.getValue()) {
                    // Only invites from someone else get a session; the current user's own invites
                    // leave chatSessionID unchanged.
                    if (from.userID != myId) {
                        chatSessionID = getChatSessionID(Constants.SESSION_TYPE_SINGLECHAT, getOppositeId(myId));
                    }
                }
            } else if (this.protocoltype == ConfMessageType.DiscussionInstantConfInviteMsg.getValue()) {
                if (this.protocolid == InstantConfInviteMessageId.IQInvite.getValue()) {
                    if (from.userID != myId) {
                        chatSessionID = getChatSessionID(Constants.SESSION_TYPE_GRPCHAT, to.userID);
                    }
                }
            } else {
                // Conference sessions use the high 32 bits of the conference id taken from the
                // message as the identifier.
                long confId = MessageHelper.getConfIdFromMsg(this);
                chatSessionID = getChatSessionID(Constants.SESSION_TYPE_CONFERENCE, (int)(confId >> 32));
            }
        } else if (appid == AppId.AppNotify.getValue()) {
            if (this.protocoltype == SystemProtoMessageType.GroupRemind.getValue()) {
                chatSessionID = getChatSessionID(Constants.SESSION_TYPE_GRPCHAT, to.userID);
            } else {
                // Notifications other than group reminders are keyed by their protocoltype, so
                // each protocoltype forms its own system session.
                chatSessionID = getChatSessionID(Constants.SESSION_TYPE_SYSTEM, protocoltype);
            }
        } else if (appid == AppId.AppFiletransfer.getValue()) {
            chatSessionID = getChatSessionID(Constants.SESSION_TYPE_SINGLECHAT, getOppositeId(myId));
        } else if (appid == AppId.AppAudio.getValue()) {
            if (this.protocoltype == AudioChatMessageType.DefaultType.getValue()) {
                chatSessionID = getChatSessionID(Constants.SESSION_TYPE_SINGLECHAT, getOppositeId(myId));
            } else if (this.protocoltype == AudioChatMessageType.AudioCallRecord.getValue()) {
                // A call record whose sender and recipient are the same user has no other party to
                // key on, so the phone number is used instead.
                if (from.userID == to.userID) {
                    // 发送者与接收者相同的通话记录，按电话号码建立会话
                    long phone = StringUtil.parsePhoneToLong(MessageHelper.getPhoneNumberFromAudioMsg(this));
                    // The mask keeps the phone value to 31 bits, so the int passed in is never
                    // negative. A negative id would sign-extend and overwrite the conversation
                    // type in the high word. For example, phone 0x1_2345_6789 becomes 0x2345_6789.
                    chatSessionID = getChatSessionID(Constants.SESSION_TYPE_AUDIOCHAT, (int)(phone & 0x7fffffffL));
                } else {
                    chatSessionID = getChatSessionID(Constants.SESSION_TYPE_SINGLECHAT, getOppositeId(myId));
                }
            } else if (this.protocoltype == AudioChatMessageType.AudioUnfamiliarCallRecord.getValue()) {
                long phone = StringUtil.parsePhoneToLong(MessageHelper.getPhoneNumberFromAudioMsg(this));
                chatSessionID = getChatSessionID(Constants.SESSION_TYPE_AUDIOCHAT, (int)(phone & 0x7fffffffL));
            } else if (this.protocoltype == AudioChatMessageType.DiscussionType.getValue()) {
                chatSessionID = getChatSessionID(Constants.SESSION_TYPE_GRPCHAT, to.userID);
            } else if (this.protocoltype == AudioChatMessageType.GroupType.getValue()) {
                chatSessionID = getChatSessionID(Constants.SESSION_TYPE_CLUCHAT, to.userID);
            }
        } else if (appid == AppId.AppCalendar.getValue()) {
            chatSessionID = getChatSessionID(Constants.SESSION_TYPE_SINGLECHAT, getOppositeId(myId));
        } else if (appid == AppId.AppAPI.getValue()) {
            if (this.protocoltype == APIMessageType.AppMsg.getValue()) {
                // When the direct_type bit is set in pri, the session is keyed by the recipient;
                // otherwise it is keyed by the sender.
                if ((pri & PriType.direct_type.getValue()) == PriType.direct_type.getValue()) {
                    chatSessionID = getChatSessionID(Constants.SESSION_TYPE_APPLY, to.userID);
                } else {
                    chatSessionID = getChatSessionID(Constants.SESSION_TYPE_APPLY, from.userID);
                }
            }
        } else if (appid == AppId.AppTodoTask.getValue()) {
            chatSessionID = getChatSessionID(Constants.SESSION_TYPE_TODO_TASK, to.userID);
        } else if (appid == AppId.AppThirdparty.getValue()) {
            if (serviceId == TudouManager.getInstance().getTodoServiceId()) {
                chatSessionID = getChatSessionID(Constants.SESSION_TYPE_TODO_TASK, to.userID);
            }
        } else if (appid == AppId.AppRoomManagement.getValue()) {
            chatSessionID = getChatSessionID(Constants.SESSION_TYPE_ROOM_MANAGER, to.userID);
        } else {
            // Unknown appids give 0, which callers see as identifier 0 and conversation type 0.
            chatSessionID = 0;
        }
        return chatSessionID;
    }

    public int getToUserID() {
        // Conference messages return the recipient directly; all others return the low 32 bits of
        // the session key.
        if (isConfMsg()) {
            return to.userID;
        }
        return getIdentify();
    }

    public void setChatSesssionID(long chatSessionID) {
        // A positive value set here bypasses the derivation in getChatSessionID; 0 or a negative
        // value lets it run again.
        this.chatSessionID = chatSessionID;
    }

    public int getIdentify() {
        // The int cast keeps the low 32 bits. For a key built from type 3 and id 7
        // (0x0000000300000007), this returns 7.
        return (int)getChatSessionID();
    }

    public int getConversationType() {
        // Shifting right 32 bits returns the conversation type stored in the high word; for the
        // key above, that is 3.
        return (int)(getChatSessionID() >> 32);
    }

    public long getLocalKey() {
        // 发送者的userId(高32位)+消息id(低32位)
        return (((long)from.userID) << 32) | id;
    }

    public boolean isFromMe() {
        int myId = MyApplication.getInstance().getAppUserId();
        return from.userID == myId;
    }

    public String getMsgDesc(Object... objects) {
        String desc = MessageHelper.getContentDesc(MyApplication.getInstance(), this, objects);
        return desc == null ? "" : desc;
    }

    /**
     * 返回消息是否已发送
     */
    public boolean isSended() {
        // A message still being sent never counts as sent, even if its state is already 2 or
        // higher.
        if (isSending()) {
            return false;
        }
        // With state 0 and no send in progress the result is false, because 0 < 2.
        return this.state >= 2;
    }

    public boolean isSending() {
        LogUtil.d(TAG, " isSending state start-> state = %s", state);
        // Only state 0 can be in flight; any other state returns false without checking the sender
        // or upload queues.
        if (this.state != 0) {
            return false;
        }
        // A message counts as sending when MessageSender holds it, or when a file upload callback
        // is still registered under the same local key.
        boolean isSending = MessageSender.isMsgSending(getLocalKey());
        LogUtil.d(TAG, " isSending state -> isSending = %s", isSending);
        if (!isSending) {
            if (FileTransportManager.instance().getFsUploadCallByLocalKey(getLocalKey()) != null) {
                LogUtil.d(TAG, " isSending state -> FSUploadCallBack is not null ");
                return true;
            } else {
                LogUtil.d(TAG, " isSending state -> FSUploadCallBack is  null ");
                return false;
            }
        }
        return isSending;
    }

    public boolean needUpload() {
        // API files always need an upload; API images and media depend on what
        // MessageSender.needMediaUpload decides for that content.
        if (content instanceof APIImageContent) {
            return MessageSender.needMediaUpload((APIImageContent)content);
        } else if (content instanceof APIFileContent) {
            return true;
        } else if (content instanceof MediaContent) {
            return MessageSender.needMediaUpload((MediaContent)content);
        } else if (content instanceof ConfChatContent && protocolid == ConfChatMessageId.MediaType.getValue()) {
            return MessageSender.needMediaUpload(((ConfChatContent)content).media);
        }
        return false;
    }

    public Object getChatContent() {
        // Conference chat content wraps one payload per protocolid; this picks the field that
        // matches the protocolid. An unlisted protocolid returns null, so every content predicate
        // below is false for it.
        if (content instanceof ConfChatContent) {
            if (this.protocolid == ConfChatMessageId.TextType.getValue()) {
                return ((ConfChatContent)content).text;
            } else if (this.protocolid == ConfChatMessageId.MediaType.getValue()) {
                return ((ConfChatContent)content).media;
            } else if (this.protocolid == ConfChatMessageId.RevocationMsg.getValue()) {
                return ((ConfChatContent)content).revocation;
            } else if (this.protocolid == ConfChatMessageId.EmojiMsg.getValue()) {
                return ((ConfChatContent)content).emoji;
            } else if (this.protocolid == ConfChatMessageId.CloudFileCreate.getValue()) {
                return ((ConfChatContent)content).cloudFileContent;
            } else if (this.protocolid == ConfChatMessageId.LinkShareMsg.getValue()) {
                return ((ConfChatContent)content).linkShare;
            } else if (this.protocolid == ConfChatMessageId.SystemNotify.getValue()) {
                return ((ConfChatContent)content).systemNotify;
            } else if (this.protocolid == ConfChatMessageId.MessageForward.getValue()) {
                return ((ConfChatContent)content).messageForward;
            } else if (this.protocolid == ConfChatMessageId.RoomApproval.getValue()) {
                return ((ConfChatContent)content).roomApproval;
            } else {
                return null;
            }
        }
        // Non-conference content is returned as stored.
        return content;
    }

    public void setChatContent(Object chatContent) {
        // Inside a ConfChatContent only the text, media and emoji payloads can be replaced. Other
        // protocolids are ignored. A chatContent of the wrong type fails the cast with
        // ClassCastException.
        if (content instanceof ConfChatContent) {
            ConfChatContent chatContent2 = (ConfChatContent)content;
            if (this.protocolid == ConfChatMessageId.TextType.getValue()) {
                chatContent2.setText((TextContent)chatContent);
            } else if (this.protocolid == ConfChatMessageId.MediaType.getValue()) {
                chatContent2.setMedia((MediaContent)chatContent);
                // Media and emoji also set their isSet flags here; text does not.
                chatContent2.setMediaIsSet(true);
            } else if (this.protocolid == ConfChatMessageId.EmojiMsg.getValue()) {
                chatContent2.setEmoji((EmojiContent)chatContent);
                chatContent2.setEmojiIsSet(true);
            }
        } else {
            // For non-conference messages the whole content is replaced.
            content = chatContent;
        }
    }

    /**
     * 返回是否群消息
     */
    public boolean isGroupMsg() {
        // True when any bit of group_type is set in pri.
        if ((pri & PriType.group_type.getValue()) != 0) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isAutoReply() {
        // Works on the unwrapped payload, so conference text messages are checked too.
        Object content = getChatContent();
        if (content instanceof TextContent) {
            if (((TextContent)content).auto_resp == 1) {
                return true;
            }
        }
        return false;
    }

    public int getMsgType() {
        // Packs protocoltype into the high 16 bits and protocolid into the low 16 bits. For
        // example, protocoltype 2 and protocolid 3 give 0x20003, which is 131075.
        return (protocoltype << 16) | protocolid;
    }

    public int getSiteId() {
        // With a missing JID the site cannot be chosen, so 0 is returned after a warning.
        if (from == null || to == null) {
            LogUtil.w(TAG, "getSiteId->" + "Invalid JID from = %s, to = %s", from, to);
            return 0;
        }
        int siteId = 0;
        int myId = MyApplication.getInstance().getAppUserId();
        // One-to-one messages take the other party's site; group messages always take the
        // recipient's site.
        if (!isGroupMsg()) {
            if (from.userID == myId) {
                siteId = to.siteID;
            } else {
                siteId = from.siteID;
            }
        } else {
            siteId = to.siteID;
        }
        return siteId;
    }

    /**
     * 获取消息的会话的对象
     */
    public JID getChatJID() {
        // Starts from the recipient; each branch below may replace it using the conversation type
        // from the session key.
        JID jid = to;
        int convType = getConversationType();
        if (convType == Constants.SESSION_TYPE_SINGLECHAT) {
            // In one-to-one sessions the identifier is the other user, so the sender is the chat
            // partner when the identifier matches the sender.
            int chatId = getIdentify();
            if (chatId == from.userID) {
                jid = from;
            } else {
                jid = to;
            }
        } else if (convType == Constants.SESSION_TYPE_GRPCHAT) {
            jid = to;
        } else if (convType == Constants.SESSION_TYPE_CLUCHAT) {
            jid = to;
        } else if (convType == Constants.SESSION_TYPE_CLOUDCHAT) {
            jid = to;
        } else if (convType == Constants.SESSION_TYPE_CONFERENCE) {
            // When bit 0x10 of pri is set, the recipient is returned. When the bit is clear, the
            // group is looked up from the invite or the calendar data.
            boolean isGroupConf = (pri & 0x10) == 0;
            if (!isGroupConf) {
                jid = to;
            } else {
                if (content instanceof IQInviteContent) {
                    IQInviteContent inviteContent = (IQInviteContent)content;
                    // The chat JID is rebuilt from the invite's groupID, on the sender's site,
                    // with resource 0.
                    jid = new JID(inviteContent.groupID, from.siteID, 0);
                } else {
                    String icalendar = MessageHelper.getIcalendarFromMsg(this);
                    // Other conference messages get their discussion id by parsing the iCalendar
                    // text; if parsing yields nothing, the recipient is used.
                    Conference conference = CalendarUtil.parseIcalendar(icalendar);
                    if (conference != null) {
                        jid = new JID(conference.relateDiscussionID, from.siteID, 0);
                    } else {
                        LogUtil.w(TAG, "getChatJID->" + "can't get groupId from msg: %s", this);
                        jid = to;
                    }
                }
            }
        } else {
            int myId = MyApplication.getInstance().getAppUserId();
            // For unlisted conversation types, the other party is used and a warning is logged.
            if (from.userID == myId) {
                jid = to;
            } else {
                jid = from;
            }
            LogUtil.w(TAG, "getChatJID->" + "Unknown convType %d, will use %s as chatJID", convType, jid);
        }
        return jid;
    }

    /**
     * 是否单聊、讨论组、群组消息
     */
    public boolean isChatMsg() {
        Object content = getChatContent();
        // Counts text, media, document, summary, code, conference summary, comment and cloud file
        // payloads after conference unwrapping; emoji and link shares are not included.
        return content instanceof TextContent || content instanceof MediaContent || content instanceof DocumentContent
                || content instanceof SummaryCreateContent || content instanceof CodeCreateContent || content instanceof ConfSummaryContent
                || content instanceof CommentCreateContent || content instanceof CloudFileContent;
    }

    public boolean isCommentMsg() {
        Object content = getChatContent();
        if (content instanceof CommentCreateContent) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isDocumentMsg() {
        Object content = getChatContent();
        // Also counts conference uploads, which isChatMsg does not.
        return content instanceof DocumentContent || content instanceof SummaryCreateContent || content instanceof ConfUploadContent;
    }

    public boolean isCloudFileMsg() {
        Object content = getChatContent();
        if (content instanceof CloudFileContent) {
            // Cloud file move, delete and rename events carry CloudFileContent but are not treated
            // as cloud file messages.
            if (protocolid != CloudFileMessageId.CloudFileMove.getValue() && protocolid != CloudFileMessageId.CloudFileDel.getValue()
                    && protocolid != CloudFileMessageId.CloudFileRename.getValue()) {
                return true;
            }
        }
        return false;
    }

    public boolean isCodeMsg() {
        Object content = getChatContent();
        return content instanceof CodeCreateContent;
    }

    /**
     * 是否文本消息
     */
    public boolean isTextMsg() {
        Object content = getChatContent();
        return content instanceof TextContent;
    }

    public boolean isEmojiMsg() {
        Object content = getChatContent();
        return content instanceof EmojiContent;
    }

    public boolean isMediaMsg() {
        Object content = getChatContent();
        return content instanceof MediaContent;
    }

    /*
     * 是否语音消息
     */
    public boolean isVoiceMsg() {
        Object content = getChatContent();
        // Media payloads are split by media_type: audio here, image and video below.
        return content instanceof MediaContent && ((MediaContent)content).media_type == ChatMediaType.MediaTypeAudio;
    }

    public boolean isLinkShareMsg() {
        Object content = getChatContent();
        return content instanceof LinkShareContent;
    }

    public boolean isReportMsg() {
        Object content = getChatContent();
        return content instanceof ReportContent;
    }

    public boolean isImageMsg() {
        Object content = getChatContent();
        return content instanceof MediaContent && ((MediaContent)content).media_type == ChatMediaType.MediaTypeImage;
    }

    public boolean isVideoMsg() {
        Object content = getChatContent();
        return content instanceof MediaContent && ((MediaContent)content).media_type == ChatMediaType.MediaTypeVideo;
    }

    public boolean isMessageForwardMsg() {
        Object content = getChatContent();
        return content instanceof MessageForwardContent;
    }

    public void setMsgReadState() {
        Object content = getChatContent();
        // Voice messages move to state 3, except that state 5 is kept. Every other message,
        // conference-unwrapped or not, moves to state 4, overwriting its previous state.
        if (content instanceof MediaContent && ((MediaContent)content).media_type == ChatMediaType.MediaTypeAudio) {
            if (state != 5) {
                state = 3;
            } else {
                state = 5;
            }
        } else {
            state = 4;
        }
    }

    public boolean isConfForwardMsg() {
        if (appid == AppId.AppMeeting.getValue()) {
            // Requires both the meeting appid and the forward protocoltype.
            if (this.protocoltype == ConfMessageType.ConfForwardMsg.getValue()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否会议消息
     */
    public boolean isConfMsg() {
        return appid == AppId.AppMeeting.getValue();
    }

    /**
     * 是否会议聊天消息
     */
    public boolean isConfChatMsg() {
        // Conference uploads count as conference chat alongside ordinary conference chat messages.
        boolean isConfChatMsg = (isConfMsg() && (protocoltype == ConfMessageType.ConfChatMsg.getValue()
                || protocoltype == ConfMessageType.ConfUploadMsg.getValue()));
        return isConfChatMsg;
    }

    public boolean isConfUpdateMsg() {
        return appid == AppId.AppMeeting.getValue() && protocoltype == ConfMessageType.ConfUpdateMsg.getValue();
    }

    public boolean isConfCancelMsg() {
        return appid == AppId.AppMeeting.getValue() && (protocoltype == ConfMessageType.ConfCancelMsg.getValue());
    }

    /**
     * 是否单聊信息
     */
    public boolean isSingleChatMsg() {
        // Audio messages count as one-to-one chat when their protocoltype equals the NormalChat
        // value.
        return (appid == AppId.AppChat.getValue() || appid == AppId.AppAudio.getValue())
                && protocoltype == ChatMessageType.NormalChat.getValue();
    }

    /**
     * 是否多聊消息
     */
    public boolean isMultiChatMsg() {
        // Matches chat or audio messages whose protocoltype is the GroupChat value.
        return (appid == AppId.AppChat.getValue() || appid == AppId.AppAudio.getValue())
                && protocoltype == ChatMessageType.GroupChat.getValue();
    }

    /**
     * 是否项目组聊天信息
     */
    public boolean isProjectTeamMsg() {
        return appid == AppId.AppChat.getValue()
                && protocoltype == ChatMessageType.DiscussionChat.getValue();
    }

    /**
     * 是否云聊天信息
     */
    public boolean isCloudChatMsg() {
        return appid == AppId.AppChat.getValue()
                && protocoltype == ChatMessageType.CloudFileChat.getValue();
    }

    public boolean isOrgMsg() {
        return appid == AppId.AppOrganization.getValue();
    }

    public boolean isAPIMsg() {
        return appid == AppId.AppAPI.getValue();
    }

    public boolean isTodoMsg() {
        return TudouManager.isTudouMessage(this);
    }

    public boolean isRoomManageMsg() {
        return appid == AppId.AppRoomManagement.getValue();
    }

    public boolean isRevocationMsg() {
        // Chat revocations match on protocolid alone; conference revocations also require the
        // conference chat protocoltype.
        if (appid == AppId.AppChat.getValue() && protocolid == GroupMessageId.RevocationMsg.getValue()) {
            return true;
        } else if (appid == AppId.AppMeeting.getValue() && protocoltype == ConfMessageType.ConfChatMsg.getValue()
                && protocolid == ConfChatMessageId.RevocationMsg.getValue()) {
            return true;
        }
        return false;
    }

    public boolean isConfRejectMsg() {
        if (appid == AppId.AppMeeting.getValue() && content instanceof IQRejectContent) {
            return true;
        }
        return false;
    }

    public Conference getConfFromIcanlendar(String icalendar) {
        // Ignores this message and only parses the given text.
        return CalendarUtil.parseIcalendar(icalendar);
    }

    public byte[] getContentBytes() {
        // Serializes the content object as stored, including any conference wrapper.
        return MessageSerializer.serialize(content);
    }

    public boolean isContentValid() {
        if (content != null) {
            return true;
        }
        return false;
    }

    public long getDBPri() {
        // Layout: pri in bits 0 to 7, controlPri in bits 8 to 15, channelPri from bit 16. For
        // example, channelPri 1, controlPri 0x0F and pri 0x01 give 0x10F01. A negative byte widens
        // with sign bits, so values round-trip only while pri and controlPri are non-negative.
        return (((long)channelPri) << 16) | (((long)controlPri) << 8) | (long)pri;
    }

    public void setDBPri(long value) {
        // Reverses getDBPri: each cast keeps only the bits of its field, so 0x10F01 yields pri 1,
        // controlPri 0x0F and channelPri 1.
        this.pri = (byte)value;
        this.controlPri = (byte)(value >> 8);
        this.channelPri = (short)(value >> 16);
    }

    /**
     * 若消息指定p2p，返回指定的userID
     */
    public int getToUserId() {
        // A point-to-point target in toPrivate takes precedence over the normal recipient.
        if (toPrivate != null) {
            return toPrivate.userID;
        } else {
            return to.userID;
        }
    }

    public boolean isFromCurrentDevice() {
        UserInfo user = MyApplication.getInstance().getLoginUser();
        // With no logged-in user the message cannot be matched to this device.
        if (user == null) {
            return false;
        }
        // Matches user, resource and site, so the same user on another device gives false.
        return from.userID == user.userID && from.resID == user.resourceId && from.siteID == user.siteID;
    }

    public boolean isRecording() {
        return msgState == 1;
    }

    public boolean isSameSessionType(SessionType sessionType) {
        if (sessionType == null) {
            return false;
        }
        switch (sessionType) {
            case SingleChat:
                return isSingleChatMsg();
            case DiscussionChat:
                return isProjectTeamMsg();
            case GroupChat:
                return isMultiChatMsg();
            case CloudFileChat:
                return isCloudChatMsg();
            case ConferenceType:
                return isConfMsg();
            case OrganizationType:
                return isOrgMsg();
            case APIType:
                return isAPIMsg();
            case TodoTaskType:
                return isTodoMsg();
            case ThirdpartyType:
                return isTodoMsg();
            case RoomManagementType:
                return isRoomManageMsg();
            default:
                break;
        }
        return false;
    }

    public static int getTypeBySessionType(SessionType sessionType) {
        if (sessionType != null) {
            switch (sessionType) {
                case SingleChat:
                    return 0;
                case DiscussionChat:
                case GroupChat:
                case CloudFileChat:
                case ConferenceType:
                    return 1;
                case OrganizationType:
                    return 2;
                case SystemType:
                    return -1;
                case APIType:
                    return 3;
                case TodoTaskType:
                    return SessionType.TodoTaskType.getValue();
                case ThirdpartyType:
                    return SessionType.ThirdpartyType.getValue();
                default:
                    break;
            }
        }
        return -1;
    }

    public static int getConversationTypeBySessionType(SessionType sessionType) {
        return getConversationTypeBySessionType(sessionType, 0);
    }

    public static int getConversationTypeBySessionType(SessionType sessionType, long serviceId) {
        if (sessionType != null) {
            switch (sessionType) {
                case SingleChat:
                    return Constants.SESSION_TYPE_SINGLECHAT;
                case DiscussionChat:
                    return Constants.SESSION_TYPE_GRPCHAT;
                case GroupChat:
                    return Constants.SESSION_TYPE_CLUCHAT;
                case CloudFileChat:
                    return Constants.SESSION_TYPE_CLOUDCHAT;
                case ConferenceType:
                    return Constants.SESSION_TYPE_CONFERENCE;
                case OrganizationType:
                    return Constants.SESSION_TYPE_ORGANIZE;
                case SystemType:
                    return Constants.SESSION_TYPE_SYSTEM;
                case APIType:
                    return Constants.SESSION_TYPE_APPLY;
                case TodoTaskType:
                    return Constants.SESSION_TYPE_TODO_TASK;
                case ThirdpartyType:
                    // A third-party session with any other serviceId falls through to the default
                    // case and returns -1.
                    if (serviceId == TudouManager.getInstance().getTodoServiceId()) {
                        return Constants.SESSION_TYPE_TODO_TASK;
                    }
                default:
                    break;
            }
        }
        return -1;
    }

    public static SessionType getSessionTypeByConversationType(int conversationType) {
        // Inverse of getConversationTypeBySessionType; room-manager and other unlisted types
        // return null after a warning.
        if (conversationType == Constants.SESSION_TYPE_SINGLECHAT) {
            return SessionType.SingleChat;
        } else if (conversationType == Constants.SESSION_TYPE_GRPCHAT) {
            return SessionType.DiscussionChat;
        } else if (conversationType == Constants.SESSION_TYPE_CLUCHAT) {
            return SessionType.GroupChat;
        } else if (conversationType == Constants.SESSION_TYPE_CLOUDCHAT) {
            return SessionType.CloudFileChat;
        } else if (conversationType == Constants.SESSION_TYPE_CONFERENCE) {
            return SessionType.ConferenceType;
        } else if (conversationType == Constants.SESSION_TYPE_ORGANIZE) {
            return SessionType.OrganizationType;
        } else if (conversationType == Constants.SESSION_TYPE_SYSTEM) {
            return SessionType.SystemType;
        } else if (conversationType == Constants.SESSION_TYPE_APPLY) {
            return SessionType.APIType;
        } else if (conversationType == Constants.SESSION_TYPE_TODO_TASK) {
            return SessionType.TodoTaskType;
        } else {
            LogUtil.w(TAG, "unknown conversationtype :" + conversationType);
            return null;
        }
    }

    public static int getSessionTypeByConvType(int converType) {
        if (converType == Constants.SESSION_TYPE_SINGLECHAT) {
            return 0;
        } else if (converType == Constants.SESSION_TYPE_GRPCHAT || converType == Constants.SESSION_TYPE_CLUCHAT || converType == Constants.SESSION_TYPE_REMIND
                || converType == Constants.SESSION_TYPE_CONFERENCE || converType == Constants.SESSION_TYPE_CONF_SHARE
                || converType == Constants.SESSION_TYPE_CLOUDCHAT) {
            return 1;
        } else if (converType == Constants.SESSION_TYPE_ORGANIZE) {
            return 2;
        } else if (converType == Constants.SESSION_TYPE_APPLY) {
            return 3;
        } else if (converType == Constants.SESSION_TYPE_ROOM_MANAGER) {
            return SessionType.RoomManagementType.getValue();
        } else if (converType == Constants.SESSION_TYPE_TODO_TASK) {
            return SessionType.ThirdpartyType.getValue();
        } else {
            return -1;
        }
    }

    public static int getAckReadSessionTypeByConvType(int converType) {
        // Like getSessionTypeByConvType, but returns the SessionType values used for read
        // acknowledgements; reminders count as discussions and conference shares as conferences.
        if (converType == Constants.SESSION_TYPE_SINGLECHAT) {
            return SessionType.SingleChat.getValue();
        } else if (converType == Constants.SESSION_TYPE_CLUCHAT) {
            return SessionType.GroupChat.getValue();
        } else if (converType == Constants.SESSION_TYPE_GRPCHAT || converType == Constants.SESSION_TYPE_REMIND) {
            return SessionType.DiscussionChat.getValue();
        } else if (converType == Constants.SESSION_TYPE_CONFERENCE || converType == Constants.SESSION_TYPE_CONF_SHARE) {
            return SessionType.ConferenceType.getValue();
        } else if (converType == Constants.SESSION_TYPE_ORGANIZE) {
            return SessionType.OrganizationType.getValue();
        } else if (converType == Constants.SESSION_TYPE_APPLY) {
            return SessionType.APIType.getValue();
        } else if (converType == Constants.SESSION_TYPE_TODO_TASK) {
            return SessionType.ThirdpartyType.getValue();
        } else {
            return -1;
        }
    }

    public String getAtUserList() {
        // An absent list gives an empty string rather than "[]".
        if (VerifyUtil.isNullOrEmpty(groupAtUsers)) {
            return "";
        }
        try {
            JSONArray jsonArray = new JSONArray();
            // Each entry becomes {"userID":5,"siteID":1,"resID":0}, in list order.
            for (JID at : groupAtUsers) {
                JSONObject json = new JSONObject();
                json.put("userID", at.userID);
                json.put("siteID", at.siteID);
                json.put("resID", at.resID);
                jsonArray.put(json);
            }
            return jsonArray.toString();
        } catch (Exception ex) {
            return "";
        }
    }

    public List<JID> createGroupAtUserList(String json) {
        try {
            // Malformed JSON returns null and leaves groupAtUsers unchanged.
            return createGroupAtUserList(new JSONArray(json));
        } catch (Exception ex) {
            return null;
        }
    }

    public List<JID> createGroupAtUserList(JSONArray jsonArray) {
        // A null or empty array returns null and does not clear groupAtUsers.
        if (VerifyUtil.isNullOrEmpty(jsonArray)) {
            return null;
        }
        try {
            int length = jsonArray.length();
            List<JID> userList = new ArrayList<JID>(length);
            for (int i = 0; i < length; i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                // Entries without userID are skipped. An entry with userID but missing siteID or
                // resID throws, so the whole call returns null and the field keeps its old list.
                if (json.has("userID")) {
                    JID at = new JID();
                    at.userID = json.getInt("userID");
                    at.siteID = json.getInt("siteID");
                    at.resID = json.getInt("resID");
                    userList.add(at);
                }
            }
            // The field is replaced only after every entry has been read.
            groupAtUsers = userList;
            return userList;
        } catch (Exception ex) {
            return null;
        }
    }

    public boolean atMe() {
        // Checks only and never changes the list.
        return atMe(false);
    }

    public boolean atMe(boolean remove) {
        if (VerifyUtil.isNullOrEmpty(groupAtUsers)) {
            return false;
        }
        int myId = MyApplication.getInstance().getAppUserId();
        Iterator<JID> it = groupAtUsers.iterator();
        while (it.hasNext()) {
            // Stops at the first entry for the current user; with remove set, only that one entry
            // is dropped and any duplicates remain.
            if (it.next().userID == myId) {
                if (remove) {
                    it.remove();
                }
                return true;
            }
        }
        return false;
    }

    public static long getChatSessionID(int type, int id) {
        // Type goes in the high 32 bits and id is ORed into the low 32 bits. For type 3 and id 7
        // the result is 0x0000000300000007. A negative id sign-extends and fills the high word
        // with ones, which is why phone-based ids are masked first.
        return (((long)type) << 32) | id;
    }
}
