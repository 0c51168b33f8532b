/*
 * Single-field text editor whose title, length limit and starting text come from intent extras. A
 * TextWatcher keeps a weighted length of the text in textCount. The save button and the keyboard
 * Done action share one limit check. Saving then either closes the screen when the trimmed text
 * equals the starting text, or runs UpdateSignTask on a thread pool to send the text through
 * AppFactory.getUserMgr().updatePersonSign. On success the text goes back to the caller with
 * RESULT_OK under "edit_text_content"; on failure a prompt chosen by error code is shown. onStop
 * keeps the trimmed text and onStart puts it back into the field.
 */
package com.sellelor.uc.activity.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.widget.ClearEditText;

import java.io.UnsupportedEncodingException;

/**
 * 文件描述：编辑界面
 */
public class EditTextActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {

    static final String TAG = "EditTextActivity";

    Context context;

    View backBtn;
    Button completeBtn;
    ClearEditText editText;
    TextView titleTV;
    /**
     * The limit is measured in the halved getTxtCount units. The "edit_text_max" extra replaces it
     * and also defaults to 50.
     */
    int maxCount = 50;
    /**
     * Recomputed by afterTextChanged on every change, including the setText calls in initData and
     * onStart.
     */
    int textCount = 0;

    private String content;

    /**
     * Trimmed text kept at onStop and put back at onStart.
     */
    private String savedContent;

    @Override
    protected void onActivityPostCreate(Activity activity) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_text_view);
        context = this;
        findView();
        initListener();
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        Intent intent = getIntent();
        String title = intent.getStringExtra("edit_text_title");
        maxCount = intent.getIntExtra("edit_text_max", 50);
        if (title != null) {
            titleTV.setText(title);
        }
        // Baseline used by commitContent to detect an edit. It stays null if the extra is absent.
        content = intent.getStringExtra("edit_text_content");
        if (content != null) {
            editText.setText(content);
            // Putting the cursor at the end makes further typing append to the passed-in text.
            editText.setSelection(editText.getText().length());
        }
    }

    /**
     * 初始化监听
     */
    private void initListener() {
        editText.setOnEditorActionListener(this);
    }

    /**
     * 初始化view
     */
    private void findView() {
        backBtn = findViewById(R.id.common_back_btn);
        backBtn.setOnClickListener(this);
        completeBtn = (Button) findViewById(R.id.common_complete_btn);
        completeBtn.setText(R.string.chatoption_group_save_title);
        completeBtn.setVisibility(View.VISIBLE);
        completeBtn.setOnClickListener(this);
        backBtn.setVisibility(View.VISIBLE);
        editText = (ClearEditText) findViewById(R.id.txt_edit);
        editText.addTextChangedListener(mInputTextWatcher);
        titleTV = (TextView) findViewById(R.id.common_title_tv);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back_btn:
                onBackPressed();
                break;
            case R.id.common_complete_btn:
                if (textCount > maxCount) {
                    Toast.makeText(context, getString(R.string.modify_user_sign_over_count), Toast.LENGTH_SHORT).show();
                } else {
                    commitContent();
                }
                break;
        }

    }

    @Override
    protected void onStart() {
        // savedContent is null on the first start, so the text set by initData stays. On later
        // starts the trimmed text from onStop replaces whatever the field holds.
        if (savedContent != null) {
            editText.setText(savedContent);
            editText.setSelection(editText.getText().length());
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Kept apart from the baseline, so a commit still compares against the text passed in.
        savedContent = editText.getText().toString().trim();
        super.onStop();
    }

    /**
     * 提交个性签名内容
     */
    public void commitContent() {
        String contentStr = editText.getText().toString().trim();
        // The trimmed field is compared with the untrimmed baseline, and a null baseline counts as
        // empty. For example, with baseline "hi", a field of "hi  " trims to "hi", so the screen
        // closes without saving; with no extra, a blank field also just closes.
        if (contentStr.equals(content == null ? "" : content)) {
            onBackPressed(); // 个性签名未修改不用更新
        } else {
            // The untrimmed text is what gets sent and later returned to the caller, even though
            // the comparison above used the trimmed form.
            new UpdateSignTask(editText.getText().toString()).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
        }
    }

    private TextWatcher mInputTextWatcher = new TextWatcher() {

        private int selectionStart;
        private int selectionEnd;
        private String temp;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // This snapshot of the full text is what afterTextChanged measures, rather than the
            // Editable it receives.
            temp = s.toString();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // getTxtCount weighs each 3-byte UTF-8 char as 2 and any other char as 1, and integer
            // division halves the sum. For example, "ab" plus two 3-byte chars gives 1+1+2+2 = 6,
            // so textCount is 3, while a lone "a" gives 1/2 = 0 and keeps the clear icon hidden.
            textCount = getTxtCount(temp) / 2;
            if (textCount > 0) {
                editText.setClearIconVisible(true);
            } else {
                editText.setClearIconVisible(false);
            }
            selectionStart = editText.getSelectionStart();
            selectionEnd = editText.getSelectionEnd();
            // Trimming happens only when the cursor is past position 0 and the limit is exceeded.
            // The delete removes from one char before the selection start through the selection
            // end, which is the char just typed when the cursor sits right after it. The cursor
            // then moves to the end.
            if (selectionStart > 0 && selectionEnd > 0 && textCount > maxCount) {
                Toast.makeText(context, getString(R.string.modify_user_sign_over_count), Toast.LENGTH_SHORT).show();
                s.delete(selectionStart - 1, selectionEnd);
                editText.setText(s);
                editText.setSelection(editText.getText().length());
            }
        }
    };

    /**
     * Returns 0 for null or empty text. Each UTF-16 char is encoded on its own; a char that throws
     * during encoding adds nothing to the count.
     */
    private int getTxtCount(String txt) {
        if (TextUtils.isEmpty(txt)) {
            return 0;
        }
        int returnValue = 0;
        for (int i = 0; i < txt.length(); i++) {
            String temp = txt.substring(i, i + 1);
            try {
                int tempLen = temp.getBytes("utf-8").length;
                if (tempLen == 3) // 汉字的长度为3
                {
                    returnValue += 2;
                } else {
                    returnValue += 1;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return returnValue;
    }

    /**
     * Holds the text to save. onPreExecute shows a progress dialog on the UI thread,
     * doInBackground calls the user manager off it, and onPostExecute handles the result back on
     * the UI thread.
     */
    class UpdateSignTask extends AsyncTask<Void, Integer, ReturnMessage> {
        public Dialog pDialog;
        public String pSign;

        public UpdateSignTask(String sign) {
            this.pSign = sign;
        }

        @Override
        protected void onPreExecute() {
            pDialog = PromptUtil.showProgressMessage(getString(R.string.setting_modifying_person_sign), context, null);
        }

        @Override
        protected ReturnMessage doInBackground(Void... params) {
            return updateSign(params);
        }

        @Override
        protected void onPostExecute(ReturnMessage result) {
            onUpdateResult(result);
        }

        protected void onUpdateResult(ReturnMessage ret) {
            // When the activity is already finishing, the result is dropped before the dialog or
            // any prompt is touched.
            if (isFinishing()) {
                LogUtil.i(TAG, " Activity isFinishing do nothing ");
                return;
            }
            if (pDialog != null) {
                pDialog.dismiss();
                pDialog = null;
            }
            // On success the sent text goes back under the same key the caller used to pass it in,
            // and the screen closes.
            if (ret.isSuccessFul()) {
                Intent intent = new Intent();
                intent.putExtra("edit_text_content", pSign);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                handErrorCode(ret.errorCode);
            }
        }

        protected ReturnMessage updateSign(Void... params) {
            return AppFactory.getUserMgr().updatePersonSign(pSign);
        }

        private void handErrorCode(int errorCode) {
            // Code 170 shows the network message and 10151 the parameter message, each passing its
            // own code. Any other code shows the timeout message and passes -1.
            switch (errorCode) {
                case 170:
                    PromptUtil.showProgressResult(context, context.getString(R.string.common_network_error_msg),
                            170, null);
                    break;
                case 10151:		// 参数错误
                    PromptUtil.showProgressResult(context, context.getString(R.string.common_param_error_msg),
                            10151, null);
                    break;
                default:
                    PromptUtil.showProgressResult(context, context.getString(R.string.login_network_timeout_msg), -1,
                            null);
            }
        }

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        LogUtil.d(TAG, "onEditorAction -> view.id = %d, actionId = %d", v.getId(), actionId);
        // Only the Done action is consumed; every other action returns false, so the default
        // editor handling still runs.
        switch (actionId) {
            case EditorInfo.IME_ACTION_DONE:
                if (textCount > maxCount) {
                    Toast.makeText(context, getString(R.string.modify_user_sign_over_count), Toast.LENGTH_SHORT).show();
                } else {
                    commitContent();
                }
                return true;
            default:
                return false;
        }
    }

}
