/*
 * Shows one conference summary in detail. processData reads the summary from the intent and starts
 * QuerySummaryDetailTask on the common thread pool. That task shows a progress dialog and fetches
 * the detail from ConferenceMgrImpl in the background. Back on the main thread, it either shows an
 * error prompt or passes the detail to configureUi, which fills the subject, time and creator
 * lines and loads the summary html into the WebView. onDestroy cancels the task, dismisses its
 * dialog and clears mContext and mConfSummary, which the task reads.
 */
package com.sellelor.uc.activity.conf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.biz.conf.ConfSummary;
import com.sellelor.uc.biz.conf.ConfSummaryDetail;
import com.sellelor.uc.biz.conf.ConferenceMgrImpl;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterMgr;

/**
 * Shows the details of a conference summary; the summary body is rendered as html in a web view.
 */
public class ConfSummaryInfoActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "ConfSummaryInfoActivity";

    public static final int EVENT_INIT_LIST = 1;
    public static final int EVENT_PULL_DOWN_REFRESH = 2;
    public static final int EVENT_PULL_UP_REFRESH = 3;

    private Context mContext;
    /**
     * Read on the background thread through a local copy, since onDestroy sets it to null.
     */
    private ConfSummary mConfSummary;// pass by parent Activity
    /**
     * Kept so onDestroy can cancel the request and dismiss its progress dialog.
     */
    private QuerySummaryDetailTask mQueryTask;

    private RelativeLayout mTitleLayout;
    private ImageView backBtn;
    private TextView titleTV;
    private TextView mSubjectTV, mTimeTV;
    private WebView questionWV;
    private TextView createTimeTV;

    /**
     * Prepended to the decoded summary html unless the body already begins with its own style
     * block, so plain bodies get this font, colour, word wrapping and a 310px image width cap.
     */
    public static final String WEB_STYLE =
        "<style>* {font-size:16sp;line-height:20px;color:#3B4F61;word-break:break-all;} img {max-width:310px;} </style>";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.i(TAG, "onCreate");

        setContentView(R.layout.conf_summary_info);
        mContext = this;
        // Views and mContext are set first because processData starts the task, and the task's
        // callbacks use them. configWebViews can run afterwards because onPostExecute is posted to
        // the main thread and cannot run before onCreate returns.
        initViews();
        initLinster();
        processData();

        configWebViews();
    }

    private void initLinster() {
        LogUtil.i(TAG, "initListener");
        backBtn.setOnClickListener(this);
    }

    private void initViews() {
        LogUtil.i(TAG, "initViews");
        mTitleLayout = (RelativeLayout) findViewById(R.id.conf_detail_title);
        backBtn = (ImageView) mTitleLayout.findViewById(R.id.common_back_btn);
        backBtn.setVisibility(View.VISIBLE);
        titleTV = (TextView) findViewById(R.id.common_title_tv);
        titleTV.setText(getString(R.string.conf_summary_info_title));

        mSubjectTV = (TextView) findViewById(R.id.conf_summary_info_subject_body);
        mTimeTV = (TextView) findViewById(R.id.conf_summary_info_time_body);

        questionWV = (WebView) findViewById(R.id.question_wv);
        createTimeTV = (TextView) findViewById(R.id.conf_summary_create_time_content);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void processData() {
        // The summary comes from the caller's intent extra. A null value returns before the task
        // starts; requestSummaryDetail still checks it, since onDestroy clears it.
        mConfSummary = (ConfSummary) getIntent().getSerializableExtra("extra_conference_summary");
        LogUtil.i(TAG, "mconfSummary = %s", mConfSummary);

        if (mConfSummary == null) {
            return;
        }

        mQueryTask = new QuerySummaryDetailTask();
        // executeOnExecutor calls onPreExecute synchronously on this thread, so the progress
        // dialog is shown before onCreate continues.
        mQueryTask.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configWebViews() {
        LogUtil.i(TAG, "configWebViews");
        // JavaScript stays off; the summary is shown as static html with a single-column layout,
        // no scroll bars and a fixed-font size in pixels from the LargeTextSize dimension.
        questionWV.getSettings().setJavaScriptEnabled(false);
        questionWV.getSettings().setDefaultTextEncodingName("utf-8");
        questionWV.setBackgroundColor(getResources().getColor(R.color.base_bg_white));
        questionWV.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        int textSize = getResources().getDimensionPixelOffset(R.dimen.LargeTextSize);
        questionWV.getSettings().setDefaultFixedFontSize(textSize);
        questionWV.setHorizontalScrollBarEnabled(false);
        questionWV.setVerticalScrollBarEnabled(false);
    }

    @Override
    protected void onDestroy() {
        LogUtil.i(TAG, "onDestroy");
        // References are dropped on destroy. A task still running is cancelled first and its
        // progress dialog dismissed.
        if (mQueryTask != null) {
            // cancel(false) does not interrupt the running request, but a cancelled AsyncTask
            // calls onCancelled instead of onPostExecute, so handleSummaryResult does not run
            // after the fields are cleared.
            mQueryTask.cancel(false);
            if (mQueryTask.progressDialog != null) {
                mQueryTask.progressDialog.dismiss();
                mQueryTask.progressDialog = null;
            }
            mQueryTask = null;
        }
        mContext = null;
        mConfSummary = null;
        super.onDestroy();
    }

    @Override
    protected void onActivityPostCreate(Activity activity) {

    }

    /**
     * listener event
     */
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.common_back_btn:
                onBackPressed();
                break;
        }
    }

    private void showErrorMsg(int code) {
        String errorMsg = mContext.getString(R.string.login_network_timeout_msg);
        PromptUtil.showProgressResult(mContext, errorMsg, -1, null);
    }

    /**
     * Inner task so it can read the activity's fields. It owns progressDialog, which
     * handleSummaryResult or onDestroy dismisses, whichever runs first.
     */
    class QuerySummaryDetailTask extends AsyncTask<Void, Void, ReturnMessage> {
        Dialog progressDialog;

        @Override
        protected ReturnMessage doInBackground(Void... params) {
            return requestSummaryDetail(params);
        }

        @Override
        protected void onPostExecute(ReturnMessage result) {
            handleSummaryResult(result);
        }

        /**
         * Send query summary detail info to server
         */
        protected ReturnMessage requestSummaryDetail(Void[] params) {
            ReturnMessage ret = new ReturnMessage();
            // Copied to a local so that onDestroy nulling the field between the check and the
            // summaryId read cannot cause a NullPointerException.
            ConfSummary confSummary = mConfSummary;
            if (confSummary == null) {
                return ret;
            }
            long confSummaryId = confSummary.summaryId;
            LogUtil.i(TAG, "start query summary detail info,   summaryId = %d", confSummaryId);
            ret = ConferenceMgrImpl.getInstance().requestConfSummaryInfo(confSummaryId);
            return ret;
        }

        /**
         * query summary detail callback
         */
        protected void handleSummaryResult(ReturnMessage ret) {
            super.onPostExecute(ret);
            // The dialog is dismissed before the result is checked, so it closes on both the error
            // path and the success path.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            // A successful reply without a body counts as a failure and shows the timeout prompt.
            if (!ret.isSuccessFul() || ret.body == null) {
                LogUtil.e(TAG, "query summary detail failed, error code = %d", ret.errorCode);
                showErrorMsg(ret.errorCode);
                return;
            }

            LogUtil.i(TAG, "query summary detail success");
            ConfSummaryDetail summary = (ConfSummaryDetail) ret.body;
            configureUi(summary);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Stored on the task so that both handleSummaryResult and onDestroy can dismiss it.
            progressDialog =
                PromptUtil.showProgressMessage(mContext.getString(R.string.common_waiting_msg), mContext, null);
        }

    }

    private void configureUi(ConfSummaryDetail info) {
        // The whole body sits in one try block, so an exception part way through leaves the views
        // set so far and is only logged.
        try {
            if (info == null) {
                LogUtil.w(TAG, "summary info is null");
                return;
            }
            LogUtil.i(TAG, "configureUi -> info = %s,info.taskDesc = %s", info.toString(), info.taskDesc);

            Contacter contacter = ContacterMgr.getInstance().getContacter(info.creator);

            String titleStr = getString(R.string.project_team_summary_title) + StringUtil.urlDecode(info.conferenceTitle);
            mSubjectTV.setText(titleStr);

            String timeStr =
                getString(R.string.project_team_summary_time) + getYearMonthDayWeekTimeStr(mContext, info.confStartTime);
            mTimeTV.setText(timeStr);

            String creator = contacter.realName;
            // An updated summary shows its update time in the creator line; otherwise the creation
            // time is used. The format string takes the creator's real name first, then the time.
            long creatTime = info.isUpdated() ? info.updateTime : info.createTime;
            String creatTimeStr = getYearMonthDayWeekTimeStr(mContext, creatTime);
            String createAndTimeStr =
                String.format(getString(R.string.chatoption_summary_info_create_label), creator, creatTimeStr);
            createTimeTV.setText(createAndTimeStr);

            questionWV.setVisibility(View.VISIBLE);

            String confSummary = StringUtil.urlDecode(info.confSummary);
            // Leading whitespace is trimmed first. A body "  <style>..." keeps its own style,
            // while "<p>Hi</p>" becomes WEB_STYLE followed by "<p>Hi</p>".
            if (!confSummary.trim().startsWith("<style>")) {
                confSummary = WEB_STYLE + confSummary;
            }
            // Re-encoded because loadData with an encoding other than base64 reads the data as
            // URL-encoded, so characters such as '#' or '%' must be escaped.
            confSummary = StringUtil.urlEncode(confSummary);
            questionWV.loadData(confSummary, "text/html; charset=UTF-8", null);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "configureUi -> error!" + e.getMessage());
        }
    }

    private String getYearMonthDayWeekTimeStr(Context ctx, long dateTime) {
        String date = DateUtil.getYearMonthDayWeekString(ctx, dateTime, false, true);
        String time = DateUtil.getTimeString(dateTime, false, ctx);
        return date + " " + time;
    }

    @Override
    public boolean isEnableSildingFinishLayout() {
        return false;
    }
}
