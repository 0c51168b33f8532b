/*
 * Lets the user fill in one text-type sub-task and save it to the server. initData sets up the
 * input box by subTask.textType (multi-line text, decimal number, e-mail or phone) and adds a
 * watcher that shows tvTip whenever the input is longer than subTask.maxSize or fails its type's
 * check. For e-mail, the check is posted to messageHandler with a delay and run on a one-thread
 * executor. finishWithResult treats a visible tvTip as "invalid" and starts DataLoadTask only when
 * something should be saved. onDataSaved copies the saved id and content back into subTask.
 * redoContent carries the typed text into feedback mode.
 */
package com.sellelor.uc.activity.appcenter;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.base.util.ViewUtil;
import com.sellelor.uc.biz.appcenter.BBSTaskHelper;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BBSTxtTaskActivity extends BBSBaseActivity {

    private TextView tvTip;
    private TextView tvUnit;
    private EditText etInfo;

    /**
     * Core size 0, at most one thread and a 10000-slot queue. E-mail checks therefore run one at a
     * time in the order they were posted. With no core threads, the single thread exits after 10
     * idle seconds and is started again for the next queued check.
     */
    private Executor SINGLE_THREAD_POOL = new ThreadPoolExecutor(0 /* core pool size*/,
                            1 /* single thread*/,
                            10 /*keep alive time*/,
                            TimeUnit.SECONDS,
                            new LinkedBlockingQueue<Runnable>(10000));
    /**
     * Trimmed text taken by enterApprovalRecordMode and put back into etInfo when onModeChanged
     * runs in feedback mode; it stays null until then.
     */
    private String redoContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bbs_txt_task);
        LogUtil.i(logTag, "onCreate");
        logTag = BBSTxtTaskActivity.class.getSimpleName();
        initViews();
        bindClickListeners();
        initData();
        // Runs last because it writes into etInfo, which initViews must have looked up and
        // initData must have configured.
        onModeChanged();
    }

    @Override
    protected void initViews() {
        super.initViews();
        etInfo = (EditText) findViewById(R.id.et_info);
        tvTip = (TextView) findViewById(R.id.tv_tip);
        tvUnit = (TextView) findViewById(R.id.tv_unit);
    }

    @Override
    protected void initData() {
        super.initData();
        // The input type and hint chosen here decide the soft keyboard. Only the number type shows
        // the unit label, and only when subTask.unit is non-empty.
        switch (subTask.textType) {
            case 1:
                etInfo.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                etInfo.setHint(R.string.bbs_txt_task_input_txt_tip);
                break;
            case 2:
                if (!TextUtils.isEmpty(subTask.unit)) {
                    tvUnit.setVisibility(View.VISIBLE);
                    tvUnit.setText(subTask.unit);
                }
                etInfo.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                etInfo.setHint(R.string.bbs_txt_task_input_num_tip);
                break;
            case 3:
                etInfo.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                etInfo.setHint(R.string.bbs_txt_task_input_mail_tip);
                break;
            case 4:
                etInfo.setInputType(InputType.TYPE_CLASS_PHONE);
                etInfo.setHint(R.string.bbs_txt_task_input_phone_tip);
                break;
            default:
                break;
        }
        // Placed after the switch so every text type, including unknown ones, gets a Done key and
        // wrapped lines.
        etInfo.setImeOptions(EditorInfo.IME_ACTION_DONE);
        etInfo.setSingleLine(false);
        etInfo.setHorizontallyScrolling(false);
        etInfo.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // A maxSize of 0 means no length limit. With maxSize 10, an 11-character input
                // shows the oversize tip and returns before the type check, so that tip is not
                // overwritten.
                if (subTask.maxSize != 0) {
                    if (s.toString().length() > 0 && s.toString().length() > subTask.maxSize) {
                        tvTip.setVisibility(View.VISIBLE);
                        String tip = getString(R.string.bbs_txt_task_input_txt_oversize_tip, subTask.maxSize);
                        tvTip.setText(tip);
                        return;
                    } else {
                        tvTip.setVisibility(View.GONE);
                    }
                }
                switch (subTask.textType) {
                    case 2:
                        String num = s.toString();
                        if (num.length() == 0) {
                            tvTip.setVisibility(View.GONE);
                        } else if (VerifyUtil.isNumber(num.replace(".", ""))) {
                            tvTip.setVisibility(View.GONE);
                        } else {
                            tvTip.setVisibility(View.VISIBLE);
                            tvTip.setText(R.string.bbs_txt_task_input_not_num_tip);
                        }
                        break;
                    case 3:
                        if (TextUtils.isEmpty(s.toString())) {
                            // Cancels a pending delayed check so it cannot show the e-mail tip
                            // again for text that has since been cleared.
                            messageHandler.removeMessages(MATCH_EMAIL_WHAT);
                            tvTip.setVisibility(View.GONE);
                        } else {
                            // debounce the e-mail check while typing
                            Message msg = messageHandler.obtainMessage(MATCH_EMAIL_WHAT);
                            msg.obj = s.toString();
                            // Each keystroke drops the pending check and posts a fresh one 400 ms
                            // later. Typing several characters quickly therefore checks only the
                            // final text.
                            messageHandler.removeMessages(MATCH_EMAIL_WHAT);
                            messageHandler.sendMessageDelayed(msg, 400);
                        }
                        break;
                    case 4:
                        if (s.toString().length() != 0 && !VerifyUtil.isTelephoneNumber(s.toString())) {
                            tvTip.setVisibility(View.VISIBLE);
                            tvTip.setText(R.string.bbs_txt_task_input_not_phone_tip);
                        } else {
                            tvTip.setVisibility(View.GONE);
                        }
                        break;

                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected void onModeChanged() {
        super.onModeChanged();
        if (feedbackMode) {
            etInfo.setText(redoContent);
            // redoContent is already trimmed, so this puts the cursor at the end of the restored
            // text.
            etInfo.setSelection(etInfo.getText().toString().trim().length());
            etInfo.setCursorVisible(true);
            etInfo.setEnabled(true);
        } else {
            if (!TextUtils.isEmpty(subTask.content)) {
                etInfo.setText(subTask.content);
                etInfo.setSelection(subTask.content.length());
            }
            // Outside feedback mode, the base class's editable flag alone decides whether the
            // field accepts input.
            etInfo.setCursorVisible(editable);
            etInfo.setEnabled(editable);
        }
    }

    @Override
    protected void enterApprovalRecordMode() {
        // Saved before super switches modes, so the typed text survives until onModeChanged puts
        // it back.
        redoContent = etInfo.getText().toString().trim();
        super.enterApprovalRecordMode();
    }

    @Override
    protected void finishWithResult(int resultCode) {
        // loading is set just before the save task starts. Repeated finish attempts while a save
        // is running are ignored.
        if (loading) {
            return;
        }
        String content = etInfo.getText().toString();
        // Blank or whitespace-only text asks the server to delete the stored entry; anything else
        // is sent as an update. The chosen mode is sent later as "action".
        if (TextUtils.isEmpty(content.trim())) {
            setDeleteMode();
        } else {
            setUpdateMode();
        }
        if (subTask.textType == 1) {
            // Trims only when the oversize tip is showing. With maxSize 5, "abcdefg" becomes
            // "abcde". setText then runs the watcher, which hides the tip because 5 is not over
            // the limit, so the modify check below sees the tip as GONE.
            if (content.length() > subTask.maxSize && tvTip.getVisibility() == View.VISIBLE) {
                content = content.substring(0, subTask.maxSize);
                etInfo.setText(content);
            }
        } else if (subTask.textType == 2) {
            // A value such as ".5" is sent as "0.5".
            if (content.startsWith(".")) {// add zero
                content = "0" + content;
            }
        } else if (subTask.textType == 3) {
            // The debounced check may not have run yet, so the e-mail is checked here as well.
            if (!TextUtils.isEmpty(content.trim()) && !VerifyUtil.isEmailValid(content)) {
                tvTip.setVisibility(View.VISIBLE);
                tvTip.setText(R.string.bbs_txt_task_input_not_mail_tip);
            }
        }

        // Feedback mode saves any valid input, even if unchanged. Otherwise the field must be
        // editable, valid and different from subTask.content. When nothing is saved, the base
        // helper gets the result code at once.
        boolean modify;
        if (feedbackMode) {
            modify = tvTip.getVisibility() == View.GONE;
        } else {
            modify = editable && !content.equals(subTask.content) && tvTip.getVisibility() == View.GONE;
        }

        if (!modify) {
            BBSTaskHelper.getInstance().handleIntent(activityContext, resultCode, subTask);
            return;
        }
        loading = true;
        // Request body is a one-element array [{"id"?, "content", "action"}]. "id" is left out
        // when the sub-task has no stored attachment yet.
        JSONArray params = new JSONArray();
        JSONObject param = new JSONObject();
        try {
            if (!TextUtils.isEmpty(subTask.attachId)) {
                param.put("id", subTask.attachId);
            }
            param.put("content", content);
            param.put("action", editMode);
            params.put(param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DataLoadTask task = new DataLoadTask(resultCode);
        task.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, params);
    }

    @Override
    protected void onDataSaved(ReturnMessage returnMessage, int resultCode) {
        if (returnMessage.isSuccessFul()) {
            BBSTaskHelper.getInstance().notifyRefreshWebView();
            JSONObject resp = (JSONObject) returnMessage.body;
            LogUtil.i(logTag, "handleResult-> success, json = ", resp.toString());
            // Each node overwrites subTask, so with several entries the last one wins.
            JSONArray contents = resp.optJSONArray("data");
            if (contents != null) {
                for (int i = 0; i < contents.length(); i++) {
                    JSONObject node = contents.optJSONObject(i);
                    subTask.attachId = node.optString("id");
                    subTask.content = node.optString("content");
                }
            }
            // Cleared after the copy, so a deleted answer leaves no stale id or text even if the
            // server echoed them back.
            if (isDeleteMode()) {
                subTask.attachId = "";
                subTask.content = "";
            }
            BBSTaskHelper.getInstance().handleIntent(activityContext, resultCode, subTask);
            LogUtil.i(logTag, "handleResult -> submit task success");
        } else {
            LogUtil.e(logTag, "handleResult->dataLoad failure, invalid resultCode= %d", returnMessage.errorCode);
            ErrorHandler.handleBBSTaskErrorCode(activityContext, returnMessage.errorCode, null);
            // On failure the activity closes only for RESULT_CANCELED; any other code leaves it
            // open with its text.
            if (resultCode == Activity.RESULT_CANCELED) {
                finish();
            }
        }
    }

    private final static int MATCH_EMAIL_WHAT = 100;
    /**
     * Created with no looper argument while the activity is built on the main thread, so messages
     * are handled on the main thread and may touch the views.
     */
    Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MATCH_EMAIL_WHAT) {
                LogUtil.d(logTag, "handleMessage...");
                // The check runs on SINGLE_THREAD_POOL and reports back on the main thread, where
                // onPostExecute updates tvTip.
                new AsyncTask<String, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(String... texts) {
                        LogUtil.d(logTag, "isEmail -> doInBackground");
                        return VerifyUtil.isEmailValid(texts[0]);
                    }

                    @Override
                    protected void onPostExecute(Boolean isEmail) {
                        LogUtil.d(logTag, "isEmail->onPostExecute");
                        if (isEmail) {
                            LogUtil.d(logTag, "isEmail -> true");
                            tvTip.setVisibility(View.GONE);
                        } else {
                            LogUtil.d(logTag, "isEmail -> false");
                            tvTip.setVisibility(View.VISIBLE);
                            tvTip.setText(R.string.bbs_txt_task_input_not_mail_tip);
                        }
                    }
                }.executeOnExecutor(SINGLE_THREAD_POOL, msg.obj.toString());
            }
            super.handleMessage(msg);
        }

    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only a new touch (ACTION_DOWN) is checked, so drags and lifts do not close the keyboard.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (ViewUtil.isShouldHideInput(v, ev)) {
                // 让EditText失去焦点
                v.clearFocus();
                // 隐藏输入法
                hideInputMethodPanel();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

}
