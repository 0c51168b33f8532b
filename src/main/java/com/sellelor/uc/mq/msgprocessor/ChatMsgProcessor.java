/*
 * Routes each incoming chat message first by its protocol type (single chat, discussion, fixed
 * group, cloud file) and then by its protocol id. Plain content such as text, emoji and forwards
 * is handed straight back. Other ids run a handler with side effects: local updates through the
 * DAOs from AppFactory, fetches through DiscussionMgr and ContacterMgr, broadcasts through
 * BroadcastUtil, and reminder timers. A non-null return passes the message back to the caller of
 * handleMessage. Null is returned for unknown ids, for invalid content, and for own settings
 * changes such as alert rule, do-not-disturb and pin-to-top. Null is also returned for several
 * cloud-file membership events, whose side effects still run.
 */
package com.sellelor.uc.mq.msgprocessor;

import android.content.Intent;
import android.text.TextUtils;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.base.util.TimerUtil;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.base.util.VoiceUtil;
import com.sellelor.uc.biz.contact.ContacterMgr;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.DiscussionMgr;
import com.sellelor.uc.biz.msgmgr.FileComments;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.SessionMgr;
import com.sellelor.uc.event.impl.AudioChatImpl;
import com.sellelor.uc.mq.msgparser.MessageParserUtil;
import com.sellelor.uc.thrift.AlertRuleContent;
import com.sellelor.uc.thrift.ChatMediaType;
import com.sellelor.uc.thrift.ChatMessageId;
import com.sellelor.uc.thrift.ChatMessageType;
import com.sellelor.uc.thrift.CloudFileMessageId;
import com.sellelor.uc.thrift.ClusterMessageId;
import com.sellelor.uc.thrift.CodeDelContent;
import com.sellelor.uc.thrift.CommentCreateContent;
import com.sellelor.uc.thrift.ConfChatContent;
import com.sellelor.uc.thrift.DocumentDelContent;
import com.sellelor.uc.thrift.GroupAvatarUpdateContent;
import com.sellelor.uc.thrift.GroupCreateContent;
import com.sellelor.uc.thrift.GroupMemberAddContent;
import com.sellelor.uc.thrift.GroupMemberDelContent;
import com.sellelor.uc.thrift.GroupMemberKickContent;
import com.sellelor.uc.thrift.GroupMessageId;
import com.sellelor.uc.thrift.GroupNameUpdateContent;
import com.sellelor.uc.thrift.GroupOwnerTransferContent;
import com.sellelor.uc.thrift.GroupTopContent;
import com.sellelor.uc.thrift.MediaContent;
import com.sellelor.uc.thrift.MsgNotifyContent;
import com.sellelor.uc.thrift.RevocationContent;
import com.tang.gnettangsdkui.TangSDKInstance;
import com.tang.gnettangsdkui.entity.CallState;
import com.tang.gnettangsdkui.entity.GroupEntity;

import java.util.List;

import org.apache.commons.lang.ArrayUtils;

/**
 * Holds no per-message state apart from the shared singleton; handlers that need the signed-in
 * user read it from MyApplication on each call, so one instance can serve every message.
 */
public class ChatMsgProcessor extends AbsMessageProcessor {

    private static final String TAG = "ChatMsgProcessor";

    /**
     * Lazy holder idiom: the JVM creates the instance the first time InstanceHolder is touched,
     * and class initialization makes that creation thread-safe without locking.
     */
    public static ChatMsgProcessor getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private static final ChatMsgProcessor instance = new ChatMsgProcessor();
    }

    /**
     * Each protocol type has its own id enum (ChatMessageId, GroupMessageId, ClusterMessageId,
     * CloudFileMessageId), so protocolid is only meaningful after protocoltype has picked the
     * branch; an unrecognized type is logged and dropped as null.
     */
    @Override
    protected Message handleMessage(Message msg) {
        if (msg.protocoltype == ChatMessageType.NormalChat.getValue()) {
            return processSingleChatMsg(msg);
        } else if (msg.protocoltype == ChatMessageType.DiscussionChat.getValue()) {
            return processDiscussionChatMsg(msg);
        } else if (msg.protocoltype == ChatMessageType.GroupChat.getValue()) {
            return processMultiChatMsg(msg);
        } else if (msg.protocoltype == ChatMessageType.CloudFileChat.getValue()) {
            return processCloudChatMsg(msg);
        } else {
            LogUtil.w(TAG, "processMsg->Unknown protocolType of msg: %s", msg);
            return null;
        }
    }

    // 处理单聊消息
    private Message processSingleChatMsg(Message msg) {
        // The first matching branch wins. Only media, document delete and revocation have side
        // effects here; other listed ids come back unchanged. Unlisted ids are kept if the message
        // itself has canSave set, and otherwise they are logged and yield null.
        if (msg.protocolid == ChatMessageId.TextContent.getValue())
            return msg;
        else if (msg.protocolid == ChatMessageId.EmojiContent.getValue())
            return msg;
        else if (msg.protocolid == ChatMessageId.MediaContent.getValue())
            return processMediaContentMsg(msg);
        else if (msg.protocolid == ChatMessageId.DocumentSend.getValue())
            return msg;
        else if (msg.protocolid == ChatMessageId.DocumentDel.getValue())
            return processDocumentDelMsg(msg);
        else if (msg.protocolid == ChatMessageId.DocumentForward.getValue())
            return msg;
        else if (msg.protocolid == ChatMessageId.DocumentDel.getValue())
            return msg;
        else if (msg.protocolid == ChatMessageId.CodeCreate.getValue())
            return msg;
        else if (msg.protocolid == ChatMessageId.CodeForward.getValue())
            return msg;
        else if (msg.protocolid == ChatMessageId.CodeDel.getValue())
            return msg;
        else if (msg.protocolid == ChatMessageId.CloudFileCreate.getValue())
            return msg;
        else if (msg.protocolid == ChatMessageId.RevocationMsg.getValue())
            return processRevocationMsg(msg);
        else if (msg.protocolid == ChatMessageId.LinkShareContent.getValue())
            return msg;
        else if (msg.protocolid == ChatMessageId.ReportContent.getValue())
            return msg;
        else if (msg.protocolid == ChatMessageId.MessageForward.getValue())
            return msg;
        else if (msg.protocolid == ChatMessageId.CustomContent.getValue())
            return msg;
        else if (msg.canSave)
            return msg;

        else {
            LogUtil.w(TAG, "processSingleMsg->Unknown protocolid of msg: %s", msg);
            return null;
        }
    }

    // 处理讨论组消息
    private Message processDiscussionChatMsg(Message msg) {

        // Discussion messages add membership and settings events. Each of these calls a handler
        // that updates the local discussion store before deciding what to return. Note that the
        // alert-rule, do-not-disturb and pin-to-top handlers always return null.
        if (msg.protocolid == GroupMessageId.TextContent.getValue())
            return msg;
        else if (msg.protocolid == GroupMessageId.EmojiContent.getValue())
            return msg;
        else if (msg.protocolid == GroupMessageId.MediaContent.getValue())
            return processMediaContentMsg(msg);
        else if (msg.protocolid == GroupMessageId.SummaryCreate.getValue())
            return msg;
        else if (msg.protocolid == GroupMessageId.DocumentForward.getValue())
            return msg;
        else if (msg.protocolid == GroupMessageId.DocumentDel.getValue())
            return processDocumentDelMsg(msg);
        else if (msg.protocolid == GroupMessageId.CodeCreate.getValue())
            return msg;
        else if (msg.protocolid == GroupMessageId.CodeForward.getValue())
            return msg;
        else if (msg.protocolid == GroupMessageId.CodeDel.getValue())
            return processCodeDelMsg(msg);

        else if (msg.protocolid == GroupMessageId.CommentCreate.getValue())
            return processCommentCreateMsg(msg);
        else if (msg.protocolid == GroupMessageId.CommentDel.getValue())
            return msg;

        else if (msg.protocolid == GroupMessageId.DiscussionCreate.getValue())
            return processGroupCreateMsg(msg);
        else if (msg.protocolid == GroupMessageId.DisMemberAdd.getValue())
            return processGroupMemAddMsg(msg);
        else if (msg.protocolid == GroupMessageId.DisMemberDel.getValue())
            return processGroupMemQuitMsg(msg);
        else if (msg.protocolid == GroupMessageId.DisMemberKick.getValue())
            return processGroupMemKickMsg(msg);
        else if (msg.protocolid == GroupMessageId.DisNameUpdate.getValue())
            return processGroupNameUpdateMsg(msg);
        else if (msg.protocolid == GroupMessageId.DisAvatarUpdate.getValue())
            return processGroupAvatarMsg(msg);
        else if (msg.protocolid == GroupMessageId.DiscussionClose.getValue())
            return processGroupCloseMsg(msg);
        else if (msg.protocolid == GroupMessageId.DiscussionTop.getValue())
            return processGroupTopMsg(msg);
        else if (msg.protocolid == GroupMessageId.AlertRuleUpdate.getValue())
            return processAlertRuleUdpateMsg(msg);
        else if (msg.protocolid == GroupMessageId.MsgNotifyUpdate.getValue())
            return processNotifyUpdateMsg(msg);

        else if (msg.protocolid == GroupMessageId.CloudFileCreate.getValue())
            return msg;
        else if (msg.protocolid == GroupMessageId.RevocationMsg.getValue())
            return processRevocationMsg(msg);
        else if (msg.protocolid == GroupMessageId.LinkShareContent.getValue())
            return msg;
        else if (msg.protocolid == GroupMessageId.ReportContent.getValue())
            return msg;
        else if (msg.protocolid == GroupMessageId.MessageForward.getValue())
            return msg;
        else if (msg.canSave)
            return msg;

        else {
            LogUtil.w(TAG, "processDiscussionMsg->Unknown protocolid of msg: %s", msg);
            return null;
        }
    }

    // 处理固定组消息
    private Message processMultiChatMsg(Message msg) {
        // Follows the same shape as the discussion dispatcher, but it is the only branch that
        // routes OwnerTransfer, and it has no AlertRuleUpdate case.
        if (msg.protocolid == ClusterMessageId.TextContent.getValue())
            return msg;
        else if (msg.protocolid == ClusterMessageId.EmojiContent.getValue())
            return msg;
        else if (msg.protocolid == ClusterMessageId.MediaContent.getValue())
            return processMediaContentMsg(msg);

        else if (msg.protocolid == ClusterMessageId.SummaryCreate.getValue())
            return msg;
        else if (msg.protocolid == ClusterMessageId.DocumentForward.getValue())
            return msg;
        else if (msg.protocolid == ClusterMessageId.DocumentDel.getValue())
            return processDocumentDelMsg(msg);
        else if (msg.protocolid == ClusterMessageId.CodeCreate.getValue())
            return msg;
        else if (msg.protocolid == ClusterMessageId.CodeForward.getValue())
            return msg;
        else if (msg.protocolid == ClusterMessageId.CodeDel.getValue())
            return processCodeDelMsg(msg);

        else if (msg.protocolid == GroupMessageId.CommentCreate.getValue())
            return processCommentCreateMsg(msg);
        else if (msg.protocolid == GroupMessageId.CommentDel.getValue())
            return msg;

        else if (msg.protocolid == ClusterMessageId.DiscussionCreate.getValue())
            return processGroupCreateMsg(msg);
        else if (msg.protocolid == ClusterMessageId.DisMemberAdd.getValue())
            return processGroupMemAddMsg(msg);
        else if (msg.protocolid == ClusterMessageId.DisMemberDel.getValue())
            return processGroupMemQuitMsg(msg);
        else if (msg.protocolid == ClusterMessageId.DisMemberKick.getValue())
            return processGroupMemKickMsg(msg);
        else if (msg.protocolid == ClusterMessageId.DisNameUpdate.getValue())
            return processGroupNameUpdateMsg(msg);
        else if (msg.protocolid == ClusterMessageId.DisAvatarUpdate.getValue())
            return processGroupAvatarMsg(msg);
        else if (msg.protocolid == ClusterMessageId.DiscussionTop.getValue())
            return processGroupTopMsg(msg);
        else if (msg.protocolid == ClusterMessageId.MsgNotifyUpdate.getValue())
            return processNotifyUpdateMsg(msg);

        else if (msg.protocolid == ClusterMessageId.CloudFileCreate.getValue())
            return msg;
        else if (msg.protocolid == ClusterMessageId.RevocationMsg.getValue())
            return processRevocationMsg(msg);
        else if (msg.protocolid == ClusterMessageId.DiscussionClose.getValue())
            return processGroupCloseMsg(msg);
        else if (msg.protocolid == ClusterMessageId.OwnerTransfer.getValue())
            return processGroupTransferMsg(msg);
        else if (msg.protocolid == ClusterMessageId.LinkShareContent.getValue())
            return msg;
        else if (msg.protocolid == ClusterMessageId.ReportContent.getValue())
            return msg;
        else if (msg.protocolid == ClusterMessageId.MessageForward.getValue())
            return msg;
        else if (msg.canSave)
            return msg;

        else {
            LogUtil.w(TAG, "processMultiChatMsg->Unknown protocolid of msg: %s", msg);
            return null;
        }
    }

    // 处理云文件消息
    private Message processCloudChatMsg(Message msg) {

        // For cloud-file sessions, file create, update, rename, move and delete notices pass
        // through unchanged, and member role changes trigger a member resync.
        if (msg.protocolid == CloudFileMessageId.TextContent.getValue()) {
            return msg;
        } else if (msg.protocolid == CloudFileMessageId.EmojiContent.getValue()) {
            return msg;
        } else if (msg.protocolid == CloudFileMessageId.MediaContent.getValue()) {
            return processMediaContentMsg(msg);
        }

        else if (msg.protocolid == CloudFileMessageId.CommentCreate.getValue()) {
            return processCommentCreateMsg(msg);
        } else if (msg.protocolid == CloudFileMessageId.CommentDel.getValue()) {
            return msg;
        }

        else if (msg.protocolid == CloudFileMessageId.DiscussionCreate.getValue()) {
            // Group create, member add, member kick, name update and close run their handler only
            // for its local updates and broadcasts; the returned message is discarded and null is
            // returned instead.
            processGroupCreateMsg(msg);
            return null;
        } else if (msg.protocolid == CloudFileMessageId.DisMemberAdd.getValue()) {
            processGroupMemAddMsg(msg);
            return null;
        } else if (msg.protocolid == CloudFileMessageId.DisMemberDel.getValue()) {
            return processGroupMemQuitMsg(msg);
        } else if (msg.protocolid == CloudFileMessageId.DisMemberKick.getValue()) {
            processGroupMemKickMsg(msg);
            return null;
        } else if (msg.protocolid == CloudFileMessageId.DisNameUpdate.getValue()) {
            processGroupNameUpdateMsg(msg);
            return null;
        } else if (msg.protocolid == CloudFileMessageId.DisAvatarUpdate.getValue()) {
            return processGroupAvatarMsg(msg);
        } else if (msg.protocolid == CloudFileMessageId.DiscussionClose.getValue()) {
            processGroupCloseMsg(msg);
            return null;
        } else if (msg.protocolid == CloudFileMessageId.MsgNotifyUpdate.getValue()) {
            return processNotifyUpdateMsg(msg);
        }

        else if (msg.protocolid == CloudFileMessageId.CloudFileCreate.getValue()) {
            return msg;
        } else if (msg.protocolid == CloudFileMessageId.CloudFileUpdate.getValue()) {
            return msg;
        } else if (msg.protocolid == CloudFileMessageId.CloudFileRename.getValue()) {
            return msg;
        } else if (msg.protocolid == CloudFileMessageId.CloudFileMove.getValue()) {
            return msg;
        } else if (msg.protocolid == CloudFileMessageId.CloudFileDel.getValue()) {
            return msg;
        } else if (msg.protocolid == CloudFileMessageId.MemberRoleUpdate.getValue()) {
            return processMemRoleUpdateMsg(msg);
        }
        else if (msg.protocolid == CloudFileMessageId.RevocationMsg.getValue())
            return processRevocationMsg(msg);

        else if (msg.protocolid == CloudFileMessageId.LinkShareContent.getValue())
            return msg;
        else if (msg.protocolid == CloudFileMessageId.ReportContent.getValue())
            return msg;
        else if (msg.protocolid == CloudFileMessageId.MessageForward.getValue())
            return msg;
        else if (msg.canSave)
            return msg;

        else {
            LogUtil.w(TAG, "processDiscussionMsg->Unknown protocolid of msg: %s", msg);
            return null;
        }
    }

    /**
     * 处理企信评论创建消息
     */
    private Message processCommentCreateMsg(Message message) {
        // The cast assumes the parser stored a CommentCreateContent for this id; any other content
        // type throws ClassCastException here.
        CommentCreateContent content = (CommentCreateContent) message.content;

        // Copies the comment fields into a FileComments object and broadcasts it under the
        // message's chat session id; the message itself is returned unchanged.
        FileComments comments = new FileComments();
        comments.fileId = content.contentId;
        comments.commentId = content.commentId;
        comments.userId = content.operatorid;
        comments.userName = content.operatorName;
        comments.content = content.commentDesc;
        comments.time = content.createTime;

        BroadcastUtil.sendCommentCreateBroadcast(message.getChatSessionID(), comments);
        return message;
    }

    /**
     * 处理企信文档删除
     */
    private Message processDocumentDelMsg(Message message) {
        // A null content passes the cast, so the validity check below is what turns empty content
        // into a null return before any broadcast.
        DocumentDelContent content = (DocumentDelContent) message.content;
        if (!message.isContentValid()) {
            return null;
        }

        // The broadcast is keyed by the deleted document's content id and also carries the whole
        // message.
        BroadcastUtil.sendDocumentDelBroadcast(content.contentId, message);
        return message;
    }

    /**
     * 处理企信代码片段删除
     */
    private Message processCodeDelMsg(Message message) {
        // Uses the same validity rule as document delete and reuses the document-delete broadcast,
        // passing the snippet's content id.
        CodeDelContent content = (CodeDelContent) message.content;
        if (!message.isContentValid()) {
            return null;
        }

        BroadcastUtil.sendDocumentDelBroadcast(content.contentId, message);
        return message;
    }

    /**
     * 处理多媒体消息（语音、会议录像）
     */
    public Message processMediaContentMsg(Message message) {
        // Reads the content through getChatContent, while the meeting-record check below tests the
        // raw content field, because only a ConfChatContent carries the eventId.
        MediaContent content = (MediaContent) message.getChatContent();
        // Voice files sent by other users are downloaded as soon as the message arrives; the
        // user's own audio messages skip this download.
        if (!message.isFromMe() && ChatMediaType.MediaTypeAudio.equals(content.media_type)) {
            VoiceUtil.downloadVoiceFile(content.media_down_url, null);
        }

        // The media types are compared by numeric value; the broadcast is sent only when the
        // content really is a ConfChatContent.
        if (ChatMediaType.MediaTypeMeetingRecord.getValue() == content.media_type.getValue()) {
            if (message.content instanceof ConfChatContent) {
                BroadcastUtil.sendConfVideoBroadcast(((ConfChatContent) message.content).eventId);
            }
        }

        return message;
    }

    /**
     * 处理讨论组创建消息
     */
    private Message processGroupCreateMsg(Message message) {
        GroupCreateContent content = (GroupCreateContent) message.content;
        // Pulls the new discussion from the server. If the first call does not report success, it
        // is called exactly once more, and the result of that second call is not checked.
        ReturnMessage rm = DiscussionMgr.getInstance().getDiscussionFromServer(content.groupid, 0);

        // retry once on failure
        if (!rm.isSuccessFul()) {
            DiscussionMgr.getInstance().getDiscussionFromServer(content.groupid, 0);
        }

        // Member sync and the update broadcast run even if both fetches failed.
        DiscussionMgr.getInstance().syncDiscussionMembers(content.groupid);
        BroadcastUtil.sendGroupUpdBroadcast(message);
        return message;
    }

    /**
     * 处理讨论组改名消息
     */
    private Message processGroupNameUpdateMsg(Message msg) {
        // If the content is valid, the name and pinyin are stored, the session title is changed,
        // and the update is broadcast. If it is not valid, nothing is changed, the message is
        // logged and null is returned.
        if (msg.isContentValid()) {
            GroupNameUpdateContent content = (GroupNameUpdateContent) msg.content;
            AppFactory.getDiscussionDAO().updateDiscussionName(content.groupid, content.group_name, content.name_pinyin);
            SessionMgr.getInstance().updateSessionTitle(msg.getChatSessionID(), content.group_name);
            BroadcastUtil.sendGroupUpdBroadcast(msg);
            return msg;
        } else {
            LogUtil.w(TAG, "processGroupNameUpdateMsg->Invalid content null of msg: %s", msg);
            return null;
        }
    }

    /**
     * 处理群成员离开群组消息
     */
    private Message processGroupMemQuitMsg(Message msg) {
        // The order matters here: the member row is removed before updateDiscussionCount runs at
        // the end, so that the stored count already leaves out the person who left.
        int mUserID = MyApplication.getInstance().getAppUserId();
        int gid;

        GroupMemberDelContent content = (GroupMemberDelContent) msg.content;
        gid = content.groupid;
        // delete the member locally
        AppFactory.getDiscussionDAO().delMember(gid, content.memberId);

        // the current user left the group
        if (content.memberId == mUserID) {
            AppFactory.getDiscussionDAO().updateDiscussionJoinState(gid, false);
        }

        // If the leaver is not found in the local contact store, their card is requested through
        // ContacterMgr.
        ReturnMessage rm = AppFactory.getContacterDAO().queryContacter(content.memberId);
        if (!rm.isSuccessFul()) {
            ContacterMgr.getInstance().getContacterCard(content.memberId);
        }

        // update group auto name from this msg
        rm = DiscussionMgr.getInstance().getDiscussionGroup(gid);
        if (rm.isSuccessFul()) {
            Discussion group = (Discussion) rm.body;
            if (group.isTempName()) {
                if (VerifyUtil.isNullOrEmpty(group.memberList)) {
                    rm = DiscussionMgr.getInstance().getDiscussionMemberList(group.ID);
                    if (rm.isSuccessFul()) {
                        group.memberList = (List) rm.body;
                    }
                }
                this.updateGroupNameFromMsg(group, content.group_name, content.avatar, content.group_chat_logo,
                        content.name_pinyin);
            }
            AppFactory.getDiscussionDAO().updateDiscussionCount(group.ID);
        }

        BroadcastUtil.sendGroupUpdBroadcast(msg);
        return msg;
    }

    /**
     * 处理群成员加入消息
     */
    private Message processGroupMemAddMsg(Message msg) {
        int mUserID = MyApplication.getInstance().getAppUserId();
        int gid;

        GroupMemberAddContent content = (GroupMemberAddContent) msg.content;
        // Checks whether the signed-in user's id is among the ids taken from the added member
        // list; this decides whether the group is fetched from the server or read locally.
        boolean curUserJoined = ArrayUtils.contains(MessageParserUtil.getMemberInfoIds(content.memberList), mUserID);

        gid = content.groupid;
        // save the added members
        AppFactory.getDiscussionDAO().saveOrUpdateMemberList(gid, content.memberList);

        ReturnMessage rm;

        // the current user was added: pull the discussion from server
        if (curUserJoined) {
            // pull from server
            rm = DiscussionMgr.getInstance().getDiscussionFromServer(gid, 0);
            // mark the discussion as joined
            AppFactory.getDiscussionDAO().updateDiscussionJoinState(gid, true);

            // clear the session's sync flag
            SessionMgr.getInstance().putSyncFlag(msg.getChatSessionID(), false);
        } else {
            rm = DiscussionMgr.getInstance().getDiscussionGroup(gid);
        }

        // update group auto name from this msg
        if (rm.isSuccessFul()) {
            Discussion group = (Discussion) rm.body;
            if (group.isTempName()) {
                if (VerifyUtil.isNullOrEmpty(group.memberList)) {
                    rm = DiscussionMgr.getInstance().getDiscussionMemberList(group.ID);
                    if (rm.isSuccessFul()) {
                        group.memberList = (List) rm.body;
                    }
                }

                this.updateGroupNameFromMsg(group, content.group_name, content.avatar, content.group_chat_logo,
                        content.name_pinyin);
            }

            // refresh member count and sync members
            AppFactory.getDiscussionDAO().updateDiscussionCount(group.ID);
            // Count refresh and member sync happen only when the discussion lookup above
            // succeeded; the update broadcast below is sent in both cases.
            DiscussionMgr.getInstance().syncDiscussionMembers(content.groupid);
        }

        BroadcastUtil.sendGroupUpdBroadcast(msg);

        // Failures inside the call SDK are caught and logged, so they never stop the message from
        // being returned.
        try {
            // notify an ongoing audio call of this group
            CallState state = TangSDKInstance.getInstance().getCallState();
            // Each early return means there is no live call for this group. Either no call state
            // exists, the call is idle or ended, there is no call group, or the call group belongs
            // to another group.
            if (state == null) {
                return msg;
            }

            if (state == CallState.CallState_Idle || state == CallState.CallState_Ended) {
                return msg;
            }

            GroupEntity group = TangSDKInstance.getInstance().getGroup();
            if (group == null) {
                return msg;
            }

            // Compares the call group's string id with the message target's id as text; for
            // example, a to.userID of 1024 matches only the group id "1024".
            if (!group.getGroupId().equals(String.valueOf(msg.to.userID))) {
                return msg;
            }

            AudioChatImpl.getInstance().getAudioChatEventListener().onAudioGroupAddSync(msg);
        } catch (Exception e) {
            LogUtil.e(TAG, "processGroupMemAddMsg TangSDKInstance execption " + e.getMessage());
        }

        return msg;
    }

    /**
     * 处理群主移除群成员消息
     */
    private Message processGroupMemKickMsg(Message msg) {
        int mLoginUserId = MyApplication.getInstance().getAppUserId();
        int gid;

        GroupMemberKickContent content = (GroupMemberKickContent) msg.content;
        // Local deletion uses the message's target id, while the join state, the lookup and the
        // sync below use content.groupid.
        gid = msg.to.userID;

        // delete the kicked members locally
        AppFactory.getDiscussionDAO().delMember(gid, content.memberList);

        // the current user was kicked
        if (content.memberList.contains(mLoginUserId)) {
            AppFactory.getDiscussionDAO().updateDiscussionJoinState(content.groupid, false);
        }

        // update group auto name from update msg
        ReturnMessage rm = DiscussionMgr.getInstance().getDiscussionGroup(content.groupid);
        if (rm.isSuccessFul()) {
            Discussion group = (Discussion) rm.body;
            if (group.isTempName()) {
                if (VerifyUtil.isNullOrEmpty(group.memberList)) {
                    rm = DiscussionMgr.getInstance().getDiscussionMemberList(group.ID);
                    if (rm.isSuccessFul()) {
                        group.memberList = (List) rm.body;
                    }
                }
                this.updateGroupNameFromMsg(group, content.group_name, content.avatar, content.group_chat_logo,
                        content.name_pinyin);
            }

            // After a successful lookup, the stored member count is refreshed and the members are
            // resynced from the server.
            AppFactory.getDiscussionDAO().updateDiscussionCount(group.ID);
            DiscussionMgr.getInstance().syncDiscussionMembers(group.ID);
        }

        BroadcastUtil.sendGroupUpdBroadcast(msg);
        return msg;
    }

    /**
     * 处理群组解散消息
     */
    private Message processGroupCloseMsg(Message msg) {
        // Stores end state 1 for the discussion named by the message's target id and broadcasts
        // the update; the group is not deleted locally.
        AppFactory.getDiscussionDAO().updateDiscussionEndState(msg.to.userID, 1);
        BroadcastUtil.sendGroupUpdBroadcast(msg);
        return msg;
    }

    /**
     * 处理企信群主权转让消息
     */
    private Message processGroupTransferMsg(Message msg) {
        GroupOwnerTransferContent content = (GroupOwnerTransferContent) msg.content;
        // The new owner is stored first, so receivers of the broadcast below read the updated
        // owner.
        AppFactory.getDiscussionDAO().updateDiscussionOwner(content.getGroupid(), content.getTransferee());

        // Receivers must listen for this exact action string and read the "extra_user_id" and
        // "extra_group_id" keys.
        Intent it = new Intent("com.sellelor.uc.action.groupOwnerUpdate");
        it.putExtra("extra_user_id", content.getTransferee());
        it.putExtra("extra_group_id", content.getGroupid());
        BroadcastUtil.sendBroadcast(it);
        return msg;
    }

    /**
     * 处理群主修改群头像消息
     */
    private Message processGroupAvatarMsg(Message msg) {
        // Stores the new logo, broadcasts a session title update with a null title and only the
        // new avatar, and then broadcasts the general group update.
        if (msg.isContentValid()) {
            GroupAvatarUpdateContent content = (GroupAvatarUpdateContent) msg.content;
            AppFactory.getDiscussionDAO().updateGroupLOGO(content.groupid, content.avatar);
            BroadcastUtil.sendSTitleUpdateBroadcast(msg.getChatSessionID(), null, content.avatar);
            BroadcastUtil.sendGroupUpdBroadcast(msg);
            return msg;
        } else {
            LogUtil.w(TAG, "processAvatarUpdateMsg->Invalid content null: %s", msg);
            return null;
        }
    }

    /**
     * 处理群提醒规则更新消息
     */
    private Message processAlertRuleUdpateMsg(Message msg) {
        // Only alert rule changes made by the signed-in user with valid content are applied; every
        // other case is logged. The method always returns null, so the message is never passed on.
        if (!msg.isFromMe() || !msg.isContentValid()) {
            LogUtil.w(TAG, "processAlertRuleUdpateMsg->msg not from me or content invalid: %s", msg);
            return null;
        }
        AlertRuleContent content = (AlertRuleContent) msg.content;
        int time = content.time; // 时长
        // The duration is in seconds and is split into hours and leftover minutes. For example,
        // 5400 gives 5400 / 3600 = 1 hour, and 5400 / 60 - 60 = 30 minutes.
        int initHour = time / 3600;
        int initMinute = time / 60 - initHour * 60;

        // DateUtil computes when the reminder should next fire from the hour, the minute and the
        // repeat rule.
        int nextAlertTime = DateUtil.parseNextAlertTime(initHour, initMinute, content.rule); // 获取下次警报时间

        MyApplication app = MyApplication.getInstance();
        // State 1 registers the reminder timer and saves the rule together with the duration in
        // seconds, stored as a string. Any other state cancels the timer for this group. In both
        // cases the alert switch is stored.
        if (content.state == 1) { // 打开警报-同时跟新警报信息到数据库
            TimerUtil.registRemindTask(app, nextAlertTime, content.rule, content.groupid);
            AppFactory.getDiscussionDAO().saveOrUpdateGroupRemindInfo(content.groupid, content.rule, String.valueOf(time));
        } else { // 关闭警报
            TimerUtil.endRemindTask(app, content.groupid);
        }
        AppFactory.getDiscussionDAO().updateDiscussionAlertSwitch(content.groupid, content.state);
        return null;
    }

    /**
     * 处理群免打扰通知消息
     */
    private Message processNotifyUpdateMsg(Message msg) {
        // Applied only when the change comes from the signed-in user and the content is valid.
        // State 1 is broadcast as true and any other value as false. The method returns null on
        // every path.
        if (!msg.isFromMe() || !msg.isContentValid()) {
            LogUtil.w(TAG, "processNotifyUpdate->msg not from me or content invalid: %s", msg);
        } else {
            MsgNotifyContent content = (MsgNotifyContent) msg.content;
            AppFactory.getDiscussionDAO().updateDiscussionNotDisturb(content.groupid, content.state);
            BroadcastUtil.sendGroupChatNoDisturbBroadcast(content.state == 1 ? true : false, content.groupid);
        }

        return null;
    }

    /**
     * 处理群置顶消息
     */
    private Message processGroupTopMsg(Message msg) {
        // Uses the same guard as do-not-disturb: only the user's own valid pin change is stored,
        // and the method returns null on every path.
        if (!msg.isFromMe() || !msg.isContentValid()) {
            LogUtil.w(TAG, "processGroupTopMsg->msg not from me or content invalid: %s", msg);
        } else {
            GroupTopContent content = (GroupTopContent) msg.content;
            AppFactory.getDiscussionDAO().updateDiscussionIstop(content.groupid, content.isTop);
        }

        return null;
    }

    /**
     * Fills in avatar, name and pinyin of a temporarily named group from the message and saves them.
     */
    private ReturnMessage updateGroupNameFromMsg(Discussion group, String name, String memberIds,
                                                 String avatarGnetId, String nameNinyin) {
        // The callers pass the message's group_chat_logo as avatarGnetId and its avatar field as
        // memberIds. An explicit logo wins. Otherwise, a non-empty avatar field makes AvatarUtil
        // rebuild the logo from group.memberList. If both are empty, the avatar is left unchanged.
        if (!TextUtils.isEmpty(avatarGnetId)) {
            group.avatarUrl = avatarGnetId;
        } else if (!TextUtils.isEmpty(memberIds)) {
            group.avatarUrl = AvatarUtil.getNewLogoFromMembers(group);
        }

        // When the message has no name, a name is derived through DiscussionMgr.getNameStrByIds
        // from group.avatarUrl, so the avatar step above has to run first.
        if (!TextUtils.isEmpty(name)) {
            group.name = name;
        } else {
            group.name = DiscussionMgr.getNameStrByIds(group.avatarUrl);
        }

        // The title broadcast is sent before the DAO update, using the values held in memory.
        BroadcastUtil.sendSTitleUpdateBroadcast(group.getChatSessionID(), group.name, group.avatarUrl);

        // The pinyin is always overwritten with the message's value, even an empty one, and
        // realPinyin is derived from it. The DAO result is returned, but every caller here ignores
        // it.
        group.namePinyin = nameNinyin;
        group.realPinyin = StringUtil.getPinYinGroup(group.namePinyin);
        return AppFactory.getDiscussionDAO().updateDiscussionFromMsg(group.ID, group.avatarUrl, group.count,
                group.name, group.namePinyin);
    }

    /**
     * 处理消息撤回消息
     */
    private Message processRevocationMsg(Message msg) {
        // For valid content, the revoked message with sequence content.seq is deleted from this
        // chat session and the removal is broadcast. The revocation message is returned in both
        // cases.
        if (!msg.isContentValid()) {
            LogUtil.w(TAG, "processRevocationMsg->msg not from me or content invalid: %s", msg);
        } else {
            RevocationContent content = (RevocationContent) msg.content;
            AppFactory.getMessageDAO().delMsg(msg.getChatSessionID(), content.seq);
            BroadcastUtil.sendMsgRevocationBroadcast(msg.getChatSessionID(), content.seq);
        }

        return msg;
    }

    /**
     * 处理管理员管理权变更
     */
    private Message processMemRoleUpdateMsg(Message msg) {
        // The discussion is looked up by the message's target id. On success its members are
        // resynced, so role changes come from the server. On failure only the error code is
        // logged. The message is returned either way.
        ReturnMessage rm = DiscussionMgr.getInstance().getDiscussionGroup(msg.to.userID);
        if (rm.isSuccessFul()) {
            Discussion group = (Discussion) rm.body;
            DiscussionMgr.getInstance().syncDiscussionMembers(group.ID);
        } else {
            LogUtil.w(TAG, "processMemRoleUpdateMsg->get discussion failed: %d", rm.errorCode);
        }

        return msg;
    }
}
