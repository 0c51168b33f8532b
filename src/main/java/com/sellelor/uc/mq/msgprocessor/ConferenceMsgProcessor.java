/*
 * Turns conference messages into local conference, calendar and summary updates plus broadcasts,
 * choosing a handler by protocol type and then by protocol id. Invite, update and forward share
 * one path: it parses the iCalendar text, saves or deletes the conference depending on whether the
 * relaying user takes part, and syncs the device calendar. Cancel, accept and reject follow the
 * same pattern through the conference DAO. Most handlers compare the sharer id and the sender with
 * the current user id to skip copies the user already handled. Each handler returns the message,
 * often with its conference chat session id set, or null.
 */
package com.sellelor.uc.mq.msgprocessor;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.base.util.CalendarUtil;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.biz.conf.ConfCalendarMgr;
import com.sellelor.uc.biz.conf.ConfSummary;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.contact.DiscussionMgr;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.ConfCancelContent;
import com.sellelor.uc.thrift.ConfCancelMessageId;
import com.sellelor.uc.thrift.ConfChatMessageId;
import com.sellelor.uc.thrift.ConfDelDocContent;
import com.sellelor.uc.thrift.ConfInviteMessageId;
import com.sellelor.uc.thrift.ConfMessageType;
import com.sellelor.uc.thrift.ConfStateMessageId;
import com.sellelor.uc.thrift.ConfSummaryContent;
import com.sellelor.uc.thrift.ConfSummaryMessageId;
import com.sellelor.uc.thrift.ConfUploadContent;
import com.sellelor.uc.thrift.IQInviteContent;
import com.sellelor.uc.thrift.IQReceiveContent;
import com.sellelor.uc.thrift.IQRejectContent;
import com.sellelor.uc.thrift.RevocationContent;

import java.io.IOException;
import java.util.List;

import net.fortuna.ical4j.data.ParserException;

public class ConferenceMsgProcessor extends AbsMessageProcessor {
    private static final String TAG = "ConferenceMsgProcessor";

    /**
     * Because the constructor is private, this holder's instance is the only one, created on the
     * first getInstance call.
     */
    private static class InstanceHolder {
        private static final ConferenceMsgProcessor instance = new ConferenceMsgProcessor();
    }

    private ConferenceMsgProcessor() {
        super();
    }

    @Override
    protected Message handleMessage(Message msg) {
        // Report messages are returned unchanged and unknown types give null.
        if (msg.protocoltype == ConfMessageType.ConfInviteMsg.getValue()
                || msg.protocoltype == ConfMessageType.ConfUpdateMsg.getValue()
                || msg.protocoltype == ConfMessageType.ConfForwardMsg.getValue()) {
            return processConfIQMsg(msg);
        } else if (msg.protocoltype == ConfMessageType.ConfCancelMsg.getValue()) {
            return processConfCancelMsg(msg);
        } else if (msg.protocoltype == ConfMessageType.ConfChatMsg.getValue()) {
            return processConfChatMsg(msg);
        } else if (msg.protocoltype == ConfMessageType.ConfSummaryMsg.getValue()) {
            return processConfSummaryMsg(msg);
        } else if (msg.protocoltype == ConfMessageType.ConfStateMsg.getValue()) {
            return processConfStateMsg(msg);
        } else if (msg.protocoltype == ConfMessageType.ConfUploadMsg.getValue()) {
            return processConfUploadMsg(msg);
        } else if (msg.protocoltype == ConfMessageType.ConfDelDocMsg.getValue()) {
            return processConfDelDocMsg(msg);
        } else if (msg.protocoltype == ConfMessageType.ConfReportMsg.getValue()) {
            return msg;
        } else {
            return null;
        }
    }

    public static ConferenceMsgProcessor getInstance() {
        return InstanceHolder.instance;
    }

    private Message processConfIQMsg(Message msg) {
        // Update and forward types also carry these ids; any other id returns null.
        if (msg.protocolid == ConfInviteMessageId.IQInvite.getValue()) {
            return processConfInviteMsg(msg);
        } else if (msg.protocolid == ConfInviteMessageId.IQReceive.getValue()) {
            return processConfReceiveMsg(msg);
        } else if (msg.protocolid == ConfInviteMessageId.IQReject.getValue()) {
            return processConfRejectMsg(msg);
        }
        return null;
    }

    private Message processConfInviteMsg(Message msg) {
        int currentUserId = MyApplication.getInstance().getAppUserId();
        IQInviteContent content = (IQInviteContent) msg.content;
        int shareUserId = content.shareUserID;
        // When the current user is the sharer, the message is skipped.
        if (shareUserId == currentUserId) {
            LogUtil.w(TAG, " shareUserId(%d) == currentUserId(%d) so  return", shareUserId, currentUserId);
            return null;
        }
        List<Conference> confList = null;
        try {
            confList = CalendarUtil.parseICalendar(content.icalendar);
        } catch (IOException e) {
            LogUtil.e(TAG, "processConfInviteMsg,exception", e);
            return null;
        } catch (ParserException e) {
            LogUtil.e(TAG, "processConfInviteMsg,exception", e);
            return null;
        }
        LogUtil.i(TAG, "msg.protocoltype: " + (int) msg.protocoltype);
        if (VerifyUtil.isNullOrEmpty(confList)) {
            LogUtil.i(TAG, "confList is null ");
            return null;
        }

        // Only the first parsed conference is used. eventId and hostId from the message override
        // the parsed values only when positive, so an eventId of 0 keeps the calendar's own id.
        Conference conf = confList.get(0);
        conf.eventID = content.eventId > 0 ? content.eventId : conf.eventID;
        conf.hosterID = content.hostId > 0 ? content.hostId : conf.hosterID;
        // Equality with the current user already returned early, so a positive shareUserID here is
        // another user and becomes the relay host; otherwise the current user is.
        int uRelayHost = content.shareUserID > 0 ? content.shareUserID : currentUserId;
        conf.confState = 1;

        // 拉取该会议的讨论组
        DiscussionMgr.getInstance().getDiscussionFromServer(conf.relateDiscussionID, 0);
        // When the relay host takes part, the conference is saved with updFlag 0. The message gets
        // a conference session id built from content.eventId cast to int.
        if (conf.containsPart(uRelayHost)) {
            conf.updFlag = 0;
            ConfCalendarMgr.getInstance().saveOrUpdateConference(content.shareUserID, conf, null);

            msg.setChatSesssionID(Message.getChatSessionID(Constants.SESSION_TYPE_CONFERENCE,
                    (int) content.eventId));
            // 只有自己参加的会议需要更新会话标题
            if (conf.containsPart(currentUserId) == true) {
                Long chatSessionId = Message.getChatSessionID(Constants.SESSION_TYPE_CONFERENCE,
                        (int) content.eventId);
                String avatar = AvatarUtil.buildConfMsgAvatar(conf);
                LogUtil.i(TAG, "conf  msg avatar" + avatar);
                String title = conf.confName;

                BroadcastUtil.sendSTitleUpdateBroadcast(chatSessionId, title, avatar);
            }
            if (msg.protocoltype == ConfMessageType.ConfInviteMsg.getValue()) {
                BroadcastUtil.sendConferenceBroadcast(msg, conf, uRelayHost,
                        "com.sellelor.uc.action.confInvite");
                // For an invite whose parentEventId and oriStartTime are both positive, a second
                // broadcast carrying the parent id and original start time is also sent.
                if (conf.parentEventId > 0 && conf.oriStartTime > 0) {
                    BroadcastUtil.sendRecConfExcludeBroadcast(msg, conf.parentEventId, conf.oriStartTime,
                            conf.eventID, uRelayHost, "com.sellelor.uc.action.recConfExclude");
                }
            } else if (msg.protocoltype == ConfMessageType.ConfUpdateMsg.getValue()) {
                BroadcastUtil.sendConferenceBroadcast(msg, conf, uRelayHost,
                        "com.sellelor.uc.action.confUpdate");
            } else if (msg.protocoltype == ConfMessageType.ConfForwardMsg.getValue()) {
                BroadcastUtil.sendConferenceBroadcast(msg, conf, uRelayHost,
                        "com.sellelor.uc.action.confForward");
            }
            return msg;
        } else {
            // The relay host is not a participant, so its local records and the calendar entry are
            // deleted and null is returned.
            LogUtil.i(TAG, "partList has not me");
            processDelConference(conf, content, uRelayHost);
            CalendarUtil.syncDeleteCalendar(conf);
            return null;
        }
    }

    private Message processConfReceiveMsg(Message msg) {
        int currentUserId = MyApplication.getInstance().getAppUserId();
        IQReceiveContent content = (IQReceiveContent) msg.content;
        if (content == null) {
            LogUtil.w(TAG, "processConfRecevieMsg->Invalid msg content null: %s", msg);
            return null;
        }
        // 被分享人处理了则不处理
        if (content.shareUserID == currentUserId) {
            return null;
        }
        // 主持人的消息 或者是分享人的消息或者自己发送给自己的消息
        if (content.hostId == currentUserId || content.shareUserID > 0 || msg.from.userID == currentUserId) {
            int startTime = content.startTime;
            long eventId = content.eventId;
            int toUserId = msg.from.userID;
            // A zero shareUserID makes the current user the relay.
            int relayUId = content.shareUserID == 0 ? currentUserId : content.shareUserID;
            int hostId = content.hostId;

            // 更新状态
            AppFactory.getConferenceDAO().updateConfInviteState(eventId, toUserId, 1);

            Conference conf = CalendarUtil.parseIcalendar(content.icalendar);
            BroadcastUtil
                    .sendConfAcceptBroadcast(eventId, content.startTime, conf, toUserId);
            // Returned only when there is no sharer and the relay is the host or the sender. For
            // example, the host receiving another user's acceptance has relayUId equal to hostId,
            // so the message is kept. Any positive shareUserID yields null, though the state was
            // still updated.
            if (content.shareUserID <= 0 && (relayUId == hostId || relayUId == toUserId)) {
                return msg;
            } else {
                return null;
            }
        }
        return null;
    }

    private Message processConfRejectMsg(Message msg) {
        int currentUserId = MyApplication.getInstance().getAppUserId();
        IQRejectContent content = (IQRejectContent) msg.content;
        // 被分享人处理了则不处理
        if (content.shareUserID == currentUserId) {
            return null;
        }
        // 主持人的消息 或者是分享人的消息或者自己发送给自己的消息
        if (content.hostId != currentUserId && content.shareUserID <= 0 && msg.from.userID != currentUserId) {
            return null;
        }
        // 被自己拒绝的消息，需要删除本地日历
        Conference conf = CalendarUtil.parseIcalendar(content.icalendar);
        // When the current user is the one rejecting, the device calendar entry is removed.
        if (msg.from.userID == currentUserId && conf != null) {
            CalendarUtil.syncDeleteCalendar(conf);
        }
        int startTime = content.startTime;
        long eventId = content.eventId;
        int relayUId = content.shareUserID == 0 ? MyApplication.getInstance().getAppUserId()
                : content.shareUserID;
        int toUserId = msg.from.userID;
        int hostId = content.hostId;

        // The sender's invite state is set to 2, where accept uses 1, and the broadcast passes 0L
        // as the start time.
        AppFactory.getConferenceDAO().updateConfInviteState(eventId, toUserId, 2);
        BroadcastUtil.sendConfRejectedBroadcast(content.eventId, 0L, conf, toUserId);
        // Kept, with a conference session id, only when there is no sharer and either the relay is
        // the host or the current user sent the rejection.
        if (content.shareUserID <= 0 && (relayUId == hostId || toUserId == currentUserId)) {
            msg.setChatSesssionID(Message.getChatSessionID(Constants.SESSION_TYPE_CONFERENCE,
                    (int) content.eventId));
            return msg;
        } else {
            return null;
        }
    }

    /**
     * Does nothing if either argument is null. For a recurring invite whose parsed conference has
     * no recurrentprop, the whole conference is deleted by eventID. In every non-null case the
     * relay user is removed from the participants.
     */
    private void processDelConference(Conference conf, IQInviteContent content, int uRelayId) {
        if (conf == null || content == null) {
            return;
        }
        if (content.isRecurrent == 1 && conf.recurrentprop == null) {
            AppFactory.getConferenceDAO().delConference(conf.eventID);
        }
        if (content.isRecurrent == 1) {
            int oriStartTime = content.startTime;
        }
        AppFactory.getConferenceDAO().delConfPart(conf.eventID, uRelayId, null);
    }

    private Message processConfCancelMsg(Message msg) {
        int currentUserId = MyApplication.getInstance().getAppUserId();
        ConfCancelContent content = (ConfCancelContent) msg.content;
        if (content.shareUserID == currentUserId) {
            return null;
        }
        // If bit 0x10 of pri is clear, msg.to must be the current user. pri 0x02 with another
        // recipient returns null, while 0x12 skips this check.
        if ((msg.pri & 0x10) == 0 && msg.to.userID != currentUserId) {
            LogUtil.w(TAG, "processConfCancelMsg->msg is send to %d", msg.to.userID);
            return null;
        }
        if (msg.toPrivate != null && msg.toPrivate.userID != currentUserId) {
            LogUtil.w(TAG, "processConfCancelMsg-> msg is send to msg.toPrivate =%d,currentUserId=%d ",
                    msg.toPrivate.userID, currentUserId);
            return null;
        }

        int uRelayId = content.shareUserID == 0 ? currentUserId : content.shareUserID;
        Conference canconf = null;
        canconf = CalendarUtil.parseIcalendar(content.icalendar);
        long oriStartTime = 0;
        if (canconf == null) {
            return null;
        } else if ((msg.protocolid == ConfCancelMessageId.DefaultId.getValue()) && canconf.isRecurrent) {
            int state = canconf.confState;
            if (state == 5) {
                oriStartTime = content.oriStartTime;
                canconf.oriStartTime = oriStartTime;
            }
        }

        // State 5 cancels the conference through ConfCalendarMgr; any other state only removes the
        // relay user from the event.
        if (canconf.confState == 5) {
            ConfCalendarMgr.getInstance().cancelConf(content.shareUserID, canconf);
        } else {
            AppFactory.getConferenceDAO().delConfPart(content.eventId, uRelayId, null);
        }

        BroadcastUtil.sendConfCancelBroadcast(content.eventId, oriStartTime, canconf, uRelayId);
        // The title update is sent only when the message's canSave flag is false.
        if (!msg.canSave) {
            Long chatSessionId = Message.getChatSessionID(Constants.SESSION_TYPE_CONFERENCE,
                    (int) content.eventId);
            String avatar = AvatarUtil.buildConfMsgAvatar(canconf);
            LogUtil.i(TAG, "processConfCancelMsg -> conf msg avatar :" + avatar);
            BroadcastUtil.sendSTitleUpdateBroadcast(chatSessionId, canconf.confName, avatar);
        }
        // Without a sharer, the device calendar entry is deleted and the message is returned with
        // its conference session id; with a sharer the result is null.
        if (content.shareUserID <= 0 && canconf != null) {
            // 删除本地或者系统会议
            CalendarUtil.syncDeleteCalendar(canconf);
        }
        if (content.shareUserID <= 0) {
            msg.setChatSesssionID(Message.getChatSessionID(Constants.SESSION_TYPE_CONFERENCE,
                    (int) content.eventId));
            return msg;
        } else {
            return null;
        }
    }

    /**
     * 收到会议音视频状态变更消息
     */
    private Message processConfStateMsg(Message msg) {
        // Only call-state messages broadcast; every state message returns null.
        if (msg.protocolid == ConfStateMessageId.callState.getValue()) {
            BroadcastUtil.sendConfCallOutState(msg);
            LogUtil.i(TAG, "processConfStateMsg-->" + msg);
        }
        return null;
    }

    private Message processConfChatMsg(Message msg) {
        // Listed ids are returned unchanged, media goes to ChatMsgProcessor and revocation to
        // processRevocationMsg. Any other id is kept only when canSave is true, since that check
        // comes after the id checks.
        if (msg.protocolid == ConfChatMessageId.TextType.getValue()) {
            return msg;
        } else if (msg.protocolid == ConfChatMessageId.MediaType.getValue()) {
            return ChatMsgProcessor.getInstance().processMediaContentMsg(msg);
        } else if (msg.protocolid == ConfChatMessageId.RevocationMsg.getValue()) {
            return processRevocationMsg(msg);
        } else if (msg.protocolid == ConfChatMessageId.EmojiMsg.getValue()) {
            return msg;
            // 网盘
        } else if (msg.protocolid == ConfChatMessageId.CloudFileCreate.getValue()) {
            return msg;
        } else if (msg.protocolid == ConfChatMessageId.LinkShareMsg.getValue()) {
            return msg;
        } else if (msg.protocolid == ConfChatMessageId.SystemNotify.getValue()) {
            return msg;
        } else if (msg.protocolid == ConfChatMessageId.MessageForward.getValue()) {
            return msg;
        }
        // 入群申请
        else if (msg.protocolid == ConfChatMessageId.RoomApproval.getValue()) {
            return msg;
        } else if (msg.canSave == true) {
            return msg;
        } else {
            LogUtil.i(TAG, "processConfChatMsg->Unknown protocolId of msg: %s", msg);
            return null;
        }
    }

    private Message processRevocationMsg(Message msg) {
        // With valid content, the revoked message is deleted by session id and seq and a
        // revocation broadcast is sent. The message is returned whether or not the content is
        // valid.
        if (msg.isContentValid() == true) {
            RevocationContent data = (RevocationContent) msg.getChatContent();
            AppFactory.getMessageDAO().delMsg(msg.getChatSessionID(), data.seq);
            BroadcastUtil.sendMsgRevocationBroadcast(msg.getChatSessionID(), data.seq);
        } else {
            LogUtil.w(TAG, "processRevocationMsg->msg not from me or content invalid: %s", msg);
        }
        return msg;
    }

    /**
     * 处理会议纪要消息：收到纪要创建和更新的消息时发出相应的广播
     */
    private Message processConfSummaryMsg(Message msg) {
        // Only creation sets createTime, dividing the millisecond timestamp by 1000 with integer
        // division, so 12,345 ms gives 12 s. Other ids return the message without a broadcast.
        ConfSummary confSummary = ConfSummary.fromMsg((ConfSummaryContent) msg.content);
        if (msg.protocolid == ConfSummaryMessageId.SummaryCreate.getValue()) {
            // 毫秒转换成秒
            confSummary.createTime = msg.timestamp / 1000;
            BroadcastUtil.sendNewConfSummaryBroadcast(confSummary);
        } else if (msg.protocolid == ConfSummaryMessageId.SummaryUpdate.getValue()) {
            BroadcastUtil.sendUpdateConfSummaryBroadcast(confSummary);
        }
        return msg;
    }

    // 转换上传文件的消息
    private Message processConfUploadMsg(Message msg) {
        ConfUploadContent content = (ConfUploadContent) msg.content;
        // Null content returns the message with no broadcast. Otherwise the upload is sent out as
        // a new summary with createTime in seconds.
        if (content == null) {
            return msg;
        }

        ConfSummary confSummary = ConfSummary.fromMsg(content);
        // 毫秒转换成秒
        confSummary.createTime = msg.timestamp / 1000;
        BroadcastUtil.sendNewConfSummaryBroadcast(confSummary);
        return msg;
    }

    /**
     * 转换删除文件的消息
     */
    private Message processConfDelDocMsg(Message msg) {
        // Always broadcasts the deletion and returns the message.
        ConfDelDocContent content = (ConfDelDocContent) msg.content;
        ConfSummary summary = ConfSummary.fromMsg(content);
        BroadcastUtil.sendConfDelCocBroadcast(summary);
        return msg;
    }
}
