package com.sellelor.uc.activity.conf;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.msgmgr.ConfSummaryListActivity;
import com.sellelor.uc.activity.msgmgr.MsgHolder;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.SessionInfo;
import com.sellelor.uc.biz.msgmgr.SessionMgr;

import java.util.List;

/**
 * a widget to display conference summary info.
 */
public class ConfSummaryWidget extends LinearLayout implements View.OnClickListener {
    public static final String TAG = "ConfSummaryWidget";

    private SessionInfo sInfo;
    private Conference conf;

    // components
    private TextView lastMsgContentTV;
    private TextView msgTimeTV;
    private TextView newMsgTV;

    public ConfSummaryWidget(Context context) {
        this(context, null);
    }

    public ConfSummaryWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        LogUtil.i(TAG, "ConfSummaryWidget structure");
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.conf_detail_conf_summary, this, true);
        initView();
    }

    public ConfSummaryWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    private void initView() {
        newMsgTV = (TextView) findViewById(R.id.conf_msg_summary_unread);
        lastMsgContentTV = (TextView) findViewById(R.id.conf_msg_summary_content);
        msgTimeTV = (TextView) findViewById(R.id.conf_msg_summary_time);
        setOnClickListener(this);
    }

    /**
     * display list of conference summary which belong to specified conference.
     */
    public void onClick(final View view) {
        // Clicks do nothing until initContent(Conference) has set conf.
        if (conf == null) {
            return;
        }
        // The unread count is cleared and the stored summary messages of this session are set to
        // state 4 before the list screen opens.
        sInfo.newMsgNum = 0;
        AppFactory.getMessageDAO().updateState(sInfo.getChatSessionID(), Constants.CONFMSG_TYPE_CONF_SUMMARY, 4);
        Intent intent = new Intent(view.getContext(), ConfSummaryListActivity.class);
        intent.putExtra("extra_conference", conf);
        view.getContext().startActivity(intent);
    }

    /**
     * load last summary message of specific conference
     */
    public void initContent(Conference conf) {
        if (conf != null) {
            this.conf = conf;
            // The session id is built from the event id narrowed to int.
            long sessionId = Message.getChatSessionID(Constants.SESSION_TYPE_CONFERENCE, (int) conf.eventID);
            DataLoadTask loadTask = new DataLoadTask();
            // The last message and the unread count are loaded off the main thread and applied in
            // onProgressUpdate.
            loadTask.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, sessionId);
        }
    }

    /**
     * update conference summary content
     */
    public void updateContent(Message lastMsg) {
        // A null message keeps the current display. Only messages not sent by the current user add
        // one to the unread count.
        int newMsgCount = (sInfo != null) ? sInfo.newMsgNum : 0;
        if (lastMsg == null) {
            LogUtil.i(TAG, "updateContent->invalid param lastMsg null");
            return;
        } else if (!lastMsg.isFromMe()) {
            newMsgCount++;
        }

        initContent(lastMsg, newMsgCount);
    }

    /**
     * A null message hides the widget. Otherwise the existing session info is reused and only its
     * last message and count are replaced.
     */
    private void initContent(Message lastMsg, int newMsgCount) {
        if (lastMsg != null) {
            if (sInfo == null) {
                sInfo = new SessionInfo(lastMsg);
            } else {
                sInfo.lastMsg = lastMsg;
            }
            sInfo.newMsgNum = newMsgCount;

            lastMsgContentTV.setText(sInfo.getLastMsgDesc());
            MsgHolder.setContentForNewNumTV(newMsgTV, newMsgCount, true);
            msgTimeTV.setText(DateUtil.formatMsgTime(getContext(), lastMsg.timestamp));
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
            LogUtil.w(TAG, "initContent->lastMsg is null");
        }
    }

    /**
     * A task for loading conference summary message from local database.
     */
    class DataLoadTask extends AsyncTask<Long, ReturnMessage, ReturnMessage> {

        @Override
        protected ReturnMessage doInBackground(Long... params) {
            return loadLocalMessages(params);
        }

        @Override
        protected void onProgressUpdate(ReturnMessage... result) {
            applyLoadProgress(result);
        }

        /**
         * load the last conference summary message from local storage
         */
        protected ReturnMessage loadLocalMessages(Long... params) {
            if (params != null && params.length > 0) {
                long sessionId = params[0];
                ReturnMessage msgRet =
                    SessionMgr.getInstance().getMsgListFromLocal(sessionId, Constants.CONFMSG_TYPE_CONF_SUMMARY, 0, 0,
                        0, 1);
                // The count from this query becomes the unread number shown on the widget.
                int[] types = {3};
                ReturnMessage countRet =
                    SessionMgr.getInstance().getMsgCount(sessionId, Constants.CONFMSG_TYPE_CONF_SUMMARY, 0, 0, types);
                publishProgress(msgRet, countRet);
                return msgRet;
            } else {
                LogUtil.e(TAG, "doInBackground->invalid param null");
                // No session id means nothing is published, so the widget keeps its current state.
                return new ReturnMessage(101);
            }
        }

        /**
         * update UI of conference summary panel
         */
        @SuppressWarnings("unchecked")
        protected void applyLoadProgress(ReturnMessage... finishBody) {
            Message lastMsg = null;
            int newMsgCount = 0;
            // Both results must be present. A failed or non-Integer count gives 0, and an empty or
            // failed message list hides the widget.
            if (finishBody != null && finishBody.length >= 2) {
                if (finishBody[0].isSuccessFul()) {
                    List<Message> messages = (List<Message>) finishBody[0].body;
                    if (messages.size() > 0) {
                        lastMsg = messages.get(0);
                    }
                }
                if (finishBody[1].isSuccessFul() && finishBody[1].body instanceof Integer) {
                    Integer nums = (Integer) finishBody[1].body;
                    newMsgCount = (nums != null) ? nums : newMsgCount;
                }
            }
            initContent(lastMsg, newMsgCount);
            super.onProgressUpdate(finishBody);
        }
    }
}
