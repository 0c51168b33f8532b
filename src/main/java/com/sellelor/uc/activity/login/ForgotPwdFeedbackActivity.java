/*
 * Second step of password recovery: shows where the code was sent, holds resending for a 60-second
 * countdown, and submits the entered code. A java.util.Timer fires every second on its own thread
 * and posts message 1 to a Handler on the main thread, which alone changes countDown and the
 * resend label. Tapping the resend label runs CodeResendTask, and a successful resend restarts the
 * countdown. Tapping complete runs VerifyCaptchaTask, and success opens InitialPwdModifyActivity
 * with the code and account. Both tasks call the user manager's verifyCaptcha, differing in the
 * isResend flag. onDestroy stops the timer and sets activity to null so late replies are dropped.
 */
package com.sellelor.uc.activity.login;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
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

import java.util.Timer;
import java.util.TimerTask;

public class ForgotPwdFeedbackActivity extends BaseActivity implements View.OnClickListener {
    static final String logTag = ForgotPwdFeedbackActivity.class.getSimpleName();

    Context activity;
    EditText captchaEdit;
    TextView instructText;
    Button completeBtn;
    TextView backToLoginText; //返回登录
    TextView resendText;
    TextView errorText;
    
    RelativeLayout errorLayout;

    String userAccount;
    String phoneNumber;
    String email;
    String captcha;
    
    Timer timer;
    TimerTask timerTask;
    private RelativeLayout rootView;
    
    /**
     * Seconds left before resending is allowed. Only the handler decrements it, and a successful
     * resend puts it back to 60.
     */
    int countDown = 60;

    private int verifyType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.init_forgot_pwd_feedback);

        activity = this;
        
        rootView = (RelativeLayout)findViewById(R.id.parent_view);
        instructText = (TextView) findViewById(R.id.init_forgotpwd_instruct_tv);
        captchaEdit = (EditText) findViewById(R.id.init_forgotpwd_captcha_tv);
        completeBtn = (Button) findViewById(R.id.common_complete_btn);
        backToLoginText = (TextView) findViewById(R.id.backto_login_text);
        resendText = (TextView) findViewById(R.id.duration_time_tip_text);
        
        errorLayout = (RelativeLayout) findViewById(R.id.authenticate_err_layout);
        errorText = (TextView)findViewById(R.id.authenticate_error_tv);
        
        rootView.setOnClickListener(this);
        completeBtn.getBackground().setAlpha(25);
        errorLayout.getBackground().setAlpha(25);
        completeBtn.setOnClickListener(this);
        backToLoginText.setOnClickListener(this);
        resendText.setOnClickListener(this);
        captchaEdit.addTextChangedListener(verifyWatcher);

        // initData starts the timer, and its first tick is scheduled with no delay; scanTextState
        // then disables the complete button while the code field is empty.
        initData();

        scanTextState();
    }

    private void scanTextState() {
        boolean bCanSubmit = captchaEdit.length() > 0 && captchaEdit.length() > 0;
        completeBtn.setClickable(bCanSubmit);
        if (bCanSubmit) {
            completeBtn.setBackgroundColor(getResources().getColor(R.color.base_text_color_blue));
        } else {
            completeBtn.setBackgroundColor(getResources().getColor(R.color.white));
            completeBtn.getBackground().setAlpha(25);
        }
    }

    private void initData() {
        // One Timer per activity; each startCountDown schedules a fresh TimerTask on it, and
        // onDestroy cancels it.
        timer = new Timer();
        phoneNumber = getIntent().getStringExtra("extra_phone_number");
        userAccount = getIntent().getStringExtra("extra_user_account");
        email = getIntent().getStringExtra("extra_email");
        verifyType = getIntent().getIntExtra("extra_verify_type", 0);
        // A new instance always starts with countDown at 60, so the countdown begins as soon as
        // the screen is created.
        if(countDown > 0){
            startCountDown();
        }
    }

    @Override
    protected void onStart() {
        if(verifyType == 1){
            // The value 1 shows the email address and any other value shows the phone number; a
            // null extra becomes "" so the text does not read "null".
            instructText.setText(String.format(getString(R.string.login_forgotpwd_send_instruct_msg3), email == null ? "" : email));
        }else{
            instructText.setText(String.format(getString(R.string.login_forgotpwd_send_instruct_msg1), phoneNumber == null ? "" : phoneNumber));
        }
        // Refreshes the label from the current countDown each time the screen becomes visible.
        setResendBtnTitle();
        captchaEdit.requestFocus();
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    
    @Override
    protected void onDestroy() {
        LogUtil.i(logTag, "onDestroy");
        // The task is cancelled first, then timer.cancel ends the timer thread and purge drops
        // cancelled tasks.
        stopCountDown();
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        timerTask = null;
        activity = null;
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.parent_view){
            hideSoftInput(rootView);
        } else if (id == R.id.duration_time_tip_text) {
            String captcha = captchaEdit.getText().toString().trim();
            // Sends account and verifyType as strings; CodeResendTask parses verifyType back with
            // Integer.valueOf.
            new CodeResendTask(captcha).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, userAccount, String.valueOf(verifyType));
        } else if(id == R.id.backto_login_text){
            //返回登录页面
            startActivity(new Intent(activity, LoginActivity.class));
        } else if (id == R.id.common_complete_btn) {
            // Stored in a field because the success callback in handleCaptchaResult forwards the
            // code to the next screen.
            captcha = captchaEdit.getText().toString().trim();
            if (verifyCaptcha(captcha)){
                // Four parameters: account, code, "false" for isResend, and verifyType;
                // requestVerifyCaptcha needs all four.
                new VerifyCaptchaTask().executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, userAccount, captcha, String.valueOf(false), String.valueOf(verifyType));
            }
        }
    }

    class VerifyCaptchaTask extends AsyncTask<String, Void, ReturnMessage> {
        private final String TAG = "VerifyCaptchaTask";
        Dialog progressDialog;

        @Override
        protected ReturnMessage doInBackground(String... params) {
            return requestVerifyCaptcha(params);
        }

        @Override
        protected void onPostExecute(ReturnMessage result) {
            handleResult(result);
        }

        protected ReturnMessage requestVerifyCaptcha(String... params) {
            ReturnMessage result = null;
            Boolean isResend = false;
            // With fewer than four parameters no request is made, and code 101 is returned
            // instead.
            if (params != null && params.length >= 4) {
                String account = params[0];
                String captcha = params[1];
                isResend = Boolean.valueOf(params[2]);
                // These strings come from String.valueOf on an int and a boolean in onClick, so
                // parsing them back gives the original values.
                int verifyType = Integer.valueOf(params[3]);
                result = AppFactory.getUserMgr().verifyCaptcha(account, captcha, isResend, verifyType);
            }else {
                result = new ReturnMessage(101);
            }
            return result;
        }

        protected void handleResult(ReturnMessage result){
            super.onPostExecute(result);
            if (progressDialog != null){
                progressDialog.dismiss();
                progressDialog = null;
            }
            ForgotPwdFeedbackActivity.this.handleCaptchaResult(result);
        }

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            progressDialog = PromptUtil.showProgressMessage(activity.getString(R.string.common_waiting_msg), activity, null);
        }

    }

    /**
     * Local check only: an empty code shows a toast, refocuses the field and blocks the request; a
     * non-empty code clears any field error.
     */
    private boolean verifyCaptcha(String userInputCaptcha) {

        if (TextUtils.isEmpty(userInputCaptcha)) {
            PromptUtil.showToastMessage(getString(R.string.login_captcha_empty_msg), activity, true);
            requestViewFocus(captchaEdit);
            return false;
        }
        captchaEdit.setError(null);
        return true;
    }


    TextWatcher verifyWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            scanTextState();
        }
    };

    
    /**
     * Example: with countDown at 42 the formatted title includes 42; at 0 it switches to the plain
     * resend title.
     */
    private void setResendBtnTitle(){
        if(countDown > 0){
            resendText.setText(String.format(getString(R.string.login_forgotpwd_request_btn_title), countDown));
        } else {
            resendText.setText(getString(R.string.common_resend_btn_title));
        }
    }

    private void startCountDown(){
        // The task runs on the timer thread, so it does not touch views; it only posts message 1
        // to the main-thread handler.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                Message message = handler.obtainMessage(1);
                handler.sendMessage(message);
            }
        };
        // Fires first at 0 ms and then every 1000 ms.
        timer.scheduleAtFixedRate(timerTask, 0, 1000);
    }

    /**
     * Cancels only the task and keeps the timer, so a later resend can schedule a new task on it.
     */
    public void stopCountDown() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Trace: the first 60 ticks take countDown from 60 to 0 with resend disabled.
                    // The next tick enables resend and cancels the task. Every tick updates the
                    // label.
                    if (countDown > 0) {
                        countDown--;
                        resendText.setEnabled(false);
                    } else {
                        resendText.setEnabled(true);
                        stopCountDown();
                    }
                    setResendBtnTitle();
                    break;
            }
        }
    };

    /**
     * Hides any earlier banner first. 0 shows the success prompt and moves on after it is
     * dismissed. 20114 and 20137 show alerts, and 20136 uses the banner. Unlisted codes are only
     * logged here, unlike handleResendResult, which also passes them to ErrorHandler.
     */
    void handleCaptchaResult(ReturnMessage result) {
        if (activity == null) {
            LogUtil.w(logTag, "handleResult->activity has been destroyed");
            return;
        }
        errorLayout.setVisibility(View.GONE);
        switch (result.errorCode) {
            case 0:
                PromptUtil.showProgressResult(activity, activity.getString(R.string.common_sendok_msg),0, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        LogUtil.d(logTag, "onDismiss->verifyCaptcha return ok");
                        Intent intent = new Intent(activity, InitialPwdModifyActivity.class);
                        // captcha holds the code from the most recent tap on complete.
                        intent.putExtra("extra_captcha", captcha);
                        intent.putExtra("extra_user_account", userAccount);
                        startActivity(intent);
                    }
                });
                break;
            case 20114:
                PromptUtil.showAlertMessage(null, getString(R.string.login_forgotpwd_code_input_error), activity);
                break;
            case 20137:
                PromptUtil.showAlertMessage(null, getString(R.string.login_forgotpwd_code_expire_error), activity);
                break;
            case 20136:
                errorText.setText(getString(R.string.login_forgotpwd_send_frequently_inhour_error));
                showTopErrorAnim();
                break;
            default:
                LogUtil.w(logTag, "unknown resultCode = %d", result.errorCode);
                break;
        }
    }

    private void showTopErrorAnim() {
        errorLayout.setVisibility(View.VISIBLE);
        AnimationUtil.tipPullDownAnim(errorLayout);
    }

    /**
     * Takes the code typed at the moment of the tap and always sends isResend as true.
     */
    class CodeResendTask extends AsyncTask<String, Void, ReturnMessage>{
        Dialog progressDialog;
        String captcha;
        boolean isResend = true;

        @Override
        protected ReturnMessage doInBackground(String... values) {
            return resendCode(values);
        }

        @Override
        protected void onPostExecute(ReturnMessage result) {
            handleResult(result);
        }

        public CodeResendTask(String captcha){
            this.captcha =captcha;
        }

        protected ReturnMessage resendCode(String... params) {
            ReturnMessage result = null;
            // Needs account and verifyType; with fewer parameters it returns code 101 without
            // calling the server.
            if (params != null && params.length >= 2) {
                String account = params[0];
                int verifyType = Integer.valueOf(params[1]);
                result = AppFactory.getUserMgr().verifyCaptcha(account, captcha, isResend, verifyType);
            } else {
                result = new ReturnMessage(101);
            }
            return result;
        }

        protected void handleResult(ReturnMessage result){
            super.onPostExecute(result);
            if(progressDialog != null){
                progressDialog.dismiss();
                progressDialog = null;
            }
            ForgotPwdFeedbackActivity.this.handleResendResult(result);
        }

        @Override
        protected void onPreExecute(){
            // The dialog is kept in the task so handleResult can close it when the reply arrives.
            progressDialog = PromptUtil.showProgressMessage(activity.getString(R.string.common_waiting_msg), activity, null);
            super.onPreExecute();
        }

    }

    /**
     * On success the countdown restarts only after the prompt is dismissed. 20109 and 20136 use
     * the banner, and 10426 and 20103 show alerts. Other codes go to ErrorHandler and are logged.
     */
    void handleResendResult(ReturnMessage result) {
        if (activity == null) {
            LogUtil.w(logTag, "handleResult->activity has been destroyed");
            return;
        }
        errorLayout.setVisibility(View.GONE);
        switch (result.errorCode) {
            case 0:
                PromptUtil.showProgressResult(activity, activity.getString(R.string.common_sendok_msg), 0, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Resetting to 60 before startCountDown makes the new task begin a full
                        // countdown on its first tick.
                        countDown = 60;
                         startCountDown();
                    }
                });
                break;
            case 20109:
                errorText.setText(getString(R.string.login_forgotpwd_send_frequently_msg));
                showTopErrorAnim();
                break;
            case 20136:
                errorText.setText(getString(R.string.login_forgotpwd_send_frequently_inhour_error));
                showTopErrorAnim();
                break;
            case 10426:
                PromptUtil.showAlertMessage(null, getString(R.string.login_forgotpwd_code_send_error), activity);
                break;
            case 20103:
                PromptUtil.showAlertMessage(null, getString(R.string.login_forgotpwd_account_errormsg), activity);
                break;
            default:
                ErrorHandler.handleErrorCode(activity, result.errorCode, null);
                LogUtil.w(logTag, "unknown resultCode = %d", result.errorCode);
                break;
        }
    }
    
}
