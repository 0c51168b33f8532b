/*
 * Lets a signed-in user confirm the local phone number and country code before entering the app.
 * The number is prefilled from the device or the login profile, and the code comes back from
 * CountryCodeSelectActivity through onActivityResult. On Complete, verifyPhoneNumber checks the
 * input and ConfirmPhoneTask saves both values on a pool thread. handleConfirmResult then shows
 * the outcome on the UI thread, marks the stored history account as confirmed, and calls
 * navigateAfterConfirm once the success prompt is dismissed. Back logs the user out and returns to
 * LoginActivity.
 */
package com.sellelor.uc.activity.login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.MainActivity;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DeviceUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.biz.settings.CountryCode;
import com.sellelor.uc.biz.settings.HistoryAccount;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.biz.settings.UserMgr;

import org.apache.commons.lang.StringUtils;

/**
 * 手机号校验页面
 */
public class ConfirmPhoneNumberActivity extends BaseActivity implements View.OnClickListener,
        View.OnFocusChangeListener {

    final String logTag = ConfirmPhoneNumberActivity.class.getSimpleName();
    /**
     * Request code for the country picker, also matched in onActivityResult to accept only that
     * picker's result.
     */
    final int flag = 0;
    Context context;

    EditText countryCodeEdit;
    EditText phoneNumberEdit;

    View backButton;
    TextView titleTextView;
    Button completeButton;
    ImageView clearButton;

    /**
     * Set only when the picker returns a CountryCode object, and sent back to the picker on the
     * next open so it can preselect that entry.
     */
    CountryCode selectedCountryCode;
    /**
     * Text shown in the country field; onStart fills in "+86" while it is still null.
     */
    String countryCodeText;
    private LinearLayout root_Layout;
    private LinearLayout localNumLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.init_phone_confirm);
        context = this;

        root_Layout = (LinearLayout) findViewById(R.id.layout_view);
        countryCodeEdit = (EditText) findViewById(R.id.init_confirm_country_tv);
        phoneNumberEdit = (EditText) findViewById(R.id.init_confirm_phone_tv);
        completeButton = (Button) findViewById(R.id.common_complete_btn);
        completeButton.setVisibility(View.VISIBLE);

        titleTextView = (TextView) findViewById(R.id.common_title_tv);
        titleTextView.setText(R.string.setting_base_local_number);
        backButton = findViewById(R.id.common_back_btn);
        backButton.setOnClickListener(this);
        backButton.setVisibility(View.VISIBLE);
        clearButton = (ImageView) findViewById(R.id.init_confirmphone_clear_btn);
        localNumLayout = (LinearLayout) findViewById(R.id.local_num_ly);

        root_Layout.setOnClickListener(this);
        completeButton.setOnClickListener(this);
        countryCodeEdit.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        phoneNumberEdit.setOnFocusChangeListener(this);
        phoneNumberEdit.addTextChangedListener(txtWatcher);

        root_Layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Compares the window's root view height with this layout's height, and treats a
                // gap over 200 pixels as the layout being squeezed. For example, a root of 1920
                // and a layout of 1100 gives 820, so the phone field takes focus; 1920 against
                // 1800 gives 120, so focus is cleared, which fires onFocusChange to validate and
                // restyle.
                int rootHeight = root_Layout.getRootView().getHeight();
                int bodyHeight = root_Layout.getHeight();
                int heightDiff = rootHeight - bodyHeight;
                if (heightDiff > 200) {
                    phoneNumberEdit.requestFocus();
                } else {
                    phoneNumberEdit.clearFocus();
                }
            }
        });

        initData();
    }

    /**
     * initial UI data
     */
    private void initData() {
        String phoneNumber = DeviceUtil.getPhoneNumber(context);
        // The device number is rejected when it is empty, contains "0000" or is "Unknown". The
        // number then falls back to the login user's detail.mobile, or to "" when there is no user
        // or detail.
        if (TextUtils.isEmpty(phoneNumber) || phoneNumber.contains("0000") || "Unknown".equals(phoneNumber)) {
            LogUtil.w(logTag, "initData->can't found phoneNumber in device " + phoneNumber);
            UserInfo user = MyApplication.getInstance().getLoginUser();
            if (user != null && user.detail != null) {
                phoneNumber = user.detail.mobile;
                LogUtil.d(logTag, "initData->get phone number %s from user", phoneNumber);
            } else {
                phoneNumber = "";
            }
        }

        if (!TextUtils.isEmpty(phoneNumber)) {
            LogUtil.i(logTag, "initData->set phone number %s", phoneNumber);
            // Drops a leading "+86" because the country code has its own field; for example "+86
            // 123" becomes " 123", and trim gives "123".
            if (phoneNumber.startsWith("+86"))
                phoneNumber = phoneNumber.substring("+86".length());
            phoneNumberEdit.setText(phoneNumber.trim());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 未设置国家码时默认为+86
        if (countryCodeText == null) {
            countryCodeText = "+86";
        }

        countryCodeEdit.setText(countryCodeText);
        // Making the field non-focusable stops typing into it, so a tap only reaches onClick,
        // which opens the picker.
        countryCodeEdit.setFocusable(false);

        // The clear button is shown only when a number is already present, such as the one
        // prefilled by initData.
        if (phoneNumberEdit.length() > 0) {
            clearButton.setVisibility(View.VISIBLE);
        } else {
            clearButton.setVisibility(View.GONE);
        }

        // Puts the cursor after the last character of the phone number.
        phoneNumberEdit.setSelection(phoneNumberEdit.getEditableText().toString().length());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.common_complete_btn:
                submitPhoneNumber();
                break;

            case R.id.init_confirm_country_tv: {
                // Passes either the picked CountryCode object or the field's text under the same
                // extra key; CountryCodeSelectActivity.getSelectCountryCode accepts both types.
                String selectedCode = countryCodeEdit.getText().toString();
                Intent it = new Intent(context, CountryCodeSelectActivity.class);
                if (selectedCountryCode != null) {
                    it.putExtra("extra_country_code", selectedCountryCode);
                } else {
                    it.putExtra("extra_country_code", selectedCode);
                }
                startActivityForResult(it, flag);
                break;
            }

            case R.id.init_confirmphone_clear_btn:
                phoneNumberEdit.setText("");
                break;

            case R.id.layout_view:
                hideSoftInput(root_Layout);
                break;

            case R.id.common_back_btn: {
                // Leaving this screen abandons the login: logout(false), then LoginActivity with
                // FLAG_ACTIVITY_CLEAR_TOP, then finish.
                UserMgr.getInstance().logout(false);
                Intent intent = new Intent(this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                finish();
                break;
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d(logTag, "onActivityResult->requestCode = %d, resultCode = %d, data = %s", requestCode, resultCode, data);
        // The picker sets no result unless a code was chosen and saved, so a cancelled pick
        // arrives here without data and changes nothing.
        if (data == null || resultCode != RESULT_OK) {
            LogUtil.w(logTag, "no data from activity result");
            return;
        }

        if (requestCode == flag) {
            // 获取选中的countryCode
            CountryCode selectedCode = (CountryCode) data.getSerializableExtra("extra_country_code");
            if (selectedCode != null) {
                LogUtil.d(logTag, "onActivityResult-> return countryCode object");
                selectedCountryCode = selectedCode;
                countryCodeText = selectedCountryCode.countryCode;
                countryCodeEdit.setText(countryCodeText);
            } else {
                String selectedCountryCode = data.getStringExtra("extra_country_code");
                if (!TextUtils.isEmpty(selectedCountryCode)) {
                    LogUtil.d(logTag, "onActivityResult-> return selectedCode: %s", selectedCountryCode);
                    countryCodeText = selectedCountryCode.trim();
                    // In this branch the field selectedCountryCode is left unchanged, because the
                    // name refers to the local string.
                    countryCodeEdit.setText(selectedCountryCode);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Hardware back runs the same logout-and-return path as the title bar's back button.
        backButton.performClick();
    }

    @Override
    protected void onActivityPostCreate(Activity activity) {

    }

    @Override
    public boolean isEnableSildingFinishLayout() {
        return false;
    }

    @Override
    protected void onDestroy() {
        LogUtil.i(logTag, "onDestroy");

        super.onDestroy();
    }

    /**
     * 简单输入验证后，正式开提交手机号码和国家代码
     */
    void submitPhoneNumber() {
        // Nothing is submitted when the check fails; verifyPhoneNumber has already shown the
        // reason.
        boolean isValidate = verifyPhoneNumber();
        if (isValidate) {
            final String phoneNumber = phoneNumberEdit.getText().toString().trim();
            final String countryCode = countryCodeEdit.getText().toString().trim();

            // Argument order must stay country code first, then number, because
            // saveLocalNumberAndCode reads params[0] and params[1] that way.
            new ConfirmPhoneTask().executeOnExecutor(ThreadPool.COMMON_THREAD_POOL,
                    new String[]{countryCode, phoneNumber});
        }
    }

    private boolean verifyPhoneNumber() {
        // Returns false with a toast for an empty number. Format is checked only when the code is
        // exactly "+86", using VerifyUtil.isChineseTelephone; any other code accepts any non-empty
        // number, so "+1" with "12" passes.
        String phoneNumber = this.phoneNumberEdit.getText().toString().trim();
        if (StringUtil.isEmpty(phoneNumber)) {
            PromptUtil.showToastMessage(context.
                    getString(R.string.login_confirmphone_empty_msg), context, true);
            return false;
        }

        String selectedCode = this.countryCodeEdit.getText().toString().trim();
        if (selectedCode.equals("+86")) {
            if (!VerifyUtil.isChineseTelephone(phoneNumber)) {
                PromptUtil.showToastMessage(context.getString(R.string.tel_phone_format_error), context, true);
                return false;
            }
        }

        return true;
    }

    /**
     * 后台线程异步保存手机号码和国家码
     */
     class ConfirmPhoneTask extends AsyncTask<String, Void, ReturnMessage> {

        @Override
        protected ReturnMessage doInBackground(String... paramsA) {
            // Runs on the ThreadPool executor given in submitPhoneNumber, so the settings writes
            // stay off the UI thread.
            return saveLocalNumberAndCode(paramsA);
        }

        @Override
        protected void onPostExecute(ReturnMessage result) {
            handlePostResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * 保存手机号码和国家码
         * @param params params[0] 为国家码，params[1] 为手机号码
         */
        protected ReturnMessage saveLocalNumberAndCode(String... params) {
            ReturnMessage returnMsg = null;
            // With fewer than two arguments the task reports error code 101 and saves nothing.
            if (params == null || params.length < 2) {
                returnMsg = new ReturnMessage(101);
                return returnMsg;
            }

            String countryCode = params[0];
            String localNumber = params[1];
            // The ReturnMessage of the number update is not kept. Success is decided only by the
            // country code update below.
            AppFactory.getSettingsMgr().updateLocalNumber(localNumber);

            returnMsg = AppFactory.getSettingsMgr().updateLocalCountryCode(countryCode);
            return returnMsg;
        }

        /**
         * 在UI线程更新保存结果到界面
         */
        protected void handlePostResult(ReturnMessage result) {
            // Runs on the UI thread through onPostExecute before the result reaches the activity.
            super.onPostExecute(result);
            handleConfirmResult(result);
        }
    }

    void navigateAfterConfirm() {
        Intent it = null;
        UserInfo userInfo = MyApplication.getInstance().getLoginUser();
        // Checks run in priority order: a password change comes first, then profile completion,
        // then the main screen.
        if (userInfo.needModifyInitialPwd()) {
            // 需要提示用户修改密码 (首次登陆强制修改，或过期提醒)
            it = new Intent(this, InitialPwdModifyActivity.class);
            // extra_flag tells InitialPwdModifyActivity why it was opened: 1 for first login, 2
            // for a required initial change, 3 for an expired password. If needModifyInitialPwd is
            // true but none of these holds, no flag is added.
            if (userInfo.firstLoginApp) {
                it.putExtra("extra_flag", 1);
            } else if (userInfo.needInitialPwdModify) {
                it.putExtra("extra_flag", 2);
            } else if (userInfo.pwdExpiredDays <= 0) {
                it.putExtra("extra_flag", 3);
            }
        } else if (userInfo.needCompleteInfo()) {
            // 引导用户完善个人信息
            it = new Intent(context, CompleteUserInfoActivity.class);
            it.putExtra("extra_flag", true);
        } else {
            // 进入首页
            it = new Intent(context, MainActivity.class);
        }
        startActivity(it);
        // Finishing removes this screen, so back from the next screen does not return here.
        finish();
    }

    void handleConfirmResult(ReturnMessage result) {
        if (context == null) {
            LogUtil.w(logTag, "handleResult->activity has been destroyed");
            return;
        }
        // Any non-zero errorCode, including 101 from a missing argument, shows the database error
        // prompt and stays on this screen.
        if (result.errorCode != 0) {
            LogUtil.w(logTag, "unknown resultCode = %d", result.errorCode);
            PromptUtil.showProgressResult(context, context.getString(R.string.common_db_operate_error), -1, null);
        } else {
            // Navigation waits for the success prompt to be dismissed, while updateConfirmResult
            // below runs at once, before that dismissal.
            PromptUtil.showProgressResult(context, context.getString(R.string.common_sendok_msg), 0, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    navigateAfterConfirm();
                }
            });
            updateConfirmResult();
        }
    }

    /**
     * 更新本地登录历史账号为已确认
     */
    private void updateConfirmResult() {
        LogUtil.i(logTag, "updateConfirmResult");
        UserInfo userInfo = MyApplication.getInstance().getLoginUser();
        // The history account is looked up by the login user's userAccount. If it is not found,
        // only an error is logged and the save still counts as confirmed.
        ReturnMessage returnMessage = AppFactory.getDeviceDBHelper().queryHistoryAccount(userInfo.userAccount);
        if (returnMessage.isSuccessFul()) {
            HistoryAccount account = (HistoryAccount)returnMessage.body;
            account.isConfirmed = true;
            // The history account's phoneNumber field is filled from
            // DeviceUtil.getSimSerialNumber, not from the number entered on screen.
            account.phoneNumber = DeviceUtil.getSimSerialNumber(context);
            AppFactory.getDeviceDBHelper().saveHistoryAccount(account);
            LogUtil.i(logTag, "updateConfirmResult->account (%s) confirm phone success", userInfo.userAccount);
        } else {
            LogUtil.e(logTag, "updateConfirmResult->can't found history account");
        }
    }

    private void updateEditTextBg(View v, boolean hasFocus) {
        // Only EditText views are restyled; others are ignored. Focus gives a dark blue background
        // with white text on the field and its row, and losing focus gives white with dark blue
        // text.
        if (v instanceof EditText) {
            EditText text = (EditText) v;
            if (hasFocus) {
                localNumLayout.setBackgroundColor(getResources().getColor(R.color.base_bg_dark_blue));
                text.setBackgroundColor(getResources().getColor(R.color.base_bg_dark_blue));

                text.setTextColor(getResources().getColor(R.color.base_bg_white));
                text.setHintTextColor(getResources().getColor(R.color.base_divider_bg_grey_2));
            } else {
                localNumLayout.setBackgroundColor(getResources().getColor(R.color.base_bg_white));
                text.setBackgroundColor(getResources().getColor(R.color.base_bg_white));

                text.setTextColor(getResources().getColor(R.color.base_bg_dark_blue));
                text.setHintTextColor(getResources().getColor(R.color.base_text_hint_grey_color));
            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.init_confirm_phone_tv:
                // Validation runs only when the field loses focus and holds text. A failure shows
                // verifyPhoneNumber's own toast, then sets the field error and shows a second
                // toast with the length message.
                if (!hasFocus && StringUtils.isNotEmpty(phoneNumberEdit.getText().toString())) {
                    if (verifyPhoneNumber()) {
                        // 根据验证结果去更新UI
                        phoneNumberEdit.setError(null);
                    } else {
                        phoneNumberEdit.setError(getString(R.string.tel_phone_length_error));
                        Toast.makeText(context, getString(R.string.tel_phone_length_error),
                                Toast.LENGTH_SHORT).show();
                    }
                }
                updateEditTextBg(v, hasFocus);
                break;
        }

    }

    private TextWatcher txtWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s,
                                      int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            String num = String.valueOf(s);
            // The clear button hides only for an empty string; whitespace-only text still shows
            // it.
            if (StringUtils.isEmpty(num)) {
                clearButton.setVisibility(View.GONE);
            } else if(StringUtils.isBlank(num)) {

                clearButton.setVisibility(View.VISIBLE);
            } else {

                clearButton.setVisibility(View.VISIBLE);

            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

}
