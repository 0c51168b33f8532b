/*
 * Processes a batch of send acknowledgements. Each successful ack that passes
 * MessageParserUtil.needProcessAck completes and removes its pending send in MessageSender if one
 * is still registered, and is then turned into an AckSent message for MessageProcessor. Each
 * failed ack whose send is still pending leads to a failure notice and, for some codes, a
 * re-login, a conversation correction or local group cleanup with a toast. Pending sends are keyed
 * by the current user id combined with the ack's msgId.
 */
package com.sellelor.uc.mq;

import android.content.Context;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.TimerUtil;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.MessageSender;
import com.sellelor.uc.biz.settings.UserMgr;
import com.sellelor.uc.mq.msgparser.MessageDeserializer;
import com.sellelor.uc.mq.msgparser.MessageParserUtil;
import com.sellelor.uc.mq.msgprocessor.MessageProcessor;
import com.sellelor.uc.mq.msgsender.MessageBuilder;
import com.sellelor.uc.mq.msgsender.MessageDeliver;
import com.sellelor.uc.thrift.AckMessageID;
import com.sellelor.uc.thrift.UcMessageBody;

import java.util.List;

/**
 * Ack消息处理器
 *
 */
public class AckProcessTask implements Runnable {
    private static final String TAG = "AckProcessTask";
    /**
     * Both lists are caller-supplied; clear() empties them and sets these fields to null when run
     * finishes, so the caller sees its lists empty afterwards.
     */
    private List<MessageAck> sucessList;
    private List<MessageAck> failList;

    public AckProcessTask(List<MessageAck> sucessList, List<MessageAck> failList) {
        this.sucessList = sucessList;
        this.failList = failList;
    }

    @Override
    public void run() {
        // Read once so every key built in this run uses the same user id.
        final int appUserId = MyApplication.getInstance().getAppUserId();

        int groupID = 0;

        for (MessageAck msgAck : sucessList) {
            // skip acks that need no processing
            if (!MessageParserUtil.needProcessAck(msgAck)) {
                continue;
            }

            // The pending-send key puts the user id in the high 32 bits and msgId in the low ones,
            // e.g. user 5 and msgId 7 give 5 << 32 | 7 = 21474836487.
            long tempMsgID = (long) appUserId << 32 | msgAck.msgId;
            // Only a send still tracked is completed and removed; the AckSent message below is
            // built and processed either way.
            if (MessageSender.isMsgSending(tempMsgID)) {
                MessageSender.notifySuccessTask(tempMsgID);
                MessageSender.removeSendTask(tempMsgID);
                groupID = Math.max(groupID, msgAck.msgId);
            }


            UcMessageBody messageBody = MessageBuilder.buildAckBody(msgAck, AckMessageID.AckSent);
            MessageProcessor.processMessage(MessageDeserializer.parseMessage(
                    MessageBuilder.buildAckHead(msgAck, AckMessageID.AckSent), messageBody));
        }

        // Unlike the success loop, null entries are skipped here and needProcessAck is not
        // consulted.
        for (MessageAck msgAck : failList) {
            if (msgAck == null) {
                continue;
            }

            long tempMsgID = (long) appUserId << 32 | msgAck.msgId;
            // Failures for sends no longer tracked are ignored entirely, including the re-login
            // below.
            if (MessageSender.isMsgSending(tempMsgID)) {
                // Code 10101 starts a login task and then still runs the chain below, reaching the
                // final else, so the send is also failed.
                if (msgAck.code == 10101) {
                    UserMgr.getInstance().executeLoginTask();
                }
                // Code 10240 corrects the conversation and resends without calling notifyFailTask,
                // so the pending send stays registered.
                if(msgAck.code==10240){
                    correctConversation(msgAck.msgId,msgAck.conversation);
                }else if (msgAck.code == 10450) { // group member already quit, send failure
                    LogUtil.w(TAG, "processSendAck->group already quit, send ack: %s", msgAck);
                    processGroupQuitCode(msgAck);

                    // notify task
                    MessageSender.notifyFailTask(tempMsgID);
                } else if (msgAck.code == 10243) { // group already end, send failure
                    LogUtil.w(TAG, "processSendAck->group already end, send ack: %s", msgAck);
                    processGroupEndCode(msgAck);

                    // notify task
                    MessageSender.notifyFailTask(tempMsgID);
                } else {
                    // notify task
                    MessageSender.notifyFailTask(tempMsgID);
                }
            }
        }
        clear();
    }

    /**
     * Looks up the cached message by the ack's msgId, stamps the given conversation on it, resends
     * it, and stores the conversation on the cached copy. When the message has a positive chat
     * session id, it also stores it on that session and sends a refresh broadcast.
     */
    public void correctConversation(int tempMsgID, int conversation) {
        ReturnMessage returnMessage = AppFactory.getMessageDAO().queryTempMsg(tempMsgID);

        if (returnMessage.isSuccessFul()) {
            Message message = (Message) returnMessage.body;
            message.conversation = conversation;
            MessageDeliver.sendChatMessage(message);

            AppFactory.getMessageDAO().setTempMsgConversation(tempMsgID,conversation);

            long chatSessionID = message.getChatSessionID();
            // A session id of zero or below leaves the session and the broadcast untouched.
            if(chatSessionID>0) {
                AppFactory.getSessionInfoDAO().setSessionConversation(chatSessionID, conversation);
                BroadcastUtil.refreshConversationBroadcast(chatSessionID,conversation);
            }
        } else {
            LogUtil.w(TAG, "correctConversation->query msg failure, errcode = %d, msgId = %d, conv = %d",
                    returnMessage.errorCode, tempMsgID, conversation);
        }
    }

    /**
     * 处理群组已离开
     *
     * @param msgAck
     */
    private void processGroupQuitCode(MessageAck msgAck) {
        // 查询临时消息缓存
        ReturnMessage returnMessage = AppFactory.getMessageDAO().queryTempMsg(msgAck.msgId);
        // The cached message supplies the group id (message.to.userID); if the lookup fails,
        // member removal and the broadcast are skipped, but the toast below is still posted.
        if (returnMessage.isSuccessFul()) {
            Message message = (Message) returnMessage.body;

            // 删除群组成员
            AppFactory.getDiscussionDAO().delMember(message.to.userID, MyApplication.getInstance().getAppUserId());
            // 更新讨论组状态
            AppFactory.getDiscussionDAO().updateDiscussionJoinState(message.to.userID, false);

            // 发送更新广播
            BroadcastUtil.sendGroupUpdBroadcast(MessageSender.buildGroupMemberDelMessage(
                    message.from.userID, message.to.userID, message.getConversationType()));

            LogUtil.w(TAG, "processSendAck->send failure msg: %s", message);
        }

        // notify user
        TimerUtil.execute(new Runnable() {
            @Override
            public void run() {
                Context context = MyApplication.getInstance();
                PromptUtil.showToastMessage(context.getString(R.string.chat_group_me_quit_notice), context, true);
            }
        });
    }

    /**
     * 处理多人会话已解散
     *
     * @param msgAck
     */
    private void processGroupEndCode(MessageAck msgAck) {
        // 查询临时消息缓存
        ReturnMessage returnMessage = AppFactory.getMessageDAO().queryTempMsg(msgAck.msgId);
        // As in the quit case, the end state and broadcast need the cached message, while the
        // toast is posted even when the lookup fails.
        if (returnMessage.isSuccessFul()) {
            Message message = (Message) returnMessage.body;

            // 更新讨论组解散状态
            AppFactory.getDiscussionDAO().updateDiscussionEndState(message.to.userID, 1);

            // 发送解散广播
            BroadcastUtil.sendGroupUpdBroadcast(MessageSender.buildGroupEndMessage(
                    message.from.userID, message.to.userID, message.getConversationType()));

            LogUtil.w(TAG, "processSendAck->send failure msg: %s", message);
        }

        // notify user
        TimerUtil.execute(new Runnable() {
            @Override
            public void run() {
                Context context = MyApplication.getInstance();
                PromptUtil.showToastMessage(context.getString(R.string.chatoption_group_already_end), context, true);
            }
        });
    }

    /**
     * Empties each list before dropping the reference; after this, a second run would meet null
     * lists.
     */
    private void clear() {
        if (sucessList != null) {
            sucessList.clear();
            sucessList = null;
        }
        if (failList != null) {
            failList.clear();
            failList = null;
        }
    }
}
