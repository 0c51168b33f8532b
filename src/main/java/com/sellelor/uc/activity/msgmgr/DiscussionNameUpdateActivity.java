/*
 * Lets the user rename a group or multi-person chat, identified by the group id in the launching
 * intent, and returns the new name to the caller. onCreate wires the views and reads the extras,
 * and onStart fills the edit box. The Save button or the keyboard's Done action runs
 * attemptSubmit, which validates the trimmed text and then starts DiscussionNameUpdateTask on the
 * common thread pool. The task calls DiscussionMgr.updateDiscussionName off the main thread and
 * passes its error code to handleResult. On 0 that method sets RESULT_OK with the new name and
 * finishes; on any other code it shows an error prompt.
 */
package com.sellelor.uc.activity.msgmgr;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.biz.contact.DiscussionMgr;

import org.apache.commons.lang.StringUtils;

public class DiscussionNameUpdateActivity extends BaseActivity implements View.OnClickListener
{
    final String tag = DiscussionNameUpdateActivity.class.getSimpleName();
    private ImageView backBtn;
    private Button completeBtn;
    private TextView titleTV;
    private EditText nameTV;

    int groupId;
    String groupName;
    /**
     * Name as received from the intent. Unlike groupName it is never overwritten, so attemptSubmit
     * compares against it.
     */
    String originalName;
    /**
     * 1 selects the group title; 2 selects the multi-chat title and hint; any other value keeps
     * the layout's defaults.
     */
    int updateType;

    Context context;
    ImageView clearBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discussion_name_update);
        context = this;

        backBtn = (ImageView) findViewById(R.id.common_back_btn);
        titleTV = (TextView) findViewById(R.id.common_title_tv);
        clearBtn = (ImageView) findViewById(R.id.common_search_clear_btn);

        nameTV = (EditText) findViewById(R.id.discussion_name_tv);
        completeBtn = (Button) findViewById(R.id.common_complete_btn);
        completeBtn.setText(R.string.chatoption_group_save_title);
        completeBtn.setVisibility(View.VISIBLE);

        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);
        clearBtn.setOnClickListener(this);
        completeBtn.setOnClickListener(this);

        addTextChangeListenerForSearchTV();

        // 设置edittext 回车响应
        nameTV.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                LogUtil.d(tag, "onEditorAction->v.id = %d, actionId = %d", v.getId(), actionId);
                // Done on the keyboard submits just like the Save button. Returning true marks the
                // action as handled, so the IME does not also act on it.
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    attemptSubmit();
                    return true;
                }
                return false;
            }
        });

        // Missing extras give groupId 0, a null groupName and updateType 0.
        groupId = getIntent().getIntExtra("extra_group_id", 0);
        groupName = getIntent().getStringExtra("extra_group_name");
        originalName = groupName;
        updateType = getIntent().getIntExtra("extra_nameupdate_type", 0);
        if (updateType == 1)
        {
            titleTV.setText(getString(R.string.chatoption_group_modifyname_title));
        }
        else if (updateType == 2)
        {
            titleTV.setText(getString(R.string.chatoption_multichat_modifyname_title));
            nameTV.setHint(getString(R.string.chat_mutilchat_edit_name_hint));
        }
    }

    /**
     * （只为搜索设置）设置搜索输入框的清除按钮
     */
    private void addTextChangeListenerForSearchTV()
    {
        nameTV.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                String tmpStr = String.valueOf(s);
                // The clear button is hidden only when the text is empty. Whitespace-only text and
                // normal text both show it.
                if (StringUtils.isEmpty(tmpStr))
                {
                    clearBtn.setVisibility(View.GONE);
                }
                else if (StringUtils.isBlank(tmpStr))
                {
                    clearBtn.setVisibility(View.VISIBLE);
                }
                else
                {
                    clearBtn.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });
    }

    @Override
    protected void onStart()
    {
        if (groupName != null)
        {
            nameTV.setText(groupName);

            // Puts the cursor after the restored text.
            Selection.setSelection(nameTV.getText(), groupName.length());
        }
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        // Together with onStart, this keeps an edit across stop/start, trimmed. After a stop,
        // groupName holds this text instead of the name passed in; attemptSubmit compares
        // against originalName instead.
        groupName = nameTV.getText().toString().trim();
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        LogUtil.i(tag, "onDestroy");
        // handleResult checks for this null and drops any results that arrive after destruction.
        context = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.common_complete_btn)
        {
            attemptSubmit();
        }
        else if (id == R.id.common_back_btn)
        {
            super.onBackPressed();
        }
        else if (id == R.id.common_search_clear_btn)
        {
            // Clearing the text fires the TextWatcher, which then hides the clear button.
            nameTV.setText("");
        }
    }

    class DiscussionNameUpdateTask extends AsyncTask<Void, Void, Integer>
    {

        Dialog progressDialog;
        String newName;

        public DiscussionNameUpdateTask(String name)
        {
            this.newName = name;
        }

        @Override
        protected Integer doInBackground(Void... arg)
        {
            return updateName(arg);
        }

        @Override
        protected void onPostExecute(Integer result)
        {
            handleUpdateResult(result);
        }

        protected Integer updateName(Void... params)
        {
            // Only the error code of the manager's result is passed on; handleResult treats 0 as
            // success.
            return DiscussionMgr.getInstance().updateDiscussionName(DiscussionNameUpdateActivity.this.groupId, newName).errorCode;
        }

        protected void handleUpdateResult(Integer resultId)
        {
            if (progressDialog != null)
            {
                progressDialog.dismiss();
                progressDialog = null;
            }
            handleResult(resultId, newName);
            super.onPostExecute(resultId);
        }

        @Override
        protected void onPreExecute()
        {
            // Shows a waiting dialog on the main thread before the update starts.
            String msg = DiscussionNameUpdateActivity.this.context.getString(R.string.common_waiting_msg);
            progressDialog = PromptUtil.showProgressMessage(msg, DiscussionNameUpdateActivity.this.context, null);
            super.onPreExecute();
        }
    }

    private void attemptSubmit()
    {
        String newName = nameTV.getText().toString().trim();
        // Both sides are trimmed, so "Team " typed over an original " Team" counts as unchanged.
        // The screen then closes without setting a result.
        if (newName.equals(originalName.trim()))
        {
            finish();
        }
        else
        {
            LogUtil.d(tag, "group.length() = %d  ", groupName.length());
            // Because the text was trimmed first, a name made only of spaces is rejected here as
            // empty.
            if (TextUtils.isEmpty(newName))
            {
                String msg = getString(R.string.discussion_name_empty_msg);
                PromptUtil.showToastMessage(msg, context, false);
                return;
            }

            // 讨论组长度小于等于100
            if (newName.length() > 100)
            {
                // A trimmed name of 101 characters stops here; one of 100 characters is accepted.
                String msg = getString(R.string.discussion_name_length_msg);
                PromptUtil.showToastMessage(msg, context, false);
                return;
            }

            // Runs on the shared pool rather than AsyncTask's default serial executor.
            new DiscussionNameUpdateTask(newName).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
        }
    }

    void handleResult(Integer resultId, String newName)
    {
        String errorMsg;
        if (context == null)
        {
            LogUtil.w(tag, "handleResult->activity has been destroyed");
            return;
        }
        switch (resultId)
        {
            case 0:
                Intent intent = new Intent();
                // The caller gets the new name back under the same extra key that carried the old
                // one in.
                intent.putExtra("extra_group_name", newName);
                setResult(Activity.RESULT_OK, intent);
                DiscussionNameUpdateActivity.this.finish();
                break;

            case 170:
                // Error code 170 gets the network-error text and is passed to the prompt. Every
                // other non-zero code gets the timeout text with -1.
                errorMsg = context.getString(R.string.common_network_error_msg);
                PromptUtil.showProgressResult(context, errorMsg, 170, null);
                break;

            default:
                errorMsg = context.getString(R.string.login_network_timeout_msg);
                PromptUtil.showProgressResult(context, errorMsg, -1, null);
                break;
        }

    }
}
