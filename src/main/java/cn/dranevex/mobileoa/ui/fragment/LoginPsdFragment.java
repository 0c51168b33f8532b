/*
 * Signs a user in with a phone number and password, and with a picture captcha when the server
 * asks for one. The host must be a PhoneNumLoginActivity. Text watchers on the input fields keep
 * the login button enabled only while checkContent passes. The visibility of layoutCode decides
 * whether the captcha is required and whether it is sent. login() checks the number, sets the
 * host's lock-pattern flag, passes both credentials through RSAUtilNew.encryptByPublic and calls
 * smsPasswordLogin. On success the returned tokens and user info go into AppConfig and the main
 * screen opens; on failure the server response turns the captcha row on or off.
 */
package cn.dranevex.mobileoa.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.dranevex.mobileoa.AppConfig;
import cn.dranevex.mobileoa.LastingaConfig;
import cn.dranevex.mobileoa.R;
import cn.dranevex.mobileoa.model.RootModel;
import cn.dranevex.mobileoa.model.SmsPasswordLoginBean;
import cn.dranevex.mobileoa.protocol.IProcotolCallback;
import cn.dranevex.mobileoa.protocol.MobileOAProtocol;
import cn.dranevex.mobileoa.support.ACache;
import cn.dranevex.mobileoa.support.ActSkip;
import cn.dranevex.mobileoa.ui.acttivity.GetBackPasswordActivity;
import cn.dranevex.mobileoa.ui.acttivity.LoginActivity;
import cn.dranevex.mobileoa.ui.acttivity.PhoneNumLoginActivity;
import cn.dranevex.mobileoa.util.AppUtil;
import cn.dranevex.mobileoa.util.RSAUtilNew;
import cn.dranevex.mobileoa.view.CustomEditText;
import cn.dranevex.mobileoa.view.MoaToast;
import cn.jpush.android.api.JPushInterface;

import com.apkfuns.xprogressdialog.XProgressDialog;

public class LoginPsdFragment extends Fragment {
    @BindView(R.id.phone_num)
    CustomEditText phoneNum;
    @BindView(R.id.password)
    CustomEditText EtPassword;
    @BindView(R.id.et_code)
    EditText etCode;
    @BindView(R.id.iv_code)
    ImageView ivCode;
    @BindView(R.id.layout_code)
    RelativeLayout layoutCode;
    @BindView(R.id.login)
    Button login;
    private Unbinder unbinder;
    @BindView(R.id.to_email_login)
    TextView toEmailLogin;
    @BindView(R.id.to_forget_psd)
    TextView toForgetPsd;
    @BindView(R.id.et_code_edittext_clear)
    ImageView etCodeEdittextClear;
    /**
     * Set in onAttach and used as the Context for dialogs, toasts, configs and navigation; it is
     * finished after a successful login or a switch to email login.
     */
    private PhoneNumLoginActivity activity;
    private XProgressDialog mDialog;
    /**
     * Captcha text read at the start of each login; it is empty when the captcha row is not
     * visible.
     */
    private String picCaptcha;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be a PhoneNumLoginActivity; any other host throws
        // ClassCastException on attach.
        activity = (PhoneNumLoginActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_psd, container, false);
        // Binding must happen before initview, which reads the bound fields; the Unbinder is kept
        // for onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        initview();
        return view;
    }

    private void initview() {
        setContextListener(phoneNum.getEtText());
        setContextListener(etCode);
        setContextListener(EtPassword.getEtText());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // Clearing through setText fires each field's watcher, so checkContent runs again and
            // the login button ends up disabled.
            phoneNum.getEtText().setText("");
            etCode.setText("");
            EtPassword.getEtText().setText("");
        }
    }

    /**
     * Every watched field re-evaluates the login button after each edit; only the captcha field
     * also toggles its clear icon, which shows while it holds text.
     */
    private void setContextListener(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (editText.getId() == R.id.et_code) {
                    etCodeEdittextClear.setVisibility(isEmpty(etCode) ? View.INVISIBLE : View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                login.setEnabled(checkContent());
            }
        });
    }

    /**
     * With the captcha row visible, phone, password and captcha must all be non-empty; otherwise
     * only phone and password are needed. For example, with phone and password filled but an empty
     * captcha, this gives false while the row is visible and true once the row is gone.
     */
    public boolean checkContent() {
        if (layoutCode.getVisibility() == View.VISIBLE) {
            if (isEmpty(phoneNum.getEtText())
                    || isEmpty(EtPassword.getEtText())
                    || isEmpty(etCode)) {
                return false;
            } else {
                return true;
            }
        } else {
            if (isEmpty(phoneNum.getEtText()) || isEmpty(EtPassword.getEtText())) {
                return false;
            } else {
                return true;
            }
        }
    }

    public boolean isEmpty(EditText text) {
        // TextUtils.isEmpty only checks for null or zero length, so a field holding only spaces
        // counts as filled here.
        if (TextUtils.isEmpty(text.getText().toString())) {
            return true;
        }
        return false;
    }

    @OnClick({R.id.login, R.id.to_email_login, R.id.to_forget_psd, R.id.iv_code, R.id.et_code_edittext_clear})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.login:
                login();
                break;
            case R.id.to_email_login:
                // Switching to email login replaces this screen by finishing the host, while the
                // forgot-password screen below is opened on top of it.
                startActivity(new Intent(activity, LoginActivity.class));
                activity.finish();
                break;
            case R.id.to_forget_psd:
                startActivity(new Intent(activity, GetBackPasswordActivity.class));
                break;
            case R.id.et_code_edittext_clear:
                etCode.setText("");
                break;
            case R.id.iv_code:
                break;
        }
    }

    private void login() {
        try {
            picCaptcha = (layoutCode.getVisibility() == View.VISIBLE) ? etCode.getText().toString().trim() : "";
            String phone = phoneNum.getText().toString().trim();
            // Only a minimum length is checked: a 10-character entry is rejected with a toast
            // before anything is sent, while 11 or more characters pass.
            if (phone.length() < 11) {
                MoaToast.makeText(activity, getString(R.string.input_11_number), Toast.LENGTH_SHORT).show();
                return;
            }
            // A number other than the stored user name forces the lock-pattern flag on; the same
            // user keeps the host's earlier setting.
            if (!phone.equals(LastingaConfig.getInstance(activity).userName())) {
                activity.setLockPattern(true);
            } else {
                activity.setLockPattern(activity.isOldLockPattern());
            }
            // Encryption comes after the length check and the user-name comparison, because both
            // need the plain number.
            phone = RSAUtilNew.encryptByPublic(phone);
            String password = RSAUtilNew.encryptByPublic(EtPassword.getText().toString().trim());
            MobileOAProtocol.getInstance().smsPasswordLogin(phone, password, picCaptcha, new IProcotolCallback<RootModel<SmsPasswordLoginBean>>() {
                @Override
                public void onBegin() {
                    // A new progress dialog is only created when none is showing, so repeated
                    // onBegin calls do not stack dialogs.
                    if (mDialog == null || !mDialog.isShowing()) {
                        mDialog = new XProgressDialog(activity, getString(R.string.progress_login), XProgressDialog.THEME_SPOT);
                        mDialog.show();
                    }
                }

                @Override
                public void onResult(RootModel<SmsPasswordLoginBean> callret) {
                    final SmsPasswordLoginBean bean = callret.getContent();
                    // Code 0 means success: tokens, user info, login state, email and push alias
                    // are all recorded before moving to the main screen.
                    if (callret.getCode() == 0) {
                        AppConfig.getInstance(activity).setUserToken(bean.getUserToken());
                        AppConfig.getInstance(activity).setSSOToken(bean.getSsoToken());
                        AppConfig.getInstance(activity).setUserInfo(bean.getInfo());
                        AppConfig.getInstance(activity).login(true);
                        AppConfig.getInstance(activity).setQsUid(bean.getQsUid());
                        AppConfig.getInstance(activity).setQsToken(bean.getQsToken());
                        AppConfig.getInstance(activity).setEmail(bean.getInfo().getEmail());
                        JPushInterface.setAlias(activity, bean.getInfo().getEmail(), null);

                        ACache.get(activity).getAsString("lockPattern" + AppConfig.getInstance(activity).compno());
                        ActSkip.toMain(activity);
                        activity.finish();
                    } else {
                        // A failed login that returns a captcha image shows the captcha row and
                        // loads the image; otherwise the row is hidden, so checkContent and login
                        // stop using etCode.
                        if (callret.getContent() != null && !TextUtils.isEmpty(callret.getContent().getPicCaptcha())) {
                            layoutCode.setVisibility(View.VISIBLE);
                            //加载图片验证码
                            AppUtil.loadImg(ivCode, callret.getContent().getPicCaptcha());
                        } else {
                            layoutCode.setVisibility(View.GONE);
                        }
                        MoaToast.makeText(activity, callret.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onEnd() {
                    // Dismisses the dialog only while it is still showing.
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                }
            });
        } catch (Exception e) {
            // Any exception raised in the attempt, including one from encryption, is printed and
            // the attempt stops here.
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bound views; the fields are null after this, so no view access may follow.
        unbinder.unbind();
    }
}
