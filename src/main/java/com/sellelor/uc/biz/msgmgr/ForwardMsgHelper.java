/*
 * Starts message forwarding by opening SelectContacterActivity with a SelectFromMsgForward built
 * from the content to forward. Single messages, raw content, merged multi-message records and
 * documents all pass through forwardSelectTarget. For a ConfUploadContent, that method first
 * checks that the summary still exists and then converts it to a DocumentContent. Document-type
 * content carries a DocumentForwardListener, whose callbacks send through ForwardDocumentTask or,
 * for a single contact, through a new chat.
 */
package com.sellelor.uc.biz.msgmgr;

import android.content.Context;
import android.content.Intent;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.activity.chat.ChatSession;
import com.sellelor.uc.activity.msgmgr.ForwardDocumentTask;
import com.sellelor.uc.activity.msgmgr.RequestSummaryDetailTask;
import com.sellelor.uc.activity.select.SelectContacterActivity;
import com.sellelor.uc.activity.select.SelectFromMsgForward;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterMgr;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.thrift.CloudFileContent;
import com.sellelor.uc.thrift.CodeCreateContent;
import com.sellelor.uc.thrift.ConfUploadContent;
import com.sellelor.uc.thrift.DocumentContent;
import com.sellelor.uc.thrift.MessageForwardContent;
import com.sellelor.uc.thrift.SessionType;
import com.sellelor.uc.thrift.SummaryCreateContent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Description: 转发消息辅助类
 */
public class ForwardMsgHelper
{
    private static final String TAG = "ForwardMsgHelper";

    /**
     * 转发消息
     * 
     * @param context 上下文
     * @param chatMsg 聊天消息
     */
    public static void sendForwardMsg(Context context, Message chatMsg)
    {
        forwardSelectTarget(context, chatMsg.getChatContent());
    }

    public static void sendForwardMsg(Context context, Object content)
    {
        forwardSelectTarget(context, content);
    }

    /**
     * 转发合并消息
     * 
     * @param context 上下文
     * @param chatSession 聊天会话
     * @param messages 单聊消息列表
     */
    public static void sendMultiMsg(Context context, final ChatSession chatSession, List<Message> messages)
    {
        // Sorts the caller's list in place by Message's natural order, so both the preview lines
        // and seqList follow that order.
        Collections.sort(messages);
        MessageForwardContent content = new MessageForwardContent();

        content.setSrcFrom(chatSession.fromJID);
        content.setSrcTo(chatSession.toJID);
        // The source session type is set only when the conversation type maps to a SessionType.
        SessionType type = Message.getSessionTypeByConversationType(chatSession.conversationType);
        if (type != null)
        {
            content.setSrcSessionType((byte) type.getValue());
        }

        String title;
        // Single-chat titles combine the login user's real name (empty when no user is logged in)
        // with the session title; group titles use only the session title.
        if (chatSession.isSingleChat())
        {
            UserInfo user = MyApplication.getInstance().getLoginUser();
            String userName = user != null ? user.realName : "";
            title = context.getString(R.string.chat_msg_multi_single_title, userName, chatSession.sessionTitle);
        }
        else
        {
            title = context.getString(R.string.chat_msg_multi_title, chatSession.sessionTitle);
        }
        content.setTitle(title);
        StringBuilder desBuilder = new StringBuilder();
        // The preview covers at most the first four messages: with 10 messages count is 4, with 2
        // it is 2, and with none the describe text stays empty.
        int count = 4;
        if (messages.size() > 4)
        {
            count = 4;
        }
        else
        {
            count = messages.size();
        }

        String you = context.getString(R.string.you);
        for (int i = 0; i < count; i++)
        {
            int selfId = MyApplication.getInstance().getAppUserId();
            int messageFromId = messages.get(i).from.userID;
            // Messages sent by the current user are labelled with the localized "you" string, and
            // others with the name from ContacterMgr; each preview line ends with a newline.
            desBuilder.append(selfId == messageFromId ? you : ContacterMgr.getInstance().getName(messageFromId))
                    .append(" : ").append(MessageHelper.getContentDesc(context, messages.get(i))).append("\n");

        }
        content.setDescribe(desBuilder.toString());

        // seqList holds the seq of every message, not only the previewed ones, so the forwarded
        // record refers to the full selection.
        List<Long> seqList = new ArrayList<Long>(messages.size());
        for (Message message : messages)
        {
            seqList.add(message.seq);
        }
        content.setSeqList(seqList);
        forwardSelectTarget(context, content);
    }

    public static void sendForwardDocument(Context context, DocumentInfo docInfo)
    {
        if (docInfo == null || context == null)
        {
            LogUtil.i(TAG, "sendForwardDocument->Invalid param of docInfo null");
            return;
        }

        // Content that cannot be built from the document ends the forward with a log line and no
        // picker.
        Object content = docInfo.toMsgContent();

        if (content == null)
        {
            LogUtil.i(TAG, "sendForwardDocument->content null");
            return;
        }

        // 云存储文档不支持转发
        if (!docInfo.isCloudFileType())
        {
            ForwardMsgHelper.forwardSelectTarget(context, content);
        }
    }

    /**
     * Receives the chosen targets for document-type content and sends it with ForwardDocumentTask,
     * or through a new chat when exactly one contact is picked.
     */
    public static class DocumentForwardListener implements SelectFromMsgForward.OnMessageForwardListener
    {
        private static final String TAG = "DocumentForwardListener";
        private static final long serialVersionUID = 3206258444701583505L;

        @Override
        public void onForwardToDiscussion(Context context, Discussion discussion, Serializable content)
        {
            LogUtil.i(TAG, "onForwardToDiscussion->forward document to discussion ...");
            new ForwardDocumentTask(context, content, discussion, 1).execute();
        }

        @Override
        public void onForwardToContacters(Context context, ArrayList<Contacter> selectedList, Serializable content)
        {
            // Copies the selection so that adding the current user below leaves the caller's list
            // unchanged.
            ArrayList<Contacter> receiverList = new ArrayList<Contacter>(selectedList);

            if (!VerifyUtil.isNullOrEmpty(selectedList))
            {
                // One receiver goes through ChatSessionHelper.startNewChat with the content. Two
                // or more go through ForwardDocumentTask, with the current user placed first if
                // the list does not already contain them.
                if (receiverList.size() == 1)
                {
                    ChatSessionHelper.startNewChat(context, receiverList, content, 2, false);
                }
                else
                {
                    UserInfo currentUser = MyApplication.getInstance().getLoginUser();
                    if (!receiverList.contains(currentUser))
                    {
                        receiverList.add(0, currentUser);
                    }

                    new ForwardDocumentTask(context, content, receiverList, 1).execute();
                }
            }
        }

        @Override
        public <T> void onForward(Context context, ArrayList<T> targetList, Serializable content)
        {
            // A null or empty target list is logged and ignored.
            if (VerifyUtil.isNullOrEmpty(targetList))
            {
                LogUtil.w(TAG, "onForward->Invalid param of selectedList null or empty");
                return;
            }

            new ForwardDocumentTask(context, content, targetList, 1, 1).execute();
        }
    }

    /**
     * 获得转发聊天对象
     * 
     * @param chatContent 消息内容
     * @return 转发接口实现
     */
    private static SelectFromMsgForward getSelectFromInstance(Context context, Object chatContent)
    {
        // Summary, document, code and cloud-file contents count as documents and get
        // DocumentForwardListener; any other content uses the plain SelectFromMsgForward.
        boolean isDocument = chatContent instanceof SummaryCreateContent
                || chatContent instanceof DocumentContent
                || chatContent instanceof CodeCreateContent
                || chatContent instanceof CloudFileContent;

        // Content that is not Serializable is handed on as null.
        Serializable content = chatContent instanceof Serializable ? (Serializable) chatContent : null;

        return isDocument ? new SelectFromMsgForward(context.getClass(), content, new DocumentForwardListener())
                : new SelectFromMsgForward(context.getClass(), content);
    }

    /**
     * 转发时选择对象
     * 
     * @param context 上下文
     * @param chatContent 消息目标
     */
    public static void forwardSelectTarget(final Context context, final Object chatContent)
    {
        // Conference uploads are checked with RequestSummaryDetailTask on
        // ThreadPool.COMMON_THREAD_POOL before the picker opens, and the result arrives in
        // onFinish.
        if (chatContent instanceof ConfUploadContent)
        {
            new RequestSummaryDetailTask(((ConfUploadContent) chatContent).contentId, new OnTaskFinishListener<ReturnMessage>()
            {
                @Override
                public void onFinish(ReturnMessage ret)
                {
                    // 4002: 纪要已被删除
                    if (ret != null && ret.errorCode == 4002)
                    {
                        PromptUtil.showToastMessage(context.getString(R.string.document_deleted_msg), context, true);
                    }
                    else
                    {
                        // Any other result, including a null ret or a different error code, still
                        // converts the upload to a DocumentContent and opens the picker with it.
                        DocumentContent content = MessageContentUtil.createDocumentContent((ConfUploadContent) chatContent);
                        Intent intent = new Intent(context, SelectContacterActivity.class);
                        intent.putExtra("extra_select_from", getSelectFromInstance(context, content));
                        context.startActivity(intent);
                    }
                }
            }).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
        }
        else
        {
            // All other content opens the picker right away, with no server check.
            Intent intent = new Intent(context, SelectContacterActivity.class);
            intent.putExtra("extra_select_from", getSelectFromInstance(context, chatContent));
            context.startActivity(intent);
        }
    }
}
