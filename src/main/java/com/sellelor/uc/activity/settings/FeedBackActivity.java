/*
 * Runs a feedback screen that collects a message, an optional contact phone number with a country
 * code, up to nine picture attachments, and an option to attach logs. On commit, the phone number
 * and the message are checked first. With the log switch on, uploadHandler is handed to
 * LogService, and the URL it reports on success is passed to CommitFeedbackTask; with the switch
 * off, the task runs at once with an empty URL. The task sends everything through the settings
 * manager off the main thread, then shows a success or failure banner and stores whether the last
 * result was a success. The attaches list is shared with FeedbackAdapter, and curExecTask links
 * the log-upload dialog to the running commit task.
 */
package com.sellelor.uc.activity.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.chat.AlbumsActivity;
import com.sellelor.uc.activity.chat.ViewImageActivity;
import com.sellelor.uc.activity.login.CountryCodeSelectActivity;
import com.sellelor.uc.adapter.FeedbackAdapter;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.PreferenceMgr;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.JobHandler;
import com.sellelor.uc.base.log.LogService;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.biz.settings.CountryCode;
import com.sellelor.uc.biz.settings.FeedAttach;
import com.sellelor.uc.thrift.ChatMediaType;
import com.sellelor.uc.thrift.MediaContent;
import com.sellelor.uc.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Acts as its own listener for clicks, for focus on the phone field, and for the adapter's
 * attachment callbacks (preview, add, delete).
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener,
        FeedbackAdapter.OnAttachClickListener {

    private static final String TAG = "FeedBackActivity";

    /**
     * Caps the attachment list; addImage also uses it to size the picker, so with 3 pictures
     * attached the picker allows 6 more.
     */
    private static final int MAX_IMAGE_COUNT = 9;

    private Context mInstance;
    /**
     * Set in onDestroy and checked by handleResult, so a task finishing after the screen is gone
     * skips all dialogs and view updates.
     */
    private boolean mDestroyed;

    private Dialog mDialog;
    private ImageView mBackBtn;
    private TextView mTitleTV;
    private EditText mInputET;
    private TextView mCommitBtn;
    private Switch mCommitLogCB;
    private MyGridView gridView;
    /**
     * Owned by the activity; after every change the same list is handed back to the adapter
     * through setDataSet so the grid redraws.
     */
    private List<FeedAttach> attaches = new ArrayList<FeedAttach>(0);
    private FeedbackAdapter adapter;
    /**
     * Non-null only between a task's onPreExecute and its finish or cancel; the log-upload
     * dialog's cancel listener uses it to stop a commit already in flight.
     */
    private CommitFeedbackTask curExecTask;
    private TextView tvPhoneTip;
    private LinearLayout llSubmitSuccess, llSubmitFailure;
    private ImageView ivCloseSuccess, ivCloseFailure;
    private TextView countryCodeTV;
    private String code;
    /**
     * Text of the chosen dial code; it starts from the stored setting and is replaced by whatever
     * the country picker returns.
     */
    private String selectedCode;
    /**
     * Full object from the last picker result; when set, it is sent back to the picker instead of
     * the displayed text.
     */
    private CountryCode selectedCountryCode;
    private EditText phoneNumET;
    private ImageView del_wholelineIV;
    private LinearLayout localNumLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_feedback);
        LogUtil.i(TAG, "onCreate");

        mInstance = this;
        initView();
        initData();
        initListener();
    }

    /**
     * 控件初始化
     */
    private void initView() {
        mBackBtn = (ImageView) findViewById(R.id.common_back_btn);
        mBackBtn.setVisibility(View.VISIBLE);
        mTitleTV = (TextView) findViewById(R.id.common_title_tv);
        mTitleTV.setText(R.string.setting_base_feed_back);
        mInputET = (EditText) findViewById(R.id.input_content_et);
        mCommitBtn = (TextView) findViewById(R.id.common_option_tv);
        mCommitBtn.setVisibility(View.VISIBLE);
        mCommitBtn.setText(getResources().getString(R.string.setting_base_feed_back_commit));
        mCommitBtn.setTextColor(getResources().getColor(R.color.common_text_color));
        mCommitLogCB = (Switch) findViewById(R.id.commit_log_checkbox);
        gridView = (MyGridView) findViewById(R.id.gridView);
        tvPhoneTip = (TextView) findViewById(R.id.tv_phone_tip);
        llSubmitSuccess = (LinearLayout) findViewById(R.id.ll_submit_success);
        llSubmitFailure = (LinearLayout) findViewById(R.id.ll_submit_failure);
        ivCloseSuccess = (ImageView) findViewById(R.id.iv_close_success);
        ivCloseFailure = (ImageView) findViewById(R.id.iv_close_failure);

        countryCodeTV = (TextView) findViewById(R.id.country_sel);
        del_wholelineIV = (ImageView) findViewById(R.id.delete_num_image);
        // Reads the stored local dial code; when no value is stored, the next line falls back to
        // "+86".
        code = AppFactory.getSettingDAO().getNumValue("local_countrycode");
        selectedCode = code == null ? "+86" : code;
        countryCodeTV.setText(selectedCode);
        phoneNumET = (EditText) findViewById(R.id.local_num);
        // Limits the phone field to 16 characters.
        phoneNumET.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });
        mBackBtn.setVisibility(View.VISIBLE);

        localNumLayout = (LinearLayout) findViewById(R.id.local_num_ly);
    }

    /**
     * 数据初始化
     */
    private void initData() {
        // The log switch starts on, so a commit takes the log-upload path unless the user turns it
        // off.
        mCommitLogCB.setChecked(true);
        // Starts in the idle state: phone tip shown, both result banners hidden.
        showSuccessView(false, false);
        if (selectedCode == null) {
            selectedCode = "+86";
        }
        countryCodeTV.setText(selectedCode);
        countryCodeTV.setFocusable(false);
        // Places the cursor after any text already in the phone field.
        phoneNumET.setSelection(phoneNumET.getEditableText().toString().length());
        adapter = new FeedbackAdapter(mInstance, MAX_IMAGE_COUNT);
        gridView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // Drops any attachment list left in the app cache from an earlier visit; attemptCommit
        // pushes under this same key.
        MyApplication.getInstance().removeFromCache("extra_feedback_imagelist");
    }

    /**
     * 添加相关事件
     */
    private void initListener() {
        mBackBtn.setOnClickListener(this);
        mCommitBtn.setOnClickListener(this);
        ivCloseFailure.setOnClickListener(this);
        ivCloseSuccess.setOnClickListener(this);

        mInputET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false leaves the keyboard action to the default EditText handling.
                return false;
            }
        });

        adapter.setOnAttachClickListener(this);

        countryCodeTV.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);
        del_wholelineIV.setOnClickListener(this);
        phoneNumET.setOnFocusChangeListener(this);

        phoneNumET.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The delete icon shows for any non-empty text, whitespace-only included, and is
                // hidden only when the field is empty.
                String text = String.valueOf(s);
                if (StringUtils.isEmpty(text)) {
                    del_wholelineIV.setVisibility(View.GONE);
                } else if (StringUtils.isBlank(text)) {
                    del_wholelineIV.setVisibility(View.VISIBLE);
                } else {
                    del_wholelineIV.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.common_back_btn) {
            onBackPressed();
        } else if (id == R.id.common_option_tv) {
            // Trimmed, so a whitespace-only message counts as empty in attemptCommit.
            final String content = mInputET.getText().toString().trim();
            attemptCommit(content);
        } else if (id == R.id.country_sel) {
            String code = countryCodeTV.getText().toString();
            Intent intent = new Intent(mInstance, CountryCodeSelectActivity.class);
            // Sends the picker either the full CountryCode from the previous pick or just the
            // displayed text, both under the same extra key; onActivityResult accepts either form
            // back.
            if (selectedCountryCode != null) {
                intent.putExtra("extra_country_code", selectedCountryCode);
            } else {
                intent.putExtra("extra_country_code", code);
            }
            // Request code 1001 is matched in onActivityResult to read the chosen country code.
            startActivityForResult(intent, 1001);
        } else if (id == R.id.delete_num_image) {
            phoneNumET.setText("");
        } else if (id == R.id.iv_close_success || id == R.id.iv_close_failure) {
            showSuccessView(false, false);
        }
    }

    /**
     * 提交反馈
     */
    private void attemptCommit(String content) {
        // The phone check runs first and shows its own toast; the empty-message prompt comes
        // second. Nothing is uploaded if either check fails.
        if (!isValidPhone()) {
            return;
        }

        if (TextUtils.isEmpty(content)) {
            PromptUtil.showProgressResult(mInstance, getString(R.string.setting_base_feed_back_empty), -1, null);
            return;
        }

        // Log path: pictures are pushed to the app cache only when present, and the commit
        // continues from uploadHandler.onSucceed. Otherwise the task runs directly with an empty
        // log URL.
        if (mCommitLogCB.isChecked()) {
            if (!attaches.isEmpty()) {
                MyApplication.getInstance().pushToCache("extra_feedback_imagelist", attaches);
            }
            LogService.uploadLogAfterZip(uploadHandler);
            LogUtil.i(TAG, "upload zip log......");
        } else {
            new CommitFeedbackTask("", content).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
        }
    }

    /**
     * 上传log任务回调
     */
    public JobHandler uploadHandler = new JobHandler() {
        // Kept across callbacks so onSucceed or onFailed can dismiss the dialog that onStart
        // opened.
        Dialog progressDialog;

        @Override
        protected void onStart(Object obj) {
            super.onStart(obj);
            progressDialog = PromptUtil.showProgressMessage(
                    mInstance.getString(R.string.common_waiting_msg), mInstance,
                    new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            LogUtil.i(TAG, "cancel FS or UCC task");
                            LogService.cancleUpLoadLog();

                            if (null != curExecTask) {
                                curExecTask.cancel(true);
                            }

                            PromptUtil.showToastMessage(
                                    mInstance.getString(R.string.setting_cancel_log_upload_task), mInstance, false);
                        }
                    });
        }

        @Override
        protected void onSucceed(Object obj) {
            super.onSucceed(obj);
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            } catch (Exception e) {
                LogUtil.w(TAG, "succeed-> dismiss dialog throw exception : e", e.toString());
            }

            // Any result that is null or not a String is treated as a failure: a generic message
            // plus the failure banner.
            if (obj == null || !(obj instanceof String)) {
                LogUtil.e(TAG, "succeed->the value of callback not instanceof String or null");

                PromptUtil.showProgressResult(mInstance, mInstance.getString(R.string.common_operate_failure_msg),
                        1, null);
                showSuccessView(true, false);
                return;
            }

            String url = (String) obj;
            LogUtil.d(TAG, "upload log to fs success! （URL -> %s）", url);

            // The message is re-read from the field here without trimming, unlike the click path,
            // which passes trimmed text.
            final String content = mInputET.getText().toString();
            if (!TextUtils.isEmpty(url)) {
                new CommitFeedbackTask(url, content).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
            }
        }

        @Override
        protected void onFailed(Object obj) {
            super.onFailed(obj);
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            } catch (Exception e) {
                LogUtil.w(TAG, "failed-> dismiss dialog throw exception : e", e.toString());
            }
            // The failure banner is shown before the error code is examined, so it appears for
            // every failure branch below.
            showSuccessView(true, false);

            if (obj == null || !(obj instanceof Integer)) {
                LogUtil.e(TAG, "failed->the value of callback not instanceof Integer or null");

                PromptUtil.showProgressResult(mInstance, mInstance.getString(R.string.common_operate_failure_msg),
                        1, null);
                return;
            }

            int errCode = (Integer) obj;
            // Code 5 maps to the disk-full message and code 33 to the network-error message; any
            // other code shows the generic failure with code 1.
            switch (errCode) {
                case 5: {
                    PromptUtil.showProgressResult(mInstance, mInstance.getString(R.string.common_disk_full_msg), errCode, null);
                    break;
                }
                case 33: {
                    PromptUtil.showProgressResult(mInstance, mInstance.getString(R.string.common_network_error_msg), errCode, null);
                    break;
                }
                default: {
                    PromptUtil.showProgressResult(mInstance, mInstance.getString(R.string.common_operate_failure_msg), 1, null);
                    break;
                }
            }
        }
    };

    @Override
    public void previewImage(FeedAttach attach) {
        Intent intent = new Intent(mInstance, ViewImageActivity.class);
        // Looks up the attachment by equality; if it is no longer in the list, no viewer is
        // opened.
        int index = attaches.indexOf(attach);
        if (index < 0) {
            LogUtil.w(TAG, "invalid index, preview image failed");
            return;
        }

        // Builds one image entry per attachment, using the local file path as the media URL, so
        // the viewer can page through all of them; for example, tapping the third of five opens at
        // index 2.
        ArrayList<MediaContent> list = new ArrayList<MediaContent>();
        for (int i = 0; i < attaches.size(); i++) {
            MediaContent mediaContent = new MediaContent();
            mediaContent.media_down_url = attaches.get(i).filePath;
            mediaContent.media_type = ChatMediaType.MediaTypeImage;
            list.add(mediaContent);
        }
        intent.putExtra("extra_custom_index", 0);
        intent.putExtra("extra_current_index", index);
        intent.putExtra("extra_clip_Msg_Flag", false);
        intent.putExtra("extra_need_data", false);
        intent.putExtra("extra_media_content_list", list);
        startActivity(intent);
    }

    @Override
    public void addImage() {
        // No picker is opened once the list is full.
        if (attaches.size() >= MAX_IMAGE_COUNT) {
            return;
        }
        Intent intent = new Intent(this, AlbumsActivity.class);
        intent.putExtra("extra_media_type", 1);
        intent.putExtra("extra_media_size_type", 1);
        // Asks the picker for only the remaining slots, such as 9 − 4 = 5.
        intent.putExtra("extra_media_count", MAX_IMAGE_COUNT - attaches.size());
        intent.putExtra("extra_albums_is_load_video", false);
        intent.putExtra("picture_picken_action_name", AlbumsActivity.PicturePickenAction.CHOOSE_IMG.getValue());
        startActivityForResult(intent, 100);
    }

    @Override
    public void delImage(FeedAttach attach) {
        attaches.remove(attach);
        // Hands the same list back to the adapter so the grid drops the removed cell.
        adapter.setDataSet(attaches);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled pickers and results without data are ignored for both request codes.
        if (data == null || resultCode != RESULT_OK) {
            LogUtil.w(TAG, "invalid resultCode or empty data from activity result");
            return;
        }

        if (1001 == requestCode) {
            // The picker may return either a CountryCode object or a plain string under the same
            // key; the object form is checked first.
            CountryCode tempObj = (CountryCode) data.getSerializableExtra("extra_country_code");
            if (tempObj != null) {
                LogUtil.d(TAG, "onActivityResult-> return countryCode object");
                selectedCountryCode = tempObj;
                selectedCode = selectedCountryCode.countryCode;
                countryCodeTV.setText(selectedCode);
            } else {
                String code = data.getStringExtra("extra_country_code");
                if (!TextUtils.isEmpty(code)) {
                    LogUtil.d(TAG, "onActivityResult-> return selectedCode: %s", code);
                    // The trimmed value is kept in the field, while the untrimmed text is what
                    // gets displayed.
                    selectedCode = code.trim();
                    countryCodeTV.setText(code);
                }
            }
        } else if (requestCode == 100) {
            // Returned paths are appended in order, each wrapped as a FeedAttach; the count limit
            // comes from the extra set in addImage.
            String[] picturePath = data.getStringArrayExtra("picture_picken_data");

            if (null != picturePath) {
                FeedAttach attach;
                for (String s : picturePath) {
                    attach = new FeedAttach(s);
                    attaches.add(attach);
                }
                adapter.setDataSet(attaches);
            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        int id = v.getId();
        // Only the phone field reacts to focus changes.
        if (id == R.id.local_num) {
            updateEditTextBg(v, hasFocus);
        }
    }

    /**
     * On focus, the field and its container switch to a dark background with light text; on blur,
     * the light scheme comes back.
     */
    private void updateEditTextBg(View v, boolean hasFocus) {
        if (v instanceof EditText) {
            EditText editText = (EditText) v;
            if (hasFocus) {
                localNumLayout.setBackgroundColor(getResources().getColor(R.color.base_bg_dark_blue));
                editText.setBackgroundColor(getResources().getColor(R.color.base_bg_dark_blue));
                editText.setTextColor(getResources().getColor(R.color.base_bg_white));
                editText.setHintTextColor(getResources().getColor(R.color.base_divider_bg_grey_2));
            } else {
                localNumLayout.setBackgroundColor(getResources().getColor(R.color.base_bg_white));
                editText.setBackgroundColor(getResources().getColor(R.color.base_bg_white));
                editText.setTextColor(getResources().getColor(R.color.base_bg_dark_blue));
                editText.setHintTextColor(getResources().getColor(R.color.base_text_hint_grey_color));
            }
        }
    }

    @Override
    protected void onDestroy() {
        LogUtil.i(TAG, "onDestroy");
        // Flag set before super so a task completing afterwards sees the screen as gone.
        mDestroyed = true;
        super.onDestroy();
    }

    /**
     * 提交反馈意见任务
     *
     */
    public class CommitFeedbackTask extends AsyncTask<String, Integer, Integer> {
        private String uploadUrl;
        private String content;
        private String phoneNumber;

        public CommitFeedbackTask(String url, String msg) {
            this.uploadUrl = url;
            this.content = msg;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Registers itself so the log-upload dialog's cancel can reach this task.
            curExecTask = this;
            phoneNumber = getPhoneNum();
            // This task's own progress dialog; cancelling it cancels the task, which leads to
            // onCancelled instead of onPostExecute.
            mDialog = PromptUtil.showProgressMessage(mInstance.getString(R.string.common_waiting_msg), mInstance,
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            LogUtil.i(TAG, "onCancel -> [UCCServer] cancel the task of upload log");

                            CommitFeedbackTask.this.cancel(true);
                        }
                    });
        }

        @Override
        protected Integer doInBackground(String... params) {
            return uploadLog(params);
        }

        protected Integer uploadLog(String... params) {
            ReturnMessage result = new ReturnMessage();
            // The phone number is read from the views in onPreExecute, on the main thread, before
            // the background work runs.
            result = AppFactory.getSettingsMgr().logUpload(this.uploadUrl, this.content, phoneNumber);
            // A null reply is mapped to 171, which falls into the default branch of handleResult
            // and shows the timeout message.
            return result != null ? result.errorCode : 171;
        }

        @Override
        protected void onPostExecute(Integer errorCode) {
            handleResult(errorCode);
        }

        protected void handleResult(Integer result) {
            super.onPostExecute(result);

            // If the screen is gone, only the stored result flag and curExecTask are updated, and
            // no dialog or view is touched.
            if (mInstance == null || mDestroyed) {
                LogUtil.w(TAG, "onPostExecute -> Activity has been destroyed!");
                // The outcome is still stored, since LogUploadTask reads it.
                PreferenceMgr.getInstance().setBooleanConfigValue("last_feedback_result", result == 0);
                curExecTask = null;
                return;
            }

            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
                mDialog = null;
            }

            // 0 shows a success alert whose button leaves the screen, plus the success banner; 170
            // shows the network-error message; any other code shows the timeout message. Every
            // code other than 0 also shows the failure banner.
            switch (result) {
                case 0: {
                    PromptUtil.showAlertMessage(null, mInstance.getString(R.string.setting_upload_log_success),
                            mInstance, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    onBackPressed();
                                }
                            }, null, false);

                    showSuccessView(true, true);
                    break;
                }
                case 170: {
                    PromptUtil.showProgressResult(mInstance, mInstance.getString(R.string.common_network_error_msg),
                            170, null);
                    showSuccessView(true, false);

                    break;
                }
                default: {
                    PromptUtil.showProgressResult(mInstance, mInstance.getString(R.string.login_network_timeout_msg),
                            -1, null);
                    showSuccessView(true, false);

                    break;
                }
            }

            // Stored as true only for code 0.
            PreferenceMgr.getInstance().setBooleanConfigValue(
                    "last_feedback_result",
                    (result == 0) ? true : false);

            curExecTask = null;
        }

        @Override
        protected void onCancelled() {
            // Runs when either cancel listener cancels the task; it closes the progress dialog and
            // clears the current-task link.
            LogUtil.i(TAG, "onCancelled -> [UCCServer] cancel upload log task success");
            if (null != mDialog) {
                mDialog.dismiss();
            }

            curExecTask = null;
        }
    }

    /**
     * 显示提示层
     *
     * @param flag    true显示；false隐藏
     * @param success true发送成功，false发送失败
     */
    private void showSuccessView(boolean flag, boolean success) {
        // flag false resets to the idle state with the phone tip shown; flag true hides the tip
        // and shows exactly one banner, chosen by success.
        if (!flag) {
            tvPhoneTip.setVisibility(View.VISIBLE);
            llSubmitSuccess.setVisibility(View.GONE);
            llSubmitFailure.setVisibility(View.GONE);
        } else {
            tvPhoneTip.setVisibility(View.GONE);
            if (success) {
                llSubmitSuccess.setVisibility(View.VISIBLE);
                llSubmitFailure.setVisibility(View.GONE);
            } else {
                llSubmitSuccess.setVisibility(View.GONE);
                llSubmitFailure.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 检查手机号码格式
     */
    private boolean isValidPhone() {
        String countryCode = countryCodeTV.getText().toString();
        String text = phoneNumET.getText().toString();
        // A number passes when the field is empty, when the dial code is anything other than
        // "+86", or when the Chinese-number check accepts it. For example, "+1" with any digits
        // passes, while "+86" with digits the check rejects shows a toast and fails.
        if (StringUtil.isEmpty(text) || (!countryCode.equals("+86")) || VerifyUtil.isChineseTelephone(text)) {
            return true;
        }
        PromptUtil.showToastMessage(mInstance.getString(R.string.tel_phone_format_error), mInstance, true);
        return false;
    }

    private String getPhoneNum() {
        String phoneNum = "";
        // An invalid number yields an empty string, so the feedback is then sent without a phone
        // number.
        if (isValidPhone()) {
            String countryCode = countryCodeTV.getText().toString().trim();
            String text = phoneNumET.getText().toString().trim();
            // A non-empty number gets the dial code prefixed unless the code is "+86"; for
            // example, "+1" and "5551234" give "+15551234", while "+86" sends the digits alone.
            if (!TextUtils.isEmpty(text) && !"+86".equals(countryCode)) {
                phoneNum = countryCode + text;
            } else {
                phoneNum = text;
            }
        }
        return phoneNum;
    }
}
