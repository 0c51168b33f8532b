/*
 * Lets the user write a reply to the forum comment passed in the "extra_bbs_comment" intent extra,
 * with a smiley panel that takes turns with the soft keyboard. onCreate finds the views, attaches
 * listeners, then reads the comment and opens the keyboard. Send trims and caps the text, builds a
 * new BBSComment linked to the replied comment, and posts it on a DataLoadTask. The worker step
 * turns the outcome into an action string ("insert", "update", "delete" or "deleteRoot"). For
 * success and error code 710704 the activity returns RESULT_OK with that action and a comment once
 * the result prompt is dismissed, then finishes.
 */
package com.sellelor.uc.activity.appcenter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.chat.SmileyPanel;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.ExpressionUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.util.TimerUtil;
import com.sellelor.uc.base.widget.EmojiIconEditText;
import com.sellelor.uc.biz.appcenter.BBSComment;
import com.sellelor.uc.biz.appcenter.BBSManager;

//回复评论
public class BBSCommentRespondActivity extends BaseActivity implements View.OnClickListener
{
    private static final String TAG = "BBSCommentRespondActivity";
    /**
     * Holds this activity as a Context for the inner task's dialogs and strings; cleared in
     * onDestroy.
     */
    private Context instance;

    private TextView titleTV;
    private ImageView backBtn;
    private Button sendBtn;
    private EmojiIconEditText contentTV;

    private Button keyboardBtn;
    private Button smileyBtn;
    private SmileyPanel smileyPanel;

    /**
     * The comment being replied to. It supplies parentId, bbsId, rootId and targetUId for the
     * reply, and it is the result body on the delete paths.
     */
    private BBSComment comment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uc_bbs_comment_respond);
        instance = this;
        initView();
        initListener();
        // initView must run before initListener because the listeners attach to the views it looks
        // up; initData runs last so the keyboard opens on a ready layout.
        initData();
    }

    private void initView()
    {
        titleTV = (TextView)findViewById(R.id.common_title_tv);
        titleTV.setText(R.string.uc_bbs_comment_respond_title);

        backBtn = (ImageView)findViewById(R.id.common_back_btn);
        backBtn.setImageResource(R.drawable.head_cancel_black_btn);//关闭
        backBtn.setVisibility(View.VISIBLE);

        sendBtn = (Button)findViewById(R.id.common_complete_btn);
        sendBtn.setText(R.string.common_send_btn_title);
        sendBtn.setVisibility(View.VISIBLE);

        contentTV = (EmojiIconEditText)findViewById(R.id.uc_bbscmt_respond_content_tv);

        keyboardBtn = (Button)findViewById(R.id.chat_keyboard_btn);
        smileyBtn = (Button)findViewById(R.id.chat_smiley_btn);
        smileyPanel = (SmileyPanel)findViewById(R.id.chat_smiley_panel);  
        // Smileys picked in the panel are inserted into the reply field.
        smileyPanel.setChatMsgTV(contentTV);
    }
    
    private void initListener()
    {
        backBtn.setOnClickListener(this);
        sendBtn.setOnClickListener(this);

        smileyBtn.setOnClickListener(this);
        keyboardBtn.setOnClickListener(this);
        
        // Touching the text field leaves smiley mode and brings the keyboard back; returning false
        // lets the EditText still handle the touch for focus and cursor placement.
        contentTV.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                hideBottomLayout();
                return false;
            }
        });
    }

    private void initData()
    {
        // Must be present: sendComment reads its fields with no null check.
        comment = (BBSComment)getIntent().getSerializableExtra("extra_bbs_comment");
        showSoftKeyboard();
    }

    private void showSoftKeyboard()
    {
        // 延迟0.5秒弹出输入法
        TimerUtil.execute(new Runnable()
        {
            @Override
            public void run()
            {
                showSoftInputPanel(contentTV);
            }
        }, 500);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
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
        instance = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        // Closes the keyboard before the activity goes away.
        hideInputMethodPanel();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v)
    {
        final int id = v.getId();
        LogUtil.d(TAG, "onClick->v.id = %d", id);
        if(R.id.common_back_btn == id)
        {
            onBackPressed();
        }
        else if(R.id.common_complete_btn == id)
        {
            // The emptiness check uses the trimmed text, so a whitespace-only reply is silently
            // ignored; the untrimmed text is passed on and trimmed in sendComment.
            String content = contentTV.getText().toString();
            if(TextUtils.isEmpty(content.trim()))
            {
                return;
            }
            sendComment(content);
        }
        else if(R.id.chat_smiley_btn == id)
        {
            showSmileyPanel();
        }
        else if(R.id.chat_keyboard_btn == id)
        {
            hideBottomLayout();
        }
    }

    private void sendComment(String content)
    {
        // The text is cut to 500 characters before it is trimmed. For example, 600 characters with
        // 20 leading spaces keep the first 500, and trimming leaves 480.
        if(content.length() > 500)
        {
            content = content.substring(0, 500);
        }
        content = ExpressionUtil.replaceSpecialLetter(content.trim());

        // This local shadows the field; this.comment below is always the comment being replied to.
        BBSComment comment = new BBSComment();        
        comment.userId = MyApplication.getInstance().getAppUserId();
        
        comment.parentId = this.comment.id;
        comment.isEditor = false;
        comment.bbsId = this.comment.bbsId;
        // A reply to a root comment takes that comment's id as its root. A reply to a nested
        // comment inherits the existing rootId, so a whole thread shares one root: replying to
        // root 7, or to any reply under it, gives rootId 7.
        comment.rootId = this.comment.isRootComment() ? this.comment.id : this.comment.rootId;
        comment.content = content;
        comment.targetUId = this.comment.userId;
        
        executeTask(DataLoadTask.TASK_TYPE_SEND_COMMENT, comment);
    }

    /**
     * Switches back to keyboard mode: hides the smiley panel, shows the keyboard and swaps the
     * toggle button.
     */
    private void hideBottomLayout()
    {
        smileyPanel.hidden();
        showSoftInputPanel(contentTV);
        updateSmileyBtnBg();
    }

    private void showSmileyPanel()
    {
        hideInputMethodPanel();
        smileyPanel.show();
        updateSmileyBtnBg();
    }

    /**
     * Keeps exactly one of the two toggle buttons visible. The keyboard button shows while the
     * smiley panel is open, the smiley button otherwise.
     */
    private void updateSmileyBtnBg()
    {
        if(smileyPanel.getVisibility() == View.VISIBLE)
        {
            keyboardBtn.setVisibility(View.VISIBLE);
            smileyBtn.setVisibility(View.GONE);
        }
        else
        {
            keyboardBtn.setVisibility(View.GONE);
            smileyBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the result the caller receives, with the comment and the action string, then closes
     * the keyboard and finishes. It is reached only from the result prompt's dismiss listener.
     */
    private void setResult(BBSComment comment, String action)
    {
        Intent intent = new Intent();
        intent.putExtra("extra_bbs_comment", comment);
        intent.putExtra("extra_action", action);
        setResult(Activity.RESULT_OK, intent);
        hideInputMethodPanel();
        finish();
    }
    
    private void executeTask(int taskType, Object... params)
    {
        DataLoadTask dataLoadTask = new DataLoadTask(taskType);
        // Runs on the shared thread pool, not AsyncTask's default serial executor.
        dataLoadTask.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, params);
    }

    private class DataLoadTask extends AsyncTask<Object, Void, ReturnMessage>
    {
        /**
         * The only task type; runSendTask and handlePostExecuteResult treat any other value as
         * invalid.
         */
        public final static int TASK_TYPE_SEND_COMMENT = 1;

        private int taskType;
        private PopupWindow dialog;

        public DataLoadTask(int taskType)
        {
            this.taskType = taskType;
        }
        
        @Override
        protected void onPreExecute()
        {
            // Paired with removeTask in both handlePostExecuteResult and onCancelled, so the task
            // is unregistered however it ends.
            addTask(this);
            // A progress popup stays up until the task finishes or is cancelled.
            dialog = PromptUtil.showProgressMsg((Activity)instance, instance.getString(R.string.common_sending_msg));
            
            super.onPreExecute();
        }

        @Override
        protected ReturnMessage doInBackground(Object... params)
        {
            return runSendTask(params);
        }

        @Override
        protected void onPostExecute(ReturnMessage result)
        {
            handlePostExecuteResult(result);
        }   
        
        protected void handlePostExecuteResult(ReturnMessage rm)
        {
            removeTask(this);
            if(null != dialog)
            {
                dialog.dismiss();
                dialog = null;
            }
            
            if(taskType == TASK_TYPE_SEND_COMMENT)
            {
                handleSendCommentResult(rm);
            }
            
            super.onPostExecute(rm);
        }
        
        /**
         * Runs on the worker thread. The errorMessage field is reused to carry the action for the
         * caller. Success gives "insert". On 710704, a reply to a root comment gives "delete" with
         * the replied comment. For a nested comment the root is fetched: success gives "update"
         * with the fetched root, another 710704 gives "deleteRoot", and any other failure is
         * logged and treated as "delete".
         */
        protected ReturnMessage runSendTask(Object... params)
        {
            ReturnMessage rm = null;
            if(taskType != TASK_TYPE_SEND_COMMENT)
            {
                LogUtil.w(TAG, "doInBackground->invalid taskType = %d", taskType);
                // -1 falls into the default branch of handleSendCommentResult, so an invalid type
                // only reports an error.
                rm = new ReturnMessage(-1);
            }
            else
            {
                BBSComment comment = (BBSComment)params[0];
                rm = BBSManager.getInstance().sendComment(comment);
                if(rm.isSuccessFul())
                {
                    rm.errorMessage = "insert";
                }
                else if(rm.errorCode == 710704)
                {
                    if(BBSCommentRespondActivity.this.comment.isRootComment())
                    {
                        rm.errorMessage = "delete";
                        rm.body = BBSCommentRespondActivity.this.comment;
                    }
                    else
                    {
                        // This second request runs only to learn the root comment's state, so the
                        // caller can refresh or drop the thread.
                        ReturnMessage cmtRm = BBSManager.getInstance().getCommentInfo(BBSCommentRespondActivity.this.comment.rootId);
                        if(cmtRm.isSuccessFul())
                        {
                            rm.errorMessage = "update";
                            rm.body = cmtRm.body;
                        }
                        else if(cmtRm.errorCode == 710704)
                        {
                            rm.errorMessage = "deleteRoot";
                            rm.body = BBSCommentRespondActivity.this.comment;
                        }
                        else
                        {
                            LogUtil.e(TAG, "doInBackground->get cmt info failed, errorCode = %d", cmtRm.errorCode);
                            rm.errorMessage = "delete";
                            rm.body = BBSCommentRespondActivity.this.comment;
                        }
                    }
                }
            }
            return rm;
        }
        
        @Override
        protected void onCancelled()
        {
            removeTask(this);
            if(null != dialog)
            {
                dialog.dismiss();
                dialog = null;
            }
            
            super.onCancelled();
        }

        private void handleSendCommentResult(ReturnMessage rm)
        {
            // Only code 0 and 710704 reach showResult and close the screen. Any other code reports
            // the error and leaves the activity open with the text intact, so the user can send
            // again.
            switch(rm.errorCode)
            {
                case 0:
                    // The cast expects rm.body to be a BBSComment or null. On the "update" path it
                    // is the body returned by getCommentInfo.
                    showResult(instance.getString(R.string.common_sendok_msg), true, rm.errorMessage, (BBSComment)rm.body);
                    break;

                case 710704:
                    showResult(instance.getString(R.string.uc_bbs_comment_deleted_errormsg), false, rm.errorMessage, (BBSComment)rm.body);
                    break;

                default:
                    ErrorHandler.handleErrorCode(instance, rm.errorCode, null);
                    LogUtil.e(TAG, "handleSendCommentResult->invalid rm.errorCode = %d", rm.errorCode);
                    break;
            }
        }

        private void showResult(String msg, boolean isSuccess, final String action, final BBSComment comment)
        {
            // Finishing is deferred until the result prompt is dismissed, so the user sees the
            // message first.
            PromptUtil.showProgressResult(instance, msg, isSuccess, new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    setResult(comment, action);
                }
            });
        }
    }

    @Override
    public boolean isLeftOnlySildingFinishLayout()
    {
        return true;
    }
}
