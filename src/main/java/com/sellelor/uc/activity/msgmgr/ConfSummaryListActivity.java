/*
 * Shows the list of summaries for one conference passed in through the launching intent, loading
 * it on a background thread and keeping it current from broadcasts. onCreate reads the extras
 * first, then builds views, listeners and the adapter, starts the first load and registers the
 * receiver; the adapter and the receiver both depend on fields set by that first step.
 * QuerySummaryListByConfIdTask fetches the list off the main thread and hands it to refreshList,
 * which replaces the adapter's data. Create, update and delete broadcasts edit the adapter in
 * place, while video-end, reconnect and matching revocation broadcasts rerun the full load. The
 * task in flight is tracked in queryTask so the back button can cancel it.
 */
package com.sellelor.uc.activity.msgmgr;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.adapter.ConfSummaryAdapter;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.base.util.IntentUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.biz.conf.ConfSummary;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.conf.ConferenceMgrImpl;

import java.util.ArrayList;
import java.util.List;

public class ConfSummaryListActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener
{
    public static final String TAG = "ConfSummaryListActivity";
    /**
     * Query types for QuerySummaryListByConfIdTask. querySummaries and handleQueryResult act only
     * on EVENT_INIT_LIST, so a task built with either refresh type returns a default ReturnMessage
     * and changes no views.
     */
    public static final int EVENT_INIT_LIST = 1;
    public static final int EVENT_PULL_DOWN_REFRESH = 2;
    public static final int EVENT_PULL_UP_REFRESH = 3;
    /**
     * Inner part of the empty view. It stays GONE until the first load finishes, so the empty
     * message does not appear while loading.
     */
    private View emptyLy;
    Context context;
    ImageView backBtn;
    TextView titleTextView;
    ListView listView;
    ConfSummaryAdapter adapter;

    RelativeLayout loadingArea;
    AnimationDrawable progressDrawable;
    ViewGroup emptyView;

    /**
     * Task currently loading. Its onPreExecute sets this and its onCancelled clears it; the back
     * button cancels it.
     */
    QuerySummaryListByConfIdTask queryTask;
    Conference conference;
    List<ConfSummary> summaries;
    /**
     * Session id from the intent, 0 when the extra is absent. A revocation broadcast reloads the
     * list only when its session id equals this value.
     */
    long sessionId;
    boolean isRecurrent;
    BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conf_summary);
        context = this;
        // Extras must be read before initViews, which passes isRecurrent to the adapter, and
        // before registerReceiver, which builds its data URIs from conference.eventID.
        processExtraData();
        initViews();
        initListener();
        initData();
        registerReceiver();
    }

    private void initListener()
    {
        backBtn.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    private void initViews()
    {
        backBtn = (ImageView) findViewById(R.id.common_back_btn);
        backBtn.setVisibility(View.VISIBLE);
        titleTextView = (TextView) findViewById(R.id.common_title_tv);
        loadingArea = (RelativeLayout) findViewById(R.id.common_loading_area);
        ImageView progressBar = (ImageView) loadingArea.findViewById(R.id.common_progress_bar);
        // The spinner is the image's background AnimationDrawable. The task starts it in
        // onPreExecute and stops it when the load returns.
        progressDrawable = (AnimationDrawable) progressBar.getBackground();
        listView = (ListView) findViewById(R.id.conf_summary_list_view);

        emptyView = (ViewGroup) getLayoutInflater().inflate(R.layout.noconfsummary, null);
        ImageView imageview = (ImageView) emptyView.findViewById(R.id.no_conf_summary_image);
        imageview.setVisibility(View.VISIBLE);

        emptyLy = emptyView.findViewById(R.id.empty_ly);
        emptyLy.setVisibility(View.GONE);
        ((ViewGroup) listView.getParent()).addView(emptyView, 2);
        listView.setEmptyView(emptyView);

        // Starts with an empty list; refreshList swaps in the loaded data later.
        adapter = new ConfSummaryAdapter(context, new ArrayList<ConfSummary>(), isRecurrent);
        listView.setAdapter(adapter);
    }

    private void processExtraData()
    {
        conference = (Conference) getIntent().getSerializableExtra("extra_conference");
        isRecurrent = getIntent().getBooleanExtra("extra_is_recurrent", false);
        sessionId = getIntent().getLongExtra("extra_session_id", 0);
    }

    private void initData()
    {
        // Without a conference there is nothing to query, so no load is started.
        if(conference != null)
        {
            new QuerySummaryListByConfIdTask(EVENT_INIT_LIST).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
        }
    }

    private void registerReceiver()
    {
        receiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                String action = intent.getAction();
                LogUtil.i(TAG, "onReceive->action = %s", action);
                // Create and update both go through adapter.add. How a summary already in the list
                // is treated is left to ConfSummaryAdapter.
                if ("com.sellelor.uc.action.summaryCreate".equalsIgnoreCase(action))
                {
                    ConfSummary confSummary = (ConfSummary) intent.getSerializableExtra("extra_conference_summary");
                    processCreateOrUpdateMsg(confSummary);
                }
                else if ("com.sellelor.uc.action.summaryUpdate".equalsIgnoreCase(action))
                {
                    ConfSummary confSummary = (ConfSummary) intent.getSerializableExtra("extra_conference_summary");
                    processCreateOrUpdateMsg(confSummary);
                }
                else if ("com.sellelor.uc.action.confdeldoc".equalsIgnoreCase(action))
                {
                    ConfSummary confSummary = (ConfSummary) intent.getSerializableExtra("extra_conference_summary");
                    processConfDelDocMsg(confSummary);
                }
                else if ("com.sellelor.uc.action.confvedio".equalsIgnoreCase(action) || "com.sellelor.uc.action.ucasReconnect".equalsIgnoreCase(action))
                {
                    // Video-end and reconnect broadcasts drop the in-place edits and reload the
                    // whole list through a fresh EVENT_INIT_LIST task.
                    new QuerySummaryListByConfIdTask(EVENT_INIT_LIST).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
                }
                else if ("com.sellelor.uc.action.revocation".equalsIgnoreCase(action))
                {
                    long seesionId = intent.getLongExtra("extra_session_id", 0);
                    // Only revocations for this activity's session trigger a reload. When both ids
                    // are missing they are 0 and 0, which still matches.
                    if (sessionId == seesionId)
                    {
                        new QuerySummaryListByConfIdTask(EVENT_INIT_LIST).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
                    }
                }
            }
        };
        String mCreateUpdateIntentDataUri = "gnet://com.sellelor.uc/confsummary/" + conference.eventID;
        BroadcastUtil.registerNewMsgReceiver(context, receiver, "com.sellelor.uc.action.summaryCreate", mCreateUpdateIntentDataUri);
        BroadcastUtil.registerNewMsgReceiver(context, receiver, "com.sellelor.uc.action.summaryUpdate", mCreateUpdateIntentDataUri);

        // 注册会议文档删除总结
        String mConfDelDocDateUri = "gnet://com.sellelor.uc/confdeldoc/" + conference.eventID;
        BroadcastUtil.registerNewMsgReceiver(context, receiver, "com.sellelor.uc.action.confdeldoc", mConfDelDocDateUri);

        // 注册视频结束通知
        String mVedioEndDataUri = "gnet://com.sellelor.uc/confvedio/" + conference.eventID;
        BroadcastUtil.registerNewMsgReceiver(context, receiver, "com.sellelor.uc.action.confvedio", mVedioEndDataUri);

        //register UCAS reconnect intent-filter
        BroadcastUtil.registerReceiver(receiver, "com.sellelor.uc.action.ucasReconnect");
        //register Conf REVOCATION Receiver
        BroadcastUtil.registerReceiver(receiver, "com.sellelor.uc.action.revocation");
    }

    private void processConfDelDocMsg(ConfSummary confSummary)
    {
        adapter.remove(confSummary);
    }

    private void processCreateOrUpdateMsg(ConfSummary confSummary)
    {
        adapter.add(confSummary);
    }


    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        LogUtil.i(TAG, "onDestroy");
        // Unregisters the receiver registered in onCreate so broadcasts stop reaching the
        // destroyed activity.
        BroadcastUtil.unregisterReceiver(receiver);
        sessionId = 0;
        super.onDestroy();
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.common_back_btn)
        {
            //if task is running, cancel it
            if (queryTask != null)
            {
                // cancel(true) also requests interruption of the background query. onCancelled
                // then runs instead of onPostExecute and clears queryTask.
                queryTask.cancel(true);
            }

            onBackPressed();
        }
    }

    private void refreshList(List<ConfSummary> summaries)
    {
        // A null result is replaced by an empty list, so the adapter never receives null.
        this.summaries = summaries == null ? new ArrayList<ConfSummary>() : summaries;
        adapter.setDataSet(this.summaries);
        // From here on the empty message can appear, because a load has completed.
        emptyLy.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Looks up the item by the row id cast to int. Taps that resolve to no summary are
        // ignored.
        ConfSummary summary = adapter.getItem((int) id);
        if (summary == null)
        {
            return;
        }

        IntentUtil.showConfSummaryUI(context, summary);
    }

    private void showErrorMsg(int errorCode)
    {
        // The same timeout message is shown whatever the error code is.
        String errorMsg = context.getString(R.string.login_network_timeout_msg);
        PromptUtil.showProgressResult(context, errorMsg, -1, null);
    }

    class QuerySummaryListByConfIdTask extends AsyncTask<Void, Void, ReturnMessage>
    {
        /**
         * One of the EVENT_ constants. It selects both the query to run and how its result is
         * applied.
         */
        int queryType;
        Dialog progressDialog;

        QuerySummaryListByConfIdTask(int queryType)
        {
            this.queryType = queryType;
        }

        @Override
        protected ReturnMessage doInBackground(Void... params)
        {
            return querySummaries(params);
        }

        @Override
        protected void onPostExecute(ReturnMessage result)
        {
            handleQueryResult(result);
        }

        protected ReturnMessage querySummaries(Void... params)
        {
            LogUtil.i(TAG, "start query conf summary at queryConfSummaryByConfIdTask");
            // Starts as a default ReturnMessage. Any queryType other than EVENT_INIT_LIST returns
            // it unchanged.
            ReturnMessage retMsg = new ReturnMessage();
            switch (queryType)
            {
                case EVENT_INIT_LIST: //查询会议纪要列表
                    long eventId = conference.eventID;
                    long startTime = conference.startTime;
                    //查询会议纪要列表
                    retMsg = ConferenceMgrImpl.getInstance().requestSummaryListByEventId(eventId, startTime);
                    break;
            }
            return retMsg;
        }

        protected void handleQueryResult(ReturnMessage returnMsg)
        {
            super.onPostExecute(returnMsg);
            // Skips all UI work if the activity's context is gone.
            if (context == null)
            {
                return;
            }

            if (queryType == EVENT_INIT_LIST)
            {
                if (progressDialog != null)
                {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                // The title, loading area and spinner are settled whether the load succeeded or
                // failed.
                titleTextView.setText(getString(R.string.conf_summary_list_title));
                loadingArea.setVisibility(View.GONE);
                progressDrawable.stop();

                if (returnMsg.isSuccessFul())
                {
                    // On success the body is taken as the List<ConfSummary>. It is stored in the
                    // field and pushed to the adapter.
                    summaries = (List<ConfSummary>) returnMsg.body;
                    refreshList(summaries);
                }
                else
                {
                    showErrorMsg(returnMsg.errorCode);
                }
            }
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so queryTask is already set when the
            // back button checks it.
            queryTask = this;
            progressDrawable.start();
        }

        @Override
        protected void onCancelled()
        {
            queryTask = null;
            super.onCancelled();
        }

    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Replaces the default exit animation with a slide out to the right, with no animation for
        // the screen being returned to.
        this.overridePendingTransition(0, R.anim.base_slide_right_out);
    }

    @Override
    protected void onActivityPostCreate(Activity baseActivity)
    {
    }
}
