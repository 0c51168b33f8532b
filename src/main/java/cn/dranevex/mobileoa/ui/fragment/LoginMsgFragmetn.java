/*
 * Drives the SMS login step: the user enters a phone number, an ID number and a picture captcha,
 * and must tick a privacy box before asking for an SMS code. ButterKnife binds the views in
 * onCreateView and releases them in onDestroyView. The captcha image is fetched when the view is
 * created, when the image is tapped, and after any failed SMS request. Text watchers show each
 * field's clear icon while it has text and enable the get-code button only when all three fields
 * are filled. On success the entered values go to GetMsgCodeActivity.
 */
package cn.dranevex.mobileoa.ui.fragment;

import android.app.Activity;
import android.content.Context;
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

import cn.dranevex.mobileoa.R;
import cn.dranevex.mobileoa.model.GetPicCaptchaModel;
import cn.dranevex.mobileoa.model.RootModel;
import cn.dranevex.mobileoa.protocol.IProcotolCallback;
import cn.dranevex.mobileoa.protocol.MobileOAProtocol;
import cn.dranevex.mobileoa.support.ActSkip;
import cn.dranevex.mobileoa.ui.acttivity.GetMsgCodeActivity;
import cn.dranevex.mobileoa.util.AppUtil;
import cn.dranevex.mobileoa.util.RSAUtilNew;
import cn.dranevex.mobileoa.view.MoaToast;

public class LoginMsgFragmetn extends Fragment {

    /**
     * Set in onAttach and used for toasts, navigation and finishing; it is null before the
     * fragment is attached.
     */
    private Activity activity;
    /**
     * Privacy consent, flipped by privacyOnclick; it starts false, so getCode refuses until the
     * box has been ticked.
     */
    private boolean bPrivacy = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_msg, container, false);
        // Binding must come before initview, which uses the bound fields; the unbinder is kept for
        // onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        initview();
        // The first captcha request goes out as soon as the view exists, so the image can arrive
        // before the user reaches the field.
        getLoginPicCaptcha();
        return view;
    }

    private void getLoginPicCaptcha() {
        MobileOAProtocol.getInstance().getLoginPicCaptcha(new IProcotolCallback<RootModel<GetPicCaptchaModel>>() {
            @Override
            public void onBegin() {
            }

            @Override
            public void onEnd() {

            }

            @Override
            public void onResult(RootModel<GetPicCaptchaModel> model) {
                // A code of 0 counts as success; any other code shows the server's message
                // instead.
                if (model.getCode() == 0) {
                    // ButterKnife clears ivCode on unbind, so a reply after onDestroyView is dropped.
                    if (ivCode != null) {
                        AppUtil.loadImg(ivCode, model.getContent().getPicCaptcha());
                    }
                } else {
                    MoaToast.makeText(activity, model.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void initview() {
        // The same watcher logic is attached to all three fields, so each edit updates that
        // field's clear icon and the button state.
        setContextListener(phoneNum);
        setContextListener(idcardNum);
        setContextListener(etCode);
        // The label and the box both toggle the same flag, so tapping either one has the same
        // effect.
        tvPrivacyVerb.setOnClickListener(view -> privacyOnclick());
        mBtnPrivacy.setOnClickListener(view -> privacyOnclick());
        privacyVerb.setOnClickListener(view -> ActSkip.toWebView(this, "", null, "https://moa.example/privacyPolicy.html"));
    }

    private void privacyOnclick() {
        // Each tap flips the flag and the background follows it; for example, two taps bring the
        // box back to unselected.
        bPrivacy = !bPrivacy;
        if (bPrivacy) {
            mBtnPrivacy.setBackgroundResource(R.drawable.select_people_selected);
        } else {
            mBtnPrivacy.setBackgroundResource(R.drawable.select_people_normal);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Clearing on hide fires the text watchers, so the clear icons hide and the get-code
        // button becomes disabled again.
        if (hidden) {
            phoneNum.setText("");
            etCode.setText("");
            idcardNum.setText("");
        }
    }

    private void setContextListener(EditText et) {
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The shared watcher branches on the id of the field it was attached to and
                // updates only that field's clear icon.
                switch (et.getId()) {
                    case R.id.phone_num:
                        // INVISIBLE rather than GONE keeps the icon's space, so the layout does
                        // not shift while typing.
                        phoneNumEdittextClear.setVisibility(isEmpty(phoneNum) ? View.INVISIBLE : View.VISIBLE);
                        break;
                    case R.id.idcard_num:
                        idcardNumEdittextClear.setVisibility(isEmpty(idcardNum) ? View.INVISIBLE : View.VISIBLE);
                        break;
                    case R.id.et_code:
                        etCodeEdittextClear.setVisibility(isEmpty(etCode) ? View.INVISIBLE : View.VISIBLE);
                        break;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputed after every edit in any of the three fields.
                btnGetCode.setEnabled(checkContent());
            }
        });
    }

    public boolean checkContent() {
        // Emptiness is judged on untrimmed text, so a field holding only spaces counts as filled
        // here even though getCode trims it.
        return !isEmpty(phoneNum) && !isEmpty(idcardNum) && !isEmpty(etCode);
    }

    public boolean isEmpty(EditText text) {
        return TextUtils.isEmpty(text.getText().toString());
    }

    /**
     * -------------------------------------------- 获取短信验证码 ---------------------------------------------
     */
    @OnClick({R.id.btn_get_code, R.id.phone_num_edittext_clear, R.id.idcard_num_edittext_clear, R.id.iv_code, R.id.et_code_edittext_clear, R.id.to_email_login})
    public void onViewClicked(View view) {
        // One handler serves six views and branches on the tapped view's id.
        switch (view.getId()) {
            case R.id.iv_code:
                getLoginPicCaptcha();
                break;
            case R.id.btn_get_code:
                getCode();
                break;
            case R.id.phone_num_edittext_clear:
                phoneNum.setText("");
                break;
            case R.id.idcard_num_edittext_clear:
                idcardNum.setText("");
                break;
            case R.id.et_code_edittext_clear:
                etCode.setText("");
                break;
            case R.id.to_email_login:
                // Leaves this login step by finishing the host activity.
                activity.finish();
                break;
        }
    }

    private void getCode() {
        // Checks run in order, privacy first and then phone length; each failure shows a toast and
        // sends no request.
        if (!bPrivacy) {
            MoaToast.makeText(activity, "请您勾选隐私条款", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only the trimmed length is checked, not the characters; for example, " 1234567890 "
        // trims to 10 characters and is rejected, while 11 or more pass.
        if (phoneNum.getText().toString().trim().length() < 11) {
            MoaToast.makeText(activity, getString(R.string.input_11_number), Toast.LENGTH_SHORT).show();
            return;
        }
        // Captured as finals so the callback can pass them on after the request completes.
        final String phone = phoneNum.getText().toString().trim();
        final String idcard = idcardNum.getText().toString().trim();
        final String code = etCode.getText().toString().trim();
        // The phone number is encrypted with the public key before sending, while the ID number
        // and captcha are sent as trimmed plain text.
        MobileOAProtocol.getInstance().getLoginSmsCaptcha(RSAUtilNew.encryptByPublic(phoneNum.getText().toString().trim()), idcardNum.getText().toString().trim(), etCode.getText().toString().trim(), new IProcotolCallback<RootModel>() {
            @Override
            public void onBegin() {

            }

            @Override
            public void onEnd() {

            }

            @Override
            public void onResult(RootModel model) {
                if (model.getCode() == 0) {
                    // The next screen receives the plain phone, ID and captcha values, not the
                    // encrypted phone.
                    GetMsgCodeActivity.jumpGetMsgCodeActivity(activity, phone, idcard, code);
                } else {
                    MoaToast.makeText(activity, model.getMessage(), Toast.LENGTH_SHORT).show();
                    // After a failure a new captcha image is fetched, so the user retries with a
                    // fresh code.
                    getLoginPicCaptcha();
                }
            }
        });
    }

    public void checkPhoneNum() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unbinding, the bound fields are null, which is why the captcha callback checks
        // ivCode.
        unbinder.unbind();
    }

    /**
     * These fields are package-private so the binding class can assign and clear them directly.
     */
    Unbinder unbinder;
    @BindView(R.id.phone_num)
    EditText phoneNum;
    @BindView(R.id.idcard_num)
    EditText idcardNum;
    @BindView(R.id.et_code)
    EditText etCode;
    @BindView(R.id.iv_code)
    ImageView ivCode;
    @BindView(R.id.btn_get_code)
    Button btnGetCode;
    @BindView(R.id.to_email_login)
    TextView toEmailLogin;
    @BindView(R.id.layout_code)
    RelativeLayout layoutCode;
    @BindView(R.id.phone_num_edittext_clear)
    ImageView phoneNumEdittextClear;
    @BindView(R.id.idcard_num_edittext_clear)
    ImageView idcardNumEdittextClear;
    @BindView(R.id.et_code_edittext_clear)
    ImageView etCodeEdittextClear;
    @BindView(R.id.btn_activity_login_msg_privacy)
    Button mBtnPrivacy;
    @BindView(R.id.privacy_verb_msg)
    TextView privacyVerb;

    @BindView(R.id.tv_activity_login_msg_privacy)
    TextView tvPrivacyVerb;

    /**
     * A separate no-argument handler receives clicks on layout_code, and it does nothing with
     * them.
     */
    @OnClick(R.id.layout_code)
    public void onViewClicked() {
    }
}
