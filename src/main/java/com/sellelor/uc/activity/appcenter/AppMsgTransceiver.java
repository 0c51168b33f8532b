/*
 * Builds outgoing messages for a chat session and sends them, and keeps the list adapter in step
 * with incoming messages and acks. sendMsg saves each message through the message DAO on a pool
 * thread, then on the UI thread adds it to the adapter, notifies the session's MessageJobHandler,
 * and either delivers it or uploads its image first. Incoming messages are appended and
 * acknowledged as read in the background, while ack messages update the matching sent message. The
 * constructor registers the handler under the session id, and clear() unregisters it and drops
 * every view and session reference.
 */
package com.sellelor.uc.activity.appcenter;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ListView;
import android.widget.Toast;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.chat.ChatRoomSession;
import com.sellelor.uc.activity.chat.OnMessageSendListener;
import com.sellelor.uc.adapter.AppMsgListAdapter;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.file.DefaultFSUploadCallBack_Ex;
import com.sellelor.uc.base.file.FileTransportManager;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.NetworkUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.util.UCTask;
import com.sellelor.uc.biz.msgmgr.JobHandlerManager;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.MessageJobHandler;
import com.sellelor.uc.biz.msgmgr.MessageSender;
import com.sellelor.uc.biz.msgmgr.SessionMgr;
import com.sellelor.uc.mq.msgsender.MessageDeliver;
import com.sellelor.uc.mq.msgsender.TextMessageBuilder;
import com.sellelor.uc.thrift.APIFileDetailType;
import com.sellelor.uc.thrift.APIImageContent;
import com.sellelor.uc.thrift.APIMessageId;
import com.sellelor.uc.thrift.APIMessageType;
import com.sellelor.uc.thrift.APITextContent;
import com.sellelor.uc.thrift.AckMessageID;
import com.sellelor.uc.thrift.ChatMessageId;
import com.sellelor.uc.thrift.ChatMessageType;
import com.sellelor.uc.thrift.ContentType;
import com.sellelor.uc.thrift.EmojiContent;
import com.sellelor.uc.thrift.GroupType;
import com.sellelor.uc.thrift.JID;
import com.sellelor.uc.thrift.MediaContent;
import com.sellelor.uc.thrift.PriType;
import com.sellelor.uc.thrift.TextContent;
import com.sellelor.uc.thrift.UcMessageBody;

import java.util.List;

public class AppMsgTransceiver implements OnMessageSendListener
{
    private static final String TAG = "AppMsgTransceiver";
    private ListView chatMsgLV;
    private AppMsgListAdapter adapter;
    /**
     * Handler bound to the adapter that receives job codes keyed by a message's local key: 0 after
     * a save, 2 on a sent ack, and 4 when an upload cannot start.
     */
    private MessageJobHandler sendHandler;
    private ChatRoomSession chatSession;
    private Context context;
    
    /**
     * chatMsgLV must be non-null because the context is taken from it; the handler is registered
     * under chatSession.chatSessionID so other code can reach it for this session.
     */
    public AppMsgTransceiver(ChatRoomSession chatSession, ListView chatMsgLV, AppMsgListAdapter adapter)
    {
        this.chatSession = chatSession;
        this.chatMsgLV = chatMsgLV;
        this.context = chatMsgLV.getContext();
        this.adapter = adapter;
        sendHandler = new MessageJobHandler(adapter);
        JobHandlerManager.instance().putJobHandler(chatSession.chatSessionID, sendHandler);
    }
    
    /**
     * 发送应用文本消息
     * @param apiTextContent the api text content
     */
    public void sendApiTextMsg(APITextContent apiTextContent)
    {
        Message msg = new Message();
        msg.id = DateUtil.generateMsgId();
        msg.timestamp = System.currentTimeMillis();
        // The app id is the upper 16 bits of conversationType, for example 0x00050001 >> 16 = 5,
        // narrowed to a short.
        msg.appid = (short) (chatSession.conversationType >> 16);
        msg.from = chatSession.fromJID;
        msg.to = chatSession.toJID;
        msg.conversation = chatSession.conversation;
        msg.version = 256;
        // New messages start in state 0; a sent ack later sets 2 and a read ack sets 4.
        msg.state = 0;
        msg.protocoltype = (byte) APIMessageType.AppMsg.getValue();
        msg.protocolid = (short) APIMessageId.Text.getValue();
        // Combines the session's priority bits with the direct_type flag by OR.
        msg.pri = (byte)(MessageSender.getMessagePri(chatSession.conversationType) | PriType.direct_type.getValue());
        msg.content = apiTextContent;
        // Tells the sender which UcMessageBody field carries msg.content.
        msg.contentFieldId = UcMessageBody._Fields.API_TEXT.getThriftFieldId();

        sendMsg(msg);
    }

    /**
     * Builds the same header as sendApiTextMsg but carries an APIImageContent, which is the type
     * uploadMedia casts the content to.
     */
    public void sendApiImageMsg(APIImageContent apiImageContent)
    {
        Message msg = new Message();
        msg.id = DateUtil.generateMsgId();
        msg.timestamp = System.currentTimeMillis();
        msg.appid = (short) (chatSession.conversationType >> 16);
        msg.from = chatSession.fromJID;
        msg.to = chatSession.toJID;
        msg.conversation = chatSession.conversation;
        msg.version = 256;
        msg.state = 0;
        msg.protocoltype = (byte) APIMessageType.AppMsg.getValue();
        msg.protocolid = (short) APIMessageId.Image.getValue();
        msg.pri = (byte)(MessageSender.getMessagePri(chatSession.conversationType) | PriType.direct_type.getValue());
        msg.content = apiImageContent;
        msg.contentFieldId = UcMessageBody._Fields.API_IMAGE.getThriftFieldId();
        sendMsg(msg);
    }

    /**
     * 发送文本消息
     */
    public void sendTextMsg(TextContent textContent)
    {
        Message msg = new Message();
        msg.id = DateUtil.generateMsgId();
        msg.timestamp = System.currentTimeMillis();
        msg.appid = (short) (chatSession.conversationType >> 16);
        msg.from = chatSession.fromJID;
        msg.to = chatSession.toJID;
        msg.conversation = chatSession.conversation;
        msg.version = 256;
        msg.state = 0;
        // Single chat sends plain text; any other session here is an app's, whose text goes as the
        // app text message.
        if (chatSession.conversationType == Constants.SESSION_TYPE_SINGLECHAT)
        {
            msg.protocoltype = (byte) ChatMessageType.NormalChat.getValue();
            msg.protocolid = (short) ChatMessageId.TextContent.getValue();
            // Single chat uses fixed person/thrift priority bits instead of the session-derived
            // priority.
            msg.pri = (byte) (GroupType.to_person.getValue() | ContentType.thrift_type.getValue());
            msg.content = textContent;
            msg.contentFieldId = UcMessageBody._Fields.TEXT.getThriftFieldId();
        }
        else
        {
            sendApiTextMsg(new APITextContent(textContent.text));
            // Returning here keeps the half-built msg from being sent, because sendApiTextMsg
            // builds and sends its own message.
            return;
        }
        sendMsg(msg);
    }
    
    /**
     * 发送多媒体消息
     */
    public void sendMediaMsg(MediaContent mc)
    {
        //构造Message对象     
        Message msg = TextMessageBuilder.getInstance().build(chatSession, mc);

        sendMsg(msg);
    }
    
    /**
     * 发送消息到Server
     */
    public void sendMsg(final Message msg)
    {
        // Only the DB save runs in doInBackground; its outcome is passed through publishProgress
        // so that adapter, list and handler work runs on the UI thread. Codes 1 and 2 are local to
        // this task and are not DAO error codes.
        AsyncTask<Message, ReturnMessage, Void> mAsyncTask = new AsyncTask<Message, ReturnMessage, Void>()
        {
            public void handleSendResult(ReturnMessage... values)
            {
                // The adapter is null once clear() has run, so a save that finishes after the
                // screen is gone is dropped here.
                if (adapter == null)
                {
                    return;
                }
                switch (values[0].errorCode)
                {
                    case 1: //保存失败
                        // For a failed save, body carries the DAO's own error code boxed as an
                        // Integer.
                        ErrorHandler.handleDBErrorCode(context, (Integer) values[0].body);
                        break;
                    case 2: //保存成功
                        Message saveddMsg = (Message) values[0].body;
                        //放在adapter的list中
                        if (!adapter.contains(saveddMsg))
                        {
                            adapter.add(saveddMsg);
                            // Selecting the position equal to the count scrolls the list to its
                            // last row.
                            chatMsgLV.setSelection(chatMsgLV.getCount());
                            SessionMgr.getInstance().addSessionInfo(saveddMsg);
                        }
                        // Code 0 is posted for every saved message, including ones that were
                        // already in the list.
                        sendHandler.sendMessage(android.os.Message.obtain(sendHandler,
                                0, saveddMsg.getLocalKey()));
                        // Messages that need an upload are not delivered here; delivery is left to
                        // the upload path.
                        if (saveddMsg.needUpload())
                        {
                            //需要上传附件
                            uploadMedia(saveddMsg);
                        }
                        else //直接发送
                        {
                            MessageSender.deliverMessage(saveddMsg);
                            LogUtil.d(TAG, "sendMsg->put sending msg to msg queue");
                        }
                        break;
                    default:
                        LogUtil.i(TAG, "onProgressUpdate->invalid code : %d", values[0].errorCode);
                        break;
                }
            }
            
            @Override
            protected Void doInBackground(Message... params)
            {
                // Only the first argument is used; sendMsg always passes exactly one message.
                Message param = params[0]; //准备要保存的消息
                //保存消息到DB
                ReturnMessage result = AppFactory.getMessageDAO().saveOrUpdateTempMsg(param);
                if (!result.isSuccessFul())
                {
                    publishProgress(new ReturnMessage(1, null, result.errorCode));
                }
                else
                {
                    //参数中的msg相当于是temp msg对象
                    publishProgress(new ReturnMessage(2, null, param));
                }

                return null;
            }
            
            @Override
            protected void onProgressUpdate(ReturnMessage... values)
            {
                handleSendResult(values);
                super.onProgressUpdate(values);
            }
        };
        // Runs on the shared common pool rather than AsyncTask's default serial executor.
        mAsyncTask.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, new Message[] { msg });
    }
    
    /**
     * upload the media of the message
     * @param msg
     */
    public void uploadMedia(Message msg)
    {
        // The cast requires the content to be an APIImageContent; any other content type reaching
        // this method throws ClassCastException.
        APIImageContent aic = (APIImageContent) msg.getChatContent();
        long msgKey = msg.getLocalKey();

        // With no network, a toast is shown and code 4 is posted instead of starting the upload.
        if(!NetworkUtil.isNetworkAvailable(MyApplication.getInstance())) 
        {
            PromptUtil.showToastMessage(MyApplication.getInstance().getString(R.string.common_nonetwork_msg2),
                    MyApplication.getInstance(), false);
            sendHandler.obtainMessage(4, msgKey).sendToTarget();
        }
        else
        {
            // An empty mediaId fails at once. A value starting with "/" is treated as a local path
            // and fails if the file is missing, while any other value skips the file check and
            // goes to the upload.
            if (StringUtil.isEmpty(aic.mediaId) || (aic.mediaId.startsWith("/") && !FileUtil.fileExists(aic.mediaId)))
            {
                sendHandler.obtainMessage(4, msgKey).sendToTarget();
                return;
            }
            
            // The callback holds the message so the upload's completion can act on it.
            DefaultFSUploadCallBack_Ex uploadCallBack = new DefaultFSUploadCallBack_Ex(msg);
            // 上传文件
            ReturnMessage result = FileTransportManager.instance().fsUpload_Ex(aic.mediaId, msgKey,
                    8, uploadCallBack);
            if (result.isSuccessFul())
            {
                // On success, body holds the transfer task id, which the callback keeps so it can
                // recognise its own task.
                long taskId = (Long) result.body;
                uploadCallBack.setTaskId(taskId);
            }
            else
            {
                // If the upload fails to start, code 4 is posted so the row can show the failure.
                sendHandler.obtainMessage(4, msgKey).sendToTarget();
            }
        }
    }
    
    @Override
    public void onEmojiSend(EmojiContent content)
    {
    }

    @Override
    public void onVideoSend(MediaContent content)
    {
        // Video is not sent from this session; the user only sees an error toast.
        Toast.makeText(context, context.getText(R.string.error_conf_param_illegall), Toast.LENGTH_SHORT).
                show();
    }
    
    @Override
    public void onImageSend(MediaContent content)
    {
        // A null content is ignored without any prompt.
        if (content == null)
            return;

        // The image is re-sent as an app image message whose mediaId is the download URL, with the
        // FS detail type and the thumbnail.
        APIImageContent aic = new APIImageContent();
        aic.mediaId = content.getMedia_down_url();
        aic.detailType = (byte) APIFileDetailType.FSType.getValue();
        aic.mediaThumb = content.getMedia_thumb();
        sendApiImageMsg(aic);
    }
    
    @Override
    public void onVoiceSend(MediaContent content)
    {
        Toast.makeText(context, context.getText(R.string.error_conf_param_illegall), Toast.LENGTH_SHORT).
                show();
    }
    
    /**
     * Mime and plain text both go through sendTextMsg, so the protocol used depends on the session
     * type rather than on the callback.
     */
    @Override
    public void onMimeSend(TextContent content)
    {
        sendTextMsg(content);
    }
    
    @Override
    public void onTextSend(TextContent content, List<JID> mList)
    {
        // The JID list is not used; the text goes only to the session's peer.
        sendTextMsg(content);
    }
    
    @Override
    public void onApiTextSend(APITextContent apiTextContent)
    {
        sendApiTextMsg(apiTextContent);
    }

    /**
     * 新消息回调处理方法
     * 
     * @param msg
     */
    public void onNewMsgReceive(Message msg)
    {
        // A null message is logged and dropped, so nothing is added to the list.
        if (msg == null)
        {
            LogUtil.e(TAG, "onNewMsgReceive->msg is null", msg);
            return;
        }
        addNewMsg(msg);
    }
    
    public void onAckMsgReceive(Message ackMsg)
    {
        LogUtil.d(TAG, "onAckMsgReceive->ack: %s", ackMsg);
        //更新消息的状态
        if (ackMsg.protocolid == AckMessageID.AckSent.getValue())
        {
            // The server-assigned conversation is adopted only while the session has none yet.
            if (ackMsg.conversation > 0 && chatSession.conversation <= 0)
            {
                chatSession.conversation = ackMsg.conversation;
            }
            //根据ack中的msgId和当前用户id找到本地发送的msg对象
            int loginUserId = MyApplication.getInstance().getAppUserId();
            // Puts the user id in the high 32 bits and the ack id in the low bits; for example,
            // user 7 and id 3 give (7 << 32) | 3 = 30064771075.
            long msgId = ((long) loginUserId << 32) | ackMsg.id;
            Message sendMsg = adapter.getMsg(ackMsg.id, loginUserId);
            if (sendMsg != null)
            {
                sendMsg.state = 2;
                if (sendMsg.conversation <= 0)
                {
                    sendMsg.conversation = ackMsg.conversation;
                }
                sendMsg.seq = ackMsg.seq;
                sendMsg.timestamp = ackMsg.timestamp;
            }
            else
            {
                LogUtil.w(TAG, "onAckMsgReceive->msg not found, msgId = %d", (int) msgId);
            }
            // Code 2 is posted even when the message was not found in the adapter, so the handler
            // still hears of the ack.
            sendHandler.obtainMessage(2, msgId).sendToTarget();
        }
        else if (ackMsg.protocolid == AckMessageID.AckReceived.getValue())
        {
            // 已送达的ack不做处理
        }
        else if (ackMsg.protocolid == AckMessageID.AckRead.getValue())
        {
            // A read ack is matched by sequence number, not by id, using the seq that the sent ack
            // stored earlier.
            Message sendMsg = adapter.getMsgBySeq(ackMsg.seq);
            if (sendMsg == null)
            {
                LogUtil.i(TAG, "onAckMsgReceive->not found msg by msgId = %d", ackMsg.id);
                return;
            }
            sendMsg.state = 4;
        }
    }
    
    /**
     * 更新新消息列表
     * 
     * @param newMsg 消息
     */
    private void addNewMsg(Message newMsg)
    {
        //追加到adapter
        adapter.add(newMsg);

        //更新消息状态
        updateMsgState(newMsg);
    }
    
    private void updateMsgState(Message newMsg)
    {
        // The ack and the DB update run on a pool thread, off the UI thread.
        ThreadPool.executeAsyncTask(new UCTask<Message>(new Message[] { newMsg })
        {
            @Override
            public void run(Message... params)
            {
                if (params == null || params.length <= 0)
                    return;

                Message msg = params[0];
                // Messages sent by the current user are not acknowledged back.
                if (msg.isFromMe())
                    return;

                MessageDeliver.sendAckMessage(msg, AckMessageID.AckRead);

                // Sets state 4 on every stored message in this session that matches the session's
                // type condition, not only on this message.
                AppFactory.getMessageDAO().updateState(chatSession.chatSessionID, chatSession.getMsgTypeCondition(),
                        4);
            }
        });
    }
    
    public MessageJobHandler getSendHandler()
    {
        // Returns null after clear().
        return sendHandler;
    }
    
    public void clear()
    {
        LogUtil.d(TAG, "clear");
        // The check makes a second clear() skip unregistering; by then the session reference is
        // already null.
        if (sendHandler != null)
        {
            // The handler is unregistered from the manager before it is cleared, so the manager no
            // longer hands out a handler that is being torn down.
            JobHandlerManager.instance().removeJobHandler(chatSession.chatSessionID);
            sendHandler.clear();
            sendHandler = null;
        }
        
        chatSession = null;
        adapter = null;
        chatMsgLV = null;
        context = null;
    }
}
