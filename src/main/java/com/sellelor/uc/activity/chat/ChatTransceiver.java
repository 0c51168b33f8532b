/*
 * Connects a chat room's ListView and adapter to outgoing sends and to incoming message, ack and
 * file-transfer events. The constructor creates a MessageJobHandler over the adapter and registers
 * it with JobHandlerManager under the session id; clear() removes it again. An outgoing message is
 * built, saved as a temp message on a pool thread, then on the UI thread added to the list, posted
 * to the handler, recorded in recent sessions, and either uploaded or delivered. Incoming messages
 * are appended and acknowledged as read off the UI thread. Acks and file-transfer states update
 * message state and post codes to the same handler.
 */
package com.sellelor.uc.activity.chat;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.msgmgr.MsgHolder;
import com.sellelor.uc.adapter.ChatRoomAdapter;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.file.DefaultFSUploadCallBack;
import com.sellelor.uc.base.file.FTInfo;
import com.sellelor.uc.base.file.FileTransportManager;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.NetworkUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.util.UCTask;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.biz.msgmgr.JobHandlerManager;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.MessageJobHandler;
import com.sellelor.uc.biz.msgmgr.MessageSender;
import com.sellelor.uc.biz.msgmgr.SessionMgr;
import com.sellelor.uc.mq.msgsender.EmojiMessageBuilder;
import com.sellelor.uc.mq.msgsender.MediaMessageBuilder;
import com.sellelor.uc.mq.msgsender.MessageBuilder;
import com.sellelor.uc.mq.msgsender.MessageDeliver;
import com.sellelor.uc.mq.msgsender.TextMessageBuilder;
import com.sellelor.uc.thrift.APITextContent;
import com.sellelor.uc.thrift.AckMessageID;
import com.sellelor.uc.thrift.EmojiContent;
import com.sellelor.uc.thrift.FileTransmissionMessageId;
import com.sellelor.uc.thrift.FileTransmissionReceiveContent;
import com.sellelor.uc.thrift.FileTransmissionRejectContent;
import com.sellelor.uc.thrift.FileTransmissionStopContent;
import com.sellelor.uc.thrift.JID;
import com.sellelor.uc.thrift.MediaContent;
import com.sellelor.uc.thrift.TextContent;

import java.io.Serializable;
import java.util.List;

/**
 * Sends and receives the messages of a chat room session and keeps the message list up to date.
 */
public class ChatTransceiver implements OnMessageSendListener {
    private final static String TAG = "ChatTransceiver";
    private Context context;
    private ListView chatMsgLV;
    private ChatRoomAdapter adapter;
    private ChatRoomSession chatSession;
    /**
     * -1 means unset; any value of 0 or more is copied onto each outgoing message's unReadCount.
     */
    private int unReadMembers = -1;
    /**
     * Receives what codes 0 (local key after saving), 2 (local key after a sent ack) and 4 (upload
     * failure or file-transfer state).
     */
    private MessageJobHandler sendHandler;
    private OnMsgSendListener onMsgSendListener;

    public ChatTransceiver(ChatRoomSession chatSession, ListView chatLV, ChatRoomAdapter adapter) {
        this.chatSession = chatSession;
        this.chatMsgLV = chatLV;
        this.context = chatLV.getContext();
        this.adapter = adapter;
        sendHandler = new MessageJobHandler(adapter);
        // Registered under the session id; clear() uses the same key to remove it.
        JobHandlerManager.instance().putJobHandler(chatSession.chatSessionID, sendHandler);
    }

    public void setUnReadMembers(int unReadMembers) {
        this.unReadMembers = unReadMembers;
    }

    public void sendTextMsg(TextContent text, List<JID> atList) {
        Message msg = TextMessageBuilder.getInstance().build(chatSession, text, atList);
        sendMsg(msg);
    }

    public void sendEmojiMsg(EmojiContent content) {
        Message msg = EmojiMessageBuilder.getInstance().build(chatSession, content);
        sendMsg(msg);
    }

    public void sendMediaMsg(MediaContent media) {
        Message msg = MediaMessageBuilder.getInstance().build(chatSession, media);
        sendMsg(msg);
    }

    /**
     * A null message, for example from a builder that failed, is logged and dropped. The
     * listener's onSend runs as soon as the task is queued, which is before the save finishes and
     * even when it fails.
     */
    public void sendMsg(Message msg) {
        if (msg == null) {
            LogUtil.w(TAG, "sendMsg->Invalid msg null");
            return;
        }
        if (unReadMembers >= 0) {
            msg.unReadCount = unReadMembers;
        }
        AsyncTask<Message, ReturnMessage, Void> task = new AsyncTask<Message, ReturnMessage, Void>() {
            @Override
            protected Void doInBackground(Message... msgs) {
                return saveTempMsg(msgs);
            }

            @Override
            protected void onProgressUpdate(ReturnMessage... result) {
                handleSaveResult(result);
            }

            // Runs on the pool thread. The step code travels in errorCode and the payload in body,
            // as handleSaveResult reads them: 1 carries the DAO error code and 2 carries the saved
            // message.
            protected Void saveTempMsg(Message... msgs) {
                Message msg = msgs[0];
                // step1 save tmp msg
                ReturnMessage result = AppFactory.getMessageDAO().saveOrUpdateTempMsg(msg);
                if (!result.isSuccessFul()) {
                    publishProgress(new ReturnMessage(1, null, result.errorCode));
                    return null;
                }
                // step2 update ui
                publishProgress(new ReturnMessage(2, null, msg));
                return null;
            }

            // Runs on the UI thread through publishProgress, so touching the adapter and the
            // ListView here is allowed.
            protected void handleSaveResult(ReturnMessage... result) {
                switch (result[0].errorCode) {
                    // step3 handle save exception
                    case 1:
                        ErrorHandler.handleDBErrorCode(context, (Integer) result[0].body);
                        break;
                    // step4: send msg to queue
                    case 2:
                        Message msg2 = (Message) result[0].body;
                        if (adapter != null) {
                            adapter.add(msg2);
                            // Selecting the last position scrolls the list to the new message.
                            chatMsgLV.setSelection(chatMsgLV.getCount());
                        }
                        if (msg2 != null) {
                            // Posts what 0 with the message's local key, so the handler can track
                            // the pending send.
                            android.os.Message msg = android.os.Message.obtain(sendHandler,
                                    0, msg2.getLocalKey());
                            sendHandler.sendMessage(msg);
                            /* step5: check whether add to recent session list */
                            SessionMgr.getInstance().addSessionInfo(msg2);
                            /* step6: check whether has attachment */
                            if (msg2.needUpload()) {
                                uploadMedia(msg2);
                            } else {
                                MessageSender.deliverMessage(msg2);
                                LogUtil.d(TAG, "sendMsg->put sending msg to msg queue");
                            }
                        } else {
                            return;
                        }
                        break;
                    default:
                        LogUtil.i(TAG, "onProgressUpdate->invalid code : %d", result[0].errorCode);
                        break;
                }
                super.onProgressUpdate(result);
            }
        };
        // Runs on the shared COMMON_THREAD_POOL, not on AsyncTask's default serial executor.
        task.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, msg);
        if (onMsgSendListener != null) {
            onMsgSendListener.onSend(msg);
        }
    }

    /**
     * Each early failure posts what 4 with the message's local key and returns without retrying.
     * The local variable chatSessID holds that local key, not the session id.
     */
    public void uploadMedia(Message msg) {
        MediaContent content = (MediaContent) msg.getChatContent();
        long chatSessID = msg.getLocalKey();
        Context context = MyApplication.getInstance();
        if (!NetworkUtil.isNetworkAvailable(context)) {
            PromptUtil.showToastMessage(this.context.getString(R.string.common_nonetwork_msg2), MyApplication.getInstance(), false);
            sendHandler.obtainMessage(4, chatSessID).sendToTarget();
            return;
        }
        // Fails on an empty URL, or on an absolute path whose file is missing. A URL that does not
        // start with "/" is passed to the upload unchecked.
        if (StringUtil.isEmpty(content.media_down_url) ||
                (content.media_down_url.startsWith("/") && !FileUtil.fileExists(content.media_down_url))) {// must check the local file's validity
            sendHandler.obtainMessage(4, chatSessID).sendToTarget();
            return;
        }
        DefaultFSUploadCallBack fsCallBack = new DefaultFSUploadCallBack(msg);
        ReturnMessage result = FileTransportManager.instance().fsUpload(content.media_down_url, chatSessID, 8, fsCallBack);
        if (result.isSuccessFul()) {
            // On success the body holds the upload task id, which the callback needs to match
            // later progress.
            long taskId = (Long) result.body;
            fsCallBack.setTaskId(taskId);
        } else {
            sendHandler.obtainMessage(4, chatSessID).sendToTarget();
        }
    }

    /**
     * Only the first extra found, in this order, is handled. Each handled extra is removed so the
     * same Intent does not send it a second time.
     */
    public void handleMessageToSend(Intent intent) {
        if (intent.hasExtra("extra_msg_content")) {
            Serializable contentObj = intent.getSerializableExtra("extra_msg_content");
            Message msg = MessageBuilder.buildChatMessage(chatSession, contentObj);
            if (msg != null) {
                sendMsg(msg);
            } else {
                LogUtil.i(TAG, "handleMessageToSend->build failure");
            }
            intent.removeExtra("extra_msg_content");
        }
        // 发送多媒体信息（视频、图片、语音等）
        else if (intent.hasExtra("extra_media_content")) {
            MediaContent mediaContent = (MediaContent) intent.getSerializableExtra("extra_media_content");
            sendMediaMsg(mediaContent);
            intent.removeExtra("extra_media_content");
        } else if (intent.hasExtra("extra_media_content_list")) {
            // An unchecked cast; the list must hold only MediaContent, and each item is sent as
            // its own message.
            List<MediaContent> mediaContents = (List<MediaContent>) intent.getSerializableExtra("extra_media_content_list");
            for (MediaContent media : mediaContents) {
                sendMediaMsg(media);
                LogUtil.d(TAG, "onNewIntent->media = %s", media.toString());
            }
            intent.removeExtra("extra_media_content_list");
        } else if (intent.hasExtra("extra_msg_content_list")) {
            List textContents = intent
                    .getParcelableArrayListExtra("extra_msg_content_list");
            if (VerifyUtil.isNullOrEmpty(textContents)) {
                return;
            }
            for (Object textContent : textContents) {
                // Each element is passed as a plain Object to MediaMessageBuilder; a null build
                // result is logged and skipped inside sendMsg.
                sendMsg(MediaMessageBuilder.getInstance().build(chatSession, textContent));
            }
            intent.removeExtra("extra_msg_content_list");
        }
    }


    @Override
    public void onVideoSend(MediaContent media) {
        sendMediaMsg(media);
    }

    @Override
    public void onImageSend(MediaContent media) {
        sendMediaMsg(media);
    }

    @Override
    public void onVoiceSend(MediaContent media) {
        sendMediaMsg(media);
    }

    @Override
    public void onMimeSend(TextContent mime) {
        sendTextMsg(mime, null);
    }

    @Override
    public void onTextSend(TextContent text, List<JID> at) {
        sendTextMsg(text, at);
    }

    @Override
    public void onEmojiSend(EmojiContent emoji) {
        sendEmojiMsg(emoji);
    }

    @Override
    public void onApiTextSend(APITextContent apiText) {
    }

    /**
     * Null messages are logged and ignored. Otherwise the message is shown at once, and the read
     * ack and state update follow asynchronously.
     */
    public void onNewMsgReceive(Message msg) {
        /**
         * 处理消息：
         * 1. 显示消息
         * 2. 更新消息状态
         */
        if (msg == null) {
            LogUtil.e(TAG, "onNewMsgReceive->msg is null", msg);
            return;
        }
        addNewMsg(msg);
    }

    /**
     * Acks are matched by protocol id; received acks cause no change.
     */
    public void onAckMsgReceive(Message ackMsg) {
        LogUtil.d(TAG, "onAckMsgReceive->ack: %s", ackMsg);
        if (ackMsg.protocolid == AckMessageID.AckSent.getValue()) {
            // The session adopts the server's conversation id only when it has none yet.
            if (ackMsg.conversation > 0 && chatSession.conversation <= 0) {
                chatSession.conversation = ackMsg.conversation;
            }
            int userId = MyApplication.getInstance().getAppUserId();
            // The key puts the current user id in the high 32 bits and the message id in the low
            // bits; user 7 and id 5 give 0x0000000700000005.
            long localKey = ((long) userId << 32) | ackMsg.id;
            Message msg = adapter.getMsg(ackMsg.id, userId);
            if (msg != null) {
                msg.state = 2;
                if (msg.conversation <= 0) {
                    msg.conversation = ackMsg.conversation;
                }
                msg.seq = ackMsg.seq;
                msg.timestamp = ackMsg.timestamp;
            } else {
                LogUtil.w(TAG, "onAckMsgReceive->msg not found, msgId = %d", (int) localKey);
            }
            // Posted even when the message is not in the adapter, so the handler can still settle
            // the send by key.
            sendHandler.obtainMessage(2, localKey).sendToTarget();
            adapter.notifyDataSetChanged();
        } else if (ackMsg.protocolid == AckMessageID.AckReceived.getValue()) {
            // nothing to do for received acks
        } else if (ackMsg.protocolid == AckMessageID.AckRead.getValue()) {
            // Read acks locate the message by seq. Voice messages move to state 5 and hide their
            // state icon, while other messages move to state 4.
            Message msg = adapter.getMsgBySeq(ackMsg.seq);
            if (msg == null) {
                LogUtil.i(TAG, "onAckMsgReceive->not found msg by msgId = %d", ackMsg.id);
                return;
            }
            if (msg.isVoiceMsg()) {
                msg.state = 5;
                long localKey = ((long) msg.from.userID << 32) | ackMsg.id;
                MsgHolder.ChatViewHolder viewHolder = adapter.getViewHolder(localKey);
                if (viewHolder instanceof VoiceMsgHolder) {
                    ((VoiceMsgHolder) viewHolder).msgStateIV.setVisibility(View.GONE);
                    LogUtil.i(TAG, "onAckReadReceive->update voice state to read, seq = %d", msg.seq);
                } else
                    LogUtil.w(TAG, "onAckReadReceive->unknown viewHolder type:%s", viewHolder);
            } else {
                msg.state = 4;
            }
        } else if (ackMsg.protocolid == AckMessageID.AckPlay.getValue()) {
            Message msg = adapter.getMsgBySeq(ackMsg.seq);
            if (msg == null) {
                LogUtil.i(TAG, "onAckMsgReceive->not found msg by msgId = %d", ackMsg.id);
                return;
            }
            if (msg.isVoiceMsg()) {
                msg.state = 5;
                long localKey = ((long) msg.from.userID << 32) | ackMsg.id;
                MsgHolder.ChatViewHolder viewHolder = adapter.getViewHolder(localKey);
                if (viewHolder instanceof VoiceMsgHolder) {
                    ((VoiceMsgHolder) viewHolder).msgStateIV.setVisibility(View.GONE);
                    LogUtil.i(TAG, "onAckReadReceive->update voice state to read, seq = %d", msg.seq);
                } else
                    LogUtil.w(TAG, "onAckReadReceive->unknown viewHolder type:%s", viewHolder);
            }
        }
    }

    /**
     * Picks the user id and task id that key the stored transfer record, depending on the
     * protocol. For a stop, flag 1 selects the recipient and any other flag selects the sender. An
     * unknown protocol queries with 0 and 0.
     */
    public void onFTStateMsgReceive(Message ftMsg) {
        LogUtil.d(TAG, "onFTStateMsgReceive->ft:%s", ftMsg);
        int sUserId = 0;
        long sTaskId = 0L;
        if (ftMsg.protocolid == FileTransmissionMessageId.TransReceive.getValue()) {
            FileTransmissionReceiveContent chatContent = (FileTransmissionReceiveContent) ftMsg.content;
            sUserId = ftMsg.to.userID;
            sTaskId = chatContent.sendTaskId;
        } else if (ftMsg.protocolid == FileTransmissionMessageId.TransReject.getValue()) {
            FileTransmissionRejectContent chatContent = (FileTransmissionRejectContent) ftMsg.content;
            sUserId = ftMsg.to.userID;
            sTaskId = chatContent.taskId;
        } else if (ftMsg.protocolid == FileTransmissionMessageId.TransStop.getValue()) {
            FileTransmissionStopContent chatContent = (FileTransmissionStopContent) ftMsg.content;
            sUserId = chatContent.flag == 1 ? ftMsg.to.userID : ftMsg.from.userID;
            sTaskId = chatContent.sendTaskId;
        }
        ReturnMessage result = AppFactory.getFTDAO().queryFTInfo(sTaskId, sUserId);
        if (result.isSuccessFul()) {
            FTInfo ftInfo = (FTInfo) result.body;
            // Unlike uploadMedia, the what 4 payload here is a string of the form
            // "localKey_state".
            sendHandler.obtainMessage(4, ftInfo.msgLocalKey + "_" + ftInfo.transState).sendToTarget();
        } else {
            LogUtil.w(TAG, "onFTStateMsgReceive->query ftinfo by sTaskId = %d and sUserId = %d failure", sTaskId, sUserId);
        }
    }

    private void onNewInstantConfMsgReceive(Message msg) {
        addNewMsg(msg);
    }

    private void addNewMsg(Message msg) {
        adapter.add(msg);
        updateMsgState(msg);
    }

    /**
     * Runs on the pool thread and skips the user's own messages. Otherwise it sends a read ack,
     * then sets the session's stored messages to state 4, filtered by getMsgTypeCondition, which
     * is null outside conference sessions.
     */
    private void updateMsgState(Message msg) {
        ThreadPool.executeAsyncTask(new UCTask<Message>(msg) {
            @Override
            public void run(Message... args) {
                if (args == null || args.length <= 0)
                    return;
                Message receivedMsg = args[0];
                // check for source
                if (receivedMsg.isFromMe())
                    return;

                // acknowledge as read
                MessageDeliver.sendAckMessage(receivedMsg, AckMessageID.AckRead);

                // mark the session's messages as read
                AppFactory.getMessageDAO().updateState(chatSession.chatSessionID, chatSession.getMsgTypeCondition(),
                        4);
            }
        });
    }


    public MessageJobHandler getSendHandler() {
        return sendHandler;
    }

    /**
     * Unregisters the handler from JobHandlerManager before clearing it; after this call, sends
     * from this instance lose their handler registration.
     */
    public void clear() {
        LogUtil.d(TAG, "clear");
        if(sendHandler != null) {
            JobHandlerManager.instance().removeJobHandler(chatSession.chatSessionID);
            sendHandler.clear();
        }
    }

    /**
     * Notified once per sendMsg call with a non-null message, on the caller's thread.
     */
    public static interface OnMsgSendListener {
        public void onSend(Message msg);
    }

    public OnMsgSendListener getOnMsgSendListener() {
        return onMsgSendListener;
    }

    public void setOnMsgSendListener(OnMsgSendListener onMsgSendListener) {
        this.onMsgSendListener = onMsgSendListener;
    }
}
