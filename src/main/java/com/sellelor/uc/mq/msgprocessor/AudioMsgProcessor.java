/*
 * Routes audio-chat messages by protocol type and id to the listener from AudioChatImpl, and keeps
 * one shared CallRecord for call history. generateCallRecord stamps that record in place.
 * sendRecordRefreshData then clones it on a pool thread, adds the contact's real name, saves it
 * through CallRecordDAO and broadcasts the saved record on success. The shared record's userId
 * must be set before sendRecordRefreshData, because a zero userId stops the save.
 */
package com.sellelor.uc.mq.msgprocessor;

import android.content.Intent;
import android.os.AsyncTask;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.db.CallRecordDAO;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.base.util.NotificationUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.biz.call.CallRecord;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterMgr;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.MessageHelper;
import com.sellelor.uc.event.IAudioChatEvent;
import com.sellelor.uc.event.impl.AudioChatImpl;
import com.sellelor.uc.thrift.AudioChatMessageId;
import com.sellelor.uc.thrift.AudioChatMessageType;

public class AudioMsgProcessor extends AbsMessageProcessor {
    private static final String TAG = "AudioMsgProcessor";

    /**
     * The JVM initializes this holder once, on the first getInstance or getCallRecord call, so
     * every caller shares one processor and one record.
     */
    private static class InstanceHolder {
        private static final AudioMsgProcessor instance = new AudioMsgProcessor();
        private static final CallRecord instancerecord = new CallRecord();
    }

    public static AudioMsgProcessor getInstance() {
        return InstanceHolder.instance;
    }

    public CallRecord getCallRecord() {
        return InstanceHolder.instancerecord;
    }

    public AudioMsgProcessor() {
        super();
    }

    @Override
    protected Message handleMessage(Message msg) {
        // The three chat types go to processAudioChatMsg; unfamiliar call records are returned
        // unchanged and every other type yields null.
        if (msg.protocoltype == AudioChatMessageType.DefaultType.getValue()
                || msg.protocoltype == AudioChatMessageType.GroupType.getValue()
                || msg.protocoltype == AudioChatMessageType.DiscussionType.getValue()) {
            return processAudioChatMsg(msg);
        } else if (msg.protocoltype == AudioChatMessageType.AudioUnfamiliarCallRecord.getValue()) {
            return msg;
        } else {
            return null;
        }

    }

    /**
     * A null message gives an empty string. For a group message the sender's name is looked up and
     * joined with a full-width colon, so name "N" and description "D" give "N：D". If no name is
     * found, the plain description is returned.
     */
    public String getMsgDesc(Message msg) {
        String msgInfo = "";
        if (msg != null) {
            msgInfo = msg.getMsgDesc(true);
            if (!msg.isGroupMsg()) {
                return msgInfo;
            } else {
                String contacterName;
                contacterName = MessageHelper.getContacterNameById(msg.from.userID);
                if (contacterName == null) {
                    LogUtil.i(TAG, "getMsgDesc->can't get lastmsg userName of %d", msg.from.userID);
                    return msgInfo;
                }
                msgInfo = contacterName + "：" + msgInfo;
            }
        }
        return msgInfo;
    }

    /**
     * Edits the shared record in place. callMode and contactType are set to 1 and phoneNumber and
     * callUUID are cleared on every call, while timestamp is written only while it is not yet
     * positive, so the first stamp is kept.
     */
    public CallRecord generateCallRecord() {
        CallRecord cr = getCallRecord();
        cr.callMode = 1;
        cr.contactType = 1;
        cr.phoneNumber = "";
        cr.callUUID = "";
        long timestamp = MyApplication.getInstance().getServerTimeStamp();
        // A server timestamp of -1 falls back to the device clock.
        timestamp = timestamp == -1 ? System.currentTimeMillis() : timestamp;
        if (cr.timestamp <= 0) {
            cr.timestamp = timestamp;
        }
        return cr;
    }


    public void sendRecordRefreshData() {
        // Runs on the common pool instead of AsyncTask's default serial executor, so several
        // refreshes can run at the same time.
        new UpdateCallRecordTask().executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
    }

    private class UpdateCallRecordTask extends AsyncTask<Void, Void, ReturnMessage> {

        @Override
        protected ReturnMessage doInBackground(Void... params) {
            return saveCallRecordInBackground(params);
        }

        @Override
        protected void onPostExecute(ReturnMessage ret) {
            handleSaveResult(ret);
        }

        protected ReturnMessage saveCallRecordInBackground(Void... params) {
            // Works on the result of clone() rather than the shared record. A zero userId returns
            // null, which handleSaveResult logs as a failure.
            CallRecord crRecord = (CallRecord) generateCallRecord().clone();
            LogUtil.i(TAG, "crRecord: " + crRecord.toString());
            if (crRecord.userId == 0) {
                LogUtil.w(TAG, "save record userid is 0");
                return null;
            }
            Contacter contacter = ContacterMgr.getInstance().getContacter(crRecord.userId);
            if (contacter != null) {
                crRecord.userName = contacter.realName;
            }
            LogUtil.i(TAG, "save callRecord to db");
            return AppFactory.getDBDao(CallRecordDAO.class).saveCallRecord(crRecord);
        }

        /**
         * Called from onPostExecute, so it runs on the main thread. The broadcast carries the
         * saved body and is sent only when the result is non-null, has a body and reports success.
         */
        protected void handleSaveResult(ReturnMessage ret) {
            super.onPostExecute(ret);
            if ((ret != null) && (ret.body != null) && ret.isSuccessFul()) {
                Intent intent = new Intent("com.sellelor.uc.action.newCallRecord");
                intent.putExtra("extra_data", (CallRecord) ret.body);
                BroadcastUtil.sendBroadcast(intent);
            } else {
                LogUtil.e(TAG, "save callrecord failed");
            }
        }
    }

    /**
     * An invite from another user notifies the listener and is returned only when it has no
     * private recipient or is addressed privately to the current user. A cancel from another user
     * first clears notification 1. Recent-call is the only other id returned; every other id
     * returns null.
     */
    private Message processAudioChatMsg(Message msg) {
        IAudioChatEvent audioChatEventListener = AudioChatImpl.getInstance().getAudioChatEventListener();
        if (msg.protocolid == AudioChatMessageId.AudioInvite.getValue()) {
            // 过滤自己发起的音视频邀请
            if (msg.from.userID == MyApplication.getInstance().getAppUserId()) {
                return null;
            }

            audioChatEventListener.OnAudioChatInvitationReceived(msg);
            if (msg.toPrivate == null || msg.toPrivate.userID == MyApplication.getInstance().getAppUserId()) {
                return msg;
            }
        } else {
            if (msg.protocolid == AudioChatMessageId.AudioReceive.getValue()) {
                audioChatEventListener.OnAudioChatAccepted(msg);
            } else if (msg.protocolid == AudioChatMessageId.AudioReject.getValue()) {
                audioChatEventListener.OnAudioChatRejected(msg);
            } else if (msg.protocolid == AudioChatMessageId.AudioStop.getValue()) {
                audioChatEventListener.OnAudioChatStopped(msg);
            } else if (msg.protocolid == AudioChatMessageId.AudioBlockCall.getValue()) {
                audioChatEventListener.OnAudioChatBlockCall(msg);
            } else if (msg.protocolid == AudioChatMessageId.AudioCancelCall.getValue()) {
                // 过滤掉由自己发起的取消音视频呼叫
                if (msg.from.userID == MyApplication.getInstance().getAppUserId()) {
                    return null;
                }
                NotificationUtil.cancelNotify(1);
                audioChatEventListener.OnAudioChatCancelCall(msg);
            } else if (msg.protocolid == AudioChatMessageId.AudioRecentCall.getValue()) {
                audioChatEventListener.OnAudioChatRecentCall(msg);
                return msg;
            }
        }
        return null;
    }

}
