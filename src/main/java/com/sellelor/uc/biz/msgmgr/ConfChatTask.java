/*
 * Builds, off the main thread, the chat session for a conference's related discussion and then
 * opens it through ChatSessionHelper.startConfChat. doInBackground fetches the discussion, derives
 * the session ID from the conference event ID, queries the stored conversation and puts a
 * ChatSession in the result body; onPostExecute hands that result on, on the main thread.
 */
package com.sellelor.uc.biz.msgmgr;

import android.content.Context;
import android.os.AsyncTask;

import com.sellelor.uc.activity.chat.ChatSession;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.DiscussionMgr;
import com.sellelor.uc.thrift.JID;

/**
 * 会议群聊天session,一般由点击会议通知异步创建
 */
public class ConfChatTask extends AsyncTask<Void, Void, ReturnMessage> {

    private static final String TAG = "ConfChatTask";
    /**
     * Passed to the chat screen as no_send_msg; showConferenceMsg sets it from the conference's
     * cancelled state.
     */
    private boolean noSendMsg;
    private Conference conf;
    private Context context;

    public ConfChatTask(Context context, Conference conf, boolean noSendMsg) {
        this.context = context;
        this.conf = conf;
        this.noSendMsg = noSendMsg;
    }

    @Override
    protected ReturnMessage doInBackground(Void... params) {
        ReturnMessage ret = DiscussionMgr.getInstance().getDiscussionGroup(conf.relateDiscussionID);
        if (ret.isSuccessFul()) {
            Discussion discussion = (Discussion) ret.body;
            // The event ID is cast to int before the session ID is derived.
            long id = Message.getChatSessionID(Constants.SESSION_TYPE_CONFERENCE, (int) conf.eventID);
            String name = conf.confName;
            int conversation = AppFactory.getSessionInfoDAO().queryConfChatConv(id, discussion.ID);
            ChatSession session = new ChatSession(id, name, conversation, new JID(discussion.ID, discussion.siteID, 0),
                noSendMsg);
            session.confId = conf.confID;
            // On success the body is replaced by the session. On failure the lookup result is
            // returned unchanged, so its error code gets logged.
            ret.body = session;
        }
        return ret;
    }

    @Override
    protected void onPostExecute(ReturnMessage result) {
        showConfChatResult(result);
    }

    protected void showConfChatResult(ReturnMessage result) {
        if (result.isSuccessFul()) {
            ChatSession session = (ChatSession) result.body;
            ChatSessionHelper.startConfChat(context, session.chatSessionID, session.sessionTitle, session.conversation,
                session.toJID, session.noSendMsg, session.confId);
        } else {
            LogUtil.e(TAG, "onPostExecute->invalid result code %d when get discussion(id = %d) info", result
                .errorCode, conf.relateDiscussionID);
        }
        // Clearing these means a finished task holds no reference to the Context or the
        // conference.
        conf = null;
        context = null;
        super.onPostExecute(result);
    }

}
