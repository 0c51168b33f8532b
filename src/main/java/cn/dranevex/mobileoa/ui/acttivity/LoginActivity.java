/*
 * Runs the sign-in screen. It fills the account field from the launching intent or the saved user
 * name, and it enables the login button only while the required fields hold text. On click it
 * RSA-encrypts the full address and the password and sends them through MobileOAProtocol, with or
 * without a picture captcha. The shared _callback then branches on the returned success value: it
 * stores tokens and opens the main screen, reveals or refreshes the captcha, or fades in a mask
 * and opens the verification-code screen. A result from that screen either opens the lock-pattern
 * screen or offers a dial dialog gated by the call permission.
 */
package cn.dranevex.mobileoa.ui.acttivity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.dranevex.mobileoa.AppConfig;
import cn.dranevex.mobileoa.LastingaConfig;
import cn.dranevex.mobileoa.R;
import cn.dranevex.mobileoa.constant.ActSkipConstants;
import cn.dranevex.mobileoa.model.LoginModel;
import cn.dranevex.mobileoa.model.PicCaptchaModel;
import cn.dranevex.mobileoa.model.RootModel;
import cn.dranevex.mobileoa.permission.PermissionService;
import cn.dranevex.mobileoa.permission.PermissionServiceImpl;
import cn.dranevex.mobileoa.protocol.IProcotolCallback;
import cn.dranevex.mobileoa.protocol.MobileOAProtocol;
import cn.dranevex.mobileoa.support.ActSkip;
import cn.dranevex.mobileoa.ui.BaseActivity;
import cn.dranevex.mobileoa.util.AESUtils;
import cn.dranevex.mobileoa.util.AppUtil;
import cn.dranevex.mobileoa.util.MailNetHttp;
import cn.dranevex.mobileoa.util.RSAUtilNew;
import cn.dranevex.mobileoa.util.StatusBarUtil;
import cn.dranevex.mobileoa.view.CustomEditText;
import cn.dranevex.mobileoa.view.MoaToast;
import cn.jpush.android.api.JPushInterface;

import com.apkfuns.xprogressdialog.XProgressDialog;

import java.io.IOException;

import android.util.Base64;

public class LoginActivity extends BaseActivity {

    /**
     * The layout must be set before ButterKnife.bind and initView look up views, and initView must
     * run before loadDataAndShowUi and registerListener, which use the fields it assigns.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        StatusBarUtil.StatusBarLightMode(this);
        initView();
        loadDataAndShowUi();
        registerListener();
    }

    private static final String TAG = "LoginActivity";
    public static final String EMAIL_KEY = "email";
    public static final String LOCK_PATTERN = "LockPattern";

    private CustomEditText mCetEmail;
    private CustomEditText mCetpassword;
    private CustomEditText mCetImgCaptcha;
    private Button mBtnLogin;
    private Button mBtnPrivacy;
    private View mVMask;

    /**
     * Toggled by _privacy; _login sends nothing while it is false, so the box must be ticked in
     * each new instance of this screen.
     */
    private boolean bPrivacy = false; // 按钮选中状态
    private XProgressDialog mDialog;

    private static final int RC_CAMERA_AND_LOCATION = 1;

    @Override
    public void initView() {
        mCetEmail = (CustomEditText) findViewById(R.id.cet_activity_login_email);
        mCetpassword = (CustomEditText) findViewById(R.id.cet_activity_login_password);
        mCetImgCaptcha = (CustomEditText) findViewById(R.id.cet_activity_login_img_captcha);
        mBtnLogin = (Button) findViewById(R.id.btn_activity_login_login);
        mBtnPrivacy = (Button) findViewById(R.id.btn_activity_login_privacy);
        mVMask = findViewById(R.id.v_activity_login_mask);
    }



    @Override
    public void loadDataAndShowUi() {
        // An address passed in the intent wins; only when it is absent or empty does the last
        // saved user name fill the field.
        String email = getIntent().getStringExtra(EMAIL_KEY);
        mCetEmail.setText(TextUtils.isEmpty(email) ? "" : email);
        if (TextUtils.isEmpty(email)) {
            String userName = LastingaConfig.getInstance(context).userName();
            mCetEmail.setText(TextUtils.isEmpty(userName) ? "" : userName);
        }
        // lockPattern is true when the intent carries no LOCK_PATTERN text; oldLockPattern keeps
        // that first value so _login can restore it when the saved user signs in again.
        lockPattern = TextUtils.isEmpty(getIntent().getStringExtra(LOCK_PATTERN));
        oldLockPattern = lockPattern;
    }

    @Override
    public void registerListener() {
        // All three fields share one watcher, so the login button's enabled state is recomputed
        // after an edit to any of them.
        mCetEmail.addTextChangedListener(_watcher);
        mCetpassword.addTextChangedListener(_watcher);
        mCetImgCaptcha.addTextChangedListener(_watcher);

        // Tapping the captcha image asks for a new one, which arrives in _picCaptchaCallback.
        mCetImgCaptcha.getImgCodeView().setOnClickListener(_refreshPicCaptcha);

        mBtnLogin.setOnClickListener(_login);
        mBtnPrivacy.setOnClickListener(_privacy);

        // The label beside the checkbox toggles the same state as the button itself.
        findViewById(R.id.tv_activity_login_privacy).setOnClickListener(_privacy);
    }

    private View.OnClickListener _privacy = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each click flips the flag and swaps the drawable to match, so the button image
            // follows bPrivacy.
            bPrivacy = !bPrivacy;
            if (bPrivacy) {
                mBtnPrivacy.setBackgroundResource(R.drawable.select_people_selected);
            } else {
                mBtnPrivacy.setBackgroundResource(R.drawable.select_people_normal);
            }
        }
    };


    /**
     * Returns true when account and password are non-empty, and also requires captcha text once
     * the captcha field is visible; that field only appears after a login response asks for it.
     */
    private boolean enabled() {
        if (mCetImgCaptcha.getVisibility() == View.VISIBLE) {
            return !(TextUtils.isEmpty(mCetEmail.getText()) || TextUtils.isEmpty(mCetpassword.getText())
                    || TextUtils.isEmpty(mCetImgCaptcha.getText()));
        }
        return !(TextUtils.isEmpty(mCetEmail.getText()) || TextUtils.isEmpty(mCetpassword.getText()));
    }

    private TextWatcher _watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only this callback acts; the before and after callbacks do nothing.
            mBtnLogin.setEnabled(enabled());
        }
        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private boolean lockPattern = true;
    private boolean oldLockPattern;


    private View.OnClickListener _login = new View.OnClickListener() {
        // Both sign-in requests report here, so each success value is handled the same way whether
        // or not a captcha was sent.
        private IProcotolCallback<RootModel<LoginModel>> _callback = new IProcotolCallback<RootModel<LoginModel>>() {
            @Override
            public void onBegin() {
                // A new dialog is created unless one is already showing, and kept in mDialog so
                // onEnd can dismiss it.
                if (mDialog == null || !mDialog.isShowing()) {
                    mDialog = new XProgressDialog(context, getString(R.string.progress_login), XProgressDialog.THEME_SPOT);
                    mDialog.show();
                }
            }

            @Override
            public void onResult(RootModel<LoginModel> rootModel) {
                // A non-zero code shows the server message and stops; a null content also ends
                // handling, with no message.
                if (rootModel.getCode() != 0) {
                    MoaToast.makeText(context, rootModel.getMessage(), Toast.LENGTH_SHORT).show();
                    return;
                }
                final LoginModel loginModel = rootModel.getContent();
                if (loginModel != null) {
                    // decryptSomeField is called before any field of the model is read below.
                    loginModel.decryptSomeField();
                } else {
                    return;
                }


                // Success 0 saves the account name, tokens, tail number, full address and user
                // info, marks the user logged in, then opens the main screen and finishes this
                // one.
                if (loginModel.getSuccess() == 0) { // 登录成功
                    Log.d("======login======", "LoginActivity tailNumber:" + loginModel.getTailnumber());
                    LastingaConfig.getInstance(context).userName(mCetEmail.getText().toString().trim());
                    AppConfig.getInstance(context).setUserToken(loginModel.getUserToken());
                    AppConfig.getInstance(context).setSSOToken(loginModel.getSsoToken());
                    AppConfig.getInstance(context).setTailnumber(loginModel.getTailnumber());
                    AppConfig.getInstance(context).setEmail(getEmail());
                    AppConfig.getInstance(context).setUserInfo(loginModel.getInfo());
                    AppConfig.getInstance(context).login(true);
                    AppConfig.getInstance(context).setQsUid(loginModel.getQsUid());
                    AppConfig.getInstance(context).setQsToken(loginModel.getQsToken());
                    // The password text is captured now because the key request completes later;
                    // the saved password is the AES result of the plain text under the string that
                    // request returns, and nothing is saved if it fails.
                    final String password = mCetpassword.getText().toString();
                    MailNetHttp.getInstance().postKeyTask(context, new MailNetHttp.TaskKeyCallback() {
                        @Override
                        public void onResult(String requestType, String requestStr) {
                            String ciphertext = AESUtils.encryptGYAES(password, requestStr);
                            AppConfig.getInstance(context).setPwd(ciphertext);
                        }

                        @Override
                        public void onFail() {
                        }
                    });

                    // Registers the account's address as this device's push alias.
                    JPushInterface.setAlias(context, loginModel.getInfo().getEmail(), null); //注册别名和标签 设置唯一别名

                    ActSkip.toMain(context);
                    finish();
                } else if (loginModel.getSuccess() == 1) { // 用户名密码错误
                    MoaToast.makeText(context, context.getString(R.string.toast_account_or_password_error), Toast.LENGTH_SHORT).show();
                    loadImg(loginModel.getImage());
                } else if (loginModel.getSuccess() == 2) { // 需要图形验证码
                    mCetImgCaptcha.setVisibility(View.VISIBLE);
                    mBtnLogin.setEnabled(enabled());
                    loadImg(loginModel.getImage());
                } else if (loginModel.getSuccess() == 3){
                    // 需要手机验证
                    anim(mVMask, true);
                    // Value 3 fades in the mask, copies the full address and trimmed user name
                    // into the model and opens the verification screen; onActivityResult handles
                    // its results, and onResume fades the mask out again on return.
                    loginModel.setEmail(getEmail());
                    loginModel.setUserName(mCetEmail.getText().toString().trim());
                    ActSkip.toVerificationCode(activity, loginModel);
                } else if (loginModel.getSuccess() == 4){ // 图形验证码错误
                    MoaToast.makeText(context, context.getString(R.string.toast_pic_captcha_error), Toast.LENGTH_SHORT).show();
                    loadImg(loginModel.getImage());
                } else if (loginModel.getSuccess() == 6) {
                    MoaToast.makeText(context, context.getString(R.string.toast_create_captcha_failure), Toast.LENGTH_SHORT).show();
                } else if (loginModel.getSuccess() == 8) {
                    MoaToast.makeText(context, context.getString(R.string.toast_system_exception), Toast.LENGTH_SHORT).show();
                } else if (loginModel.getSuccess() == 7) {
                    MoaToast.makeText(context, "生成短信验证码失败", Toast.LENGTH_SHORT).show();
                } else if (loginModel.getSuccess() == 13) {
                    MoaToast.makeText(context, context.getString(R.string.toast_sms_repeat_request), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onEnd() {
                // Dismisses only a dialog that is still showing, so an end without a matching
                // begin does nothing.
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        };

        @Override
        public void onClick(View view) {
            // Without the privacy box ticked, a toast is shown and no request is made.
            if(!bPrivacy) {
                MoaToast.makeText(context, "请您勾选隐私条款", Toast.LENGTH_SHORT).show();
                return;
            }

            try {
                // Typing the saved user name restores the original lock-pattern flag; any other
                // name sets it to true.
                if (mCetEmail.getText().toString().trim().equals(LastingaConfig.getInstance(context).userName())) {
                    lockPattern = oldLockPattern;
                } else {
                    lockPattern = true;
                }

                // Both values are RSA-encrypted with the public key before sending; any exception
                // here, including from encryption, is only printed and no request goes out.
                String email = RSAUtilNew.encryptByPublic(getEmail());
                String password = RSAUtilNew.encryptByPublic(mCetpassword.getText().toString());
                // Whether the captcha field is visible decides which of the two requests is sent.
                if (mCetImgCaptcha.getVisibility() == View.VISIBLE) { // 如果需要图形验证码
                    String picCaptcha = mCetImgCaptcha.getText().toString();
                    MobileOAProtocol.getInstance().signInWithPicCaptcha(email, password, picCaptcha, _callback);
                } else { // 不需要验证码
                    MobileOAProtocol.getInstance().signIn(email, password, _callback);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private View.OnClickListener _refreshPicCaptcha = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The refresh shows no progress dialog, because _picCaptchaCallback leaves onBegin and
            // onEnd empty.
            MobileOAProtocol.getInstance().getPicCaptcha(_picCaptchaCallback);
        }
    };

    private IProcotolCallback<RootModel<PicCaptchaModel>> _picCaptchaCallback = new IProcotolCallback<RootModel<PicCaptchaModel>>() {
        @Override
        public void onBegin() {

        }
        @Override
        public void onResult(RootModel<PicCaptchaModel> rootModel) {
            // A non-zero code shows the message, a non-zero success value is dropped silently, and
            // otherwise the new image replaces the current one.
            if (rootModel.getCode() != 0) {
                MoaToast.makeText(context, rootModel.getMessage(), Toast.LENGTH_SHORT).show();
                return;
            }
            if (rootModel.getContent().getSuccess() != 0) {
                return;
            }
            loadImg(rootModel.getContent().getImage());
        }
        @Override
        public void onEnd() {

        }
    };

    private static final String PREFIX = "data:image/jpeg;base64,";

    /**
     * Decodes base64 text into a bitmap on the captcha view; null or empty input, or text that
     * Base64 rejects, leaves the current image in place. The text is decoded as is, with no header
     * stripped.
     */
    private void loadImg(String image) {
        if (TextUtils.isEmpty(image)) {
            return;
        }

        byte[] bytes = null;
        try {
            bytes = Base64.decode(image, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        if (bytes != null) {
            mCetImgCaptcha.getImgCodeView().setImageBitmap(AppUtil.getPicFromBytes(bytes, null));
        }
    }

    private long mBackPressed;
    private static final int TIME_INTERVAL = 2000; // # milliseconds, desired time passed between two back presses.

    @Override
    public void onBackPressed() {
        // Back exits only when pressed again within TIME_INTERVAL of the last recorded press. For
        // example, presses at t and t+1500 exit, while t+2500 shows the toast again and restarts
        // the window. mBackPressed starts at 0, so the first press shows the toast.
        if (mBackPressed + TIME_INTERVAL > System.currentTimeMillis()) {
            super.onBackPressed();
            return;
        } else {
            Toast.makeText(getBaseContext(), getResources().getString(R.string.press_again_to_exit), Toast.LENGTH_SHORT).show();
            mBackPressed = System.currentTimeMillis();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to this screen fades the mask out, undoing the fade-in done before the
        // verification screen was opened.
        anim(mVMask, false);
    }

    /**
     * Fades the view for one second between transparent and opaque. Showing makes it visible first
     * so the fade can be seen, while hiding sets GONE only when the animation ends. setFillAfter
     * keeps the final alpha once it finishes.
     */
    private void anim(final View view, final boolean show) {
        if (show) {
            view.setVisibility(View.VISIBLE);
        }

        final AlphaAnimation animation = new AlphaAnimation(show ? 0 : 1, show ? 1 : 0);
        animation.setDuration(1000);
        animation.setInterpolator(new LinearInterpolator());
        animation.setFillAfter(true);
        view.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!show) {
                    view.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results for the captcha request code are handled. The success result opens the
        // lock-pattern screen and finishes this one, and the number-error result offers a dialog
        // whose dial button starts the permission request.
        if(requestCode == ActSkipConstants.ACT_SKIP_CAPTCHA_REQUEST_CODE) {
            if(resultCode == ActSkipConstants.ACT_SKIP_CAPTCHA_RESULT_CODE) {
                ActSkip.toLockPattern(context);
                finish();
            } else if(resultCode == ActSkipConstants.ACT_SKIP_CAPTCHA_NUMBER_ERROR_RESULT_CODE) { // 拨打电话
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("如手机号错误，请拨打400-000-0000或发邮件到hr@corp.example修改");
                builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.setPositiveButton("拨打客服", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        methodRequiresTwoPermission();
                    }
                });
                builder.create().show();
            }
        }
    }


    /**
     * Asks for CALL_PHONE with request code 5; dialling happens only in userAllowed, and a denial
     * does nothing.
     */
    private void methodRequiresTwoPermission() {
        String[] perms = {Manifest.permission.CALL_PHONE};
        PermissionServiceImpl.with(this)
                .requestCode(5)
                .callback(new PermissionService.RequestCallback() {
                    @Override
                    public void userAllowed(int requestCode, String... permissions) { // 有权限
                        callPhone();
                    }

                    @Override
                    public void userDenied(int requestCode, String... permissions) { // 拒绝权限

                    }
                })
                .request();
    }

    private void callPhone() {
        // ACTION_DIAL opens the dialler with the number filled in rather than placing the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "400-000-0000"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private String getEmail() {
        // Lower-cases the trimmed account name and appends the fixed mail domain, so " Abc "
        // becomes "abc" followed by the domain.
        return mCetEmail.getText().toString().trim().toLowerCase() + "@corp.example";
    }

    @Override
    protected int getDefaultStatusBarColor() {
        return ContextCompat.getColor(context, R.color.color_00000000);
    }


    @BindView(R.id.tv_phone_login)
    TextView tvPhoneLogin;
    @BindView(R.id.privacy_verb)
    TextView privacyVerb;

    /**
     * Click routing for the two ButterKnife-bound views: phone-number login, and the privacy
     * policy page in the in-app web view.
     */
    @OnClick({R.id.tv_phone_login, R.id.privacy_verb})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_phone_login:
                PhoneNumLoginActivity.jumpPhoneNumLoginActivity(this);
                break;
            case R.id.privacy_verb:
                ActSkip.toSystemWebView(this, "", null, "https://moa.corp.example/privacyPolicy.html");
                break;
        }
    }
}
