/*
 * Lets the user edit one profile tag value that arrives as a serialized CustomTag, and saves it to
 * the server. onCreate binds the views and loads the tag. A TextWatcher keeps a weighted character
 * count against maxCount and trims input that goes over it. The save button validates the text and
 * hands it to UpdateTagTask on a shared thread pool. The task writes the new value into the same
 * tag object the activity holds and calls the client; on success it returns that tag to the caller
 * under "edit_text_content" with RESULT_OK, and on failure it restores the old value and shows an
 * error.
 */
package com.sellelor.uc.activity.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.base.widget.ClearEditText;
import com.sellelor.uc.biz.contact.CustomTag;
import com.sellelor.uc.rest.UCClient;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class ModifyUserTagsActivity extends BaseActivity implements View.OnClickListener {

    static final String TAG = ModifyUserTagsActivity.class.getSimpleName();

    /**
     * Upper limit on the weighted length; initData replaces it with the tag's value_length when
     * that is positive.
     */
    int maxCount = 25;
    /**
     * Weighted length of the current text, computed in afterTextChanged and read again by onClick
     * before saving.
     */
    int currentCount = 0;

    ClearEditText inputEditText;
    TextView titleView;
    View backButton;
    Button completeButton;

    private CustomTag tag;

    private TextWatcher mInputTextWatcher = new TextWatcher() {

        private int selectionStart;
        private int selectionEnd;
        private String temp;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Keeps the full text after each change so afterTextChanged can measure it.
            temp = s.toString();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // getTxtCount weighs a character whose UTF-8 form is three bytes as 2 and any other as
            // 1, and this halves the sum; for example "ab" gives 2/2 = 1, two three-byte
            // characters give 4/2 = 2, and a single "a" rounds down to 0.
            currentCount = getTxtCount(temp) / 2;
            if (currentCount > 0) {
                inputEditText.setClearIconVisible(true);
            } else {
                inputEditText.setClearIconVisible(false);
            }
            selectionStart = inputEditText.getSelectionStart();
            selectionEnd = inputEditText.getSelectionEnd();
            // There must be a character before the cursor, since the trim below deletes the one at
            // selectionStart - 1.
            if (selectionStart > 0 && selectionEnd > 0) {
                if (currentCount > maxCount) {
                    Toast.makeText(ModifyUserTagsActivity.this, getString(R.string.modify_user_sign_over_count), Toast.LENGTH_SHORT)
                        .show();
                    // Removes the character just before the cursor along with any selected text,
                    // puts the edited text back and moves the cursor to the end.
                    s.delete(selectionStart - 1, selectionEnd);
                    inputEditText.setText(s);
                    inputEditText.setSelection(inputEditText.getText().length());
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_text_view);
        findView();
        initData();
    }

    /**
     * Precondition: the intent must carry a CustomTag under "edit_text_content"; without one the
     * screen shows a parameter error and finishes before anything else is set up.
     */
    private void initData() {
        Intent intent = getIntent();
        titleView.setText(intent.getStringExtra("edit_text_title"));
        tag = (CustomTag) intent.getSerializableExtra("edit_text_content");
        if (tag == null) {
            LogUtil.e(TAG, "tag is null");
            PromptUtil.showToastMessage(getString(R.string.common_param_error_msg), false);
            finish();
            return;
        }
        // For example, a value_length of 10 gives a limit of 10, while 0 keeps the default of 25.
        maxCount = tag.value_length > 0 ? tag.value_length : maxCount;
        String value_text = tag.tagValue;
        if (value_text != null) {
            // For the sex tag, the stored code is replaced in the tag itself by display text: "1"
            // and "2" become the localized man and woman strings, and anything else becomes empty
            // text. commitContent later compares the typed text against this display text.
            if ("tag_u_sex".equals(tag.tag_code)) {
                if ("1".equals(tag.tagValue)) {
                    tag.tagValue = getString(R.string.uc_common_man);
                } else if ("2".equals(tag.tagValue)) {
                    tag.tagValue = getString(R.string.uc_common_woman);
                } else {
                    tag.tagValue = "";
                }
            }

            inputEditText.setText(tag.tagValue);
            inputEditText.setSelection(inputEditText.getText().length());
        }
    }

    private void findView() {
        backButton = findViewById(R.id.common_back_btn);
        backButton.setOnClickListener(this);
        completeButton = (Button) findViewById(R.id.common_complete_btn);
        completeButton.setText(R.string.chatoption_group_save_title);
        completeButton.setVisibility(View.VISIBLE);
        completeButton.setOnClickListener(this);
        backButton.setVisibility(View.VISIBLE);
        inputEditText = (ClearEditText) findViewById(R.id.txt_edit);
        inputEditText.addTextChangedListener(mInputTextWatcher);
        titleView = (TextView) findViewById(R.id.common_title_tv);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.common_back_btn) {
            onBackPressed();

        } else if (i == R.id.common_complete_btn) {
            // The count is checked again here because typed text can stay over the limit, for
            // example when the cursor is at position 0 and the watcher skips trimming.
            if (currentCount > maxCount) {
                Toast.makeText(this, getString(R.string.modify_user_sign_over_count), Toast.LENGTH_SHORT).show();
            } else {
                commitContent();
            }
        }

    }

    /**
     * If the trimmed text equals the current value, the screen closes without a request.
     * Validation runs on the trimmed text. A mobile number or email is sent trimmed, as it was
     * validated; other values are sent as typed.
     */
    public void commitContent() {
        String strContent = inputEditText.getText().toString().trim();
        String tagValue = tag.tagValue;
        if (strContent.equals(tagValue)) {
            onBackPressed();
        } else {
            String contentString = inputEditText.getText().toString();
            if ("tag_u_mobile".equals(tag.tag_code)) {
                if (!VerifyUtil.isNumber(strContent)) {
                    PromptUtil.showToastMessage(getString(R.string.only_number), false);
                    return;
                }
                contentString = strContent;
            } else if ("tag_u_email".equals(tag.tag_code)) {
                if (VerifyUtil.isEmailValid(this, strContent) != 0) {
                    PromptUtil.showToastMessage(getString(R.string.conf_add_contact_input_invalid_email), false);
                    return;
                }
                contentString = strContent;
            }
            // The task keeps references to this activity and to the shared tag, and finishes the
            // activity itself on success.
            new UpdateTagTask(this, contentString, tag).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
        }
    }

    /**
     * Returns 0 for null or empty text; otherwise it adds up a weight for each UTF-16 char, taken
     * one at a time.
     */
    private int getTxtCount(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        int count = 0;
        char[] c = text.toCharArray();
        for (int i = 0, len = c.length; i < len; i++) {
            String temp = text.substring(i, i + 1);
            try {
                // A char whose UTF-8 encoding is three bytes weighs 2 and any other weighs 1; Java
                // always supports UTF-8, so the catch is not expected to run.
                int len1 = temp.getBytes("utf-8").length;
                if (len1 == 3) {
                    count = count + 2;
                } else {
                    count = count + 1;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return count;
    }

    /**
     * Runs the save off the UI thread. onPreExecute shows a progress dialog, doInBackground sends
     * the single tag, and onResult closes the dialog and either returns the tag or shows an error.
     */
    public static class UpdateTagTask extends AsyncTask<Void, Integer, ReturnMessage> {
        /**
         * The new value to send.
         */
        public String pSign;
        public Dialog pDialog;
        Activity activity;
        CustomTag tag;

        public UpdateTagTask(Activity activity, String sign, CustomTag tag) {
            this.pSign = sign;
            this.activity = activity;
            this.tag = tag;
        }

        @Override
        protected void onPreExecute() {
            pDialog =
                    PromptUtil.showProgressMessage(activity.getString(R.string.setting_modifying_person_tag), this.activity, null);
        }

        @Override
        protected ReturnMessage doInBackground(Void... voids) {
            List<CustomTag> tags = new ArrayList<>(1);
            // This writes into the same tag object the activity holds, so the previous value is
            // put back when the request fails.
            String oldValue = tag.tagValue;
            tag.tagValue = pSign;// 属性值
            tags.add(tag);

            // The list holds one element: the edited tag, already carrying the new value.
            ReturnMessage result = UCClient.getInstance().completeUserInfo(tags);
            if (!result.isSuccessFul()) {
                tag.tagValue = oldValue;
            }
            return result;
        }

        @Override
        protected void onPostExecute(ReturnMessage result) {
            onResult(result);
        }

        protected void onResult(ReturnMessage result) {
            // Nothing else runs once the activity is finishing.
            if (activity.isFinishing()) {
                LogUtil.i(TAG, " Activity isFinishing do nothing ");
                return;
            }

            if (null != pDialog) {
                pDialog.dismiss();
                pDialog = null;
            }

            if (result.isSuccessFul()) {
                // The caller gets back the same tag object, now holding the value that was sent.
                Intent data = new Intent();
                data.putExtra("edit_text_content", tag);
                activity.setResult(RESULT_OK, data);
                activity.finish();
            } else {
                handErrorCode(result.errorCode);
            }
        }

        /**
         * Chooses the error text by code. 10124 and 10151 share the parameter error message and
         * both pass 10151 on, 170 gets the network error message, and any other code gets the
         * generic failure message with -1.
         */
        private void handErrorCode(int errCode) {
            switch (errCode) {
                case 10124:
                case 10151:
                    PromptUtil.showProgressResult(activity, activity.getString(R.string.common_param_error_msg),
                            10151, null);
                    break;
                case 170:
                    PromptUtil.showProgressResult(activity, activity.getString(R.string.common_network_error_msg),
                            170, null);
                    break;
                default:
                    PromptUtil.showProgressResult(activity, activity.getString(R.string.common_operate_fail), -1, null);
                    break;
            }
        }
    }
}
