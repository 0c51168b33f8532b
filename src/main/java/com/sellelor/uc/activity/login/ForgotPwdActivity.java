/*
 * Collects the account to recover (for a company login, also the company name), checks it, sends a
 * password-recovery request on a background pool and routes the server reply. onCreate loads the
 * views, reads the intent extras, attaches listeners, sets the wording and then sets the submit
 * button state; this order lets processExtraData fill the company field before any watcher exists.
 * Every edit to either field re-runs scanTextContext, which keeps the submit button clickable only
 * when the required fields have text. attemptForgotPwd builds and validates the account and starts
 * ForgotPwdTask, whose result returns on the main thread to handleResult. handleResult either
 * opens ForgotPwdFeedbackActivity with the returned phone, email and verify type, or shows an
 * alert or the top error banner.
 */
package com.sellelor.uc.activity.login;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AnimationUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.util.VerifyUtil;

public class ForgotPwdActivity extends BaseActivity implements View.OnClickListener {
    static final String logTag = ForgotPwdActivity.class.getSimpleName();

    Context activity;
    EditText accountEdit;
    EditText companyAccountEdit;
    Button submitBtn;
    TextView errorText;
    RelativeLayout errorLayout;
    TextView backBtn;

    String userAccount;
    String companyAccount;
    private RelativeLayout passRootView;

    /**
     * Read from extra_verify_type. The value 1 selects the email wording and any other value
     * selects the phone wording; it is also sent to the server and passed on to the next screen.
     */
    private int verifyType = 0;//0电话，1邮箱
    private TextView inputAccountTips;
    private boolean isCompanyLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Android requires window features to be requested before setContentView, so this line
        // must stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.init_forgot_pwd);

        // Holds this activity for dialogs and string lookups; onDestroy sets it to null, and
        // handleResult checks for null to drop replies that arrive after the screen is gone.
        activity = this;
        initView();
        processExtraData();
        initListener();
        updateTipsByVerifyType();
        scanTextContext();

    }

    private void initView() {
        passRootView = (RelativeLayout) findViewById(R.id.forget_rootview);
        accountEdit = (EditText) findViewById(R.id.init_forgotpwd_account_tv);
        // userAccount is only assigned in processExtraData, which runs after initView, so on first
        // creation this test finds it empty; onStart is what puts the extra into the field.
        if (!TextUtils.isEmpty(userAccount)) {
            accountEdit.setText(userAccount);
        }
        companyAccountEdit = (EditText) findViewById(R.id.init_forgotpwd_company_account_tv);
        inputAccountTips = (TextView) findViewById(R.id.input_account_tips_tv);
        submitBtn = (Button) findViewById(R.id.init_forgotpwd_submitbtn);

        backBtn = (TextView) findViewById(R.id.common_back_btn);
        errorLayout = (RelativeLayout) findViewById(R.id.authenticate_err_layout);
        errorText = (TextView) findViewById(R.id.authenticate_error_tv);

        // An alpha of 25 out of 255 leaves these backgrounds mostly transparent.
        errorLayout.getBackground().setAlpha(25);
        submitBtn.getBackground().setAlpha(25);
        accountEdit.requestFocus();
    }

    private void initListener() {
        passRootView.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);

        // One shared watcher lets an edit in either field re-evaluate the button state.
        accountEdit.addTextChangedListener(changeWatcher);
        companyAccountEdit.addTextChangedListener(changeWatcher);
    }

    /**
     * 处理外部参数
     */
    private void processExtraData() {
        userAccount = getIntent().getStringExtra("extra_user_account");
        verifyType = getIntent().getIntExtra("extra_verify_type", 0);
        isCompanyLogin = getIntent().getBooleanExtra("extra_is_company_account", false);
        if (isCompanyLogin) {
            companyAccount = getIntent().getStringExtra("extra_company_account");
            // This text is set before initListener attaches the watcher, so it triggers no
            // callback; the explicit scanTextContext call at the end of onCreate covers it.
            companyAccountEdit.setText(companyAccount);
            findViewById(R.id.input_company_accout_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.line).setVisibility(View.VISIBLE);
        }
    }

    private void updateTipsByVerifyType() {
        if (verifyType == 1) {
            inputAccountTips.setText(activity.getString(R.string.login_forgotpwd_instruct_msg_by_email));
            submitBtn.setText(activity.getString(R.string.login_forgotpwd_submitbtn_title_by_email));
        } else {
            inputAccountTips.setText(activity.getString(R.string.login_forgotpwd_instruct_msg_by_phone));
            submitBtn.setText(activity.getString(R.string.login_forgotpwd_submitbtn_title_by_phone));
        }
    }

    private void scanTextContext() {
        // Example: a personal login with "abc" gives clickable. A company login with "abc" and an
        // empty company field gives not clickable.
        boolean bCanSubmit = accountEdit.length() > 0;
        if (isCompanyLogin) {
            bCanSubmit = bCanSubmit && (companyAccountEdit.length() > 0);
        }
        // setOnClickListener in initListener marks the button clickable, so this call must run
        // after it for the empty-field state to stick.
        submitBtn.setClickable(bCanSubmit);
        if (bCanSubmit) {
            submitBtn.setBackgroundColor(getResources().getColor(R.color.base_text_color_blue));
        } else {
            submitBtn.setBackgroundColor(getResources().getColor(R.color.white));
            // setBackgroundColor replaces the drawable, so the faint alpha has to be applied
            // again; the blue branch stays fully opaque.
            submitBtn.getBackground().setAlpha(25);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        //账号提交
        if (id == R.id.init_forgotpwd_submitbtn) {
            attemptForgotPwd();
        } else if (id == R.id.common_back_btn) {
            onBackPressed();
        } else if (id == R.id.forget_rootview) {
            // A tap on empty space in the root layout dismisses the keyboard.
            hideSoftInput(passRootView);
        }
    }

    @Override
    public void onBackPressed() {
        LogUtil.d(logTag, "onBackPressed");
        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        // Runs each time the screen becomes visible, so a non-empty extra overwrites whatever the
        // user typed, for example when returning from the feedback screen.
        if (!TextUtils.isEmpty(userAccount)) {
            accountEdit.setText(userAccount);
        }
        accountEdit.requestFocus();
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        LogUtil.i(logTag, "onDestroy");
        activity = null;
        super.onDestroy();
    }

    private void attemptForgotPwd() {
        String account;
        if (isCompanyLogin) {
            account = accountEdit.getText().toString().trim() + "@" + companyAccountEdit.getText().toString().trim() + ".com";
        } else {
            account = accountEdit.getText().toString().trim();
        }
        // A non-zero code means the check failed. 3001 shows the empty-account message, and every
        // other code shows the pattern error; codes outside the listed ones are also logged. The
        // early return prevents any request from being sent.
        int verifyCode = VerifyUtil.isEmailValid(this, account);
        if (verifyCode != 0) {
            switch (verifyCode) {
                case 3001:
                    PromptUtil.showAlertMessage(null, getString(R.string.login_useraccount_empty_msg), activity);
                    break;
                case 3004:
                case 3005:
                    PromptUtil.showAlertMessage(null, getString(R.string.login_useraccount_pattern_errormsg), activity);
                    break;
                default:
                    PromptUtil.showAlertMessage(null, getString(R.string.login_useraccount_pattern_errormsg), activity);
                    LogUtil.d(logTag, "unknown verifyCode = %d", verifyCode);
                    break;
            }
            return;
        }
        accountEdit.setError(null);

        // verifyType is autoboxed to Integer in the Object varargs; sendForgotPwd casts it back.
        new ForgotPwdTask().executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, account, verifyType);
    }

    private TextWatcher changeWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            scanTextContext();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    };

    /**
     * onPreExecute shows a progress dialog, doInBackground calls the user manager off the main
     * thread, and onPostExecute closes the dialog and hands the reply to the activity.
     */
    class ForgotPwdTask extends AsyncTask<Object, Void, ReturnMessage> {
        Dialog progressDialog;
        String account;

        @Override
        protected ReturnMessage doInBackground(Object... params) {
            return sendForgotPwd(params);
        }

        @Override
        protected void onPostExecute(ReturnMessage result) {
            handleResult(result);
        }

        protected ReturnMessage sendForgotPwd(Object... params) {
            ReturnMessage result = null;
            if (params != null && params.length >= 1) {
                account = (String) params[0];
                int verifyType = (Integer) params[1];
                result = AppFactory.getUserMgr().forgotPwd(account, verifyType);
            }
            // A missing reply is replaced by code 171, so handleResult always has an errorCode to
            // switch on and falls into its default branch.
            if (result == null) {
                result = new ReturnMessage(171);
            }
            return result;
        }

        protected void handleResult(ReturnMessage result) {
            super.onPostExecute(result);
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            ForgotPwdActivity.this.handleResult(result, account);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = PromptUtil.showProgressMessage(activity.getString(R.string.common_sending_msg), activity, null);
        }
    }

    /**
     * Hides any earlier banner first so it does not linger. Most codes set errMsg, which produces
     * a single alert at the end. Banner cases set errMsg to nothing, and unlisted codes go to
     * ErrorHandler.
     */
    void handleResult(ReturnMessage result, String userAccount) {
        if (activity == null) {
            LogUtil.w(logTag, "handleResult->activity has been destroyed");
            return;
        }
        errorLayout.setVisibility(View.GONE);
        LogUtil.i(logTag, "errCode: " + result.errorCode);
        String errMsg = null;
        switch (result.errorCode) {
            case 0:
                PromptUtil.showProgressResult(activity, activity.getString(R.string.common_sendok_msg), 0, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Intent intent = new Intent(activity, ForgotPwdFeedbackActivity.class);
                        // The body is read as an Object array with the phone number at index 0 and
                        // the email at index 1. A null body skips both extras, and the next screen
                        // then shows empty text in their place.
                        Object[] messages = (Object[]) result.body;
                        if (messages != null) {
                            intent.putExtra("extra_phone_number", (String) messages[0]);
                            intent.putExtra("extra_email", (String) messages[1]);
                        }
                        intent.putExtra("extra_verify_type", verifyType);
                        // The parameter shadows the field, so this is the account the task
                        // actually sent.
                        intent.putExtra("extra_user_account", userAccount);
                        startActivity(intent);
                    }
                });
                break;
            case 20103:
                errMsg = getString(R.string.login_forgotpwd_account_errtip);
                break;
            case 20104:
                errMsg = getString(R.string.login_account_invalide_err);
                break;
            case 20109:
                // Banner cases show their text at the top instead of an alert; errMsg stays null,
                // so the final check shows no dialog.
                showTopErrorAnim();
                errorText.setText(getString(R.string.login_forgotpwd_send_frequently_msg));
                break;
            case 20136:
                showTopErrorAnim();
                errorText.setText(getString(R.string.login_forgotpwd_send_frequently_inhour_error));
                break;
            case 20144:
            case 50000:
                errMsg = getString(R.string.login_forgotpwd_email_empty);
                break;
            case 20125:
                errMsg = getString(R.string.login_forgotpwd_mobile_empty);
                break;
            case 10155:
            case 20139:
                errMsg = getString(R.string.ldap_authorize_user_can_not_modify_pwd);//用户在AD域中，不能修改密码
                break;
            case 20113:
                errMsg = getString(R.string.authorize_user_can_not_modify_pwd);//不能修改密码
                break;
            case 20142:
                errMsg = getString(R.string.login_forgotpwd_send_sms_failed);
                break;
            case 20143:
                errMsg = getString(R.string.login_forgotpwd_send_email_failed);
                break;
            case 20146:
                errMsg = getString(R.string.login_forgotpwd_mobile_not_verified);
                break;
            case 20145:
                errMsg = getString(R.string.login_forgotpwd_email_not_verified);
                break;
            default:
                ErrorHandler.handleErrorCode(activity, result.errorCode, null);
                LogUtil.w(logTag, "unknown resultCode = %d", result.errorCode);
                break;
        }
        if (errMsg != null) {
            PromptUtil.showAlertMessage(null, errMsg, activity);
        }
    }

    /**
     * Makes the banner visible and then runs the pull-down animation; each caller sets errorText
     * itself.
     */
    private void showTopErrorAnim() {
        errorLayout.setVisibility(View.VISIBLE);
        AnimationUtil.tipPullDownAnim(errorLayout);
    }

}
