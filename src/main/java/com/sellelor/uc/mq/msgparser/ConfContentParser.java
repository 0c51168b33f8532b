/*
 * Converts conference messages between the Thrift UcMessageBody and the app's Message.
 * parseContent picks a handler by protocoltype, and for some types also by protocolid. The handler
 * copies the matching body field into message.content, records its Thrift field id in
 * contentFieldId, and decides canSave and relateUIds. packContent runs the other way: it casts
 * message.content to the type that protocoltype and protocolid imply and puts it in a fresh body.
 * Several handlers compare ids with the logged-in user from MyApplication, and the cancel handler
 * also reads invite state from the conference DAO. The parser keeps no per-instance state, so one
 * shared instance serves every caller.
 */
package com.sellelor.uc.mq.msgparser;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.AppId;
import com.sellelor.uc.thrift.ConfAlertContent;
import com.sellelor.uc.thrift.ConfAlertMessageId;
import com.sellelor.uc.thrift.ConfCancelContent;
import com.sellelor.uc.thrift.ConfCancelMessageId;
import com.sellelor.uc.thrift.ConfChatContent;
import com.sellelor.uc.thrift.ConfInviteMessageId;
import com.sellelor.uc.thrift.ConfMessageType;
import com.sellelor.uc.thrift.ConfStateMessageId;
import com.sellelor.uc.thrift.ConfSummaryContent;
import com.sellelor.uc.thrift.IQInviteContent;
import com.sellelor.uc.thrift.IQReceiveContent;
import com.sellelor.uc.thrift.IQRejectContent;
import com.sellelor.uc.thrift.InstantConfInviteMessageId;
import com.sellelor.uc.thrift.InstantIQInviteContent;
import com.sellelor.uc.thrift.InstantIQReceiveContent;
import com.sellelor.uc.thrift.InstantIQRejectContent;
import com.sellelor.uc.thrift.ReportContent;
import com.sellelor.uc.thrift.UcMessageBody;
import com.sellelor.uc.thrift.UcMessageBody._Fields;

public class ConfContentParser implements IContentParser {
    private static final String TAG = ConfContentParser.class.getSimpleName();

    private ConfContentParser() {
    }

    /**
     * Holder idiom: the JVM creates the single instance when getInstance first touches this class,
     * and class initialization makes that creation thread-safe.
     */
    private static class InstanceHolder {
        public static final ConfContentParser instance = new ConfContentParser();
    }

    public static ConfContentParser getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Invite, update and forward types share one handler, which is then split by protocolid. An
     * unlisted protocolid there sets nothing, so content and canSave keep whatever values the
     * message already had. Only the chat handler receives the raw bytes, which it uses as a
     * fallback.
     */
    @Override
    public void parseContent(Message message, UcMessageBody body, byte[] content) {
        if (message.protocoltype == ConfMessageType.ConfInviteMsg.getValue() || message.protocoltype == ConfMessageType.ConfUpdateMsg
                .getValue() || message.protocoltype == ConfMessageType.ConfForwardMsg.getValue()) {
            // 会议邀请数据包
            if (message.protocolid == ConfInviteMessageId.IQInvite.getValue()) {
                parseConfInviteContent(message, body);
            } else if (message.protocolid == ConfInviteMessageId.IQReceive.getValue()) {
                parseConfReceiveContent(message, body);
            } else if (message.protocolid == ConfInviteMessageId.IQReject.getValue()) {
                parseConfRejectContent(message, body);
            }
        } else if (message.protocoltype == ConfMessageType.ConfCancelMsg.getValue()) {
            // 会议取消
            parseConfCancelContent(message, body);
        } else if (message.protocoltype == ConfMessageType.ConfAlertMsg.getValue()) {
            parseConfAlertContent(message, body);
        } else if (message.protocoltype == ConfMessageType.NormalInstantConfInviteMsg.getValue() || message.protocoltype ==
                ConfMessageType.DiscussionInstantConfInviteMsg.getValue()) {
            parseInstantConfContent(message, body);
        } else if (message.protocoltype == ConfMessageType.ConfChatMsg.getValue()) {
            // 会议聊天
            parseConfChatContent(message, body, content);
        } else if (message.protocoltype == ConfMessageType.ConfSummaryMsg.getValue()) {
            // 会议纪要
            parseConfSummaryContent(message, body);
        } else if (message.protocoltype == ConfMessageType.ConfShareMsg.getValue()) {
            // 文档共享事件
            parseConfShareContent(message, body);
        } else if (message.protocoltype == ConfMessageType.ConfStateMsg.getValue()) {
            // 会议状态通知
            parseConfStateContent(message, body);
        } else if (message.protocoltype == ConfMessageType.ConfUploadMsg.getValue()) {
            // 会议文档上传事件
            parseConfUploadContent(message, body);
        } else if (message.protocoltype == ConfMessageType.ConfDelDocMsg.getValue()) {
            // 删除文档事件
            parseConfDelDocContent(message, body);
        } else if (message.protocoltype == ConfMessageType.ConfReportMsg.getValue()) {
            // 界面上报消息
            parseConfReportContent(message, body);
        } else {
            // Unknown conference types are kept out of storage, and content is not assigned.
            LogUtil.w(TAG, "parseContent->Unknown msg type %s", message);
            message.canSave = false;
        }
    }

    /**
     * The casts assume message.content holds the class that protocoltype and protocolid imply, as
     * parseContent leaves it; a mismatch throws ClassCastException. Share, state, upload and
     * delete-document types, which parseContent accepts, fall to the final branch and return null.
     * An unlisted invite, cancel or instant id instead returns an empty body.
     */
    @Override
    public UcMessageBody packContent(Message message) {
        UcMessageBody body = new UcMessageBody();
        // 会议邀请数据包
        if (message.protocoltype == ConfMessageType.ConfInviteMsg.getValue() || message.protocoltype == ConfMessageType.ConfUpdateMsg
                .getValue() || message.protocoltype == ConfMessageType.ConfForwardMsg.getValue()) {
            // 会议邀请数据包
            if (message.protocolid == ConfInviteMessageId.IQInvite.getValue()) {
                body.confInvite = (IQInviteContent) message.content;
                body.setConfInviteIsSet(true);
            } else if (message.protocolid == ConfInviteMessageId.IQReceive.getValue()) {
                body.confReceive = (IQReceiveContent) message.content;
                body.setConfReceiveIsSet(true);
            } else if (message.protocolid == ConfInviteMessageId.IQReject.getValue()) {
                body.confReject = (IQRejectContent) message.content;
                body.setConfRejectIsSet(true);
            }
        } else if (message.protocoltype == ConfMessageType.ConfCancelMsg.getValue()) {
            // 会议取消
            if (message.protocolid == ConfCancelMessageId.DefaultId.getValue()) {
                body.confCancel = (ConfCancelContent) message.content;
                body.setConfCancelIsSet(true);
            } else if (message.protocolid == ConfCancelMessageId.RecurrentConfCancel.getValue()) {
                body.confCancel = (ConfCancelContent) message.content;
                body.setConfCancelIsSet(true);
            }
        } else if (message.protocoltype == ConfMessageType.ConfAlertMsg.getValue()) {
            body.confAlert = (ConfAlertContent) message.content;
            body.setConfAlertIsSet(true);
        } else if (message.protocoltype == ConfMessageType.NormalInstantConfInviteMsg.getValue() || message.protocoltype ==
                ConfMessageType.DiscussionInstantConfInviteMsg.getValue()) {
            if (message.protocolid == InstantConfInviteMessageId.IQInvite.getValue()) {
                body.instantInvite = (InstantIQInviteContent) message.content;
                body.setInstantInviteIsSet(true);
            } else if (message.protocolid == InstantConfInviteMessageId.IQReceive.getValue()) {
                body.instantReceive = (InstantIQReceiveContent) message.content;
                body.setInstantReceiveIsSet(true);
            } else if (message.protocolid == InstantConfInviteMessageId.IQReject.getValue()) {
                body.instantReject = (InstantIQRejectContent) message.content;
                body.setInstantRejectIsSet(true);
            }
        } else if (message.protocoltype == ConfMessageType.ConfChatMsg.getValue()) {
            // 会议聊天
            body.confChat = (ConfChatContent) message.content;
            body.setConfChatIsSet(true);
        } else if (message.protocoltype == ConfMessageType.ConfSummaryMsg.getValue()) {
            // 会议纪要
            body.confSummary = (ConfSummaryContent) message.content;
            body.setConfSummaryIsSet(true);
        }
        // other type
        else if (message.protocoltype == ConfMessageType.ConfReportMsg.getValue()) { // 界面上报消息
            body.report = (ReportContent) message.content;
        } else {
            // Null tells the caller there is nothing to send; ContentParserProxy.packContent
            // passes it back unchanged.
            LogUtil.w(TAG, "packContent->Unknown msg type : %s", message);
            return null;
        }
        return body;
    }

    /**
     * 会议文档上传事件
     *
     * @param message
     * @param body
     */
    private void parseConfUploadContent(Message message, UcMessageBody body) {
        // Stored as received: the field is copied and canSave is set true with no sender or
        // content checks, so a null field becomes null content that is still saved.
        message.content = body.confUpload;
        message.contentFieldId = _Fields.CONF_UPLOAD.getThriftFieldId();
        message.canSave = true;
    }

    /**
     * 删除文档事件
     *
     * @param message
     * @param body
     */
    private void parseConfDelDocContent(Message message, UcMessageBody body) {
        message.content = body.confDocDel;
        message.contentFieldId = _Fields.CONF_DOC_DEL.getThriftFieldId();
        message.canSave = true;
    }

    private void parseConfReportContent(Message message, UcMessageBody body) {
        message.content = body.report;
        message.contentFieldId = _Fields.REPORT.getThriftFieldId();
        message.canSave = true;
    }

    /**
     * 会议邀请数据包
     *
     * @param message
     * @param body
     */
    private void parseConfInviteContent(Message message, UcMessageBody body) {
        // Logged-in user's id, used to fill in a missing sender and to skip invites that this user
        // sent or hosts.
        int selfId = MyApplication.getInstance().getAppUserId();

        if (body.confInvite != null) {
            message.content = body.confInvite;
            message.contentFieldId = _Fields.CONF_INVITE.getThriftFieldId();
            // Parsed before the sender fix-up. Only the update branch reads it, where null means
            // the iCalendar text could not be parsed.
            Conference conf = message.getConfFromIcanlendar(body.confInvite.icalendar);

            // A sender id of 0 is replaced with selfId, so the checks and relateUIds below use
            // this user's id instead.
            if (message.from.userID == 0) {
                message.from.userID = selfId;
            }

            // Invites this user sent or hosts are not saved. Whatever this block decides, the
            // shareUserID check after it runs last and forces canSave to false whenever
            // shareUserID is positive.
            if (message.isFromMe() || selfId == body.confInvite.hostId) {
                message.canSave = false;
            } else {
                if (message.isConfForwardMsg()) {
                    message.canSave = true;
                } else if (message.isConfUpdateMsg()) {
                    // When conf is null the failure is only logged, and canSave keeps its earlier
                    // value.
                    if (conf != null) {
                        // 会议更新（生效部分），不保存数据
                        if (conf.updFlag == 1) {
                            message.canSave = false;
                        } else { // 会议更新（全部），保存数据
                            message.canSave = true;
                        }
                    } else {
                        LogUtil.i(TAG, "body.confInvite.icalendar parse fail");
                    }
                } else {
                    message.canSave = true;
                }
            }

            // 多终端登录会话同步
            if (body.confInvite.shareUserID > 0) {
                // 多终端登录会话同步的时候不需保存数据
                message.canSave = false;
            }

            // Sender first, then host. For example, a sender of 0 with selfId 42 and hostId 7
            // gives {42, 7}.
            message.relateUIds = new int[]{message.from.userID, body.confInvite.hostId};
        } else {
            // With no invite payload there is nothing to store, so the message is marked not to
            // save.
            LogUtil.w(TAG, "IQInvite->content null:%s", message);
            message.canSave = false;
        }
    }

    /**
     * 会议接收数据包
     *
     * @param message
     * @param body
     */
    private void parseConfReceiveContent(Message message, UcMessageBody body) {
        // Acceptances are never stored; they only set content, the field id, and the sender and
        // host ids.
        if (body.confReceive != null) {
            message.content = body.confReceive;
            message.canSave = false;
            message.relateUIds = new int[]{message.from.userID, body.confReceive.hostId};
            message.contentFieldId = _Fields.CONF_RECEIVE.getThriftFieldId();
        } else {
            message.canSave = false;
            LogUtil.w(TAG, "parseConfReceiveContent->content null:%s", message);
        }
    }

    /**
     * 会议拒绝数据包
     *
     * @param message
     * @param body
     */
    private void parseConfRejectContent(Message message, UcMessageBody body) {
        // Rejections are never stored, whatever shareUserID holds; relateUIds again pairs sender
        // with host.
        if (body.confReject != null) {
            message.content = body.confReject;
            message.canSave = false;

            // 多终端登录会话同步
            if (body.confReject.shareUserID > 0) {
                // 多终端登录会话同步的时候不需保存数据
                message.canSave = false;
            }

            message.relateUIds = new int[]{message.from.userID, body.confReject.hostId};
            message.contentFieldId = _Fields.CONF_REJECT.getThriftFieldId();
        } else {
            message.canSave = false;
            LogUtil.w(TAG, "IQReject->content null:%s", message);
        }
    }

    /**
     * 会议取消数据包
     *
     * @param message
     * @param body
     */
    private void parseConfCancelContent(Message message, UcMessageBody body) {
        // Unlike the invite handler, content is assigned even when confCancel is null; the canSave
        // test below catches that null case.
        int selfId = MyApplication.getInstance().getAppUserId();
        message.content = body.confCancel;
        message.contentFieldId = _Fields.CONF_CANCEL.getThriftFieldId();

        // Only cancels that have bit 0x10 of pri set or are addressed to this user are considered.
        // For example, pri 0x12 gives 0x12 & 0x10 = 0x10, which passes whoever the recipient is.
        // Every other cancel is not saved, and neither is a cancel this user sent.
        if (((message.pri & 0x10) != 0) || message.to.userID == selfId) {
            if (message.from.userID == selfId) {
                message.canSave = false;
            } else {
                // Saved only when there is a payload and shareUserID is not positive; the DAO
                // check below can still turn saving off.
                message.canSave = (message.content == null || body.confCancel.shareUserID > 0) ? false : true;
                //如果conf_participate表中invite_state为2，则canSave为false
                if (message.content != null) {
                    // Runs a database query on the parsing path for each considered cancel that
                    // has a payload, even when shareUserID has already set canSave to false.
                    int invite_state = AppFactory.getConferenceDAO().queryConfPartInviteState(body.confCancel.eventId, MyApplication
                            .getInstance().getAppUserId());
                    if (invite_state == 2) {
                        message.canSave = false;
                    }
                }
            }
            message.relateUIds = new int[]{message.from.userID};
        } else {
            message.canSave = false;
        }
        // Every path ends with relateUIds holding only the sender.
        message.relateUIds = new int[]{message.from.userID};
    }

    /**
     * 会议提醒数据包
     *
     * @param message
     * @param body
     */
    private void parseConfAlertContent(Message message, UcMessageBody body) {
        message.content = body.confAlert;
        message.contentFieldId = _Fields.CONF_ALERT.getThriftFieldId();
        // Fifteen-minute and zero-minute alerts are recognised and other ids are logged, but no
        // alert is stored in either case.
        if (message.protocolid == ConfAlertMessageId.FifteenMinutesAlert.getValue() || message.protocolid == ConfAlertMessageId
                .ZeroMinutesAlert.getValue()) {
            message.canSave = false;
        } else {
            LogUtil.w(TAG, "parseConfAlertContent->unknown msg type %s", message);
            message.canSave = false;
        }
    }

    /**
     * 会议聊天
     *
     * @param message
     * @param body
     */
    private void parseConfChatContent(Message message, UcMessageBody body, byte[] content) {
        // The decoded chat body is tried first. If getChatContent then returns null, content
        // becomes the raw byte array and contentFieldId keeps its earlier value, so readers of
        // content must handle a byte[] as well as a ConfChatContent.
        message.content = body.confChat;
        if (message.getChatContent() != null) {
            message.contentFieldId = _Fields.CONF_CHAT.getThriftFieldId();
        } else {//聊天消息格式未定义,直接存原始消息
            message.content = content;
        }
        // Chat is stored in both cases and linked to the sender.
        message.canSave = true;
        message.relateUIds = new int[]{message.from.userID};
    }

    /**
     * 会议纪要
     *
     * @param message
     * @param body
     */
    private void parseConfSummaryContent(Message message, UcMessageBody body) {
        // Summaries are always stored, even when the summary field is null.
        message.content = body.confSummary;
        message.contentFieldId = _Fields.CONF_SUMMARY.getThriftFieldId();
        message.canSave = true;
        message.relateUIds = new int[]{message.from.userID};
    }

    /**
     * 文档共享事件
     *
     * @param message
     * @param body
     */
    private void parseConfShareContent(Message message, UcMessageBody body) {
        // canSave is not assigned here, so it keeps its incoming value.
        message.content = body.confShare;
        message.contentFieldId = _Fields.CONF_SHARE.getThriftFieldId();
        // appid is rewritten to the calendar app, so any later ContentParserProxy lookup for this
        // message returns CalendarContentParser instead of this parser.
        message.appid = (short) (AppId.AppCalendar.getValue());
        message.relateUIds = new int[]{message.from.userID, message.to.userID};
    }

    /**
     * 会议状态通知
     *
     * @param message
     * @param body
     */
    private void parseConfStateContent(Message message, UcMessageBody body) {
        // Only the callState id fills content, and no state message is stored whatever its id.
        if (message.protocolid == ConfStateMessageId.callState.getValue()) {
            message.content = body.callState;
            message.contentFieldId = _Fields.CALL_STATE.getThriftFieldId();
            message.canSave = false;
        } else {
            LogUtil.w(TAG, "parseConfStateContent->unknown msg type %s", message);
            message.canSave = false;
        }
    }

    /**
     * No instant-call message is stored. Only the invite sets relateUIds, so receive and reject
     * keep whatever relateUIds the message already had.
     */
    private void parseInstantConfContent(Message message, UcMessageBody body) {
        if (message.protocolid == InstantConfInviteMessageId.IQInvite.getValue()) {
            message.content = body.instantInvite;
            message.contentFieldId = _Fields.INSTANT_INVITE.getThriftFieldId();
            message.relateUIds = new int[]{message.from.userID};
            message.canSave = false;
        } else if (message.protocolid == InstantConfInviteMessageId.IQReceive.getValue()) {
            message.content = body.instantReceive;
            message.contentFieldId = _Fields.INSTANT_RECEIVE.getThriftFieldId();
            message.canSave = false;
        } else if (message.protocolid == InstantConfInviteMessageId.IQReject.getValue()) {
            message.content = body.instantReject;
            message.contentFieldId = _Fields.INSTANT_REJECT.getThriftFieldId();
            message.canSave = false;
        } else {
            LogUtil.w(TAG, "parseInstantConfContent->unknown msg type %s", message);
            message.canSave = false;
        }
    }
}
