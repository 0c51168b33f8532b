/*
 * Lets the signed-in user change their password. Old, new and repeated new password are checked on
 * the main thread, then an inner AsyncTask sends them to the user manager on the shared common
 * thread pool. On success the task stores the new password encrypted in preferences, updates the
 * in-memory login user and logs out an online user. Its error code then picks a message on the UI
 * thread, and the success dialog leads back to the login screen when dismissed. The context field
 * is set in onCreate and cleared in onDestroy, and the task checks it before showing any result.
 */
package com.sellelor.uc.activity.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.login.LoginActivity;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.PreferenceMgr;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DESEncryptUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.biz.settings.UserInfo;

/**
 * Screen behind the password change form; only the back and complete buttons are wired to onClick.
 */
public class PwdModifyActivity extends BaseActivity implements View.OnClickListener {
    final static String logTag = "PwdModifyActivity";

    EditText oldPwdEt;
    EditText newPwdEt;
    EditText againPwdEt;

    Button completeBtn;
    ImageView backBtn;
    TextView titleTV;

    /**
     * Last entered passwords. submit fills them from the text fields, the background task
     * overwrites them with its parameters, and onDestroy nulls them.
     */
    String oldPassword;
    String newPassword;
    String againPassword;

    /**
     * Activity reference used for strings, toasts and dialogs. It is nulled in onDestroy, so a
     * task that finishes later finds it null and skips its UI work.
     */
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_person_upd_password);
        initView();

        context = this;
    }

    private void initView() {
        titleTV = (TextView) findViewById(R.id.common_title_tv);
        titleTV.setText(R.string.setting_base_update_pwd);

        backBtn = (ImageView) findViewById(R.id.common_back_btn);
        backBtn.setVisibility(View.VISIBLE);
        completeBtn = (Button) findViewById(R.id.common_complete_btn);
        completeBtn.setVisibility(View.VISIBLE);

        oldPwdEt = (EditText) findViewById(R.id.old_pwd_ev);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        newPwdEt = (EditText) findViewById(R.id.new_pwd_ev);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        againPwdEt = (EditText) findViewById(R.id.again_pwd_ev);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Both buttons share this activity as listener, and onClick tells them apart by view id.
        backBtn.setOnClickListener(this);
        completeBtn.setOnClickListener(this);
    }

    @Override
    protected void onActivityPostCreate(Activity activity) {

    }

    @Override
    protected void onDestroy() {
        // Clearing context here is what lets handleResult detect a destroyed activity and return
        // early.
        LogUtil.i(logTag, "onDestroy");
        oldPassword = null;
        newPassword = null;
        againPassword = null;
        context = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Other view ids that reach this listener are ignored.
        if (id == R.id.common_back_btn) {
            onBackPressed();
        } else if (id == R.id.common_complete_btn) {
            submit();
        }
    }

    /**
     * Reads all three fields, then runs checks in a fixed order and stops at the first failure
     * with one toast: empty old, empty new, empty confirmation, new differs from confirmation, new
     * equals old. Only when all of them pass is the task started. Example: old "a1", new "b2",
     * confirmation "b3" passes the three empty checks and stops at the mismatch toast.
     */
    private void submit() {
        oldPassword = oldPwdEt.getText().toString();
        newPassword = newPwdEt.getText().toString();
        againPassword = againPwdEt.getText().toString();
        if (TextUtils.isEmpty(oldPassword)) {
            PromptUtil.showToastMessage(context.getString(R.string.setting_oldpassword_empty_msg),
                    context, true);
        } else if (TextUtils.isEmpty(newPassword)) {
            PromptUtil.showToastMessage(context.getString(R.string.setting_newpassword_empty_msg),
                    context, true);
        } else if (TextUtils.isEmpty(againPassword)) {
            PromptUtil.showToastMessage(context.getString(R.string.setting_againpassword_empty_msg),
                    context, true);
        } else if (!newPassword.equals(againPassword)) {
            PromptUtil.showToastMessage(context.getString(R.string.login_initialpwdmodify_twice_different_msg),
                    context, true);
        } else if (oldPassword.equals(newPassword)) {
            PromptUtil.showToastMessage(context.getString(R.string.login_initialpwdmodify_newpwd_notsameasold_msg),
                    context, true);
        } else {
            // Runs on the shared common pool rather than AsyncTask's default executor; the values
            // arrive in params as old, new, confirmation.
            new PwdModifyTask().executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, oldPassword, newPassword, againPassword);
        }
    }

    /**
     * Returns the server's error code, which handleResult treats as success when it is 0.
     */
    class PwdModifyTask extends AsyncTask<String, Integer, Integer> {
        /**
         * Created in onPreExecute on the UI thread, then dismissed and cleared in handleResult.
         */
        Dialog progressDialog;

        @Override
        protected Integer doInBackground(String... params) {
            return updatePassword(params);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = PromptUtil.showProgressMessage(context.getString(R.string.common_waiting_msg), context, null);
        }

        @Override
        protected void onPostExecute(Integer errorCode) {
            handleResult(errorCode);
        }

        /**
         * 修改密码
         *
         * @param params 0: 旧密码,1: 新密码,2: 确认密码
         */
        protected Integer updatePassword(String... params) {
            // With fewer than three values the server is never called and 176 is returned;
            // handleResult has no case for it, so the generic server message is shown.
            if (params == null || params.length < 3) {
                // 参数不足
                return 176;
            }

            // Writes into the outer activity's fields from the background thread.
            oldPassword = params[0];
            newPassword = params[1];
            againPassword = params[2];

            // Blocking call on the worker thread; its ReturnMessage supplies both the success flag
            // and the code returned below.
            ReturnMessage rm = AppFactory.getUserMgr().modifyPwd(oldPassword, newPassword, againPassword);
            if (rm.isSuccessFul()) {
                // 如果修改成功，则将新密码存至本地
                PreferenceMgr.getInstance().setStringConfigValue("last_login_user_pwd",
                        DESEncryptUtil.encrypt(MyApplication.getInstance(), newPassword));
                UserInfo userInfo = MyApplication.getInstance().getLoginUser();
                // Only a non-null, non-offline user gets its in-memory password replaced and is
                // logged out; an offline user is left unchanged.
                if (userInfo != null && !userInfo.isOffline()) {
                    userInfo.password = newPassword;
                    // 注销账号
                    AppFactory.getUserMgr().logout();
                }
            }
            // The code is returned whether or not the change succeeded.
            return rm.errorCode;
        }

        /**
         * Runs on the UI thread from onPostExecute, which is why the superclass's onPostExecute is
         * called here.
         */
        protected void handleResult(Integer errorCode) {
            super.onPostExecute(errorCode);
            // 取消进度条对话框
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            if (context == null) {
                LogUtil.w(logTag, "onPostExecute -> Activity has been destroyed!");
                return;
            }

            // 0 shows a success result whose dismiss listener leaves for login. Each other listed
            // code shows its own message resource with -1 as the third argument. Any unlisted
            // code, 176 included, shows the generic server-error text.
            switch (errorCode) {
                case 0:
                    // 修改成功后回到登录界面
                    PromptUtil.showProgressResult(context, getString(R.string.common_modifyok_msg), 0, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // After calling finishActivitys(true) on the application,
                            // LoginActivity is started with extra_flag true and
                            // FLAG_ACTIVITY_CLEAR_TOP, then this activity finishes.
                            MyApplication.getInstance().finishActivitys(true);
                            Intent intent = new Intent(context, LoginActivity.class);
                            intent.putExtra("extra_flag", true);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);

                            finish();
                        }
                    });
                    break;

                case 170:
                    PromptUtil.showProgressResult(context, context.getString(R.string.common_network_error_msg), -1, null);
                    break;

                case 10130:
                    PromptUtil.showProgressResult(context, getString(R.string.setting_pwd_notsame_three_msg), -1, null);
                    break;

                case 10110:
                    PromptUtil.showProgressResult(context, getString(R.string.setting_pwdmodify_oldpwd_error_msg), -1, null);
                    break;

                case 10146:
                    PromptUtil.showProgressResult(context, context.getString(R.string.password_complex_length_invalid_msg), -1, null);
                    break;

                case 10147:
                    PromptUtil.showProgressResult(context, context.getString(R.string.password_complex_1_invalid_msg), -1, null);
                    break;

                case 10148:
                    PromptUtil.showProgressResult(context, context.getString(R.string.password_complex_2_invalid_msg), -1, null);
                    break;

                case 10149:
                    PromptUtil.showProgressResult(context, context.getString(R.string.password_complex_3_invalid_msg), -1, null);
                    break;

                default:
                    PromptUtil.showProgressResult(context, context.getString(R.string.common_server_errorresponse_msg), -1, null);
                    break;
            }
        }
    }

    /**
     * 校验原密码
     */
    private boolean verifyOldPassword() {
        // 进行本地判断
        int verifyCode = VerifyUtil.isPasswordValid(context, oldPassword);
        // Maps the code from VerifyUtil.isPasswordValid: 0 passes; 3020 shows the empty-old toast
        // and puts the cursor at the start of the field; 2021 shows the pattern toast and puts the
        // cursor at the end of the text; any other code is logged and fails.
        if (verifyCode == 0) {

        } else if (verifyCode == 3020) {
            PromptUtil.showToastMessage(context.getString(R.string.setting_oldpassword_empty_msg),
                    context, true);
            oldPwdEt.requestFocus();
            oldPwdEt.setSelection(0);
            return false;
        } else if (verifyCode == 2021) {
            PromptUtil.showToastMessage(context.getString(R.string.login_password_pattern_errormsg),
                    context, true);
            oldPwdEt.requestFocus();
            oldPwdEt.setSelection(oldPwdEt.getText().length());
            return false;
        } else {
            // Unrecognised codes fail rather than pass.
            LogUtil.w(logTag, "unknown verifyCode = %d", verifyCode);
            return false;
        }
        return true;
    }

    /**
     * 校验新密码
     */
    private boolean verifyNewPassword() {
        // 进行本地判断
        int verifyCode = VerifyUtil.isPasswordValid(context, newPassword);
        // Same mapping as verifyOldPassword, applied to the new password and its field.
        if (verifyCode == 0) {

        } else if (verifyCode == 3020) {
            PromptUtil.showToastMessage(context.getString(R.string.setting_newpassword_empty_msg),
                    context, true);
            newPwdEt.requestFocus();
            newPwdEt.setSelection(0);
            return false;
        } else if (verifyCode == 2021) {
            PromptUtil.showToastMessage(context.getString(R.string.login_password_pattern_errormsg),
                    context, true);
            newPwdEt.requestFocus();
            newPwdEt.setSelection(newPwdEt.getText().length());
            return false;
        } else {
            LogUtil.w(logTag, "unknown verifyCode = %d", verifyCode);
            return false;
        }
        return true;
    }

    /**
     * 校验确认新密码
     */
    private boolean verifyAgainNewPassword() {
        // 进行本地判断
        int verifyCode = VerifyUtil.isPasswordValid(context, againPassword);
        // Same mapping again, for the confirmation field.
        if (verifyCode == 0) {

        } else if (verifyCode == 3020) {
            PromptUtil.showToastMessage(context.getString(R.string.setting_againpassword_empty_msg),
                    context, true);
            againPwdEt.requestFocus();
            againPwdEt.setSelection(0);
            return false;
        } else if (verifyCode == 2021) {
            PromptUtil.showToastMessage(context.getString(R.string.login_password_pattern_errormsg),
                    context, true);
            againPwdEt.requestFocus();
            againPwdEt.setSelection(againPwdEt.getText().length());
            return false;
        } else {
            LogUtil.w(logTag, "unknown verifyCode = %d", verifyCode);
            return false;
        }
        return true;

    }
}
