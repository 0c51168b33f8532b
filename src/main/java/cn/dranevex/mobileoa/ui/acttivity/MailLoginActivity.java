/*
 * Shows a mail sign-in screen for the account already stored in AppConfig and sends the
 * credentials to the server. The email field shows only the stored address and cannot be edited,
 * and the login button follows whether the password field has text. Clicking login RSA-encrypts
 * the stored email and the typed password and passes them to MobileOAProtocol.signIn. The callback
 * shows a progress dialog from onBegin to onEnd. On success it saves the tokens and user info,
 * fetches a key from MailNetHttp, stores the password AES-encrypted with that key, and finishes
 * with result code 100.
 */
package cn.dranevex.mobileoa.ui.acttivity;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.dranevex.mobileoa.AppConfig;
import cn.dranevex.mobileoa.R;
import cn.dranevex.mobileoa.model.LoginModel;
import cn.dranevex.mobileoa.model.RootModel;
import cn.dranevex.mobileoa.protocol.IProcotolCallback;
import cn.dranevex.mobileoa.protocol.MobileOAProtocol;
import cn.dranevex.mobileoa.ui.BaseActivity;
import cn.dranevex.mobileoa.util.AESUtils;
import cn.dranevex.mobileoa.util.MailNetHttp;
import cn.dranevex.mobileoa.util.RSAUtilNew;
import cn.dranevex.mobileoa.view.CustomEditText;
import cn.dranevex.mobileoa.view.MoaToast;
import cn.dranevex.mobileoa.view.TabBarView;

import com.apkfuns.xprogressdialog.XProgressDialog;

/**
 * 登录邮箱
 */
public class MailLoginActivity extends BaseActivity {
    private static final String TAG = "MailLoginActivity";
    private TabBarView tbvBar;
    private EditText mCetEmail;
    private CustomEditText mCetpassword;   //密码
    private Button mBtnLogin;            //登录

    private XProgressDialog mDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_mail);
        initView();
        loadDataAndShowUi();
        registerListener();
    }

    @Override
    public void initView() {
        tbvBar = (TabBarView) findViewById(R.id.maillogin_tbv_bar);
        tbvBar.setTitle("登录");
        tbvBar.setBackListener(closeListener);
        mCetEmail = (EditText) findViewById(R.id.et_activity_mail_login_email);
        mCetpassword = (CustomEditText) findViewById(R.id.cet_activity_mail_login_password);
        mCetpassword.addTextChangedListener(_watcher);
        mBtnLogin = (Button) findViewById(R.id.btn_activity_mail_login_login);

    }

    @Override
    public void loadDataAndShowUi() {
        // Only the part before the first "@" is shown, so "name@host" appears as "name". The field
        // is then disabled, and login reads the full email from AppConfig rather than from this
        // field.
        String email = AppConfig.getInstance(this).email();
        mCetEmail.setText(email.split("@")[0]);
        mCetEmail.setEnabled(false);
    }

    @Override
    public void registerListener() {
        mBtnLogin.setOnClickListener(_login);
    }


    private TextWatcher _watcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // This checks the field's current text rather than the argument s. An empty password
            // disables the button and any text enables it.
            if (TextUtils.isEmpty(mCetpassword.getText())) {
                mBtnLogin.setEnabled(false);
            } else {
                mBtnLogin.setEnabled(true);
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void afterTextChanged(Editable s) {
        }
    };

    private View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }

    };

    private View.OnClickListener _login = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Both values are RSA-encrypted with the public key before sending. The name is the
            // full stored email, not the shortened text shown in the field.
            String name = RSAUtilNew.encryptByPublic(AppConfig.getInstance(context).email());
            String password = RSAUtilNew.encryptByPublic(mCetpassword.getText().toString());


            MobileOAProtocol.getInstance().signIn(name, password, _callback);
        }

    };
    private IProcotolCallback<RootModel<LoginModel>> _callback = new IProcotolCallback<RootModel<LoginModel>>() {

        @Override
        public void onBegin() {
            // A new dialog is created only when none is showing, so repeated begin calls do not
            // stack dialogs.
            if (mDialog == null || !mDialog.isShowing()) {
                mDialog = new XProgressDialog(context, getString(R.string.progress_login), XProgressDialog.THEME_SPOT);
                mDialog.show();
            }
        }

        @Override
        public void onResult(RootModel<LoginModel> data) {

            // A non-zero code means the request failed. The server's message is shown and nothing
            // is stored. Null content returns without any toast.
            if (data.getCode() != 0) {
                String msg = data.getMessage();
                showToast(msg);
                return;
            }

            LoginModel model = data.getContent();
            if (model == null) {
                return;
            }
            // As in LoginActivity: the server sends these fields encrypted.
            model.decryptSomeField();

            // A success value of 0 means signed in and 1 means wrong account or password. Any
            // other value gets the generic retry toast.
            if (model.getSuccess() == 0) {
                AppConfig.getInstance(context).setUserToken(model.getUserToken());
                AppConfig.getInstance(context).setSSOToken(model.getSsoToken());
                AppConfig.getInstance(context).setTailnumber(model.getTailnumber());
                AppConfig.getInstance(context).setUserInfo(model.getInfo());
                // The login flag is set only after the tokens and user info above have been
                // stored.
                AppConfig.getInstance(context).login(true);

                AppConfig.getInstance(context).setQsUid(model.getQsUid());
                AppConfig.getInstance(context).setQsToken(model.getQsToken());

                // The password is read now so the key callback can use it later; the anonymous
                // class needs it final.
                final String password = mCetpassword.getText().toString();
                MailNetHttp.getInstance().postKeyTask(context, new MailNetHttp.TaskKeyCallback() {

                    @Override
                    public void onFail() {

                        showToast("登录失败请重试");
                    }

                    @Override
                    public void onResult(String statusString, final String newKey) {

                        Log.d("wolf", "MailLoginActivity newKey received");
                        // Only the AES ciphertext made with the fetched key is stored, not the
                        // typed password. The result is set and the screen closed only here, so on
                        // onFail the user stays on this screen with a toast.
                        String ciphertext = AESUtils.encryptGYAES(password, newKey);
                        AppConfig.getInstance(context).setPwd(ciphertext);
                        setResult(100);
                        finish();
                    }
                });

            } else if (model.getSuccess() == 1) {

                showToast(context.getString(R.string.toast_account_or_password_error));

            } else {
                showToast("登录失败请重试");
            }
        }

        @Override
        public void onEnd() {
            if (mDialog != null && mDialog.isShowing())
                mDialog.dismiss();
        }
    };
    private Handler mHandler = new Handler();

    /**
     * Toasts are posted to the Handler created along with the activity, so they run on that thread
     * whichever thread calls this method.
     */
    private void showToast(final String msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                MoaToast.makeText(MailLoginActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

}
