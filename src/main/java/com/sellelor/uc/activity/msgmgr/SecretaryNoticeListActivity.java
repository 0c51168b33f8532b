/*
 * Shows the group chat sessions for the group ids passed in the intent, and opens a chat when a
 * row is tapped. onCreate binds the views, reads the extras and clears the unread count of the
 * given session, then starts DataLoadTask on the common thread pool. That task builds one
 * SessionInfo per group in the background from the group's last message and discussion record, and
 * adds them to the adapter on the UI thread. The back button cancels a running load; onDestroy
 * clears and nulls the adapter, which showSessions checks before adding.
 */
package com.sellelor.uc.activity.msgmgr;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.adapter.SessionMsgAdapter;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.msgmgr.ChatSessionHelper;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.SessionInfo;
import com.sellelor.uc.biz.msgmgr.SessionMgr;

import java.util.ArrayList;
import java.util.List;

public class SecretaryNoticeListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
    public static final String TAG = "SecretaryNoticeListActivity";

  //title
    private ImageView backBtn;
    private TextView titleTV;

    //middle
    private ListView notifyLV;
    private SessionMsgAdapter notifyAdapter;

    /**
     * Set in DataLoadTask.onPreExecute so the back button can cancel the load.
     */
    private DataLoadTask curLoadTask;

    // 上次会话时所属会话ID。
    /**
     *  会话id
     */
    private long chatSessionID;
    /**
     *  通知列表会话信息
     */
    private List<SessionInfo> sessionInfos;
    /**
     *  群Id列表
     */
    private List<Integer> grpIdList;
    /**
     * 上下文
     */
    private Context instance;


    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_secretary_notice_list);
        
        instance = this;
        // Order matters: initData needs notifyLV from initView, and the load task iterates
        // grpIdList, which processExtraData reads.
        initView();
        processExtraData();
        initData();
    }
    
    public void initView()
    {
        titleTV = (TextView) this.findViewById(R.id.common_title_tv);
        backBtn = (ImageView) this.findViewById(R.id.common_back_btn);
        notifyLV = (ListView) this.findViewById(R.id.msg_secretary_notice_list_list_view);
        
        titleTV.setText(R.string.project_team_secretary_notice);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);
    }
    
    private void processExtraData()
    {
        // 取得上一次会话的ID。
        chatSessionID = getIntent().getLongExtra("extra_session_id", 0);
        // The id defaults to 0 when the intent carries no extra_session_id.
        SessionMgr.getInstance().clearNewMsgNum(chatSessionID);
        // 取得通知详情页面群组ID跳转查询
        grpIdList = getIntent().getIntegerArrayListExtra("extra_group_id");  
        // The intent must carry extra_group_id, since its size is read here; the list is sized to
        // hold one entry per group.
        sessionInfos = new ArrayList<SessionInfo>(grpIdList.size());
    }

    private void initData()
    {
        notifyAdapter = new SessionMsgAdapter(instance, R.layout.msg_session_item, notifyLV);
        notifyLV.setAdapter(notifyAdapter);
        notifyLV.setOnItemClickListener(this);
        
        // Uses the shared pool rather than the default serial executor; the task records itself in
        // curLoadTask once started.
        new DataLoadTask().executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
    }
    
    /**
     * Ignored: extras are read only in onCreate, so a new intent does not reload the list.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
    }
    
    @Override
    protected void onStart()
    {
        super.onStart();
    }
    
    @Override
    protected void onDestroy()
    {
        LogUtil.i(TAG, "onDestroy");
        super.onDestroy();
        
        // Nulling the adapter lets a load that finishes after destroy skip adding items.
        if (notifyAdapter != null)
        {
            notifyAdapter.clear();
            notifyAdapter = null;
        }
        
        notifyLV = null;
        instance = null;
    }

    /**
     * 加载session的异步任务。
     */
   class DataLoadTask extends AsyncTask<Void, Void, List<SessionInfo>>
    {
        Dialog progressDialog;

        /* (non-Javadoc)
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        protected List<SessionInfo> doInBackground(Void... params)
        {
            return loadSessions(params);
        }

        /* (non-Javadoc)
         * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
         */
        @Override
        protected void onPostExecute(List<SessionInfo> result)
        {
            showSessions(result);
        }
        
        /**
         * get sessions
         * @param params voids
         * @return sessions
         */
        protected List<SessionInfo> loadSessions(Void... params)
        {
            // Each group's session id comes from the group-chat type and the group id. The last
            // message is optional, but a group whose discussion record fails to load is left out,
            // so two ids with one failed record yield one entry.
            for (int grpId : grpIdList)
            {
                SessionInfo sInfo = new SessionInfo();
                
                long sessionId = Message.getChatSessionID(Constants.SESSION_TYPE_GRPCHAT, grpId);
                ReturnMessage result = AppFactory.getMessageDAO().queryLastMsg(sessionId);
                if (result.isSuccessFul())
                {
                    sInfo.lastMsg = (Message) result.body;
                }
                
                result = AppFactory.getDiscussionDAO().queryDisgrpInfo(grpId);
                if (result.isSuccessFul())
                {
                    Discussion discussion = (Discussion) result.body;
                    sInfo.avatarUri = discussion.avatarUrl;
                    sInfo.sessionTitle = discussion.name;
                    sInfo.setChatSessionID(sessionId);
                    sessionInfos.add(sInfo);
                }
            }
            // Returns the activity's own list, which showSessions then adds to the adapter.
            return sessionInfos;
        }
        
        /**
         * show sessions
         * @param result sessions
         */
        protected void showSessions(List<SessionInfo> result)
        {
            super.onPostExecute(result);
            if (progressDialog != null)
            {
                progressDialog.dismiss();
                progressDialog = null;
            }
            
            // the activity may already be destroyed
            if (notifyAdapter != null)
            {
                // Runs on the UI thread, so the adapter is only filled there.
                notifyAdapter.addAll(result);
            }
        }

        /* (non-Javadoc)
         * @see android.os.AsyncTask#onPreExecute()
         */
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            
            curLoadTask = this;
        }
        
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.common_back_btn:
                if (curLoadTask != null)
                {
                    // cancel(true) may interrupt the background load; a cancelled AsyncTask skips
                    // onPostExecute, so showSessions does not run.
                    curLoadTask.cancel(true);
                }
                super.onBackPressed();
                break;
                
            default:
                break;
        }
    }

    /**
     * 通知adapter刷新。
     */
    private void notifyAdapterToRefresh()
    {
        notifyAdapter.notifyDataSetChanged();
    }
    
    /* (non-Javadoc)
     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        LogUtil.d(TAG, "onItemClick->session item clicked, position = %d, id = %d", position, id);
        // List positions count header rows; with one header, position 3 maps to adapter item 2.
        int index = position - notifyLV.getHeaderViewsCount();
        SessionInfo sInfo = notifyAdapter.getItem(index);
        if (sInfo == null)
        {
            LogUtil.d(TAG, "onItemClick->not found sessioninfo at position %d", index);
            return;
        }
        
        // Opens the chat with the row's session id, conversation, title and JID; the last two
        // arguments are null and false.
        ChatSessionHelper.startChat(instance, sInfo.getChatSessionID(),
                    sInfo.getConversation(), sInfo.sessionTitle, sInfo.getChatJID(), null, false);
    }
}
