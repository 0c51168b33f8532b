/*
 * Tracks chat messages that are waiting for a server ack, and builds and sends chat,
 * file-transfer, instant-conference, audio-call, system and group-notice messages. deliverMessage
 * checks the network, registers a failure runnable (and, in the callback variant, a success
 * runnable) keyed by the message's local key, then hands the message to SessionMgr. The ack side
 * later calls notifyFailTask, notifySuccessTask, removeSendTask, handleFailedAck or
 * notifyAllTasksFail, which take the runnable out of its map and cancel it, and all but
 * removeSendTask then run it through TimerUtil. Both maps are shared static state, read and
 * written only under the MessageSender class lock. The builder methods fill Message fields with
 * protocol ids and priority bytes from MessageBuilder, then pass the result to MessageDeliver or
 * SessionMgr or return it to the caller.
 */
package com.sellelor.uc.biz.msgmgr;

import android.content.Context;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.chat.ChatRoomSession;
import com.sellelor.uc.activity.chat.ChatSession;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.log.JobHandler;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.APIMessageSender;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.NetworkUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.TimerUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.mq.msgparser.MessageParserUtil;
import com.sellelor.uc.mq.msgsender.MessageBuilder;
import com.sellelor.uc.mq.msgsender.MessageDeliver;
import com.sellelor.uc.thrift.APIImageContent;
import com.sellelor.uc.thrift.AppId;
import com.sellelor.uc.thrift.AudioChatMessageId;
import com.sellelor.uc.thrift.AudioChatMessageType;
import com.sellelor.uc.thrift.ChatMessageType;
import com.sellelor.uc.thrift.ClusterMessageId;
import com.sellelor.uc.thrift.ConfMessageType;
import com.sellelor.uc.thrift.ContentType;
import com.sellelor.uc.thrift.DiscussionClose;
import com.sellelor.uc.thrift.FileTransmissionMessageId;
import com.sellelor.uc.thrift.FileTransmissionMessageType;
import com.sellelor.uc.thrift.FileTransmissionReceiveContent;
import com.sellelor.uc.thrift.FileTransmissionRejectContent;
import com.sellelor.uc.thrift.FileTransmissionStopContent;
import com.sellelor.uc.thrift.GroupMemberDelContent;
import com.sellelor.uc.thrift.GroupMessageId;
import com.sellelor.uc.thrift.GroupRemindContent;
import com.sellelor.uc.thrift.GroupType;
import com.sellelor.uc.thrift.InstantConfInviteMessageId;
import com.sellelor.uc.thrift.JID;
import com.sellelor.uc.thrift.MediaContent;
import com.sellelor.uc.thrift.SystemMessageId;
import com.sellelor.uc.thrift.SystemProtoMessageType;
import com.sellelor.uc.thrift.SystemWelcomeContent;
import com.sellelor.uc.thrift.UcMessageBody;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MessageSender {
	private static final String TAG = "MessageSender";
	/** 消息送达后的发送状态处理 **/
	private static Map<Long, Runnable> waitForAckMap = new HashMap<Long, Runnable>(10); // <消息的key,runnable任务>
	// 在发送消息后，消息ACK回来成功后只有需要二次回调后才能标识消息发送成功
	private static Map<Long, Runnable> waitForSuccessAckMap = new HashMap<Long, Runnable>(10); // <消息的key,runnable任务>

	/**
	 * Stays true from registration until the key leaves the failure map, whether through a fail
	 * notice, removeSendTask, or a success runnable, which clears both maps.
	 */
	public synchronized static boolean isMsgSending(long msgLocalKey) {
		return waitForAckMap.containsKey(msgLocalKey);
	}

	public synchronized static void startWaitingForAck(final long localKey, final long chatSessionId) {
		// The first registration for a key wins. A repeated call for the same key is logged and
		// ignored, so it cannot replace the pending handler.
		if (waitForAckMap.containsKey(localKey)) {
			LogUtil.w(TAG, "startWaitingForAck->localKey = %d is already waitingFor", localKey);
			return;
		}
		// The runnable runs later through TimerUtil, outside this synchronized method, so it takes
		// the class lock itself to remove its own entry. It then posts message code 4 with the
		// local key to the session's JobHandler.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				LogUtil.d(TAG, "waitingForAck->msgKey:%s", localKey);
				synchronized (MessageSender.class) {
					waitForAckMap.remove(localKey);
				}
				JobHandler jobHandler = JobHandlerManager.instance().getJobHandler(chatSessionId);
				if (jobHandler != null) {
					// 4: 消息发送失败
					jobHandler.obtainMessage(4, localKey).sendToTarget();
				} else {
					LogUtil.i(TAG, "waitingForAck->message handler is null");
				}
			}
		};
		waitForAckMap.put(localKey, runnable);
	}

	/**
	 * 保存消息发送到消息服务器的回调
	 */
	public synchronized static void startWaitingForAck(final long localKey, final APIMessageSender.IMessageSendState state) {
		// Only the failure map is checked. When the key is already present, neither map is touched
		// and the new state object never receives onFail or onSuccess.
		if (waitForAckMap.containsKey(localKey)) {
			LogUtil.w(TAG, "startWaitingForAck->localKey = %d is already waitingFor", localKey);
			return;
		}

		// Each of the two runnables clears the key from both maps when it runs. Once either one
		// has executed, a later notify of the other kind finds no entry and does nothing.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				LogUtil.d(TAG, "waitingForAck->msgKey:%s", localKey);
				synchronized (MessageSender.class) {
					waitForAckMap.remove(localKey);
					waitForSuccessAckMap.remove(localKey);
				}
				if (state != null) {
					state.onFail(localKey);
				} else {
					LogUtil.i(TAG, "waitingForAck->message handler is null");
				}
			}
		};
		// This runnable reaches the caller only through notifySuccessTask. It reports onSuccess
		// with the same local key.
		Runnable runnableSuccess = new Runnable() {
			@Override
			public void run() {
				LogUtil.d(TAG, "waitingForAck->msgKey:%s", localKey);
				synchronized (MessageSender.class) {
					waitForAckMap.remove(localKey);
					waitForSuccessAckMap.remove(localKey);
				}
				if (state != null) {
					state.onSuccess(localKey);
				} else {
					LogUtil.i(TAG, "waitingForAck->message handler is null");
				}
			}
		};

		// Both entries are added under the same lock, so no notify call can observe one map
		// updated without the other.
		waitForAckMap.put(localKey, runnable);
		waitForSuccessAckMap.put(localKey, runnableSuccess);
	}

	public synchronized static void notifyFailTask(long msgKey) {
		// Removing the entry before executing it makes a second fail notice for the same key a
		// no-op. The entry is cancelled first, then run through TimerUtil. For callback
		// registrations the success runnable stays in its map until this runnable runs and clears
		// it.
		Runnable runnable = waitForAckMap.remove(msgKey);
		if (null != runnable) {
			TimerUtil.cancelTask(runnable);
			TimerUtil.execute(runnable);
		}
	}

	public synchronized static void notifyAllTasksFail() {
		// Entries are dropped through the iterator because the map is being iterated. Each failure
		// runnable is cancelled, then executed.
		Iterator<Map.Entry<Long, Runnable>> iterator = waitForAckMap.entrySet().iterator();
		while (iterator.hasNext()) {
			Runnable run = iterator.next().getValue();
			TimerUtil.cancelTask(run);
			TimerUtil.execute(run);
			iterator.remove();
		}
	}

	public synchronized static void notifySuccessTask(long msgKey) {
		// Only the success map is consulted. The key's failure runnable stays in waitForAckMap
		// until the executed success runnable removes it.
		Runnable runnable = waitForSuccessAckMap.remove(msgKey);
		if (null != runnable) {
			TimerUtil.cancelTask(runnable);
			TimerUtil.execute(runnable);
		}
	}

	/* 异步消息处理task删除 */
	public synchronized static void removeSendTask(long msgKey) {
		// Cancels the failure runnable without running it, so no failure is reported. A matching
		// success-map entry, if any, is left in place.
		Runnable runnable = waitForAckMap.remove(msgKey);
		if (null != runnable) {
			TimerUtil.cancelTask(runnable);
		}
	}

	/**
	 * Fails every pending key whose int value is below currCount. intValue keeps only the low 32
	 * bits of the long key. For example, with currCount 7, key 5 fails and key 7 stays; key
	 * 4294967301 (2^32 + 5) also becomes 5 and fails.
	 */
	public synchronized static void handleFailedAck(int currCount) {
		// 复制一份key，notifyFailTask会从map中删除
		List<Long> list = new ArrayList<Long>(waitForAckMap.keySet());
		for (Long key : list) {
			if (key.intValue() < currCount) {
				MessageSender.notifyFailTask(key);
			}
		}
	}

	/**
	 * With no network, the message is never registered in the wait map. The UI is told of the
	 * failure at once through message code 4, and a toast is scheduled with a delay argument of
	 * 100.
	 */
	public static void deliverMessage(Message msg) {
		if (!NetworkUtil.isNetworkAvailable(MyApplication.getInstance())) {
			LogUtil.d(TAG, "deliverMessage->deliver failed, network unavilable");
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					String tip = MyApplication.getInstance().getString(R.string.common_nonetwork_msg2);
					PromptUtil.showToastMessage(tip, MyApplication.getInstance(), false);
				}
			};
			TimerUtil.execute(runnable, 100);

			JobHandler jobHandler = JobHandlerManager.instance().getJobHandler(msg.getChatSessionID());
			if (jobHandler != null) {
				jobHandler.obtainMessage(4, msg.getLocalKey()).sendToTarget();
			} else {
				LogUtil.i(TAG, "deliverMessage->notify ui failed, message handler is null");
			}
		} else {
			// Registration happens before the send, so an ack that arrives during or right after
			// sendChatMsg already finds its entry.
			startWaitingForAck(msg.getLocalKey(), msg.getChatSessionID());
			SessionMgr.getInstance().sendChatMsg(msg);
		}
	}

	/**
	 * 1.查看网络状态，如果网络不可用则返回False 2.通知UI State invided，3.发送消息并返回True
	 * 
	 * @param msg
	 * @param state
	 */
	public static boolean deliverMessage(Message msg, APIMessageSender.IMessageSendState state) {
		if (!NetworkUtil.isNetworkAvailable(MyApplication.getInstance())) {
			LogUtil.d(TAG, "deliverMessage->deliver failed, network unavilable");
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					String tip = MyApplication.getInstance().getString(R.string.common_nonetwork_msg2);
					PromptUtil.showToastMessage(tip, MyApplication.getInstance(), false);
				}
			};
			TimerUtil.execute(runnable, 100);

			// A null state is tolerated on both paths. The failure is then only logged, and
			// onStart is skipped.
			if (state != null) {
				state.onFail(msg.getLocalKey());
			} else {
				LogUtil.i(TAG, "deliverMessage->notify ui failed, message handler is null");
			}
			return false;
		}

		startWaitingForAck(msg.getLocalKey(), state);
		SessionMgr.getInstance().sendChatMsg(msg);
		if (state != null) {
			state.onStart(msg.getLocalKey());
		}
		return true;
	}

	public static void sendP2PReceiveMsg(ChatSession chatSession, FileTransmissionReceiveContent fileTransmissionReceiveContent) {
		Message message = buildP2PReceiveMsg(chatSession, fileTransmissionReceiveContent);
		MessageDeliver.sendChatMessage(message);
	}

	/**
	 * Builds the message with the positional constructor: file-transfer app id, default transfer
	 * type, TransReceive protocol id and TRANS_RECEIVE content field. The first argument is the
	 * current time in seconds, and the timestamp argument is the current time in milliseconds. The
	 * message is returned unsent.
	 */
	public static Message buildP2PReceiveMsg(ChatSession chatSession, FileTransmissionReceiveContent fileTransmissionReceiveContent) {

		Message message = new Message(DateUtil.getCurrentTimeSeconds(), (short) 256, (byte) 1,
				(byte) FileTransmissionMessageType.DefaultType.getValue(), (short) FileTransmissionMessageId.TransReceive.getValue(),
				(short) AppId.AppFiletransfer.getValue(), fileTransmissionReceiveContent, System.currentTimeMillis(), chatSession.conversation,
				chatSession.fromJID, chatSession.toJID, 0L, 0, UcMessageBody._Fields.TRANS_RECEIVE.getThriftFieldId(),
				MessageBuilder.getControlPri(false, false, false, false), MessageBuilder.getChannelPri(true, false, false, false, false), null);

		return message;
	}

	/**
	 * Same field layout as buildP2PReceiveMsg but with TransStop and TRANS_STOP, and it is sent
	 * directly.
	 */
	public static void sendP2PStopMsg(ChatSession chatSession, FileTransmissionStopContent fileTransmissionStopContent) {
		Message message = new Message(DateUtil.getCurrentTimeSeconds(), (short) 256, (byte) 1,
				(byte) FileTransmissionMessageType.DefaultType.getValue(), (short) FileTransmissionMessageId.TransStop.getValue(),
				(short) AppId.AppFiletransfer.getValue(), fileTransmissionStopContent, System.currentTimeMillis(), chatSession.conversation,
				chatSession.fromJID, chatSession.toJID, 0L, 0, UcMessageBody._Fields.TRANS_STOP.getThriftFieldId(),
				MessageBuilder.getControlPri(false, false, false, false), MessageBuilder.getChannelPri(true, false, false, false, false), null);

		MessageDeliver.sendChatMessage(message);
	}

	/**
	 * Takes a ChatRoomSession instead of a ChatSession but reads the same conversation, fromJID
	 * and toJID fields. It sends a TransReject message.
	 */
	public static void sendP2PRejectMsg(ChatRoomSession chatSession, FileTransmissionRejectContent fileTransmissionRejectContent) {
		Message message = new Message(DateUtil.getCurrentTimeSeconds(), (short) 256, (byte) 1,
				(byte) FileTransmissionMessageType.DefaultType.getValue(), (short) FileTransmissionMessageId.TransReject.getValue(),
				(short) AppId.AppFiletransfer.getValue(), fileTransmissionRejectContent, System.currentTimeMillis(), chatSession.conversation,
				chatSession.fromJID, chatSession.toJID, 0L, 0, UcMessageBody._Fields.TRANS_REJECT.getThriftFieldId(),
				MessageBuilder.getControlPri(false, false, false, false), MessageBuilder.getChannelPri(true, false, false, false, false), null);

		MessageDeliver.sendChatMessage(message);
	}

	/**
	 * The protocol type comes from getInstantProtocolType and the ack priority from getMessagePri,
	 * both keyed on the session's conversationType. The content object is attached as given.
	 */
	public static void sendInstantInviteMsg(ChatRoomSession chatSession, Object content) {
		Message message = new Message();
		message.version = 256;
		message.timestamp = System.currentTimeMillis();
		message.appid = (short) AppId.AppMeeting.getValue();
		message.state = 0;
		message.protocoltype = MessageSender.getInstantProtocolType(chatSession.conversationType);
		message.protocolid = (short) InstantConfInviteMessageId.IQInvite.getValue();
		message.pri = getMessagePri(chatSession.conversationType);
		message.from = chatSession.fromJID;
		message.to = chatSession.toJID;
		message.conversation = chatSession.conversation;
		message.content = content;
		message.contentFieldId = UcMessageBody._Fields.INSTANT_INVITE.getThriftFieldId();
		message.id = DateUtil.getCurrentTimeSeconds();
		message.controlPri = MessageBuilder.getControlPri(false, false, false, false);
		message.channelPri = MessageBuilder.getChannelPri(true, false, false, false, false);

		MessageDeliver.sendChatMessage(message);
	}

	/**
	 * Identical to sendInstantInviteMsg except for the IQReceive protocol id and INSTANT_RECEIVE
	 * content field.
	 */
	public static void sendInstantReceiveMsg(ChatRoomSession chatSession, Object content) {
		Message message = new Message();
		message.version = 256;
		message.timestamp = System.currentTimeMillis();
		message.appid = (short) AppId.AppMeeting.getValue();
		message.state = 0;
		message.protocoltype = MessageSender.getInstantProtocolType(chatSession.conversationType);
		message.protocolid = (short) InstantConfInviteMessageId.IQReceive.getValue();
		message.pri = getMessagePri(chatSession.conversationType);
		message.from = chatSession.fromJID;
		message.to = chatSession.toJID;
		message.conversation = chatSession.conversation;
		message.content = content;
		message.contentFieldId = UcMessageBody._Fields.INSTANT_RECEIVE.getThriftFieldId();
		message.id = DateUtil.getCurrentTimeSeconds();
		message.controlPri = MessageBuilder.getControlPri(false, false, false, false);
		message.channelPri = MessageBuilder.getChannelPri(true, false, false, false, false);

		MessageDeliver.sendChatMessage(message);
	}

	/**
	 * Identical to sendInstantInviteMsg except for the IQReject protocol id and INSTANT_REJECT
	 * content field.
	 */
	public static void sendInstantRejectMsg(ChatRoomSession chatSession, Object content) {
		Message message = new Message();
		message.version = 256;
		message.timestamp = System.currentTimeMillis();
		message.appid = (short) AppId.AppMeeting.getValue();
		message.state = 0;
		message.protocoltype = MessageSender.getInstantProtocolType(chatSession.conversationType);
		message.protocolid = (short) InstantConfInviteMessageId.IQReject.getValue();
		message.pri = getMessagePri(chatSession.conversationType);
		message.from = chatSession.fromJID;
		message.to = chatSession.toJID;
		message.conversation = chatSession.conversation;
		message.content = content;
		message.contentFieldId = UcMessageBody._Fields.INSTANT_REJECT.getThriftFieldId();
		message.id = DateUtil.getCurrentTimeSeconds();
		message.controlPri = MessageBuilder.getControlPri(false, false, false, false);
		message.channelPri = MessageBuilder.getChannelPri(true, false, false, false, false);

		MessageDeliver.sendChatMessage(message);
	}

	public static void sendAudioAcceptMsg(JID jid, ChatRoomSession chatSession, Object content, int convType, JID privateJid) {
		short protocolid = (short) AudioChatMessageId.AudioReceive.getValue();
		// OR-ing 8 sets bit 3 on top of the conversation priority; a base value of 1 becomes 9.
		// The invite also sets this bit, while reject, cancel and recent-call messages do not.
		byte pri = (byte) (getMessagePri(chatSession.conversationType) | 8);
		short contentFieldId = UcMessageBody._Fields.AUDIO_RECEIVE.getThriftFieldId();
		sendAudioCallMsg(chatSession, content, convType, pri, protocolid, contentFieldId, jid, privateJid,
				MessageBuilder.getControlPri(false, false, false, false), MessageBuilder.getChannelPri(true, false, false, false, false));
	}

	public static void sendAudioRejectMsg(JID jid, ChatRoomSession chatSession, Object content, int convType, JID privateJid) {
		short protocolid = (short) AudioChatMessageId.AudioReject.getValue();
		byte pri = getMessagePri(chatSession.conversationType);
		short contentFieldId = UcMessageBody._Fields.AUDIO_REJECT.getThriftFieldId();
		// Single chats use control flags (false, false, true, true). Group and discussion calls
		// drop to all-false flags.
		byte controlPri = MessageBuilder.getControlPri(false, false, true, true);
		byte controlPri2 = MessageBuilder.getControlPri(false, false, false, false);
		if(convType == Constants.SESSION_TYPE_CLUCHAT || convType == Constants.SESSION_TYPE_GRPCHAT){
			controlPri = controlPri2;
		}

		sendAudioCallMsg(chatSession, content, convType, pri, protocolid, contentFieldId, jid, privateJid, controlPri,
				MessageBuilder.getChannelPri(true, false, false, false, false));
	}

	/**
	 * The parameter order differs from the other audio senders: the target jid comes after
	 * convType here instead of first.
	 */
	public static void sendAudioInviteMsg(ChatRoomSession chatSession, Object content, int convType, JID jid, JID privateJid) {
		byte pri = (byte) (getMessagePri(chatSession.conversationType) | 8);
		short protocolid = (short) AudioChatMessageId.AudioInvite.getValue();
		short contentFieldId = UcMessageBody._Fields.AUDIO_INVITE.getThriftFieldId();
		sendAudioCallMsg(chatSession, content, convType, pri, protocolid, contentFieldId, jid, privateJid,
				MessageBuilder.getControlPri(false, false, true, true), MessageBuilder.getChannelPri(true, false, false, false, false));
	}

	public static void sendAudioCancelCallMsg(JID jid, ChatRoomSession chatSession, Object content, int convType, JID privateJid) {
		short protocolid = (short) AudioChatMessageId.AudioCancelCall.getValue();
		byte pri = getMessagePri(chatSession.conversationType);
		short contentFieldId = UcMessageBody._Fields.CALL_CANCEL.getThriftFieldId();
		sendAudioCallMsg(chatSession, content, convType, pri, protocolid, contentFieldId, jid, privateJid, MessageBuilder.getControlPri(false, false,
				false, false), MessageBuilder.getChannelPri(true, false, false, false, false));
	}

	public static void sendAudioRecentCallMsg(JID jid, ChatRoomSession chatSession, Object content, int convType, JID privateJid) {
		short protocolid = (short) AudioChatMessageId.AudioRecentCall.getValue();
		byte pri = getMessagePri(chatSession.conversationType);
		short contentFieldId = UcMessageBody._Fields.CALL_RECENT.getThriftFieldId();
		// The recent-call message is the only audio sender that sets all four control flags.
		sendAudioCallMsg(chatSession, content, convType, pri, protocolid, contentFieldId, jid, privateJid,
				MessageBuilder.getControlPri(true, true, true, true), MessageBuilder.getChannelPri(true, false, false, false, false));
	}

	/**
	 * The recipient is the jid argument, not chatSession.toJID. The protocol type depends on
	 * convType: cluster chat maps to GroupType, group chat to DiscussionType, and any other value
	 * to DefaultType. convType is separate from chatSession.conversationType, which the callers
	 * use for pri.
	 */
	public static void sendAudioCallMsg(ChatRoomSession chatSession, Object content, int convType, byte pri, short protocolid, short contentFieldId,
			JID jid, JID privateJid, byte controlPri, short channelPri) {
		Message message = new Message();
		message.version = 256;
		message.timestamp = System.currentTimeMillis();
		message.appid = (short) AppId.AppAudio.getValue();
		message.state = 0;
		message.pri = pri;
		AudioChatMessageType type = AudioChatMessageType.DefaultType;
		if (convType == Constants.SESSION_TYPE_CLUCHAT) {
			type = AudioChatMessageType.GroupType;
		} else if (convType == Constants.SESSION_TYPE_GRPCHAT) {
			type = AudioChatMessageType.DiscussionType;
		}
		message.protocoltype = (byte) type.getValue();
		message.protocolid = protocolid;
		message.from = chatSession.fromJID;
		message.to = jid;
		message.conversation = chatSession.conversation;
		message.content = content;
		message.contentFieldId = contentFieldId;
		message.id = DateUtil.getCurrentTimeSeconds();
		// toPrivate is assigned only for a non-null privateJid; otherwise the field keeps whatever
		// the new Message holds by default.
		if (privateJid != null) {
			message.toPrivate = privateJid;
		}
		message.controlPri = controlPri;
		message.channelPri = channelPri;

		MessageDeliver.sendChatMessage(message);
	}

	/**
	 * 根据会话类型设置消息的需要ACK标识
	 * 
	 * @param convType
	 */
	public static byte getMessagePri(int convType) {
		// Only the last getPri flag varies: group, cluster and cloud chats pass true, while single
		// chat and any unrecognised type pass false.
		if (convType == Constants.SESSION_TYPE_SINGLECHAT) {
			return MessageBuilder.getPri(true, false, false, false, false);
		} else if (convType == Constants.SESSION_TYPE_GRPCHAT) {
			return MessageBuilder.getPri(true, false, false, false, true);
		} else if (convType == Constants.SESSION_TYPE_CLUCHAT) {
			return MessageBuilder.getPri(true, false, false, false, true);
		} else if (convType == Constants.SESSION_TYPE_CLOUDCHAT) {
			return MessageBuilder.getPri(true, false, false, false, true);
		} else {
			return MessageBuilder.getPri(true, false, false, false, false);
		}
	}

	public static byte getInstantProtocolType(int convType) {
		// Single chat selects the normal invite type; every other conversation type, including
		// unknown ones, selects the discussion invite type.
		return (byte) (convType == Constants.SESSION_TYPE_SINGLECHAT ? ConfMessageType.NormalInstantConfInviteMsg.getValue()
				: ConfMessageType.DiscussionInstantConfInviteMsg.getValue());
	}

	/**
	 * The welcome message is not sent. It is built locally and fed to SessionMgr.processPushMsg as
	 * if it had been pushed, from user id 1 to the app user within the current site.
	 */
	public static void generateSystemWelcomeMsg(Context context) {
		Message message = new Message();
		int siteId = MyApplication.getInstance().getCurSiteId();
		message.version = 256;
		message.appid = (short) AppId.AppNotify.getValue();
		// Unlike the other builders, pri here is the bitwise AND of two enum values rather than a
		// MessageBuilder.getPri result.
		message.pri = (byte) (GroupType.to_person.getValue() & ContentType.thrift_type.getValue());
		message.protocoltype = (byte) SystemProtoMessageType.SystemWelcome.getValue();
		message.protocolid = (short) SystemMessageId.DefaultId.getValue();
		// seq, conversation and id are fixed at 1, so every call yields a message with the same
		// identifiers.
		message.seq = 1L;
		message.conversation = 1;
		message.timestamp = System.currentTimeMillis();
		message.state = 3;
		message.from = new JID(1, siteId, 0);
		message.to = new JID(MyApplication.getInstance().getAppUserId(), siteId, 0);
		message.id = 1;
		byte controlPri = MessageBuilder.getControlPri(true, true, true, true);
		message.controlPri = controlPri;
		message.channelPri = MessageBuilder.getChannelPri(true, false, false, false, false);
		SystemWelcomeContent content = new SystemWelcomeContent();
		String title = context.getString(R.string.msg_system_welcome_title);
		content.title = title;
		String target_link = context.getString(R.string.msg_system_welcome_targetlink);
		content.target_link = target_link;
		content.desc = "";
		content.image_url = "";
		message.content = content;
		message.contentFieldId = UcMessageBody._Fields.WELCOME.getThriftFieldId();
		SessionMgr.getInstance().processPushMsg(message);
	}

	public static Message buildGroupMemberDelMessage(int fromUserId, int membId, int convType) {
		Message msg = new Message();
		msg.version = 256;
		msg.appid = (short) AppId.AppChat.getValue();
		msg.pri = MessageBuilder.getPri(true, false, false, false, true);
		// Discussion uses GroupMessageId, while cluster and cloud chats share
		// ClusterMessageId.DisMemberDel with different protocol types. Any other convType is
		// logged and built as a discussion message.
		if (convType == Constants.SESSION_TYPE_GRPCHAT) {
			msg.protocoltype = (byte) ChatMessageType.DiscussionChat.getValue();
			msg.protocolid = (short) GroupMessageId.DisMemberDel.getValue();
		} else if (convType == Constants.SESSION_TYPE_CLUCHAT) {
			msg.protocoltype = (byte) ChatMessageType.GroupChat.getValue();
			msg.protocolid = (short) ClusterMessageId.DisMemberDel.getValue();
		} else if (convType == Constants.SESSION_TYPE_CLOUDCHAT) {
			msg.protocoltype = (byte) ChatMessageType.CloudFileChat.getValue();
			msg.protocolid = (short) ClusterMessageId.DisMemberDel.getValue();
		} else {
			LogUtil.w(TAG, "buildGroupMemberDelMessage->invalid convType: %d", convType);
			msg.protocoltype = (byte) ChatMessageType.DiscussionChat.getValue();
			msg.protocolid = (short) GroupMessageId.DisMemberDel.getValue();
		}
		// seq and timestamp come from two separate clock reads and may differ by a millisecond.
		msg.seq = System.currentTimeMillis();
		msg.conversation = 1;
		msg.timestamp = System.currentTimeMillis();
		msg.state = 3;
		msg.from = new JID(fromUserId, MyApplication.getInstance().getCurSiteId(), 0);
		msg.to = new JID(membId, MyApplication.getInstance().getCurSiteId(), 0);
		msg.id = DateUtil.generateMsgId();
		// fromUserId fills both the first and third constructor arguments. The built message is
		// returned without being sent.
		GroupMemberDelContent content = new GroupMemberDelContent(fromUserId, membId, fromUserId);
		msg.content = content;
		msg.contentFieldId = UcMessageBody._Fields.GROUP_DEL.getThriftFieldId();
		byte controlPri = MessageBuilder.getControlPri(true, true, true, true);

		msg.controlPri = controlPri;
		msg.channelPri = MessageBuilder.getChannelPri(true, false, false, false, false);
		return msg;
	}

	public static Message buildGroupEndMessage(int fromUserId, int groupId, int convType) {
		Message msg = new Message();
		msg.version = 256;
		msg.appid = (short) AppId.AppChat.getValue();
		msg.pri = MessageBuilder.getPri(true, false, false, false, true);
		// 只有多人会话才有这个通知消息
		msg.protocoltype = (byte) ChatMessageType.DiscussionChat.getValue();
		msg.protocolid = (short) GroupMessageId.DiscussionClose.getValue();
		msg.seq = System.currentTimeMillis();
		msg.conversation = 1;
		msg.timestamp = System.currentTimeMillis();
		msg.state = 3;
		msg.from = new JID(fromUserId, MyApplication.getInstance().getCurSiteId(), 0);
		// The recipient JID is built from the group id within the current site.
		msg.to = new JID(groupId, MyApplication.getInstance().getCurSiteId(), 0);
		msg.id = DateUtil.generateMsgId();
		DiscussionClose param = new DiscussionClose(fromUserId);
		msg.content = param;
		msg.contentFieldId = UcMessageBody._Fields.GROUP_CLOSE.getThriftFieldId();
		byte controlPri = MessageBuilder.getControlPri(true, true, true, true);

		msg.controlPri = controlPri;
		msg.channelPri = MessageBuilder.getChannelPri(true, false, false, false, false);
		return msg;
	}

	public static boolean needMediaUpload(MediaContent media) {
		if (media == null) {
			return false;
		}

		if (media.media_down_url == null) {
			return false;
		}

		return media.media_down_url.startsWith("/");
	}

	/**
	 * Same rule as the MediaContent overload, applied to the image's mediaId.
	 */
	public static boolean needMediaUpload(APIImageContent image) {
		if (image == null) {
			return false;
		}

		if (image.mediaId == null) {
			return false;
		}

		return image.mediaId.startsWith("/");
	}

	public static Message buildGroupRemindMessage(int groupId, List<Integer> userIds) {
		// A null or empty list is rejected with IllegalArgumentException, so userIds.get(0) below
		// is always valid.
		if (userIds == null || userIds.size() <= 0) {
			throw new IllegalArgumentException("Invalid param of groupIdList null or empty");
		}
		int userId = userIds.get(0);
		GroupRemindContent cnt = new GroupRemindContent(userIds);

		long currentTime = System.currentTimeMillis();

		// The sender is the server JID, and the recipient is the first user id placed in the
		// server JID's site. The first constructor argument is the current time truncated to whole
		// seconds, and System.nanoTime fills the following long argument.
		JID uccServIDJid = MessageParserUtil.getUccServerJID();
		Message msg = new Message((int) (currentTime / 1000), (short) 256, MessageBuilder.getPri(true, false, false, false, true),
				(byte) SystemProtoMessageType.GroupRemind.getValue(), (short) SystemMessageId.DefaultId.getValue(), (short) AppId.AppNotify
						.getValue(), cnt, currentTime, groupId, uccServIDJid, new JID(userId, uccServIDJid.siteID, 0),
				System.nanoTime(), 3, UcMessageBody._Fields.REMIND.getThriftFieldId(), MessageBuilder.getControlPri(true, true, true,
						true), MessageBuilder.getChannelPri(true, false, false, false, false), null);
		LogUtil.i(TAG, "buildGroupRemindMessage->groupid = %d, bulid msg: %s", userId, msg);
		return msg;
	}

	/**
	 * send message to session of contacter or discussion， and attach the specify content
	 * 
	 * @param session
	 * @param content
	 */
	public static boolean sendMessage(Object session, Object content){
		// Dispatch uses the runtime type. Any other object, and null, which fails every
		// instanceof, returns false without sending.
		if(session instanceof Contacter){
			return sendMessage((Contacter)session, content);
		}else if(session instanceof Discussion){
			return sendMessage((Discussion)session, content);
		}
		return false;
	}
	/**
	 * send message to session of contacter，and attach the specify content
	 * 
	 * @param contacter
	 * @param content
	 */
	public static boolean sendMessage(Contacter contacter, Object content) {
		int localUserId = MyApplication.getInstance().getAppUserId();
		// The check compares against the logged-in app user id. Such a self message is never built
		// or delivered.
		if(contacter.userID == localUserId){
			return true; //客户端需要支持向自己发床消息，这里消息不用发送，直接返回成功
		}
		Message message = MessageBuilder.buildChatMessage(ChatSession.fromContacter(contacter), content);
		return MessageDeliver.sendChatMessage(message);
	}

	/**
	 * send message to session of discussion，and attach the specify content
	 * 
	 * @param discussion
	 * @param content 
	 */
	public static boolean sendMessage(Discussion discussion, Object content) {
		// Unlike the Contacter overload, there is no self-send check. The result is whatever
		// MessageDeliver.sendChatMessage reports.
		Message message = MessageBuilder.buildChatMessage(ChatSession.fromDiscussion(discussion), content);
		return MessageDeliver.sendChatMessage(message);
	}
}
