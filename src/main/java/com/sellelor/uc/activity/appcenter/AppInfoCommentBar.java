/*
 * Comment bar for an app detail page, with one button to write a comment and one to view the
 * comment list. initData reads a BBS id and a comment switch from the detail URL's query. Only
 * when both are positive does it store the id and group id and start DataloadTask on the shared
 * pool to fetch the comment count. The view button then shows that count. Both buttons open
 * BBSCommentListActivity with the stored ids and an action code, started for a result from the
 * hosting Activity.
 */
package com.sellelor.uc.activity.appcenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.sellelor.uc.R;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.widget.CustomImageButton;
import com.sellelor.uc.biz.appcenter.BBSManager;
import com.sellelor.uc.biz.appcenter.BBSUtil;

/**
 * <p>
 * 应用详情评论控制条
 * </p>
 * 
 */
public class AppInfoCommentBar extends LinearLayout implements View.OnClickListener
{
    // 日志标签
    private static final String TAG = "AppInfoCommentBar";

    // 评论按钮
    private Button commentBtn;

    // 查看评论按钮
    private CustomImageButton viewBtn;

    // BBS ID
    private long bbsId;

    // group id
    private int group_id;

    public AppInfoCommentBar(Context context)
    {
        this(context, null);
    }

    public AppInfoCommentBar(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public AppInfoCommentBar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        final LayoutInflater inflater = LayoutInflater.from(context);
        // Inflates into this bar itself (attach true), so init can find the two buttons as
        // children right after.
        inflater.inflate(R.layout.uc_common_appinfo_cmtbar, this, true);

        init();
    }

    /**
     * 初始化界面
     */
    private void init()
    {
        commentBtn = (Button) findViewById(R.id.uc_appinfo_comment_btn);
        viewBtn = (CustomImageButton) findViewById(R.id.uc_appinfo_viewcmt_btn);

        commentBtn.setOnClickListener(this);
        viewBtn.setOnClickListener(this);

    }

    /**
     * 初始化数据
     * @param requestUrl 应用详情链接url
     * @param group_id
     * @return 返回初始化成功、失败
     */
    public boolean initData(String requestUrl, int group_id)
    {
        LogUtil.i(TAG, "initData->requestUrl: %s", requestUrl);

        // Null or empty input returns false before any parsing; no task starts and bbsId keeps its
        // earlier value.
        if (TextUtils.isEmpty(requestUrl))
        {
            return false;
        }

        final Uri appUrl = Uri.parse(requestUrl);
        // getQueryParameter throws on an opaque URI, so such URIs are rejected before it is
        // called.
        if (!appUrl.isHierarchical())
        {
            // requestUrl为非法Uri
            return false;
        }

        // 获得BBS ID
        final long id = StringUtil.parseStringToLong(appUrl.getQueryParameter("id"), 0);
        // Any id of 0 or less, including the 0 passed as fallback, counts as absent. Example: a
        // query of id=12&comment_enable=1 gives id 12 and passes both checks, while
        // comment_enable=0 fails the next one.
        if (id <= 0)
        {
            // requestUrl中无id参数
            return false;
        }
        

            // 是否允许评论
        final int comment_enable = StringUtil.parseStringToInt(appUrl.getQueryParameter("comment_enable"), 0);
        if (comment_enable <= 0)
        {
            // 当前云新闻不可以评论
            return false;
        }
            // Fields are set only after every check passes, so a rejected URL leaves the previous
            // ids in place.
            bbsId = id;
            this.group_id = group_id;
            DataloadTask dataloadTask = new DataloadTask();
            // executeOnExecutor runs the task on the shared pool instead of AsyncTask's default
            // serial executor; id is boxed to a Long, which loadCommentCount casts back.
            dataloadTask.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, id);

        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    public void onClick(View v)
    {
        int resId = v.getId();
        if (R.id.uc_appinfo_comment_btn == resId)
        {
            // 1: 打开评论输入
            viewComments(1);
        }
        else if (R.id.uc_appinfo_viewcmt_btn == resId)
        {
            // 0: 仅查看评论列表
            viewComments(0);
        }
    }

    /**
     * 查看评论列表
     */
    private void viewComments(int action)
    {
        // The host context must be an Activity, because the intent is started for result with
        // request code 1 through a cast of getContext().
        Intent intent = new Intent(getContext(), BBSCommentListActivity.class);
        intent.putExtra("extra_bbs_id", bbsId);
        intent.putExtra("extra_bbs_comments_action", action);
        intent.putExtra("extra_session_id", BBSUtil.getBBSChatSessionID());
        intent.putExtra("group_id", group_id);
        ((Activity) getContext()).startActivityForResult(intent, 1);
    }

    /**
     * task to load comment count.
     */
    private class DataloadTask extends AsyncTask
    {

        @Override
        protected Object doInBackground(Object[] params)
        {
            return loadCommentCount(params);
        }

        @Override
        protected void onPostExecute(Object result)
        {
            showCommentCount((ReturnMessage) result);
        }

        protected void showCommentCount(ReturnMessage response)
        {

            // Runs on the main thread after the load; a failed response only logs its error code
            // and leaves the button text as it was.
            if (response.isSuccessFul())
            {
                int count = 0;
                // A body that is not an Integer leaves count at 0, so the button shows 0.
                if (response.body instanceof Integer)
                {
                    count = (Integer) response.body;
                }

                if (count >= 0)
                {
                    // Counts above 99 are capped for display: 150 shows as 99+, while 42 shows as
                    // 42.
                    String cmtCoutStr = count > 99 ? "99+" : String.valueOf(count);
                    viewBtn.setText(cmtCoutStr);
                }
            }
            else
            {

                LogUtil.e(TAG, "onPostExecute->get comments count failure, errorCode : %d", response.errorCode);
            }

            super.onPostExecute(response);
        }

        protected ReturnMessage loadCommentCount(Object... param)
        {

            // param[0] is the Long id from initData; this call runs on the pool thread, not the
            // main thread.
            return BBSManager.getInstance().getCommentCountByBBSId((Long) param[0]);
        }
    }
}
