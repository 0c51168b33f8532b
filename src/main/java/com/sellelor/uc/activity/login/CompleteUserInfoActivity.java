/*
 * Shows one label and input row for each custom tag the logged-in user still has to fill in, taken
 * from the login user's toCompleteTagList, and submits the entered values. Rows are built in
 * onCreate, and again in onNewIntent for tags not already on screen. tagMap links each CustomTag
 * to its row and is what submit reads. Submit checks required tags, writes each trimmed text into
 * the tag's tagValue, then runs SubmitTask on a shared thread pool; the task shows a progress
 * dialog, calls the user manager and passes the outcome to handleResult. Success, or an empty tag
 * list at start, leads to showNextActivity, which opens MainActivity only when launched from
 * login.
 */
package com.sellelor.uc.activity.login;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.MainActivity;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.biz.contact.CustomTag;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 完善用户资料界面
 */
public class CompleteUserInfoActivity extends BaseActivity implements View.OnClickListener {
    static final String TAG = "CompleteUserInfoActivity";
    /**
     * Context for dialogs and toasts; onDestroy sets it to null, which handleResult uses to detect
     * a result arriving after the activity is gone.
     */
    private Context instance;
    private TextView titleTV;
    private Button completeBtn;
    /**
     * From the "extra_flag" extra, false when absent; decides in showNextActivity whether
     * MainActivity is started.
     */
    private boolean fromLogin;
    private LinearLayout container;
    /**
     * A HashMap keyed by CustomTag, so duplicate checks and lookups depend on CustomTag's equals
     * and hashCode, and its iteration order need not match the order of rows on screen.
     */
    private Map<CustomTag, TagHolder> tagMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.init_complete_userinfo);
        findView();
        initData();
        initListener();
        LogUtil.d(TAG, "onCreate");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        LogUtil.d(TAG, "onNewIntent");
        initNewIntentData();
        super.onNewIntent(intent);
    }

    /**
     * 找到各个视图控件
     */
    private void findView() {
        completeBtn = (Button) findViewById(R.id.common_complete_btn);
        titleTV = (TextView) findViewById(R.id.common_title_tv);
        container = (LinearLayout) findViewById(R.id.init_complete_container);

        completeBtn.setVisibility(View.VISIBLE);
        titleTV.setText(R.string.login_complete_userinfo_title);
    }

    /**
     * 界面数据初始化
     */
    private void initData() {
        fromLogin = getIntent().getBooleanExtra("extra_flag", false);

        // This is the login user's own list object, not a copy made here, so clearing it below
        // changes that shared state.
        List<CustomTag> tagList = (List) MyApplication.getInstance().getLoginUser().toCompleteTagList;
        if (tagList != null && tagList.size() > 0) {
            tagMap = new HashMap<CustomTag, TagHolder>(tagList.size());
            //动态创建控件，填充数据
            LayoutInflater inflater = (LayoutInflater) instance.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.TOP;
            for (CustomTag tag : tagList) {
                // Inflated without a parent, so the params given to addView decide the size: full
                // container width, height wrapping the row.
                View view = inflater.inflate(R.layout.init_complete_userinfo_item, null);
                TagHolder tagHolder = new TagHolder();
                tagHolder.labelTV = (TextView) view.findViewById(R.id.init_complete_info_label);
                tagHolder.inputTV = (EditText) view.findViewById(R.id.init_complete_info_tv);

                tagHolder.labelTV.setText(tag.tagName);
                // The hint is the only on-screen mark telling required tags from optional ones.
                tagHolder.inputTV.setHint(tag.notNull() ? R.string.common_tv_notnull_hint : R.string.common_tv_optional_hint);

                container.addView(view, params);

                tagMap.put(tag, tagHolder);
            }
            // Emptying the shared list means a later onNewIntent builds rows only for tags put
            // into it after this point.
            tagList.clear();
        } else {
            LogUtil.e(TAG, "initData->tagList is null or empty");
            PromptUtil.showToastMessage(getString(R.string.login_complete_userinfo_notags_msg), instance, false);
            // With no tags the screen finishes while still in onCreate, opening MainActivity first
            // if it came from login, and tagMap stays null.
            showNextActivity();
        }

    }

    /**
     * Reads the login user's list again instead of anything in the new intent, and adds rows below
     * the existing ones.
     */
    private void initNewIntentData() {
        List<CustomTag> tagList = (List) MyApplication.getInstance().getLoginUser().toCompleteTagList;
        if (tagList != null && tagList.size() > 0) {
            // tagMap is still null here when onCreate found no tags.
            if (tagMap == null) {
                tagMap = new HashMap<CustomTag, TagHolder>(tagList.size());
            }

            //动态创建控件，填充数据
            LayoutInflater inflater = (LayoutInflater) instance.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.TOP;
            for (CustomTag tag : tagList) {
                // Example: if A already has a row and the list now holds A and C, only C gets a
                // new row.
                if (tagMap.containsKey(tag)) {//保护
                    LogUtil.i(TAG, "initNewIntentData->tagMap has already contains tag: %s", tag);
                    continue;
                }

                View view = inflater.inflate(R.layout.init_complete_userinfo_item, null);
                TagHolder tagHolder = new TagHolder();
                tagHolder.labelTV = (TextView) view.findViewById(R.id.init_complete_info_label);
                tagHolder.inputTV = (EditText) view.findViewById(R.id.init_complete_info_tv);

                tagHolder.labelTV.setText(tag.tagName);
                tagHolder.inputTV.setHint(tag.notNull() ? R.string.common_tv_notnull_hint : R.string.common_tv_optional_hint);

                container.addView(view, params);

                tagMap.put(tag, tagHolder);
            }
            container.invalidate();
            tagList.clear();
        } else {
            LogUtil.e(TAG, "initNewIntentData->tagList is null or empty");
        }
    }

    /**
     * 监听初始化
     */
    private void initListener() {
        completeBtn.setOnClickListener(this);
    }

    /**
     * 响应view的点击事件
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.common_complete_btn:
                attempSubmit();
                break;

            default:
                break;
        }
    }

    private void attempSubmit() {
        // Covers the null map left when onCreate found no tags; the screen then moves on without
        // sending a request.
        if (tagMap == null || tagMap.size() < 0) {
            LogUtil.e(TAG, "attempSubmit->tagMap is null or empty");
            showNextActivity();//无标签信息，直接显示下一个界面
            return;
        }
        Set<CustomTag> tagSet = tagMap.keySet();
        String tagVal = null;
        // Example: required A typed as "x " and optional B left empty give A.tagValue "x" and
        // B.tagValue "", then the task is sent. An empty required tag shows a toast and stops
        // before any request, but values already written to tags visited earlier stay set.
        for (CustomTag tag : tagSet) {
            tagVal = tagMap.get(tag).inputTV.getText().toString().trim();
            if (tag.notNull() && TextUtils.isEmpty(tagVal)) {//标签非空判断
                PromptUtil.showToastMessage(getString(R.string.login_complete_userinfo_empty_msg), instance, true);
                return;
            }
            tag.tagValue = tagVal;
        }
        //完成检查，发送更新请求
        new SubmitTask().executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, new ArrayList<CustomTag>(tagSet));

    }

    @Override
    protected void onDestroy() {
        LogUtil.i(TAG, "onDestroy");
        if (tagMap != null) {
            tagMap.clear();
            tagMap = null;
        }
        container = null;
        instance = null;
        super.onDestroy();
    }

    class TagHolder {
        public TextView labelTV;
        public EditText inputTV;
    }

    /**
     * onPreExecute shows the dialog on the UI thread, doInBackground calls the manager on the pool
     * thread, and onPostExecute dismisses the dialog and routes the result back on the UI thread.
     */
    class SubmitTask extends AsyncTask<Collection<CustomTag>, Void, ReturnMessage> {
        private Dialog dialog;

        @Override
        protected ReturnMessage doInBackground(Collection<CustomTag>... params) {
            return submitUserInfo(params);
        }

        @Override
        protected void onPostExecute(ReturnMessage result) {
            handleSubmitResult(result);
        }

        protected ReturnMessage submitUserInfo(Collection<CustomTag>... params) {
            if (params != null && params.length > 0) {
                // Only the first collection passed to execute is sent.
                return AppFactory.getUserMgr().completeUserInfo(params[0], false);
            }
            LogUtil.w(TAG, "submitTask->param is empty");
            // Without input no request is made, and this code 101 result still goes through
            // handleResult like a server reply.
            return new ReturnMessage(101);
        }

        @Override
        protected void onPreExecute() {
            LogUtil.d(TAG, "onPreExecute");
            // Runs on the UI thread before doInBackground, so the dialog is up for the whole
            // request.
            dialog = PromptUtil.showProgressMessage(instance.getString(R.string.common_sending_msg), instance, null);
            super.onPreExecute();
        }

        protected void handleSubmitResult(ReturnMessage result) {
            LogUtil.d(TAG, "onPreExecute, result = %s", result);
            // Dismissed before handleResult so the error or success prompt does not appear over
            // the progress dialog.
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            handleResult(result);
            super.onPostExecute(result);
        }
    }


    public void handleResult(ReturnMessage result) {
        // The request can outlive the activity; once onDestroy has cleared instance, no prompt or
        // navigation is attempted.
        if (instance == null) {
            LogUtil.w(TAG, "handleResult->activity has been destroyed");
            return;
        }
        if (!result.isSuccessFul()) {
            // ErrorHandler turns the error code into what the user sees; the screen stays open so
            // the user can retry.
            ErrorHandler.handleErrorCode(instance, result.errorCode, null);
        } else {
            // Moving on waits until the success prompt is dismissed.
            PromptUtil.showProgressResult(instance, instance.getString(R.string.common_sendok_msg), 0, new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    showNextActivity();
                }
            });
        }
    }

    /**
     * 显示下一个Activity
     */
    public void showNextActivity() {
        // If MainActivity is already in the task, CLEAR_TOP removes the activities above it
        // instead of stacking another copy.
        if (fromLogin) {
            Intent intent = new Intent(instance, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        // Runs in both cases; when not from login, the user simply returns to whichever screen
        // launched this one.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and calls moveToBackground instead of finishing, so this screen and its
        // pending tags stay in place.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//返回键
            LogUtil.d(TAG, "onKeyDown->back btn pressed");
            moveToBackground();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean isEnableSildingFinishLayout() {
        return false;
    }
}
