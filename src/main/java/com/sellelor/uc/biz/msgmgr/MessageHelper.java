/*
 * Turns received Message objects into short localized summary strings and into title/avatar pairs.
 * getContentDesc branches on the conversation type and hands the message to one of the
 * type-specific describers. Those describers then branch on the runtime class of the message
 * content and, for several types, on protocoltype or protocolid. Most compare user ids with the
 * signed-in user's id from MyApplication to choose first-person or third-person wording, and turn
 * other ids into display names through getContacterNameById. getConfIdFromMsg packs a conference
 * event id and start time into one long, and uses the static level field to allow one nested
 * re-entry when it must first deserialize raw byte content.
 */
package com.sellelor.uc.biz.msgmgr;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.CalendarUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.ExpressionUtil;
import com.sellelor.uc.base.util.MimeMsgUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.biz.appcenter.BBSUtil;
import com.sellelor.uc.biz.appcenter.TudouManager;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.contact.ContacterMgr;
import com.sellelor.uc.biz.emojis.DynamicEmojiManager;
import com.sellelor.uc.mq.msgparser.ContentParserProxy;
import com.sellelor.uc.mq.msgparser.MessageDeserializer;
import com.sellelor.uc.mq.msgparser.MessageParserUtil;
import com.sellelor.uc.thrift.APICustomizedContent;
import com.sellelor.uc.thrift.APIFileContent;
import com.sellelor.uc.thrift.APIImageContent;
import com.sellelor.uc.thrift.APIOAContent;
import com.sellelor.uc.thrift.APITextContent;
import com.sellelor.uc.thrift.AppId;
import com.sellelor.uc.thrift.AudioBlockCallContent;
import com.sellelor.uc.thrift.AudioCallMessageId;
import com.sellelor.uc.thrift.AudioChatMessageType;
import com.sellelor.uc.thrift.AudioInviteContent;
import com.sellelor.uc.thrift.AudioRecentCallContent;
import com.sellelor.uc.thrift.AudioRejectCallContent;
import com.sellelor.uc.thrift.CalendarMessageType;
import com.sellelor.uc.thrift.ChatMediaType;
import com.sellelor.uc.thrift.ClientGuideMessageId;
import com.sellelor.uc.thrift.ClientUpdateContent;
import com.sellelor.uc.thrift.ClientUpdateProtoMessageId;
import com.sellelor.uc.thrift.CodeCreateContent;
import com.sellelor.uc.thrift.CommentCreateContent;
import com.sellelor.uc.thrift.CompanyJoinContent;
import com.sellelor.uc.thrift.CompleteInfoContent;
import com.sellelor.uc.thrift.ConfAlertContent;
import com.sellelor.uc.thrift.ConfAlertMessageId;
import com.sellelor.uc.thrift.ConfCancelContent;
import com.sellelor.uc.thrift.ConfChatContent;
import com.sellelor.uc.thrift.ConfChatMessageId;
import com.sellelor.uc.thrift.ConfDelDocContent;
import com.sellelor.uc.thrift.ConfMessageType;
import com.sellelor.uc.thrift.ConfShareMessageId;
import com.sellelor.uc.thrift.ConfSummaryContent;
import com.sellelor.uc.thrift.ConfSummaryMessageId;
import com.sellelor.uc.thrift.ConfSystemNotifyContent;
import com.sellelor.uc.thrift.ConfUploadContent;
import com.sellelor.uc.thrift.CustomContent;
import com.sellelor.uc.thrift.DeptDeleteContent;
import com.sellelor.uc.thrift.DeptParentChangeContent;
import com.sellelor.uc.thrift.DeptTransferConfirmContent;
import com.sellelor.uc.thrift.DeptTransferContent;
import com.sellelor.uc.thrift.DeptUpdateContent;
import com.sellelor.uc.thrift.DiscussionClose;
import com.sellelor.uc.thrift.DocumentContent;
import com.sellelor.uc.thrift.DocumentDelContent;
import com.sellelor.uc.thrift.EmojiContent;
import com.sellelor.uc.thrift.EmployeeEntryConfirmContent;
import com.sellelor.uc.thrift.EmployeeEntryContent;
import com.sellelor.uc.thrift.EmployeeLeaveConfirmContent;
import com.sellelor.uc.thrift.EmployeeLeaveContent;
import com.sellelor.uc.thrift.EmployeeRightsChangeContent;
import com.sellelor.uc.thrift.FileTransmissionInviteContent;
import com.sellelor.uc.thrift.GroupAvatarUpdateContent;
import com.sellelor.uc.thrift.GroupCreateContent;
import com.sellelor.uc.thrift.GroupMemberAddContent;
import com.sellelor.uc.thrift.GroupMemberDelContent;
import com.sellelor.uc.thrift.GroupMemberInfo;
import com.sellelor.uc.thrift.GroupMemberKickContent;
import com.sellelor.uc.thrift.GroupNameUpdateContent;
import com.sellelor.uc.thrift.GroupOwnerTransferContent;
import com.sellelor.uc.thrift.GroupRemindContent;
import com.sellelor.uc.thrift.IQInviteContent;
import com.sellelor.uc.thrift.IQReceiveContent;
import com.sellelor.uc.thrift.IQRejectContent;
import com.sellelor.uc.thrift.InstantIQInviteContent;
import com.sellelor.uc.thrift.LinkShareContent;
import com.sellelor.uc.thrift.MediaContent;
import com.sellelor.uc.thrift.MemberRoleUpdateContent;
import com.sellelor.uc.thrift.MessageForwardContent;
import com.sellelor.uc.thrift.OrganizeProtoMessageId;
import com.sellelor.uc.thrift.PCClientGuide;
import com.sellelor.uc.thrift.PositionUpdateContent;
import com.sellelor.uc.thrift.PwdExpireContent;
import com.sellelor.uc.thrift.PwdRuleUpdateMessageId;
import com.sellelor.uc.thrift.ReportContent;
import com.sellelor.uc.thrift.RevocationContent;
import com.sellelor.uc.thrift.RoomAdminContent;
import com.sellelor.uc.thrift.RoomAdminMessageId;
import com.sellelor.uc.thrift.RoomApplyContent;
import com.sellelor.uc.thrift.RoomApprovalContent;
import com.sellelor.uc.thrift.RoomApprovalType;
import com.sellelor.uc.thrift.RoomInfo;
import com.sellelor.uc.thrift.SummaryCreateContent;
import com.sellelor.uc.thrift.SystemProtoMessageType;
import com.sellelor.uc.thrift.SystemWelcomeContent;
import com.sellelor.uc.thrift.TextContent;
import com.sellelor.uc.thrift.TextContentType;
import com.sellelor.uc.thrift.UcMessageBody;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息助手, 获取message内容的一些通用方法
 */
public class MessageHelper {
    /**
     * Log tag passed to the LogUtil calls throughout this class.
     */
    private static final String TAG = "MessageHelper";
    /**
     * Re-entry counter for getConfIdFromMsg. It is raised to 1 while a byte[] payload is being
     * deserialized and examined again, and set back to 0 on that method's normal return paths;
     * being public and static, it is shared by every caller.
     */
    public static int level;

    /**
     * Private constructor, since every member of the class is static.
     */
    private MessageHelper() {
    }

    /**
     * 获取消息类型的描述，主要解析IM消息，系统消息等
     */
    public static String getContentDesc(Context ctx, Message msg, Object... args) {
        // Stays null for conversation types not handled below. The system, organize,
        // conference-share, room-manager and audio describers can also return null, so callers
        // must accept a null result.
        String contentDesc = null;
        // The four chat-like session types share one describer. The optional args are forwarded
        // only to it, where args[0] may carry a Boolean that switches the comment-notice wording.
        if (msg.getConversationType() == Constants.SESSION_TYPE_SINGLECHAT ||
                msg.getConversationType() == Constants.SESSION_TYPE_GRPCHAT ||
                msg.getConversationType() == Constants.SESSION_TYPE_CLUCHAT ||
                msg.getConversationType() == Constants.SESSION_TYPE_CLOUDCHAT) {
            CharSequence chatMsgDesc = getChatMsgDesc(ctx, msg, args);
            if (chatMsgDesc != null) {
                contentDesc = chatMsgDesc.toString();
            }
        } else if (msg.getConversationType() == Constants.SESSION_TYPE_SYSTEM) {
            contentDesc = getSystemMsgDesc(ctx, msg);
        } else if (msg.getConversationType() == Constants.SESSION_TYPE_ORGANIZE) {
            contentDesc = getOrganizeMsgDesc(ctx, msg);
        } else if (msg.getConversationType() == Constants.SESSION_TYPE_CONFERENCE) {
            contentDesc = getConfMsgDesc(ctx, msg);
        } else if (msg.getConversationType() == Constants.SESSION_TYPE_CONF_SHARE) {
            contentDesc = getConfShareMsgDesc(ctx, msg);
        } else if (msg.getConversationType() == Constants.SESSION_TYPE_AUDIOCHAT) {
            contentDesc = getAudioChatMsgDesc(ctx, msg);
        } else if (msg.getConversationType() == Constants.SESSION_TYPE_REMIND) {
            contentDesc = getRemindMsgDesc(ctx, msg);
        } else if (msg.getConversationType() == Constants.SESSION_TYPE_APPLY) {
            contentDesc = getAppMsgDesc(ctx, msg);
        } else if (msg.getConversationType() == Constants.SESSION_TYPE_TODO_TASK) {
            // To-do task messages are first turned into a notify JSON by TudouManager and
            // described from that; ctx is not used on this path.
            contentDesc = TudouManager.getInstance().getNotifyContent(TudouManager.getNotifyJson(msg));
        } else if(msg.getConversationType() == Constants.SESSION_TYPE_ROOM_MANAGER) {
            contentDesc = getRoomManagerMsgDesc(ctx, msg);
        }

        return contentDesc;
    }

    /**
     * Describes IM chat content by testing the runtime class of getChatContent() in a fixed order
     * and building localized text from string resources. It does not return null: any content that
     * is unmatched or left undescribed ends with the generic new-message-type string. args is read
     * only by the CommentCreateContent branch.
     */
    public static CharSequence getChatMsgDesc(Context ctx, Message msg, Object... args){
        Object chatContent = msg.getChatContent();
        CharSequence content = null;
        // Id of the signed-in user. Member lists use it to put that user first as 'you', and the
        // discussion-close branch uses it to pick the self wording.
        int fromId = MyApplication.getInstance().getAppUserId();

        if (chatContent instanceof TextContent) {
            TextContent textContent = (TextContent) chatContent;
            // The text type code selects the decoder. Plain text has HTML removed, hybrid text is
            // a JSON array of Base64 parts, OA text is a JSON object read for its title, and every
            // other type is parsed as MIME.
            if (textContent.type == TextContentType.PlainText.getValue()) {
                content = filterHtmlTags(textContent.text);
            } else if (textContent.type == TextContentType.HybridText.getValue()) {
                content = getDescFromHybirdContent(textContent.text);
            } else if (textContent.type == TextContentType.OAText.getValue()) {
                content = getDescFromOAContent(textContent.text);
            } else {
                content = getDescFromMimeContent(textContent.text);
            }
        } else if (chatContent instanceof CustomContent) {
            // Custom content is only described for msgType 1 and 2. Any other type or unparsable
            // JSON gives null, which falls through to the generic text at the end.
            content = getDescFromCustomContent(ctx, msg, (CustomContent) chatContent);
        } else if(chatContent instanceof LinkShareContent){
            // Link shares are shown as a fixed label string followed by the link title.
            content=ctx.getResources().getString(R.string.uc_chat_linkshare_msg)
                    + ((LinkShareContent) chatContent).getLinkTitle();
        } else if (chatContent instanceof MediaContent) {
            // getDescFromMediaContent returns null for media types it does not list, and that null
            // also ends in the generic text.
            content = getDescFromMediaContent((MediaContent) msg.getChatContent());
        } else if (chatContent instanceof EmojiContent) {
            EmojiContent emoji = (EmojiContent) chatContent;
            // Dynamic emojis are described by looking up their package id and index in
            // DynamicEmojiManager.
            content = DynamicEmojiManager.getInstance().getDynamicEmojiDes(ctx, emoji.getPackageId(), emoji.getEmIndex());
        } else if (chatContent instanceof DocumentContent) {
            content = ctx.getString(R.string.common_file_iv_hint);
        } else if (chatContent instanceof DocumentDelContent) {
            DocumentDelContent delContent = (DocumentDelContent) chatContent;
            // Deleted-document notices name the operator ('you' when it is the signed-in user) and
            // the document name.
            content = getDocumentFileDesc(ctx, delContent.operatorid, delContent.doc_name);
        } else if (chatContent instanceof GroupMemberAddContent) {
            GroupMemberAddContent groupMemberAddContent = (GroupMemberAddContent) chatContent;
            int operatorId = groupMemberAddContent.operatorid;
            List<GroupMemberInfo> list = groupMemberAddContent.memberList;
            // Builds up to three added-member names. The operator is passed as the owner and is
            // left out, and the signed-in user, if among the members, is listed first as 'you'
            // (see getMembersStr).
            String memberStr = getMemberInviteStr(ctx, list, fromId, operatorId, 3);
            Object[] descArgs;
            // Self-sent notices use a one-argument template, while others also take the operator's
            // name as the first argument. The order of descArgs must match the string resource
            // that MessageStringUtil chooses.
            if (msg.isFromMe()) {
                descArgs = new Object[]{memberStr};
            } else {
                String nickname = getContacterNameById(operatorId);
                descArgs = new Object[]{nickname, memberStr};
            }
            // The role byte parsed from the added members selects the wording variant in
            // getGroupMemberAddDesc.
            byte role = MessageParserUtil.parseMemberRoleFromMemberList(0, list);
            content = MessageStringUtil.getGroupMemberAddDesc(ctx, msg.getConversationType(), msg.isFromMe(), role, descArgs);
        } else if (chatContent instanceof GroupMemberDelContent) {
            int memberId = ((GroupMemberDelContent) chatContent).memberId;
            // Quit notices name the member who left, not the sender. getContacterNameById returns
            // 'you' for the signed-in user and an empty string for unknown ids.
            content = MessageStringUtil.getGroupMemberQuitDesc(ctx, msg.getConversationType(), msg.isFromMe(), getContacterNameById(memberId));
        } else if (chatContent instanceof GroupNameUpdateContent) {
            String grpName = ((GroupNameUpdateContent) chatContent).group_name;
            // Renames are attributed to the message sender. The nickname is looked up even when
            // only the one-argument self form is used.
            String nickname = getContacterNameById(msg.from.userID);
            Object[] descArgs;
            if (msg.isFromMe()) {
                descArgs = new Object[]{grpName};
            } else {
                descArgs = new Object[]{nickname, grpName};
            }
            content = MessageStringUtil.getGroupNameUpdateDesc(ctx, msg.getConversationType(), msg.isFromMe(), descArgs);
        } else if (chatContent instanceof GroupCreateContent) {
            GroupCreateContent groupCreateContent = (GroupCreateContent) chatContent;
            // The operator of a create notice is treated as the group owner, so that id is
            // excluded from the invited-member list.
            int groupOwnerId = groupCreateContent.operatorid;
            String ownerNickname = getContacterNameById(groupOwnerId);
            List<GroupMemberInfo> lmd = groupCreateContent.memberList;
            String membersStr = getMemberInviteStr(ctx, lmd, fromId, groupOwnerId, 3);
            Object[] gcArgs;
            if (msg.isFromMe()) {
                gcArgs = new Object[]{membersStr};
            } else {
                gcArgs = new Object[]{ownerNickname, membersStr};
            }

            // The sender id is used both to look up the role and to detect a group whose only
            // member is its creator.
            int memberId = msg.from.userID;
            byte role = MessageParserUtil.parseMemberRoleFromMemberList(memberId, lmd);
            // A group creation whose member list holds just the sender uses the tag-create text
            // with the group name instead of an invite list. For example, list [42] with
            // from.userID 42 takes this branch.
            if(lmd != null && lmd.size() == 1 && lmd.get(0).memberId == memberId) {
                content = ctx.getString(R.string.uc_group_tag_create_msg, groupCreateContent.getGroup_name());
            } else {
                content = MessageStringUtil.getGroupCreateDesc(ctx, msg.getConversationType(), msg.isFromMe(), role, gcArgs);
            }
        } else if (chatContent instanceof SummaryCreateContent) {
            content = ctx.getString(R.string.common_file_iv_hint);
        } else if (chatContent instanceof InstantIQInviteContent) {
            String nickname = getContacterNameById(msg.from.userID);
            content = ctx.getString(R.string.chat_conf_other_invite_msg, nickname);
        } else if (chatContent instanceof AudioInviteContent) {
            String name = getContacterNameById(msg.from.userID);
            content = ctx.getString(R.string.call_someone_invite_msg, name);
        }else if (chatContent instanceof AudioRecentCallContent) {///语音消息处理
            // In a single chat the call record shows its duration, formatted by
            // DateUtil.parseTime. In every other session type it shows only a call-ended notice.
            if(msg.getConversationType() == Constants.SESSION_TYPE_SINGLECHAT) {
                int duration = ((AudioRecentCallContent) chatContent).duration;
                String time = DateUtil.parseTime(duration);
                content = ctx.getString(R.string.chat_audio_record_msg, time);
            }else{
                content=ctx.getString(R.string.call_group_call_ended);
            }
        } else {
            // Such call-record messages leave content null, so they receive the generic
            // new-message-type text at the end of this method.
            if (msg.appid == AppId.AppAudio.getValue() && msg.protocoltype == AudioChatMessageType.AudioCallRecord.getValue()) {
                // 语音通话记录消息在此不生成描述

            } else if (chatContent instanceof FileTransmissionInviteContent) {
                content = ctx.getString(R.string.common_file_iv_hint);
            } else if (chatContent instanceof DiscussionClose) {
                DiscussionClose content1 = (DiscussionClose) chatContent;
                int ownerId = content1.operatorId;
                String nickname = getContacterNameById(ownerId);
                // operator is null when the signed-in user closed the discussion. That case also
                // selects the self form and passes no template arguments.
                String operator = (ownerId == fromId) ? null : nickname;
                Object[] closeArgs = (operator == null) ? null : new Object[]{operator};
                content = MessageStringUtil.getGroupEndDesc(ctx, msg.getConversationType(), (ownerId == fromId), closeArgs);
            } else if (msg.appid == AppId.AppCalendar.getValue() && msg.protocoltype == CalendarMessageType.CalendarShareType.getValue()) {
                content = getConfShareMsgDesc(ctx, msg);
            } else if ((chatContent instanceof ConfSummaryContent)) {///会议纪要
                content = getConfSummaryDesc(ctx, msg);
            } else if (chatContent instanceof GroupRemindContent) {
                content = getRemindMsgDesc(ctx, msg);
            } else if (chatContent instanceof GroupMemberKickContent) {
                GroupMemberKickContent groupMemberKickContent = (GroupMemberKickContent) chatContent;
                List<Integer> lsd = groupMemberKickContent.memberList;
                // Kicked members are listed with includeOwner set, so the operator stays in the
                // list if present; the signed-in user comes first as 'you'.
                String memberStr = getMembersStr(ctx, lsd, fromId, groupMemberKickContent.operatorid, 3, true);
                // The operator's name fills the second template slot only when the operator is not
                // among the removed members. Otherwise that slot gets an empty string.
                String content2 = lsd.contains(Integer.valueOf(groupMemberKickContent.operatorid)) ? "" : getContacterNameById(groupMemberKickContent.operatorid);
                Object[] kickArgs;
                if (msg.isFromMe()) {
                    kickArgs = new Object[]{memberStr};
                } else {
                    kickArgs = new Object[]{memberStr, content2};
                }
                content = MessageStringUtil.getGroupMemberKickDesc(ctx, msg.getConversationType(), msg.isFromMe(), kickArgs);
            } else if (chatContent instanceof CommentCreateContent) {
                //传入一个标识，用于分别处理会话列表、聊天群组通知消息
                boolean canCommentFlag = false;
                // args[0] takes effect only if it is a Boolean. Any other value, or no args at
                // all, keeps the chat-view wording.
                if (args != null && args.length > 0 && args[0] instanceof Boolean) {
                    canCommentFlag = (Boolean) args[0];
                }
                CommentCreateContent comment_create = (CommentCreateContent) chatContent;
                if (canCommentFlag) {
                    // The session-list form names who commented ('you' when self-sent) and wraps
                    // the content name in double quotes.
                    String content_name = "\"" + comment_create.contentName + "\"";
                    String sender_name = msg.isFromMe() ? ctx.getString(R.string.you) : getContacterNameById(comment_create.operatorid);
                    content = ctx.getString(R.string.session_group_create_comments_notice, sender_name, content_name);
                } else {
                    String content_name = "\"" + comment_create.contentName + "\"";
                    content = ctx.getString(R.string.chat_group_create_comments_notice, content_name);
                }
            } else if (chatContent instanceof GroupAvatarUpdateContent) {
                GroupAvatarUpdateContent content1 = (GroupAvatarUpdateContent) chatContent;
                String nickname = getContacterNameById(content1.operatorid);
                // The self form gets null arguments, and other senders get the operator's name.
                Object[] descArgs = msg.isFromMe() ? null : new Object[]{nickname};
                content = MessageStringUtil.getGroupAvatarUpdateDesc(ctx, msg.getConversationType(), msg.isFromMe(), descArgs);
            } else if (chatContent instanceof CodeCreateContent) {
                content = ctx.getString(R.string.common_code_iv_hint);
            } else if (chatContent instanceof MemberRoleUpdateContent) {
                Map<Integer, Byte> roleMap = ((MemberRoleUpdateContent) chatContent).roleMap;
                // A null or empty role map leaves content null, so the generic text is used and a
                // warning is logged.
                if (roleMap != null && roleMap.size() > 0) {
                    // Names up to three members whose role changed. 0 is passed as the owner id,
                    // so only a member with id 0 would be skipped; the role derived from the map
                    // picks the wording.
                    String memberStr = getMembersStr(ctx, roleMap.keySet(), fromId, 0, 3, false);
                    byte role = MessageParserUtil.parseMemberRoleFromRoleMap(roleMap);
                    content = MessageStringUtil.getGroupMemberRoleUpdateDesc(ctx, role, memberStr);
                } else {
                    LogUtil.w(TAG, "getChatMsgDesc->invalid roleMap empty in MemberRoleUpdateContent: %s", roleMap);
                }
            } else if (chatContent instanceof RevocationContent) {
                if (msg.isFromMe()) {
                    content = ctx.getString(R.string.msg_revocation_me_desc);
                } else {
                    // This lookup goes straight to ContacterMgr and does not substitute 'you'. A
                    // null name is replaced with an empty string before formatting.
                    String name = ContacterMgr.getInstance().getName(msg.from.getUserID(), true);
                    content = String.format(ctx.getString(R.string.msg_revocation_desc), name == null ? "" : name);
                }
            } else if (chatContent instanceof GroupOwnerTransferContent) {//群主转让通知
                GroupOwnerTransferContent transferContent = (GroupOwnerTransferContent) chatContent;
                int operatorId = transferContent.getOperatorid();
                int transfereeId = transferContent.getTransferee();
                content = String.format(ctx.getString(R.string.uc_chat_transfer_group_notify_msg),
                        getContacterNameById(operatorId), getContacterNameById(transfereeId));
            } else if (chatContent instanceof ReportContent) {//工作报告消息
                // Report messages show a fixed label followed by the report title.
                content = ctx.getString(R.string.uc_chat_report_msg) + ((ReportContent) chatContent).getReportTitle();
            } else if (chatContent instanceof MessageForwardContent){
                content = ctx.getString(R.string.chat_msg_history);
            }
        }
        // Fallback that gives a non-null result for every content type not described above.
        if (content == null) {
            content = ctx.getString(R.string.uc_common_new_msg_type);
        }
        return content;
    }

    /**
     * Parses CustomContent.msg as JSON and fills board_name and title into a share template chosen
     * by msgType: 1 for progress, 2 for data. optString returns empty strings for absent keys, so
     * only malformed JSON or a null content reaches the logging paths. Those paths, like any other
     * msgType, return null.
     */
    private static CharSequence getDescFromCustomContent(Context ctx, Message msg, CustomContent content) {
        CharSequence desc = null;
        if (content != null && content.msg != null) {
            try {
                JSONObject jsonObject = new JSONObject(content.msg);
                String boardId = jsonObject.optString("board_name");
                String title = jsonObject.optString("title");
                if (content.msgType == 1L) { //进度
                    desc = ctx.getString(R.string.bbs_share_task_progress, boardId, title);
                } else if (content.msgType == 2L) { //数据
                    desc = ctx.getString(R.string.bbs_share_task_data, boardId, title);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.e(TAG, "getChatMsgDesc-> parse content.msg error, " + content.msg);
            }
        } else {
            LogUtil.e(TAG, "getChatMsgDesc-> customContent is null, " + msg);
        }

        return desc;
    }

    /**
     * Picks 'you' or the contact name for the operator and formats the document-delete notice.
     * Both chat and conference deletes use it.
     */
    private static String getDocumentFileDesc(Context context, int operatorId, String docName) {
        String nickname = MyApplication.getInstance().getAppUserId() == operatorId ? context.getString(R.string.you) : getContacterNameById(operatorId);
        return context.getString(R.string.chat_doc_del_desc, nickname, docName);
    }

    /**
     * Converts GroupMemberInfo entries to member ids through MessageParserUtil, then formats them
     * with groupOwnerId excluded.
     */
    private static String getMemberInviteStr(Context ctx, List<GroupMemberInfo> list, int fromId, int groupOwnerId, int maxCount) {
        Collection<Integer> addMembers = MessageParserUtil.getMemberInfoIdList(list);
        return getMembersStr(ctx, addMembers, fromId, groupOwnerId, maxCount, false);
    }

    /**
     * Joins member names with the separator string. The signed-in user is listed first as 'you',
     * and at most maxCount names are shown (0 or less means no limit) before a 'more than' marker.
     * Example: members [10, 20, 30, 40, 50, 60], fromId 10, owner 20, maxCount 3, includeOwner
     * false. 'you' is added (count 1), 10 and 20 are skipped in the loop, 30 and 40 are named
     * (count 3), and at 50 the marker formatted with 6 is appended and the loop stops.
     */
    private static String getMembersStr(Context ctx, Collection<Integer> addMembers, int fromId, int groupOwnerId, int maxCount, boolean includeOwner) {
        StringBuilder builder = new StringBuilder();
        String mark = ctx.getString(R.string.common_separatrix_mark);
        // This total feeds the 'more than' marker. It is lowered by one only when the signed-in
        // user is both the owner and in the list, so an owner who is not the signed-in user still
        // counts.
        int memberCount = addMembers.size();
        int displayCount = 0;

        // Handled before the loop so that 'you' leads the list. When the signed-in user is also
        // the owner, they are neither shown here nor counted.
        if (addMembers.contains(fromId)) {
            if (fromId != groupOwnerId) {
                builder.append(ctx.getString(R.string.you));
                displayCount++;
            } else {
                memberCount--;
            }
        }

        // Names follow the iteration order of the collection passed in, for example the key order
        // of a map's keySet.
        for (Integer memberId : addMembers) {
            // The owner is skipped unless includeOwner is set. This skip comes before the limit
            // check, so a skipped owner never triggers the marker.
            if (memberId == groupOwnerId && !includeOwner)
                continue;

            // The limit is checked before the next member is handled. Once maxCount names are
            // shown, the marker is added as soon as any further member other than a skipped owner
            // is reached, even the signed-in user already listed.
            if (maxCount > 0 && displayCount >= maxCount) {
                // The marker is formatted with the total memberCount, not with the number of
                // members left out.
                String countMark = ctx.getString(R.string.common_morethan_maxcount_mark, memberCount);
                builder.append(countMark);
                break;
            }

            if (memberId == fromId) {
                // 自己已在前面处理
            } else {
                // The separator goes only between names, so the first name written into an empty
                // builder has none before it.
                if (builder.length() > 0) {
                    builder.append(mark);
                }
                // The name comes straight from ContacterMgr, so an unknown contact shows up here
                // as null or empty rather than as 'you' or a substituted value.
                String realName = ContacterMgr.getInstance().getName(memberId, true);
                if (!TextUtils.isEmpty(realName)) {
                    builder.append(realName);
                } else {
                    // An unknown name still takes a slot: a single space is written and the member
                    // counts toward maxCount.
                    builder.append(' ');
                    LogUtil.w(TAG, "getContentDesc->realName of memberId = %d is null", memberId);
                }
                displayCount++;
            }
        }
        return builder.toString();
    }

    /**
     * Describes audio-call session messages by protocolid. A blocked call reads as not connected
     * when the signed-in user placed it and as missed otherwise. A rejected call returns null, a
     * recent call shows its formatted duration, and any other id returns null.
     */
    public static String getAudioChatMsgDesc(Context ctx, Message msg) {
        int fromId = MyApplication.getInstance().getAppUserId();
        String content = null;

        if (msg.protocolid == AudioCallMessageId.AudioBlockCall.getValue()) {
            content = (msg.from.userID == fromId) ? ctx.getString(R.string.chat_audio_notconnect_msg) : ctx.getString
                    (R.string.chat_audio_miss_msg);
            return content;
        } else if (msg.protocolid == AudioCallMessageId.AudioRejectCall.getValue()) {
            return content;
        } else if (msg.protocolid == AudioCallMessageId.AudioRecentCall.getValue()) {
            // A null content still produces the duration text, formatted from 0 seconds.
            int duration = 0;
            if (msg.content != null) {
                // A non-null content under this protocolid is cast to AudioRecentCallContent; any
                // other class there would throw ClassCastException.
                duration = ((AudioRecentCallContent) msg.content).duration;
            } else {
                LogUtil.w(TAG, "getAudioChatMsgDesc->content is null, msg:%s", msg);
            }
            String time = DateUtil.parseTime(duration);
            content = ctx.getString(R.string.chat_audio_record_msg, time);
            return content;
        }

        return content;
    }

    /**
     * Every remind message gets the same fixed text; msg is not read.
     */
    public static String getRemindMsgDesc(Context ctx, Message msg) {
        return ctx.getString(R.string.chat_group_remind_msg);
    }

    /**
     * Describes app-center messages. Unlike most describers here, it starts from an empty string
     * and only assigns non-empty or resource text, so it never returns null.
     */
    public static String getAppMsgDesc(Context ctx, Message msg) {
        String content = "";

        Object msgContent = msg.content;
        if (msgContent != null) {
            if (msgContent instanceof APITextContent) {
                APITextContent textContent = (APITextContent) msgContent;
                // The title wins over the body text. If both are empty, the result stays the empty
                // string.
                if (!TextUtils.isEmpty(textContent.title)) {
                    content = textContent.title;
                } else if (!TextUtils.isEmpty(textContent.content)) {
                    content = textContent.content;
                }
            } else if (msgContent instanceof APIOAContent) {
                APIOAContent oaContent = (APIOAContent) msgContent;
                // BBS messages read board_name from the JSON in customizedData and put it before
                // the title with a full-width colon. For example, board 'Sales' and title 'Q3'
                // give 'Sales：Q3'. Without a board name the bare title is used, and with no title
                // the result stays empty.
                if (BBSUtil.isBBSMsg(msg)) {
                    try {
                        JSONObject jd = new JSONObject(oaContent.customizedData);
                        String boardId = jd.optString("board_name");

                        if (!TextUtils.isEmpty(boardId)) {
                            if (!TextUtils.isEmpty(oaContent.title)) {
                                content = boardId + "：" + oaContent.title;
                            }
                        } else {
                            if (!TextUtils.isEmpty(oaContent.title)) {
                                content = oaContent.title;
                            }
                        }
                    } catch (Exception e) {
                        // If customizedData cannot be parsed, the bare title is still shown when
                        // present.
                        if (!TextUtils.isEmpty(oaContent.title)) {
                            content = oaContent.title;
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(oaContent.title)) {
                        // Non-BBS OA messages wrap the title in the apply-session template.
                        content = ctx.getString(R.string.msg_apply_session_title, oaContent.title);
                    }
                }
            } else if (msgContent instanceof APICustomizedContent) {
                APICustomizedContent customizedContent = (APICustomizedContent) msgContent;
                String title = "";
                try {
                    // data3 holds JSON whose customizedData value is itself a JSON string, so two
                    // parses are needed. getString throws if that key is missing, which lands in
                    // the catch below.
                    JSONObject json1 = new JSONObject(customizedContent.data3);
                    // data3 中的 customizedData 是 JSON 字符串
                    JSONObject jd = new JSONObject(json1.getString("customizedData"));
                    String boardId = jd.optString("board_name");
                    title = jd.optString("title");
                    if (BBSUtil.isBBSMsg(msg)) {
                        if (!TextUtils.isEmpty(boardId)) {
                            if (!TextUtils.isEmpty(title)) {
                                content = boardId + "：" + title;
                            }
                        } else {
                            if (!TextUtils.isEmpty(title)) {
                                content = title;
                            }
                        }
                    } else {
                        if (!TextUtils.isEmpty(title)) {
                            content = ctx.getString(R.string.msg_apply_session_title, title);
                        }
                    }

                } catch (Exception e) {
                    // title is set only after both parses succeed. A failure in either parse
                    // leaves it empty here, so content stays the empty string.
                    if (!TextUtils.isEmpty(title)) {
                        content = title;
                    }
                }

            } else if (msgContent instanceof APIImageContent) {
                // Image and file app messages reuse the chat media hints, read through the
                // application instance rather than ctx.
                content = MyApplication.getInstance().getString(R.string.common_image_iv_hint);
            } else if (msgContent instanceof APIFileContent) {
                content = MyApplication.getInstance().getString(R.string.common_file_iv_hint);
            }
        } else {
            LogUtil.w(TAG, "getAppMsgDesc->invalid content null of msg: %s", msg);
        }
        return content;
    }

    /**
     * Describes conference messages by content class. For invites, receipts and rejections it also
     * branches on protocoltype (invite, update or forward) and on which of host, sender and
     * signed-in user are the same person. A null from any branch is replaced by the generic
     * new-message-type text at the end, so the result is never null.
     */
    public static String getConfMsgDesc(Context ctx, Message msg) {
        Object content = msg.content;
        int fromUserId = MyApplication.getInstance().getAppUserId();
        String contentStr = null;

        if (content instanceof IQInviteContent) {
            IQInviteContent inviteContent = (IQInviteContent) content;
            // The signed-in user is the host, so host wording is used. Recurring meetings
            // (isRecurrent 1) use the periodic variants.
            if (inviteContent.hostId == fromUserId) {
                if (msg.protocoltype == ConfMessageType.ConfInviteMsg.getValue()) {
                    if (inviteContent.isRecurrent == 1) {
                        contentStr = ctx.getString(R.string.msg_conf_host_arrange_period_msg);
                    } else {
                        contentStr = ctx.getString(R.string.msg_conf_host_arrange_msg);
                    }
                } else if (msg.protocoltype == ConfMessageType.ConfUpdateMsg.getValue()) {
                    contentStr = ctx.getString(R.string.msg_conf_host_update_msg);
                } else if (msg.protocoltype == ConfMessageType.ConfForwardMsg.getValue()) {
                    // A forward sent by the signed-in user, or one whose sender id is 0, is worded
                    // as the host's own forward.
                    if (msg.from.userID == fromUserId || msg.from.userID == 0) {
                        if (inviteContent.isRecurrent == 1) {
                            contentStr = ctx.getString(R.string.msg_conf_host_me_forward_invite_peroid_msg);
                        } else {
                            contentStr = ctx.getString(R.string.msg_conf_host_me_forward_invite_msg);
                        }
                    } else {
                        if (inviteContent.isRecurrent == 1) {
                            contentStr = ctx.getString(R.string.msg_conf_host_forward_invite_peroid_msg, getContacterNameById(msg.from.userID));
                        } else {
                            contentStr = ctx.getString(R.string.msg_conf_host_forward_invite_msg, getContacterNameById(msg.from.userID));
                        }
                    }
                }
            } else {
                // The signed-in user is not the host, so the wording names the sender as inviter
                // or updater.
                if (msg.protocoltype == ConfMessageType.ConfInviteMsg.getValue()) {
                    if (inviteContent.isRecurrent == 1) {
                        contentStr = ctx.getString(R.string.msg_conf_part_invite_period_msg, getContacterNameById(msg.from.userID));
                    } else {
                        contentStr = ctx.getString(R.string.msg_conf_part_invite_msg, getContacterNameById(msg.from.userID));
                    }
                } else if (msg.protocoltype == ConfMessageType.ConfUpdateMsg.getValue()) {
                    contentStr = ctx.getString(R.string.msg_conf_part_update_msg, getContacterNameById(msg.from.userID));
                } else if (msg.protocoltype == ConfMessageType.ConfForwardMsg.getValue()) {
                    // For forwards, the people involved decide the text. The signed-in user may be
                    // the forwarder (the host is named), the host may be the forwarder, or a third
                    // person may forward the host's meeting, in which case both the sender and the
                    // host are named.
                    if (msg.from.userID == fromUserId) {
                        if (inviteContent.isRecurrent == 1) {
                            contentStr = ctx.getString(R.string.msg_conf_me_forward_invite_peroidmsg, getContacterNameById(inviteContent.hostId));
                        } else {
                            contentStr = ctx.getString(R.string.msg_conf_me_forward_invite_msg, getContacterNameById(inviteContent.hostId));
                        }
                    } else {
                        if (msg.from.userID == inviteContent.hostId) {
                            if (fromUserId == inviteContent.hostId) {
                                if (inviteContent.isRecurrent == 1) {
                                    contentStr = ctx.getString(R.string.msg_conf_host_me_forward_invite_peroid_msg);
                                } else {
                                    contentStr = ctx.getString(R.string.msg_conf_host_me_forward_invite_msg);
                                }
                            } else {
                                if (inviteContent.isRecurrent == 1) {
                                    contentStr = ctx.getString(R.string.msg_conf_host_part_forward_invite_peroid_msg, getContacterNameById(inviteContent.hostId));
                                } else {
                                    contentStr = ctx.getString(R.string.msg_conf_host_part_forward_invite_msg, getContacterNameById(inviteContent.hostId));
                                }
                            }
                        } else {
                            if (inviteContent.isRecurrent == 1) {
                                contentStr = ctx.getString(R.string.msg_conf_other_forward_invite_peroid_msg, getContacterNameById(msg.from.userID), getContacterNameById(inviteContent.hostId));
                            } else {
                                contentStr = ctx.getString(R.string.msg_conf_other_forward_invite_msg, getContacterNameById(msg.from.userID), getContacterNameById(inviteContent.hostId));
                            }
                        }
                    }
                }
            }
        } else if (content instanceof IQReceiveContent) {
            IQReceiveContent receiveContent = (IQReceiveContent) msg.content;
            // Receipt sent by the signed-in user: a forwarded invite names the forwarder, and any
            // other invite names the recipient in msg.to.
            if (msg.from.userID == fromUserId) {
                if (msg.protocoltype == ConfMessageType.ConfForwardMsg.getValue()) {
                    contentStr = ctx.getString(R.string.msg_conf_part_forward_accept_msg, getContacterNameById(receiveContent.forwardUserID));
                } else {
                    contentStr = ctx.getString(R.string.msg_conf_part_accept_msg, getContacterNameById(msg.to.userID));
                }
            } else {
                if (msg.protocoltype == ConfMessageType.ConfForwardMsg.getValue()) {
                    // Another user accepted a forwarded invite. The host sees both the accepter
                    // and the forwarder, while others see only the accepter.
                    if (receiveContent.hostId == MyApplication.getInstance().getAppUserId()) {
                        contentStr = ctx.getString(R.string.msg_conf_host_forward_accept_msg, getContacterNameById(msg.from.userID), getContacterNameById(receiveContent.forwardUserID));
                    } else {
                        contentStr = ctx.getString(R.string.msg_conf_me_forward_accept_msg, getContacterNameById(msg.from.userID));
                    }
                } else {
                    contentStr = ctx.getString(R.string.msg_conf_host_accept_msg, getContacterNameById(msg.from.userID));
                }
            }
        } else if (content instanceof IQRejectContent) {
            IQRejectContent rejectContent = (IQRejectContent) msg.content;
            // Rejections follow the same sender and host rules as receipts, but use the reject
            // templates.
            if (msg.from.userID == fromUserId) {
                if (msg.protocoltype == ConfMessageType.ConfForwardMsg.getValue()) {
                    contentStr = ctx.getString(R.string.msg_conf_part_forward_reject_msg, getContacterNameById(rejectContent.forwardUserID));
                } else {
                    contentStr = ctx.getString(R.string.msg_conf_part_reject_msg, getContacterNameById(msg.to.userID));
                }
            } else {
                if (msg.protocoltype == ConfMessageType.ConfForwardMsg.getValue()) {
                    if (rejectContent.hostId == MyApplication.getInstance().getAppUserId()) {
                        contentStr = ctx.getString(R.string.msg_conf_host_forward_reject_msg, getContacterNameById(msg.from.userID), getContacterNameById(rejectContent.forwardUserID));
                    } else {
                        contentStr = ctx.getString(R.string.msg_conf_me_forward_reject_msg, getContacterNameById(msg.from.userID));
                    }
                } else {
                    contentStr = ctx.getString(R.string.msg_conf_host_reject_msg, getContacterNameById(msg.from.userID));
                }
            }
        } else if (content instanceof ConfCancelContent) {
            ConfCancelContent confCancelContent = (ConfCancelContent) msg.content;
            // Cancellations depend only on the sender: host wording when the signed-in user sent
            // it, otherwise the sender is named.
            if (msg.from.userID == fromUserId) {
                contentStr = ctx.getString(R.string.msg_conf_host_cancel_msg);
            } else {
                contentStr = ctx.getString(R.string.msg_conf_part_cancel_msg, getContacterNameById(msg.from.userID));
            }
        } else if (content instanceof ConfAlertContent) {
            ConfAlertContent confAlertContent = (ConfAlertContent) content;
            if (msg.protocolid == ConfAlertMessageId.FifteenMinutesAlert.getValue()) {
                int minute = 15;
                // The fifteen-minute alert shows the real minutes left while the start is still
                // ahead. A startTime 1800 seconds from now gives 30, and 899 seconds gives 14
                // through integer division. A start time already passed keeps the default of 15.
                if (confAlertContent.startTime >= DateUtil.getCurrentTimeSeconds()) {
                    minute = (confAlertContent.startTime - DateUtil.getCurrentTimeSeconds()) / 60;
                }
                contentStr = String.format(ctx.getString(R.string.msg_conf_willstart_prompt_msg), minute);
            } else if (msg.protocolid == ConfAlertMessageId.ZeroMinutesAlert.getValue()) {
                contentStr = ctx.getString(R.string.conf_3min_start_alert_msg);
            } else if (msg.protocolid == ConfAlertMessageId.ConfStartAlert.getValue()) {
                contentStr = ctx.getString(R.string.msg_conf_meeting_prompt_msg);
            } else if (msg.protocolid == ConfAlertMessageId.ConfEndAlert.getValue()) {
                contentStr = ctx.getString(R.string.msg_conf_stop_prompt_msg);
            }
        } else if (content instanceof ConfChatContent) {
            if (msg.protocolid == ConfChatMessageId.TextType.getValue()) {
                // Conference chat text uses the same decoders as chat text, except that OA text is
                // parsed as MIME here. A null text leaves contentStr null, so the generic text is
                // used.
                TextContent textContent = ((ConfChatContent) content).text;
                if (textContent != null) {
                    if (textContent.type == TextContentType.PlainText.getValue()) {
                        contentStr = filterHtmlTags(textContent.text);
                    } else if (textContent.type == TextContentType.HybridText.getValue()) {
                        contentStr = getDescFromHybirdContent(textContent.text);
                    } else {
                        contentStr = getDescFromMimeContent(textContent.text);
                    }
                }
            } else if (msg.protocolid == ConfChatMessageId.MediaType.getValue()) {
                contentStr = getDescFromMediaContent(((ConfChatContent) content).media);
            } else if (msg.protocolid == ConfChatMessageId.RevocationMsg.getValue()) {
                if (msg.isFromMe()) {
                    contentStr = ctx.getString(R.string.msg_revocation_me_desc);
                } else {
                    contentStr = String.format(ctx.getString(R.string.msg_revocation_desc),
                            getContacterNameById(msg.from.getUserID()));
                }
            } else if (msg.protocolid == ConfChatMessageId.EmojiMsg.getValue()) {
                EmojiContent emoji = ((ConfChatContent) content).emoji;
                contentStr = DynamicEmojiManager.getInstance().getDynamicEmojiDes(ctx, emoji.getPackageId(), emoji.getEmIndex());
            } else if(msg.protocolid == ConfChatMessageId.LinkShareMsg.getValue()){
                contentStr=ctx.getResources().getString(R.string.uc_chat_linkshare_msg)
                        + ((ConfChatContent) content).linkShare.getLinkTitle();
            } else if (msg.protocolid == ConfChatMessageId.SystemNotify.getValue()) {
                // System notices cast getChatContent() to ConfSystemNotifyContent and check four
                // lists in order: deleted room, disabled room, deleted equipment, disabled
                // equipment. The first non-empty one decides the text, and room notices use self
                // wording when the signed-in user sent them.
                ConfSystemNotifyContent msgContent = (ConfSystemNotifyContent) msg.getChatContent();
                String nickName = getContacterNameById(msg.from.userID);
                int User_ID = MyApplication.getInstance().getAppUserId();
                if (!VerifyUtil.isNullOrEmpty(msgContent.deletedRoom)) {
                    if (User_ID == msg.from.userID) {
                        contentStr = ctx.getString(R.string.uc_conf_system_notify_room_delete_me_desc);
                    } else {
                        contentStr = String.format(ctx.getString(R.string.uc_conf_system_notify_room_canceled), nickName);
                    }
                } else if (!VerifyUtil.isNullOrEmpty(msgContent.disabledRoom)) {
                    if (User_ID == msg.from.userID) {
                        contentStr = ctx.getString(R.string.uc_conf_system_notify_room_disable_me_desc);
                    } else {
                        contentStr = String.format(ctx.getString(R.string.uc_conf_system_notify_room_canceled), nickName);
                    }
                } else if (!VerifyUtil.isNullOrEmpty(msgContent.deletedEquip)) {
                    contentStr = ctx.getString(R.string.uc_conf_system_notify_equip_delete_msg_desc);
                } else if (!VerifyUtil.isNullOrEmpty(msgContent.disabledEquip)) {
                    contentStr = ctx.getString(R.string.uc_conf_system_notify_equip_disable_msg_desc);
                }
            }else if(msg.protocolid == ConfChatMessageId.MessageForward.getValue()){
                contentStr = ctx.getString(R.string.chat_msg_history);
            }else if (msg.protocolid == ConfChatMessageId.RoomApproval.getValue()) {
                // Room approvals list the room names. When every room was applied for by the
                // signed-in user, the first-person templates are used instead.
                RoomApprovalContent msgContent = (RoomApprovalContent) msg.getChatContent();
                StringBuilder stringBuilder = new StringBuilder();
                // 所有会议室都是自己申请的（或列表为空）时为 true
                boolean isSeleMine = true;
                // A null or empty room list keeps isSeleMine true and the name list empty, so the
                // self templates are chosen.
                if (msgContent.roomInfoList != null && !msgContent.roomInfoList.isEmpty()) {
                    for (int i=0;i<msgContent.roomInfoList.size();i++) {
                        RoomInfo temp = msgContent.roomInfoList.get(i);
                        if (temp.applicantId != fromUserId) {
                            isSeleMine = false;
                        }
                        // Names are joined with '、' after every room except the last, and a null
                        // last name becomes empty. For example, rooms A, B and C give 'A、B、C'.
                        if(i < msgContent.roomInfoList.size() - 1) {

                            stringBuilder.append(temp.getRoomName()).append("、");
                        }
                        else {
                            stringBuilder.append( null==temp.getRoomName() ? "":temp.getRoomName());
                        }
                    }
                }
                // Approve, Reject and Cancel each choose a self template or a listed-rooms
                // template. Any other type leaves contentStr null, which is later replaced by the
                // generic text.
                if (msgContent.type == RoomApprovalType.Approve) {
                    if (isSeleMine) {
                        contentStr = ctx.getString(R.string.uc_room_apply_approval_me);
                    } else {
                        contentStr = ctx.getString(R.string.uc_room_apply_approval, stringBuilder.toString());
                    }
                } else if (msgContent.type == RoomApprovalType.Reject) {
                    if (isSeleMine) {
                        contentStr = ctx.getString(R.string.uc_room_apply_reject_me);
                    } else {
                        contentStr = ctx.getString(R.string.uc_room_apply_reject, stringBuilder.toString());
                    }
                } else if (msgContent.type == RoomApprovalType.Cancel) {
                    if (isSeleMine) {
                        contentStr = ctx.getString(R.string.uc_room_apply_cancle_me);
                    } else {
                        contentStr = ctx.getString(R.string.uc_room_apply_cancle, stringBuilder.toString());
                    }
                }
            }
        } else if (content instanceof ConfSummaryContent) {
            contentStr = getConfSummaryDesc(ctx, msg);
        } else if (content instanceof ConfUploadContent) {
            contentStr = ctx.getString(R.string.common_file_iv_hint);
        } else if (content instanceof ConfDelDocContent) {
            ConfDelDocContent delDocContent = (ConfDelDocContent) content;
            contentStr = getDocumentFileDesc(ctx, delDocContent.operatorid, delDocContent.doc_name);
        } else if (content instanceof ReportContent) {//工作报告消息
            contentStr = ctx.getString(R.string.uc_chat_report_msg) + ((ReportContent)content).getReportTitle();
        }

        if (null == contentStr) {
            contentStr = ctx.getString(R.string.uc_common_new_msg_type);
        }
        return contentStr;
    }

    /**
     * Chooses create or update summary wording by protocolid, naming the operator unless it is the
     * signed-in user; any other id gives the generic text. msg.content must be a
     * ConfSummaryContent, because it is cast before the id is checked.
     */
    public static String getConfSummaryDesc(Context ctx, Message msg) {
        String contentStr = null;

        int fromUserId = MyApplication.getInstance().getAppUserId();
        int operatorId = ((ConfSummaryContent) msg.content).operatorid;

        if (msg.protocolid == ConfSummaryMessageId.SummaryCreate.getValue()) {
            contentStr = operatorId == fromUserId ?
                    ctx.getString(R.string.conf_summary_own_create_notice) :
                    ctx.getString(R.string.conf_summary_create_notice, getContacterNameById(operatorId));
        } else if (msg.protocolid == ConfSummaryMessageId.SummaryUpdate.getValue()) {
            contentStr = operatorId == fromUserId ?
                    ctx.getString(R.string.conf_summary_own_update_notice) :
                    ctx.getString(R.string.conf_summary_update_notice, getContacterNameById(operatorId));
        } else {
            contentStr = ctx.getString(R.string.uc_common_new_msg_type);
        }

        return contentStr;
    }

    /**
     * Describes organization-change messages by content class, mostly by filling user, department
     * or position names into String.format templates. Returns null when no branch matches.
     */
    public static String getOrganizeMsgDesc(Context ctx, Message msg) {
        Object content = msg.content;

        String contentStr = null;

        if (content instanceof DeptUpdateContent) {
            DeptUpdateContent deptUpdateContent = (DeptUpdateContent) content;
            contentStr = String.format(ctx.getString(R.string.msg_org_dept_update_msg), deptUpdateContent.new_dept_name);
        } else if (content instanceof DeptTransferContent) {
            DeptTransferContent deptTransferContent = (DeptTransferContent) content;
            contentStr = String.format(ctx.getString(R.string.msg_org_dept_transfer_msg), deptTransferContent.dept_name);
        } else if (content instanceof PositionUpdateContent) {
            PositionUpdateContent positionUpdateContent = (PositionUpdateContent) content;
            contentStr = String.format(ctx.getString(R.string.msg_org_position_update_msg), positionUpdateContent.dept_name, positionUpdateContent.new_position);
        } else if (content instanceof EmployeeEntryContent) {
            EmployeeEntryContent employeeEntryContent = (EmployeeEntryContent) content;
            contentStr = String.format(ctx.getString(R.string.msg_org_employee_entry_msg), employeeEntryContent.user_name, employeeEntryContent.position);
        } else if (content instanceof EmployeeLeaveContent) {
            EmployeeLeaveContent employeeLeaveContent = (EmployeeLeaveContent) content;
            contentStr = String.format(ctx.getString(R.string.msg_org_employee_leave), employeeLeaveContent.user_name, employeeLeaveContent.dept_name);
        } else if (content instanceof EmployeeRightsChangeContent) {
            EmployeeRightsChangeContent rightsChangeContent = (EmployeeRightsChangeContent) content;
            // A leader-change notice reads as the user's own appointment, with the department
            // name, when user_id is the signed-in user. Otherwise it names the user in the notice.
            contentStr = rightsChangeContent.user_id == MyApplication.getInstance().getAppUserId() ? String.format(ctx.getString(R.string.msg_org_dept_leader_msg), rightsChangeContent.dept_name) :
                    String.format(ctx.getString(R.string.msg_org_dept_leader_change), rightsChangeContent.user_name);
        } else if (content instanceof DeptDeleteContent) {
            DeptDeleteContent deptDeleteContent = (DeptDeleteContent) content;
            contentStr = String.format(ctx.getString(R.string.msg_org_dept_delete_msg), deptDeleteContent.dept_name);
        } else if (content instanceof DeptParentChangeContent) {
            DeptParentChangeContent parentChangeContent = (DeptParentChangeContent) content;
            contentStr = ctx.getString(R.string.msg_org_dept_parent_changed, parentChangeContent.dept_name,
                    parentChangeContent.old_dept_name, parentChangeContent.new_dept_name);
        } else if (content instanceof DeptTransferConfirmContent && msg.protocolid == OrganizeProtoMessageId.DeptTransferConfirm.getValue()) {
            // Confirm and reject notices share a content class, so protocolid selects the
            // template. A content of that class with any other id matches no branch and gives
            // null.
            contentStr = String.format(ctx.getString(R.string.msg_org_employee_transfer_confirm), ((DeptTransferConfirmContent) content).user_name);
        } else if (content instanceof DeptTransferConfirmContent && msg.protocolid == OrganizeProtoMessageId.DeptTransferReject.getValue()) {
            contentStr = String.format(ctx.getString(R.string.msg_org_employee_transfer_reject), ((DeptTransferConfirmContent) content).user_name);
        } else if (content instanceof EmployeeEntryConfirmContent && msg.protocolid == OrganizeProtoMessageId.EmployeeEntryConfirm.getValue()) {
            contentStr = String.format(ctx.getString(R.string.msg_org_employee_entry_confirm), ((EmployeeEntryConfirmContent) content).user_name);
        } else if (content instanceof EmployeeEntryConfirmContent && msg.protocolid == OrganizeProtoMessageId.EmployeeEntryReject.getValue()) {
            contentStr = String.format(ctx.getString(R.string.msg_org_employee_entry_reject), ((EmployeeEntryConfirmContent) content).user_name);
        } else if (content instanceof EmployeeLeaveConfirmContent && msg.protocolid == OrganizeProtoMessageId.EmployeeLeaveConfirm.getValue()) {
            contentStr = String.format(ctx.getString(R.string.msg_org_employee_leave_confirm), ((EmployeeLeaveConfirmContent) content).user_name);
        } else if (content instanceof EmployeeLeaveConfirmContent && msg.protocolid == OrganizeProtoMessageId.EmployeeLeaveReject.getValue()) {
            contentStr = String.format(ctx.getString(R.string.msg_org_employee_leave_reject), ((EmployeeLeaveConfirmContent) content).user_name);
        } else if (content instanceof CompanyJoinContent) {
            contentStr = String.format(ctx.getString(R.string.msg_org_employee_added_ecosystem), ((CompanyJoinContent) content).user_name);
        }

        return contentStr;
    }

    /**
     * Describes system messages. A CompleteInfoContent gives an empty string rather than null,
     * while unmatched content gives null.
     */
    public static String getSystemMsgDesc(Context ctx, Message msg) {
        Object content = msg.content;

        String contentStr = null;
        if (content instanceof SystemWelcomeContent) {
            contentStr = ctx.getString(R.string.msg_system_welcome_desc);
        } else if (content instanceof ClientUpdateContent) {
            // Client-update text is taken as-is from the message, not from resources.
            contentStr = ((ClientUpdateContent) content).desc;
        } else if (content instanceof CompleteInfoContent) {
            contentStr = "";
        } else if (content instanceof PwdExpireContent) {
            contentStr = ctx.getString(R.string.msg_system_pwd_expire_msg);
        } else if (content instanceof PCClientGuide) {
            contentStr = ctx.getString(R.string.msg_system_pcclient_guide_msg);
        }

        return contentStr;
    }

    /**
     * Describes conference-sharing messages. The signed-in user counts as grantor when they sent
     * the message, and the other party (the recipient for a grantor, the sender otherwise) is the
     * contact named in each template. Create and cancel switch templates by role, the disable,
     * leave and transfer ids use one template each, and other ids give null.
     */
    public static String getConfShareMsgDesc(Context ctx, Message msg) {
        int fromUserId = MyApplication.getInstance().getAppUserId();
        boolean isGrantor = fromUserId == msg.from.userID ? true : false;
        String contactName = getContacterNameById(isGrantor ? msg.to.userID : msg.from.userID);

        String contentStr = null;
        if (msg.protocolid == ConfShareMessageId.ConfShareCreate.getValue()) {
            contentStr = String.format(ctx.getString(isGrantor ? R.string.msg_confshare_grantor_create_msg :
                    R.string.msg_confshare_grantee_create_msg), contactName);
        } else if (msg.protocolid == ConfShareMessageId.ConfShareCancel.getValue()) {
            contentStr = String.format(ctx.getString(isGrantor ? R.string.msg_confshare_grantor_cancel_msg :
                    R.string.msg_confshare_grantee_cancel_msg), contactName);
        } else if (msg.protocolid == ConfShareMessageId.ConfShareGrantorDisable.getValue()) {
            contentStr = String.format(ctx.getString(R.string.msg_confshare_grantor_disable_msg), contactName);
        } else if (msg.protocolid == ConfShareMessageId.ConfShareGranteeDisable.getValue()) {
            contentStr = String.format(ctx.getString(R.string.msg_confshare_grantee_disable_msg), contactName);
        } else if (msg.protocolid == ConfShareMessageId.ConfShareGrantorLeave.getValue()) {
            contentStr = String.format(ctx.getString(R.string.msg_confshare_grantor_leave_msg), contactName);
        } else if (msg.protocolid == ConfShareMessageId.ConfShareGranteeLeave.getValue()) {
            contentStr = String.format(ctx.getString(R.string.msg_confshare_grantee_leave_msg), contactName);
        } else if (msg.protocolid == ConfShareMessageId.ConfShareGranteeTransfer.getValue()) {
            contentStr = String.format(ctx.getString(R.string.msg_confshare_grantee_transfer_msg), contactName);
        }

        return contentStr;
    }

    // 消息标题及头像
    public static String[] getMsgTitle(Context ctx, Message msg) {
        // Slot 0 holds the title and slot 1 the avatar. For fixed session types, slot 1 is a
        // drawable resource id written as a decimal string.
        String[] result = new String[2];

        if (msg.getConversationType() == Constants.SESSION_TYPE_SINGLECHAT) {
            // Chat and apply sessions take their stored title pair from the session table, keyed
            // by chat session id; this replaces the preallocated array.
            result = AppFactory.getSessionInfoDAO().querySessionTitle(msg.getChatSessionID());
        } else if (msg.getConversationType() == Constants.SESSION_TYPE_GRPCHAT) {
            result = AppFactory.getSessionInfoDAO().querySessionTitle(msg.getChatSessionID());
        } else if (msg.getConversationType() == Constants.SESSION_TYPE_CLUCHAT) {
            result = AppFactory.getSessionInfoDAO().querySessionTitle(msg.getChatSessionID());
        } else if (msg.getConversationType() == Constants.SESSION_TYPE_CLOUDCHAT) {
            result = AppFactory.getSessionInfoDAO().querySessionTitle(msg.getChatSessionID());
        } else if (msg.getConversationType() == Constants.SESSION_TYPE_CONFERENCE) {
            // A conference with no stored title pair falls back to the meeting name parsed from
            // the message's iCalendar text, or to the generic conference title. In both cases slot
            // 1 stays null.
            String[] temp = AppFactory.getSessionInfoDAO().querySessionTitle(msg.getChatSessionID());
            if (temp == null) {
                Conference conf = CalendarUtil.parseIcalendar(getIcalendarFromMsg(msg));
                if (conf != null) {
                    result[0] = conf.confName;
                } else {
                    result[0] = ctx.getString(R.string.msg_conferencetype_title);
                }
            } else {
                result = temp;
            }
        } else if (msg.getConversationType() == Constants.SESSION_TYPE_SYSTEM) {
            if (msg.content instanceof SystemWelcomeContent) {
                result[0] = ctx.getString(R.string.msg_system_welcome_title);
            } else if (msg.content instanceof ClientUpdateContent) {
                result[0] = ctx.getString(R.string.msg_system_client_update_title);
            } else if (msg.content instanceof PCClientGuide) {
                result[0] = ctx.getString(R.string.msg_system_pcclient_guide_title);
            } else if (msg.content instanceof PwdExpireContent) {
                PwdExpireContent pwdExpireContent = (PwdExpireContent) msg.content;
                // A due-days count of 0 or less means the password has already expired. Otherwise
                // the count is filled into the title.
                if (pwdExpireContent.dueDays <= 0) {
                    result[0] = ctx.getString(R.string.msg_system_pwd_expired);
                } else {
                    result[0] = ctx.getString(R.string.msg_system_pwd_expire_title, pwdExpireContent.dueDays);
                }
            } else {
                result[0] = ctx.getString(R.string.msg_systemtype_title);
            }

            result[1] = String.valueOf(R.drawable.msg_system);
        } else if (msg.getConversationType() == Constants.SESSION_TYPE_ORGANIZE) {
            result[0] = ctx.getString(R.string.msg_organizetype_title);
            result[1] = String.valueOf(R.drawable.msg_organize);
        } else if (msg.getConversationType() == Constants.SESSION_TYPE_CONF_SHARE) {
            result[0] = ctx.getString(R.string.msg_confsharetype_title);
            result[1] = String.valueOf(R.drawable.msg_conference);
        } else if (msg.getConversationType() == Constants.SESSION_TYPE_AUDIOCHAT) {
            // Audio sessions are titled with the phone number from the call content, which is null
            // for other content.
            result[0] = getPhoneNumberFromAudioMsg(msg);
            result[1] = String.valueOf(R.drawable.msg_system);
        } else if (msg.getConversationType() == Constants.SESSION_TYPE_REMIND) {
            result[0] = ctx.getString(R.string.msg_remindtype_title);
            result[1] = String.valueOf(R.drawable.msg_alert);
        } else if (msg.getConversationType() == Constants.SESSION_TYPE_APPLY) {
            result = AppFactory.getSessionInfoDAO().querySessionTitle(msg.getChatSessionID());
        } else if (msg.getConversationType() == Constants.SESSION_TYPE_TODO_TASK) {
            // To-do tasks take the whole pair from TudouManager.
            result = TudouManager.getInstance().getNotifyTitle(TudouManager.getNotifyJson(msg));
        } else if (msg.getConversationType() == Constants.SESSION_TYPE_ROOM_MANAGER) {
            result[0] = ctx.getString(R.string.uc_room_manager);
        }

        // Logs only when the array has both slots, so a null result is returned without being
        // logged.
        if (result != null && result.length >= 2) {
            LogUtil.d(TAG, "getMsgTitle->title = %s, avatarUrl = %s", result[0], result[1]);
        }

        return result;
    }

    /**
     * Maps an id to a display name. The signed-in user gets the localized 'you'; anyone else gets
     * the contact manager's name, with null replaced by an empty string so templates do not print
     * 'null'.
     */
    public static String getContacterNameById(int contacterId) {
        String name;
        if (contacterId == MyApplication.getInstance().getAppUserId()) {
            name = MyApplication.getInstance().getString(R.string.you);
        } else {
            name = ContacterMgr.getInstance().getName(contacterId, true);
            if (name == null) {
                name = "";
            }
        }
        return name;
    }

    /**
     * Like getContacterNameById, but uses the 'mine' string for the signed-in user and the
     * one-argument getName lookup.
     */
    public static String getConfOwnerNameById(int contacterId) {
        String name;
        if (contacterId == MyApplication.getInstance().getAppUserId()) {
            name = MyApplication.getInstance().getString(R.string.mine);
        } else {
            name = ContacterMgr.getInstance().getName(contacterId);
            if (name == null) {
                name = "";
            }
        }
        return name;
    }

    /**
     * Maps a media type to its hint string; types other than audio, image, video and meeting
     * record give null. mediaContent and its media type must be non-null.
     */
    public static String getDescFromMediaContent(MediaContent mediaContent) {
        String msgStr = null;
        if (mediaContent.getMedia_type().getValue() == ChatMediaType.MediaTypeAudio.getValue()) {
            msgStr = MyApplication.getInstance().getString(R.string.common_voice_iv_hint);
        } else if (mediaContent.getMedia_type().getValue() == ChatMediaType.MediaTypeImage.getValue()) {
            msgStr = MyApplication.getInstance().getString(R.string.common_image_iv_hint);
        } else if (mediaContent.getMedia_type().getValue() == ChatMediaType.MediaTypeVideo.getValue()) {
            msgStr = MyApplication.getInstance().getString(R.string.common_video_iv_hint);
        } else if (mediaContent.getMedia_type().getValue() == ChatMediaType.MediaTypeMeetingRecord.getValue()) {
            msgStr = MyApplication.getInstance().getString(R.string.common_meeting_record_iv_hint);
        }

        return msgStr;
    }

    /**
     * Concatenates the text of each TextContent part and the hint of each MediaContent part from
     * the parsed MIME body; other part types are ignored. Any exception throws away the partial
     * output and returns an empty string.
     */
    public static String getDescFromMimeContent(String mimeText) {
        StringBuilder builder = new StringBuilder();

        try {
            List<Object> list = MimeMsgUtil.parseMimeContent(mimeText);

            for (Object o : list) {
                if (o instanceof TextContent) {
                    builder.append(((TextContent) o).text);
                } else if (o instanceof MediaContent) {
                    builder.append(getDescFromMediaContent((MediaContent) o));
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "getDescFromMimeContent->exception:", e);
            return "";
        }

        return builder.toString();
    }

    /**
     * Reads a JSON array of parts, each with an integer type. Type 0 is text stored Base64-encoded
     * in value, type 1 is an image shown as the image hint, and other types are skipped. A text
     * part followed by an image part gives the decoded text followed by the image hint. Any parse
     * or decode error returns an empty string.
     */
    public static String getDescFromHybirdContent(String hybirdText) {
        StringBuilder builder = new StringBuilder();

        try {
            JSONArray jsonArray = new JSONArray(hybirdText);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                int type = json.getInt("type");
                if (type == 0) { // 文本
                    String base64 = json.getString("value");
                    // The decoded bytes become a String using the platform default charset.
                    builder.append(new String(Base64.decode(base64, Base64.DEFAULT)));
                } else if (type == 1) { // 图片
                    builder.append(MyApplication.getInstance().getString(R.string.common_image_iv_hint));
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "getDescFromHybirdContent->exception:", e);
            return "";
        }

        return builder.toString();
    }

    /**
     * Returns the title field of the OA JSON. getString throws when the key is missing, and any
     * failure returns an empty string instead of null.
     */
    public static String getDescFromOAContent(String OAText) {
        String title = null;
        try {
            JSONObject jsonObject = new JSONObject(OAText);
            title = jsonObject.getString("title");
        } catch (Exception e) {
            LogUtil.e(TAG, "getDescFromHybirdContent->exception:", e);
            return "";
        }

        return title;
    }

    /**
     * Apply notices name the operator and the room. Admin notices name the admin and are told
     * apart by the appoint or cancel protocolid; everything else returns null.
     */
    public static String getRoomManagerMsgDesc(Context ctx, Message msg) {

        if (msg.content instanceof RoomApplyContent) {
            RoomApplyContent content = (RoomApplyContent) msg.content;
            return ctx.getString(R.string.uc_room_aply_dedc, content.getOperatorName(), content.getRoomName());
        } else if (msg.content instanceof RoomAdminContent) {
            if (msg.protocolid == RoomAdminMessageId.AdminAppoint.getValue()) {
                return ctx.getString(R.string.uc_room_admin_point, ((RoomAdminContent) msg.content).adminName);
            } else if (msg.protocolid == RoomAdminMessageId.AdminCancel.getValue()) {
                return ctx.getString(R.string.uc_room_admin_cancle, ((RoomAdminContent) msg.content).adminName);
            }
        }
        return null;
    }

    /**
     * Extracts the raw iCalendar text from the five conference content classes that carry it.
     * Returns null for other content, or when the message or its content is null.
     */
    public static String getIcalendarFromMsg(Message msg) {
        if (msg == null || msg.content == null) {
            return null;
        }
        String icalendar = null;

        if (msg.content instanceof IQInviteContent) {
            icalendar = ((IQInviteContent) msg.content).icalendar;
        } else if (msg.content instanceof IQReceiveContent) {
            icalendar = ((IQReceiveContent) msg.content).icalendar;
        } else if (msg.content instanceof IQRejectContent) {
            icalendar = ((IQRejectContent) msg.content).icalendar;
        } else if (msg.content instanceof ConfAlertContent) {
            icalendar = ((ConfAlertContent) msg.content).icalendar;
        } else if (msg.content instanceof ConfCancelContent) {
            icalendar = ((ConfCancelContent) msg.content).icalendar;
        }

        return icalendar;
    }

    /**
     * 解析消息，根据消息的不同类型，获取会议ID（高32位为会议ID，低位为开始时间）
     */
    public static long getConfIdFromMsg(Message msg) {
        // A null message or content returns 0 at once, without touching level. Worked case:
        // eventId 7 and startTime 1000 give 7 << 32 | 1000 = 30064772072.
        if (msg == null || msg.content == null) {
            return 0;
        }
        // eventId and startTime start at 0, so content classes that carry only an event id produce
        // a value whose low 32 bits are zero.
        long eventId = 0;
        int startTime = 0;
        // Starts empty so that the iCalendar fallback below is skipped for classes that have no
        // iCalendar text.
        String icalendar = "";

        if (msg.content instanceof IQInviteContent) {
            IQInviteContent content = (IQInviteContent) msg.content;
            eventId = content.eventId;
            startTime = content.startTime;
            icalendar = content.icalendar;
        } else if (msg.content instanceof IQReceiveContent) {
            IQReceiveContent content = (IQReceiveContent) msg.content;
            eventId = content.eventId;
            startTime = content.startTime;
            icalendar = content.icalendar;
        } else if (msg.content instanceof IQRejectContent) {
            IQRejectContent content = (IQRejectContent) msg.content;
            eventId = content.eventId;
            startTime = content.startTime;
            icalendar = content.icalendar;
        } else if (msg.content instanceof ConfAlertContent) {
            ConfAlertContent content = (ConfAlertContent) msg.content;
            eventId = content.eventId;
            startTime = content.startTime;
            icalendar = content.icalendar;
        } else if (msg.content instanceof ConfCancelContent) {
            ConfCancelContent content = (ConfCancelContent) msg.content;
            eventId = content.eventId;
            startTime = content.startTime;
            icalendar = content.icalendar;
        } else if (msg.content instanceof ConfChatContent) {
            ConfChatContent content = (ConfChatContent) msg.content;
            eventId = content.eventId;
        } else if (msg.content instanceof ConfSummaryContent) {
            ConfSummaryContent content = (ConfSummaryContent) msg.content;
            eventId = content.eventId;
            startTime = content.startTime;
        } else if (msg.content instanceof ConfUploadContent) {
            ConfUploadContent content = (ConfUploadContent) msg.content;
            eventId = content.eventId;
        } else if (msg.content instanceof ConfDelDocContent) {
            ConfDelDocContent content = (ConfDelDocContent) msg.content;
            eventId = content.eventId;
        } else if (msg.content instanceof ReportContent) {
            ReportContent content = (ReportContent) msg.content;
            eventId = content.eventId;
        } else if (msg.content instanceof byte[] && level == 0) {// 需要把消息内容反序列化之后再进行解析
            // Raw bytes are decoded only while level is 0, that is, outside a nested call. A
            // byte[] met at level 1 matches no branch and ends with eventId 0.
            byte[] buf = (byte[]) msg.content;
            // Raised before the nested call, so the recursion below cannot go more than one level
            // deep.
            level++;
            // The new message copies the app and protocol fields. from and to are assigned as
            // shared references, not copies; its content is filled in by parsing.
            Message msg1 = new Message();
            msg1.appid = msg.appid;
            msg1.protocoltype = msg.protocoltype;
            msg1.protocolid = msg.protocolid;
            msg1.from = msg.from;
            msg1.to = msg.to;
            UcMessageBody msgBody = new UcMessageBody();
            // If deserializing fails, nothing is set, so the method falls through, resets level,
            // logs, and returns 0.
            boolean success = MessageDeserializer.deserialize(msgBody, buf);
            if (success) {
                // 会议聊天消息需要单独解析，与其他的不太一样。
                if(msg.appid == AppId.AppMeeting.getValue() && msg.protocoltype == ConfMessageType.ConfChatMsg.getValue()){
                    // Meeting chat bodies take the event id straight from confChat; the start time
                    // stays 0.
                    if (msgBody.confChat != null) {
                        eventId = msgBody.confChat.eventId;
                    }
                } else {
                    // Other bodies are parsed into msg1's content, and the method calls itself
                    // once on that message. level is reset before the nested result is returned.
                    ContentParserProxy.parseContent(msg1, msgBody, buf);
                    long confId = getConfIdFromMsg(msg1);
                    level = 0;
                    return confId;
                }
            }
        }

        // Reset on every path that gets here, including the meeting-chat and failed-deserialize
        // cases.
        level = 0;
        // When the content gave no event id, the id parsed from its iCalendar text is used
        // instead.
        if (eventId == 0 && !TextUtils.isEmpty(icalendar)) {
            Conference conf = CalendarUtil.parseIcalendar(icalendar);
            if (conf != null) {
                eventId = conf.eventID;
            }
        }
        if (eventId == 0) {
            LogUtil.e(TAG, "getConfIdFromMsg->exception: %s", msg.toString());
        }

        // The event id fills the high 32 bits. A start time of 0 or less is written as 0, so a
        // negative int is never sign-extended into the high half.
        return eventId << 32 | (startTime <= 0 ? 0 : startTime);
    }

    /**
     * Returns the phone number from the three audio-call content classes, or null for any other or
     * missing content.
     */
    public static String getPhoneNumberFromAudioMsg(Message msg) {
        if (msg == null || msg.content == null) {
            return null;
        }

        if (msg.content instanceof AudioRecentCallContent) {
            return ((AudioRecentCallContent) msg.content).phoneNum;
        } else if (msg.content instanceof AudioRejectCallContent) {
            return ((AudioRejectCallContent) msg.content).phoneNum;
        } else if (msg.content instanceof AudioBlockCallContent) {
            return ((AudioBlockCallContent) msg.content).phoneNum;
        }

        return null;
    }

    /**
     * 是否需要对通知消息进行保存
     */
    public static boolean canNotifyMsgSave(Message msg) {
        // A welcome message is kept whatever its protocolid. Update, guide and password-rule
        // messages are kept only for the Android, PC-guide and out-of-date ids, and every other
        // type returns false.
        if (msg.protocoltype == SystemProtoMessageType.SystemWelcome.getValue()) {
            return true;
        } else if (msg.protocoltype == SystemProtoMessageType.ClientUpdate.getValue()) {
            return msg.protocolid == ClientUpdateProtoMessageId.AndroidType.getValue();
        } else if (msg.protocoltype == SystemProtoMessageType.clientInstallGuide.getValue()) {
            return msg.protocolid == ClientGuideMessageId.PCClientGuide.getValue();
        } else if (msg.protocoltype == SystemProtoMessageType.PwdRuleUpdate.getValue()) {
            return msg.protocolid == PwdRuleUpdateMessageId.OutOfDateType.getValue();
        } else if (msg.protocoltype == SystemProtoMessageType.CompleteInfoType.getValue()) {
            return false;
        } else if (msg.protocoltype == SystemProtoMessageType.PasswordModify.getValue()) {
            return false;
        }

        return false;
    }

    /**
     * 将html标签去掉
     */
    public static String filterHtmlTags(String content) {
        // Only strings that StringUtil.isHtmlFormat accepts are rendered through Html.fromHtml to
        // remove tags. Any literal '<br/>' text left afterwards is turned into a newline.
        if (StringUtil.isHtmlFormat(content)) {
            content = Html.fromHtml(content).toString();
            content = content.replaceAll("<br/>", "\n");
        }

        // Special-letter restoration runs on plain and HTML input alike.
        return ExpressionUtil.restoreSpecialLetter(content);
    }

}
